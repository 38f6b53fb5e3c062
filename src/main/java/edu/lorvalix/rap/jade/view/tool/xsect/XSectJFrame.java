package edu.lorvalix.rap.jade.view.tool.xsect;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.controller.AltitudeController;
import edu.lorvalix.rap.jade.controller.XSectController;
import edu.lorvalix.rap.jade.controller.XSectControllerListener;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.controller.XSectAltitudeControllerGUI;

import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JToolBar;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Base of the cross-section windows. It holds the cross-section container
 * view, the cross-section and altitude controllers, the altitude GUI and the
 * tool bar; subclasses build and lay out the window.
 *
 * <p>The GUI is built (initGUI) once, on the first call that needs it:
 * setting the container view or the controller, or adding a tool button. It
 * is not built in the constructor because the subclasses' own fields are set
 * only after this constructor returns, and settings read from XML must be in
 * place first.
 */
public abstract class XSectJFrame extends JFrame implements JadeXMLizable {

    public static final String XSECT_JFRAME_ELEMENT = "XSectJFrame";
    public static final String WIDTH_ATTR = "width";
    public static final String HEIGHT_ATTR = "height";
    public static final String TITLE_ATTR = "title";

    protected DLContainerView _xsectContainerView = null;
    protected XSectController _xsectController = null;
    protected AltitudeController _xsectAltController = null;
    protected XSectAltitudeControllerGUI _altControlView = null;
    protected JToolBar _toolBar = null;
    protected int _initWidth = 500;
    protected int _initHeight = 300;

    private boolean _guiInitialized = false;
    private String _id = "";
    private String _jamId = null;
    private boolean _createOnLoad = true;

    /**
     * For creation from XML; the JAM id comes with the id initialization.
     */
    public XSectJFrame() {
    }

    public XSectJFrame(String jamId) {
        setJAMId(jamId);
    }

    /**
     * The view and controller are stored as given; the GUI is built when a
     * setter that needs it runs.
     */
    public XSectJFrame(DLContainerView xsectContainerView,
                       XSectController xsectController, String jamId) {
        this(jamId);
        _xsectContainerView = xsectContainerView;
        _xsectController = xsectController;
    }

    /**
     * Builds the menus and the components that do not depend on the
     * controllers.
     */
    protected abstract void initGUI();

    /**
     * Puts the components into the content pane.
     */
    protected abstract void layoutGUI();

    /**
     * Rebuilds the menu items that select a path.
     */
    protected abstract void reinitPathMenuItems();

    /**
     * Runs initGUI the first time it is called.
     */
    protected void ensureGUI() {
        if (!_guiInitialized) {
            _guiInitialized = true;
            initGUI();
        }
    }

    public DLContainerView getDLContainerView() {
        return _xsectContainerView;
    }

    public void setDLContainerView(DLContainerView view) {
        ensureGUI();
        _xsectContainerView = view;
    }

    public void setXSectController(XSectController xsectController) {
        ensureGUI();
        _xsectController = xsectController;
    }

    public XSectAltitudeControllerGUI getAltControlView() {
        return _altControlView;
    }

    /**
     * Adds a button to the tool bar, making the tool bar if the window has
     * none yet.
     *
     * @param constraints layout constraints for the button in the tool bar,
     * or null
     * @param button the button
     */
    public void addToolButton(Object constraints, AbstractButton button) {
        ensureGUI();
        if (_toolBar == null) {
            _toolBar = new JToolBar();
            _toolBar.setFloatable(false);
        }
        _toolBar.add(button, constraints);
        _toolBar.revalidate();
    }

    /**
     * Stops listening to the cross-section controller and drops the
     * controllers, the view and the tool bar's buttons.
     */
    public void clear() {
        if (_xsectController != null && this instanceof XSectControllerListener) {
            _xsectController.removeXSectControllerListener((XSectControllerListener) this);
        }
        if (_toolBar != null) {
            _toolBar.removeAll();
        }
        _xsectController = null;
        _xsectAltController = null;
        _altControlView = null;
        _xsectContainerView = null;
    }

    //
    // JadeXMLizable
    //

    public boolean canCreateOnLoad() {
        return _createOnLoad;
    }

    public void setCreateOnLoad(boolean createOnLoad) {
        _createOnLoad = createOnLoad;
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = (id == null) ? "" : id;
    }

    public String getJAMId() {
        return _jamId;
    }

    public void setJAMId(String id) {
        _jamId = id;
    }

    public String getXMLElementName() {
        return XSECT_JFRAME_ELEMENT;
    }

    /**
     * Reads the optional width, height and title that the subclasses' toXML writes.
     */
    public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception {
        JadeXMLUtils.resolveXMLObjectRefs(element, bucket);

        Attribute widthAttr = element.getAttribute(WIDTH_ATTR);
        Attribute heightAttr = element.getAttribute(HEIGHT_ATTR);
        try {
            if (widthAttr != null) {
                _initWidth = widthAttr.getIntValue();
            }
            if (heightAttr != null) {
                _initHeight = heightAttr.getIntValue();
            }
        }
        catch (Exception e) {
            throw new InvalidXMLException("XSectJFrame " + getId() +
                                          ": width and height must be integers");
        }
        setSize(_initWidth, _initHeight);

        Attribute titleAttr = element.getAttribute(TITLE_ATTR);
        if (titleAttr != null) {
            setTitle(titleAttr.getValue());
        }
    }
}
