/*
 * Runs a Swing window that shows a cross-section data view together with altitude, time and
 * path-selection controls, and saves or restores how those parts are wired through XML.
 * Controllers are attached through setters, and each setter builds or updates its part of the
 * window and then calls layoutGUI, which rebuilds the whole content pane row by row. The frame
 * registers as a listener on its cross-section controller, so the "Cross Sections" menu is rebuilt
 * when the available paths change and the view redraws when the current path changes. Choosing a
 * path runs a command through the JAM found for this frame's JAM id. Restoring from XML runs
 * initFromXML and then resolveXMLObjectRefs, and the second step fails unless an altitude
 * controller is referenced.
 */
package edu.lorvalix.rap.jade.view.tool.xsect;

import edu.lorvalix.rap.image.ImageExporter;
import edu.lorvalix.rap.image.ImagePrinter;
import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.controller.AltitudeController;
import edu.lorvalix.rap.jade.controller.ControllerEvent;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.controller.XSectController;
import edu.lorvalix.rap.jade.controller.XSectControllerListener;
import edu.lorvalix.rap.jade.controller.command.CurrentPathCommand;
import edu.lorvalix.rap.jade.controller.command.HourGlassCommand;
import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.jade.model.xsect.XSectPath;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DLContainerViewPostRenderer;
import edu.lorvalix.rap.jade.view.controller.AltitudeMinMaxConfigPanel;
import edu.lorvalix.rap.jade.view.controller.DLTimeControllerGUI;
import edu.lorvalix.rap.jade.view.controller.XSectAltitudeControllerGUI;
import edu.lorvalix.rap.jade.view.renderer.AltitudePostRenderer;
import edu.lorvalix.rap.util.log.LoggerUtils;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;

import org.jdom.Element;

public class JazzXSectJFrame extends XSectJFrame implements 
				XSectControllerListener, JadeXMLizable {

    /**
     * Name used both when toXML writes the altitude post-renderer and when resolveXMLObjectRefs
     * looks it up, so the two stay in step only while they share this constant.
     */
    private static final String ALTITUDE_RENDERER = "AltitudeRenderer";
    private static Logger _log = 
	Logger.getLogger(JazzXSectJFrame.class.getName());
    /**
     * Key under which each path menu item stores its XSectPath; the item's action listener reads
     * the path back from it when clicked.
     */
    private static final String PATH_CLIENT_PROPERTY = "XSectPath";
    /**
     * Preferred size given to the altitude control view in layoutGUI: 55 wide by 300 high.
     */
    protected static final int DEFAULT_ALTITUDE_GUI_WIDTH = 55;
    protected static final int ALTITUDE_GUI_HEIGHT = 300;
  
    protected DLTimeControllerGUI _dlTimeGUI;
    protected XSectInfoPanel _xsectInfoPanel = null;
    protected HorizontalScalePanel _horizScalePanel = null;
    /**
     * Default post-renderers; setDLContainerView swaps in any instance of the same type already
     * attached to the new view before adding them.
     */
    protected AltitudePostRenderer _altPostRenderer = 
	new AltitudePostRenderer();
    protected PathSegmentsPostRenderer _segmentsPostRenderer = 
	new PathSegmentsPostRenderer();
    protected XSectMessagePostRenderer _xsectMessageRenderer =
	new XSectMessagePostRenderer();
    protected JMenu _xsectPathMenu = new JMenu("Cross Sections");
    /**
     * Stays null until setAltitudeController runs; until then the Configure menu item does
     * nothing.
     */
    protected JDialog _altConfigDiag = null;

    public JazzXSectJFrame() {
    }

    public JazzXSectJFrame(String jam_id) {
	super(jam_id);
    }

    /**
     * This c'tor does not define a time controller or a DLTimeControllerGUI, 
     * but will layout the view.
     */
    public JazzXSectJFrame(DLContainerView xsect_container_view,
			AltitudeController alt_controller, 
			XSectController xsect_controller, 
			String jam_id) {
	super(xsect_container_view,
	      xsect_controller, jam_id);

	// A null altitude controller leaves the altitude column out of the layout.
	if (alt_controller != null) {
	    setAltitudeController(alt_controller);
	}
    }

    public JazzXSectJFrame(DLContainerView xsect_container_view,
			AltitudeController alt_controller, 
			XSectController xsect_controller, 
			TimeController time_controller, 
			String jam_id) {
	this(xsect_container_view,
	     alt_controller, 
	     xsect_controller, 
	     jam_id);

	// Does nothing for a null time controller; the layoutGUI call below still lays out the frame
	// in that case.
	setTimeController(time_controller);
	// still needed post InitGUI called from super, must be activated
	// if we are bypassing setAltitudeController and setXSectController().
	layoutGUI();
    }

    /**
     * Builds the menu bar in the order File, Cross Sections, Configure, and registers the frame
     * with its JAM's state and cursor managers.
     */
    protected void initGUI() {
	JMenuBar menu_bar = new JMenuBar();
	menu_bar.add(createFileMenu());
	menu_bar.add(_xsectPathMenu); 
	menu_bar.add(createConfigMenu());
	setJMenuBar(menu_bar);
	_xsectInfoPanel = new XSectInfoPanel();
	_horizScalePanel = new HorizontalScalePanel();

	try {
	    JAMLocator.getJAMLocator().
		getJAM(getJAMId()).getStateManager().
		addManagedComponent(this);

	    JAMLocator.getJAMLocator().
		getJAM(getJAMId()).getCursorManager().
		addManagedComponent(this);

	} catch(Exception ex) {
	    LoggerUtils.logStackTrace(_log, ex);
	}

	// layoutGUI always places the toolbar in row 0 without a null check, so it must exist before
	// any layout runs.
	_toolBar = new JToolBar();
	_toolBar.setFloatable(false);
	_toolBar.setBorderPainted(true);

    }

    /**
     * Export and print both take the whole frame as their image source.
     */
    private JMenu createFileMenu() {
	JMenu file_menu = new JMenu("File");
	
	JMenuItem export_image_item = new JMenuItem("Export Image...");
	export_image_item.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		ImageExporter exporter = new ImageExporter();
		exporter.exportImage(JazzXSectJFrame.this);
	    }
	});
	file_menu.add(export_image_item);

	JMenuItem print_image_item = new JMenuItem("Print Image...");
	print_image_item.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		ImagePrinter printer = new ImagePrinter();
		printer.printImage(JazzXSectJFrame.this);
	    }
	});
	file_menu.add(print_image_item);

	file_menu.addSeparator();

	JMenuItem close_item = new JMenuItem("Close");
	close_item.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// Close only hides the frame; clear() is what disposes it.
		JazzXSectJFrame.this.setVisible(false);
	    }
	});
	file_menu.add(close_item);

	return file_menu;
    }

    private JMenu createConfigMenu() {
        JMenu configMenu = new JMenu("Configure");
        JMenuItem setMinMaxItem = new JMenuItem("Set Min/Max Altitude...");
        setMinMaxItem.setMnemonic('m');
        setMinMaxItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (_altConfigDiag != null) {
                    _altConfigDiag.setVisible(true);
                }
            }
        });              
        configMenu.add(setMinMaxItem);
        return configMenu;
    }

    /**
     * Put the contained GUI elements into place in this gridbag.
     */
    protected void layoutGUI() {
	// Worked rows with every part present: toolbar row 0, info panel row 1, view row 2 column 0,
	// altitude control row 2 column 1, scale row 3, time GUI row 4. A missing part moves the later
	// rows up by one.
	GridBagLayout gbl = new GridBagLayout();
	GridBagConstraints constraints = new GridBagConstraints();

	Container cp = getContentPane();
	// Every setter calls this method, so the old children are removed first to keep components
	// from being added twice.
	cp.removeAll();
	cp.setLayout(gbl);
	
	int col = 0;
	int row = 0;
	constraints.gridx = col;
	constraints.gridy = row;
	constraints.gridwidth = 1;
	constraints.gridheight = 1;
	constraints.fill = GridBagConstraints.HORIZONTAL;
	constraints.weightx = 0.0;
	constraints.weighty = 0.0;
	gbl.setConstraints(_toolBar, constraints);
	cp.add(_toolBar);

	if (_xsectInfoPanel != null) {
	    col = 0;
	    row++;
	    constraints.gridx = col;
	    constraints.gridy = row;
	    constraints.gridwidth = 1;
	    constraints.gridheight = 1;
	    constraints.fill = GridBagConstraints.HORIZONTAL;
	    constraints.weightx = 0.0;
	    constraints.weighty = 0.0;
	    gbl.setConstraints(_xsectInfoPanel, constraints);
	    cp.add(_xsectInfoPanel);
	}

	if (_xsectContainerView != null) {
	    col = 0;
	    row++;
	    constraints.gridx = col;
	    constraints.gridy = row;
	    constraints.gridwidth = 1;
	    constraints.gridheight = 1;
	    constraints.fill = GridBagConstraints.BOTH;
	    constraints.weightx = 1.0;
	    // Only the view has non-zero weights, so it takes all extra space when the frame is
	    // resized.
	    constraints.weighty = 1.0;
	    gbl.setConstraints(_xsectContainerView, constraints);
	    cp.add(_xsectContainerView);
	    // The path menu is rebuilt on each layout in which a view is present.
	    reinitPathMenuItems();
	}

	if (_altControlView != null) {
	    // The altitude control goes in column 1 of the current row. That row is the view's row, or
	    // the row of the last part placed before it if there is no view.
	    col++;
	    _altControlView.setPreferredSize(new Dimension(DEFAULT_ALTITUDE_GUI_WIDTH, ALTITUDE_GUI_HEIGHT));
	    constraints.gridx = col;
	    constraints.gridy = row;
	    constraints.gridwidth = 1;
	    constraints.gridheight = 1;
	    constraints.fill = GridBagConstraints.VERTICAL;
	    constraints.weightx = 0.0;
	    constraints.weighty = 0.0;
	    gbl.setConstraints(_altControlView, constraints);
	    cp.add(_altControlView);
	}

	if (_horizScalePanel != null) {
	    col = 0;
	    row++;
	    constraints.gridx = col;
	    constraints.gridy = row;
	    constraints.gridwidth = 1;
	    constraints.gridheight = 1;
	    constraints.fill = GridBagConstraints.HORIZONTAL;
	    constraints.weightx = 0.0;
	    constraints.weighty = 0.0;
	    gbl.setConstraints(_horizScalePanel, constraints);
	    cp.add(_horizScalePanel);
	}

	if (_dlTimeGUI != null) {
	    col = 0;
	    row++;
	    constraints.gridx = col;
	    constraints.gridy = row;
	    // Spans both columns so the time GUI runs under the view and the altitude column.
	    constraints.gridwidth = 2;
	    constraints.gridheight = 1;
	    constraints.fill = GridBagConstraints.HORIZONTAL;
	    constraints.weightx = 0.0;
	    constraints.weighty = 0.0;
	    gbl.setConstraints(_dlTimeGUI, constraints);
	    cp.add(_dlTimeGUI);
	}

	// Sizes the frame to its children's preferred sizes, then refreshes it.
	pack();
	revalidate();
	repaint();
    }

    /**
     * Rebuilds the Cross Sections menu: one item per classic path, then one per history path, a
     * separator, and the clear-history item. With no controller the menu is left empty.
     */
    protected void reinitPathMenuItems() {
	_xsectPathMenu.removeAll();
	if (_xsectController != null) {
	    List classic_paths = _xsectController.getClassicPaths();
	    Iterator path_iter = classic_paths.iterator();
	    while (path_iter.hasNext()) {
		XSectPath path = (XSectPath) path_iter.next();
		JMenuItem new_item = new JMenuItem(path.getName());
		new_item.putClientProperty(PATH_CLIENT_PROPERTY, path);
		new_item.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			JMenuItem item = (JMenuItem) e.getSource();
			// The controller is checked again at click time, because the item can outlive the
			// controller that built it.
			if (_xsectController != null) {
			    XSectPath path = (XSectPath)
				item.getClientProperty(PATH_CLIENT_PROPERTY);
			    if (path != null) {
				// The path-change command is wrapped in an hourglass command before the JAM
				// executes it; any failure is logged and the current path is left as it was.
				JadeCommand command = 
				    new CurrentPathCommand(_xsectController, path);
				try {
				    JAMLocator.getJAMLocator().getJAM(getJAMId()).executeCommand(
				      new HourGlassCommand(command));
				} catch (Exception ex) {
				    _log.warning("Exception while getting JAM from JAMLocator:" + ex);
				    _log.throwing(JazzXSectJFrame.class.getName(), "reinitPathMenuItems", ex);
				}
			    }
			}
		    }
		});
		_xsectPathMenu.add(new_item);
	    }

	    // Second loop, identical to the first apart from its source list, for user-entered paths.
	    List path_history = _xsectController.getPathHistory();

	    path_iter = path_history.iterator();
	    while (path_iter.hasNext()) {
		XSectPath path = (XSectPath) path_iter.next();
		JMenuItem new_item = new JMenuItem(path.getName());
		new_item.putClientProperty(PATH_CLIENT_PROPERTY, path);
		new_item.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			JMenuItem item = (JMenuItem) e.getSource();
			if (_xsectController != null) {
			    XSectPath path = (XSectPath)
				    item.getClientProperty(PATH_CLIENT_PROPERTY);
			    if (path != null) {
				JadeCommand command = 
				    new CurrentPathCommand(_xsectController, path);
				try {
				    JAMLocator.getJAMLocator().getJAM(getJAMId()).executeCommand(
				      new HourGlassCommand(command));
				} catch (Exception ex) {
				    _log.warning("Exception while getting JAM from JAMLocator:" + ex);
				    _log.throwing(JazzXSectJFrame.class.getName(), "reinitPathMenuItems", ex);
				}
			    }
			}
		    }
		});
		_xsectPathMenu.add(new_item);
	    }

	    _xsectPathMenu.addSeparator();

	    JMenuItem clear_history_item = new JMenuItem("Clear User-Entered Cross Sections");
	    clear_history_item.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    Object[] options = {"Clear", "Cancel"};
		    int n = JOptionPane.showOptionDialog(JazzXSectJFrame.this,
			    "Are you sure you want to clear the user-entered Cross Sections?",
			    "Confirmation",
			    JOptionPane.YES_NO_OPTION,
			    JOptionPane.WARNING_MESSAGE,
			    null,
			    options,
			    options[0]);
		    // "Clear" sits at index 0 and so maps to YES_OPTION. Cancel or closing the dialog
		    // returns another value and keeps the history.
		    if (n == JOptionPane.YES_OPTION) {
			_xsectController.clearHistory();
		    }
		}
	    });
	    // Example: two classic paths and no history give two items, a separator and a greyed-out
	    // clear item.
	    if (path_history.size() == 0) {
		clear_history_item.setEnabled(false);
	    } else {
		clear_history_item.setEnabled(true);
	    }
	    _xsectPathMenu.add(clear_history_item);
	}
    }
	  
    /**
     * The frame is put into the bucket before its children are initialised, so children that refer
     * back to it can resolve that reference.
     */
    public void initFromXML(Element element,
			    Map bucket)
	throws Exception
    {
	// ensure that this object is being added to the bucket
	// (in case children reference this object)
	JadeXMLUtils.doIdInitializationForMe(this, element, bucket);

	// init any children
	JadeXMLUtils.initChildObjects(element, bucket);
    }

    /**
     * Writes the altitude controller, the cross-section controller and the altitude renderer under
     * their names, plus the initial width, the initial height and the title. Returns null if the
     * base element cannot be built.
     */
    public Element toXML(Map bucket) {
        String jam = getJAMId();
        Element element = JadeXMLUtils.toXML(this, getXMLElementName(), getClass().getName(), getId(), jam);
        if (element == null) {
            return null;
        }
        element = JadeXMLUtils.setAttributeOrContent(element, _xsectAltController, AltitudeController.class.getSimpleName(), jam);
        element = JadeXMLUtils.setAttributeOrContent(element, _xsectController, XSectController.class.getSimpleName(), jam);
        element = JadeXMLUtils.setAttributeOrContent(element, _altPostRenderer, ALTITUDE_RENDERER, jam);

        element = element.setAttribute("width", Integer.toString(_initWidth));
        element = element.setAttribute("height", Integer.toString(_initHeight));
        element = element.setAttribute("title", getTitle());

        return element;
    }

    /**
     * The superclass resolves its references first. An altitude controller is then required
     * (InvalidXMLException if it is absent), while the renderer is optional and the default is
     * kept when none is found.
     */
    public void resolveXMLObjectRefs(Element root_element,
				     Map bucket) throws Exception {
	super.resolveXMLObjectRefs(root_element, bucket);

	AltitudeController alt_controller = (AltitudeController)
	    ReferencedObjectUtils.resolveReferencedObject(root_element, 
				       "AltitudeController", bucket);
	if (alt_controller == null) {
	    throw new InvalidXMLException("XsectJFrame requires a single altitude controller");
	}

	AltitudePostRenderer alt_post_renderer = (AltitudePostRenderer)
	    ReferencedObjectUtils.resolveReferencedObject(root_element, ALTITUDE_RENDERER, bucket);
	if (alt_post_renderer != null) {
	    _altPostRenderer = alt_post_renderer;
	}
	// Runs after the renderer swap, so the resolved renderer is the one given this controller.
	setAltitudeController(alt_controller);
    }

    /**
     * Needs the container view to be set already, since its DLContainer is read here. Each call
     * builds a fresh altitude GUI and min/max dialog, replacing the earlier ones, and then lays
     * the frame out again.
     */
    public void setAltitudeController(AltitudeController alt_controller) {
	if (alt_controller == null) {
	    return;
	}
	_xsectAltController = alt_controller;
	_altControlView =
	    new XSectAltitudeControllerGUI(alt_controller, _xsectContainerView);
	alt_controller.syncTarget(_xsectContainerView.getDLContainer());
	_altPostRenderer.setAltitudeController(alt_controller);
	_altConfigDiag = new AltitudeMinMaxConfigPanel(_xsectAltController,
				     _xsectContainerView);
	_altConfigDiag.setTitle("Cross Section Configuration");
	layoutGUI();
    }
 
    public XSectAltitudeControllerGUI getAltitudeControllerGUI() {
	return _altControlView;
    }

    public void setTimeController(TimeController time_controller) {
	if (time_controller == null) {
	    return;
	}
	// The time GUI is created only once. Later calls sync the new controller to the view's
	// container, but leave the existing GUI on the controller it was built with.
	if (_dlTimeGUI == null) {
	    _dlTimeGUI = new DLTimeControllerGUI(time_controller);
	    try
	    {
	    	_dlTimeGUI.setAnimationController(
	    		JAMLocator.getJAMLocator().getJAM(getJAMId()).getTimeAnimator());
	    }
	    catch (Exception ex)
	    {
	    	_log.severe(
	    		"In JazzXSectJFrame.setDLContainerView(), received exception while getting JAM from JAMLocator:" +
	    		ex);
	    }
	    // Links the time GUI to the current container view.
	    _dlTimeGUI.setDLContainerView(getDLContainerView());
	}
	// Needs the container view to be set already, since its DLContainer is read here.
	time_controller.syncTarget(_xsectContainerView.getDLContainer());
        layoutGUI();
    }
 
    /**
     * After the superclass stores the view, keeps any path, altitude or message renderer the view
     * already has (the last one of each type wins), then adds the frame's three renderers to it.
     * The view's animation controller comes from the JAM; if the JAM cannot be found, this is
     * logged.
     */
    public void setDLContainerView(DLContainerView dlc_view) {
        super.setDLContainerView(dlc_view);        
        
        for( DLContainerViewPostRenderer renderer : dlc_view.getPostRenderers() ) {
            if( renderer instanceof PathSegmentsPostRenderer ) {        
                _segmentsPostRenderer = (PathSegmentsPostRenderer)renderer;
            } else if( renderer instanceof AltitudePostRenderer ) {
                _altPostRenderer = (AltitudePostRenderer)renderer;
            } else if( renderer instanceof XSectMessagePostRenderer ) {
                _xsectMessageRenderer = (XSectMessagePostRenderer)renderer;
            } else {
                _log.finest(this.getClass().getName() + ": Unrecognized PostRenderer in DLContainerView (not path, altitude, or message): " + renderer );
            }
        }
        
        dlc_view.addPostRenderer(_segmentsPostRenderer);
        dlc_view.addPostRenderer(_altPostRenderer);
        dlc_view.addPostRenderer(_xsectMessageRenderer);
        
	try
	{
	    _xsectContainerView.setAnimationController(
		JAMLocator.getJAMLocator().getJAM(getJAMId()).getTimeAnimator());
	}
	catch (Exception ex)
	{
	    _log.severe(
		"In JazzXSectJFrame.setDLContainerView(), received exception while getting JAM from JAMLocator:" +
		ex);
	}

        if (_xsectInfoPanel != null) {
            _xsectInfoPanel.setDLContainerView(_xsectContainerView);
        }
    }

    /**
     * Replaces the time GUI as given; a null value drops the time row at the next layout.
     */
    public void setTimeControllerGUI(DLTimeControllerGUI dl_time_gui) {
        _dlTimeGUI = dl_time_gui;
        layoutGUI();
    }
  
    /**
     * Ignores null. Detaches from the old controller first, so that events from it no longer
     * rebuild this frame. It then passes the new controller to the scale panel and the segment
     * renderer, which must already exist.
     */
    public void setXSectController(XSectController xsect_controller) {
	if (xsect_controller == null) {
	    return;
	}
	if (_xsectController != null) {
	    _xsectController.removeXSectControllerListener(this);
	}
	super.setXSectController(xsect_controller);
	_xsectController.addXSectControllerListener(this);
	_horizScalePanel.setXSectController(_xsectController);
	_segmentsPostRenderer.setXSectController(_xsectController);
	// Rebuilds the path menu so it lists the new controller's classic and history paths.
	reinitPathMenuItems();
	if (_xsectContainerView != null) {
	    _xsectContainerView.revalidate();
	    _xsectContainerView.repaint();
	}
    }

    /**
     * Detaches all controllers from this, removes all displayed Swing components,
     * and executes a dispose() call.
     *
     */
    public void clear() {
	// Lets the superclass detach its state before the components are removed and the window
	// disposed.
	super.clear();
	this.removeAll();
	dispose();
    }

    /************** XSectControllerListener implementation ********************/

    public void availPathsChanged(ControllerEvent e) {
	// Any change in the available paths rebuilds the whole menu, history items included.
	reinitPathMenuItems();
    }

    public void currentPathChanged(ControllerEvent e) {
	if (_xsectContainerView != null) {
	    // The view's coordinator is told about the new path before the view is laid out again and
	    // redrawn.
	    _xsectContainerView.getViewSpaceCoordinator().xsectPathChanged(e);
	    _xsectContainerView.revalidate();
	    _xsectContainerView.repaint();
	}
    }
 

}
