package edu.lorvalix.rap.jade.view.tool.xsect;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.controller.ControllerEvent;
import edu.lorvalix.rap.jade.controller.XSectController;
import edu.lorvalix.rap.jade.controller.XSectControllerListener;
import edu.lorvalix.rap.jade.model.xsect.XSectPath;
import edu.lorvalix.rap.jade.view.BufferListenable;
import edu.lorvalix.rap.jade.view.BufferListener;
import edu.lorvalix.rap.jade.xform.ScreenSpace;
import edu.lorvalix.rap.jade.xform.SpaceCoordinatorEvent;
import edu.lorvalix.rap.jade.xform.SpaceCoordinatorListener;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JPanel;

import org.jdom.Element;

/**
 * Class used to render the horizontal scale in an xsect controller's current
 * world space.
 *  
 */
public class HorizontalScalePanel extends JPanel
        implements XSectControllerListener, SpaceCoordinatorListener,
                BufferListenable, JadeXMLizable {

    private static final Logger _log = Logger.getLogger(
            HorizontalScalePanel.class.getName());

    public static final String HORIZONTAL_SCALE_PANEL_ELEMENT =
            "HorizontalScalePanel";

    private static final Dimension MINIMUM_DIMENSION = new Dimension(10, 30);
    private static final Font DEFAULT_LABEL_FONT =
            new Font("Dialog", Font.PLAIN, 10);
    private static final Color DEFAULT_LABEL_COLOR = Color.black;

    /**
     * Vertical layout in pixels from the top: tics run from y 0 to 5, distance labels start at 7
     * and the units label at 17, all inside the 30 pixel minimum height.
     */
    public static final int TIC_HEIGHT_PIXELS = 5;
    public static final int TOP_OF_DISTANCE_LABELS_PIXELS = 7;
    public static final int TOP_OF_UNITS_LABEL_PIXELS = 17;
    public static final int MIN_TIC_INTERVAL_PIXELS = 30;

    private String _id = "";
    private String _jamId = null;

    private Font _labelFont = DEFAULT_LABEL_FONT;
    private Color _color = DEFAULT_LABEL_COLOR;
    /**
     * Prints at most three decimals without trailing zeros, so 2.0 shows as "2" and accumulated
     * float error such as 0.30000000000000004 shows as "0.3".
     */
    private DecimalFormat _formatter = new DecimalFormat("###.###");
    private XSectController _xsectControl = null;

    private BufferedImage _masterImage = null;

    private List _bufferListeners = new ArrayList();

    private boolean _createOnLoad = true;

    /**
     * Constructor
     */
    public HorizontalScalePanel() {
        super();
        setBackground(Color.BLACK);
        setForeground(Color.WHITE);
        setMinimumSize(MINIMUM_DIMENSION);
        setPreferredSize(MINIMUM_DIMENSION);

        // Get yourself into the ManagedComponent system
        try {
            // Registration uses whatever getJAMId() returns at this point; any failure is only
            // logged, so construction always completes, possibly unregistered.
            JAMLocator.getJAMLocator().getJAM(
                    getJAMId()).getStateManager().addManagedComponent(this);

            JAMLocator.getJAMLocator().getJAM(
                    getJAMId()).getCursorManager().addManagedComponent(this);
        } catch (Exception ex) {
            LoggerUtils.logStackTrace(_log, ex);
        }
    }

    /**
     * Constructor used to configure for a given xsect controller
     *
     * @param controller the xsect controller
     */
    public HorizontalScalePanel(XSectController controller) {
        this();
        setXSectController(controller);
    }

    public boolean canCreateOnLoad() {
        return _createOnLoad;
    }

    public void setCreateOnLoad(boolean create_on_load) {
        _createOnLoad = create_on_load;
	}

    /**
     * Set the xsect controller.
     *
     * @param controller the xsect controller
     */
    public void setXSectController(XSectController controller) {
        // Rejecting null before unhooking keeps the previous controller attached when the call
        // fails.
        if (controller == null) {
            throw new NullPointerException(
                    "Cannot set null xsect controller in HorizontalScalePanel.setXSectController()");
        }
        // Detach from the old controller first so its events no longer trigger redraws here.
        if (_xsectControl != null) {
            _xsectControl.removeXSectControllerListener(this);
        }
        _xsectControl = controller;
        _xsectControl.addXSectControllerListener(this);

        syncWithController(true);
    }

    /**
     * Implement SpaceCoordinatorListener interface
     */
    public void spaceCoordinatorSizeChanged(SpaceCoordinatorEvent e) {
        syncWithController(true);
    }

    /**
     * Implement SpaceCoordinatorListener interface
     */
    public void spaceCoordinatorChanged(SpaceCoordinatorEvent e) {
        syncWithController(true);
    }

    /**
     * Sync with the XSectController
     *
     * @param redraw if true then redraw when done
     */
    private void syncWithController(boolean redraw) {
        if (_xsectControl == null) {
            return;
        }

        // Registration with the view coordinator runs on every sync and is skipped when the
        // controller has no frame builder.
        if (_xsectControl.getXSectJFrameBuilder() != null) {
            _xsectControl.getXSectJFrameBuilder().getDLContainerView().
                getViewSpaceCoordinator().addSpaceCoordinatorListener(this);
        }
        if (redraw) {
            setMasterImage(drawMasterImage());
            revalidate();
            repaint();
        }
    }

    /**
     * Set the internal master image. Used internally.
     *
     * @param image the image
     */
    protected void setMasterImage(BufferedImage image) {
        _masterImage = image;
    }

    /**
     * Render the entire master image. Used internally.
     */
    protected BufferedImage drawMasterImage() {

        // If we have no xsect control then there's not much we can do.
        if (_xsectControl == null) {
            // Returns null when there is nothing to draw; paintComponent then logs and paints
            // nothing.
            _log.log(RapLogLevel.DVLPR_WARNING,
                    "Cannot draw in HorizontalScalePanel.drawMasterImage() because the _xsectControlq is null.");
            return null;
        }

        // Graphics for buffering.
        int width = (getWidth() == 0) ? MINIMUM_DIMENSION.width : getWidth();
        int height = (getHeight() == 0) ? MINIMUM_DIMENSION.height :
                getHeight();
        BufferedImage image = new BufferedImage(width, height,
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = (Graphics2D)image.getGraphics();
        g.fillRect(0, 0, width, height);

        // Get out if there's no path or if it's of zero length.
        XSectPath path = _xsectControl.getCurrentPath();

        if (path == null) {
            _log.log(RapLogLevel.DVLPR_WARNING,
                    "The HorizontalScalePanel.drawMasterImage() cannot render "
                    + "a _xsectControl.getCurrentPath() XSectPath which is null.");
            return null;
        }
        // A zero length path has nothing to scale, so no image is produced.
        double total_path_length = path.getTotalLengthKm();
        if (total_path_length == 0.0) {
            _log.log(RapLogLevel.DVLPR_WARNING,
                    "The HorizontalScalePostRenderer.render() cannot render "
                    + "a _xsectControl.getCurrentPath() XSectPath of "
                    + "totalLength = 0.0.");
            return null;
        }

        // Setup the graphics
        g.getFontMetrics(_labelFont);
        g.setFont(_labelFont);
        g.setColor(_color);
        java.awt.font.FontRenderContext context = g.getFontRenderContext();

        if (_xsectControl.getXSectJFrameBuilder() == null) {
            _log.log(RapLogLevel.DVLPR_WARNING,
                    "Cannot draw in HorizontalScalePanel.drawMasterImage() because the frame builder is null.");
            return null;
        }

        // Two spaces. Xform between them.
        ViewSpaceCoordinator vsc =
                _xsectControl.getXSectJFrameBuilder().getDLContainerView().
                getViewSpaceCoordinator();
        ScreenSpace screenSpace =
                (ScreenSpace)vsc.getSpace(SpaceType.SCREEN);
        // The visible data span starts at margin entry 1 and runs for the x extent in screen
        // pixels; only those two edges are mapped back to path distance.
        int leftX = (int)screenSpace.getMargins()[1];
        int rightX = leftX + (int)screenSpace.getXExtent();

        Xform world2Screen = XformFactory.getInstance().createXform(vsc,
                new XformSpaceSpan(SpaceType.WORLD, SpaceType.SCREEN));
        Point2D.Double destPathPoint = new Point2D.Double();
        Point2D.Double srcPathPoint = new Point2D.Double();

        // Get leftmost and rightmost distances in path space.
        srcPathPoint.setLocation(leftX, height);
        destPathPoint = world2Screen.unxform(srcPathPoint, destPathPoint);
        double minShownKm = destPathPoint.getX();

        srcPathPoint.setLocation(rightX, height);
        destPathPoint = world2Screen.unxform(srcPathPoint, destPathPoint);
        double maxShownKm = destPathPoint.getX();

        // Stride is chosen from the visible span, not the whole path, so changing the view changes
        // tick spacing.
        double horizStride =
                computeTickInterval(maxShownKm - minShownKm);

        // Draw tics for each stride.
        for (double pathDistance = (int)(minShownKm / horizStride) *
                horizStride;
                pathDistance < maxShownKm;
                pathDistance += horizStride) {

            // Transform to screen to draw tick
            srcPathPoint.setLocation(pathDistance, height);
            destPathPoint = world2Screen.xform(srcPathPoint, destPathPoint);

            int x = (int)destPathPoint.getX();

            g.drawLine(x, 0, x, TIC_HEIGHT_PIXELS);

            String label = _formatter.format(pathDistance);
            Rectangle2D bounds = _labelFont.getStringBounds(label, context);
            // Centers the label on the tick: a tick at x 100 with bounds centered at 8 puts the
            // text at 92.
            int label_x = x - (int)bounds.getCenterX();
            // drawString takes the baseline, so adding the text height places the top of the label
            // near the fixed offset.
            int label_y = TOP_OF_DISTANCE_LABELS_PIXELS +
                    (int)bounds.getHeight();

            g.drawString(label, label_x, label_y);
        }

        // Draw units label
        String label = "km";
        Rectangle2D bounds = _labelFont.getStringBounds(label, context);
        // The units label is centered on the whole panel width, not the data span.
        int label_x = width / 2 - (int)bounds.getCenterX();
        int label_y = TOP_OF_UNITS_LABEL_PIXELS + (int)bounds.getHeight();

        g.drawString(label, label_x, label_y);

        // Clean up
        g.dispose();

        // Store the image first, so listeners read the new one
        setMasterImage(image);
        // Notify listeners
        notifyBufferListeners();
        return image;
    }

    //
    // All this stuff to implement JadeXMLizable
    //
    
    /**
     * Get the id of this component. Identifies it in the document by which it
     * is configured.
     *
     * @see edu.lorvalix.rap.jade.appcore.JadeXMLizable
     * @return the id
     */
    public String getId() {
        return _id;
    }

    /**
     * Get the master image
     *
     * @return the master image
     */
    public BufferedImage getMasterImage() {
        return _masterImage;
    }

    /**
     * Get name of the config element from which me and my children can be
     * constructed
     *
     * @return the name
     */
    public final String getXMLElementName() {
        return HORIZONTAL_SCALE_PANEL_ELEMENT;
    }

    /**
     * init self and descendants from xml. Does no resolution of refs.
     *
     * @param element the xml element
     * @param refs map in which to put a key for this object to be referenced
     * by later
     *
     * @throws Exception when anything stops the creation
     */
    public void initFromXML(Element element, java.util.Map refs) throws Exception {

        // init myself, if possible
        try {
            // The id is optional, so a missing or bad id attribute is ignored rather than failing
            // the load.
            JadeXMLUtils.doIdInitializationForMe(this, element, refs);
        } catch (InvalidXMLException ie) {
            // ignore, id is optional
        }

        // init any children that need initting.
        JadeXMLUtils.initChildObjects(element, refs);
    }

    /**
     * Render, used by swing
     */
    protected void paintComponent(Graphics g) {

        if (getMasterImage() == null) {
            _log.log(RapLogLevel.DVLPR_WARNING,
                    "Cannot draw null image in HorizontalScalePanel.paintComponent() because getMasterImage() returned null!!!");
            return;
        }

        // When the component size differs from the buffer, the buffer is redrawn at the current
        // size before painting.
        if ((getMasterImage().getWidth() != this.getWidth()) ||
                (getMasterImage().getHeight() != this.getHeight())) {
            // Passing false re-registers without calling repaint from inside painting, which would
            // queue another paint.
            syncWithController(false);
            BufferedImage image = drawMasterImage();
            setMasterImage(image);
            g.drawImage(getMasterImage(), 0, 0, getWidth(), getHeight(), null);
        } else {
            g.drawImage(getMasterImage(), 0, 0, getWidth(), getHeight(), null);
        }
    }

    /**
     * Resolve any references to other objects. Called after all objects in
     * the document have been created.
     *
     * @param element my xml configuration element
     * @param refs map in which to find refs for objects to which I hold
     * references. Keys are values for id attributes of elements, values are
     * the objects instantiated from those elements.
     *
     * @throws Exception when anything stops the resolution of references
     */
    public void resolveXMLObjectRefs(Element element, java.util.Map refs) throws Exception {
        JadeXMLUtils.resolveXMLObjectRefs(element,refs);
    }

	/**
	 * Configure an xml element to reference me.
	 *
	 * @param refs map in which to put a key for this object to be referenced
	 *             by later
	 */
	public Element toXML(java.util.Map refs)  {

        Element element =
                JadeXMLUtils.toXML(this, getXMLElementName(), this.getClass().getName(),
                        getId(), getJAMId());

        if (element == null) {
            return null;
        }

        return element;
    }
    //
    // End of JadeXMLizable implementation
    //

    /**
     * Set the id
     */
    public void setId(String id) {
        // Null is stored as the empty string, so getId() never returns null.
        if (id == null) {
            _id = "";
        } else {
            _id = id;
        }
    }

    /**
     * Get a good tick interval (km) between tics given a range.
     * Range MUST be in km.
     *
     * @param range the data distance range units MUST be km
     * @return the tick interval in km
     */
    protected double computeTickInterval(double range) {
        // The absolute value lets a reversed span pick the same stride. The 1, 2, 5 steps keep
        // roughly 7 to 15 tick intervals per band: a 40 km span gets a 5 km stride, 8 intervals.
        // Spans of 25000 km and more always get 5000 km.
        double arange = Math.abs(range);
        if (arange < 1.5) {
            return 0.1;
        }
        if (arange < 3.0) {
            return 0.2;
        }
        if (arange < 7.5) {
            return .5;
        }
        if (arange < 15.0) {
            return 1.;
        }
        if (arange < 30.0) {
            return 2.;
        }
        if (arange < 75.0) {
            return 5.;
        }
        if (arange < 150.0) {
            return 10.;
        }
        if (arange < 300.0) {
            return 20.;
        }
        if (arange <= 360.0) {
            return 30.;
        }
        if (arange < 750) {
            return 50.;
        }
        if (arange < 1500) {
            return 100.;
        }
        if (arange < 3000) {
            return 200.;
        }
        if (arange < 7500) {
            return 500.;
        }
        if (arange < 10000) {
            return 1000.;
        }
        if (arange < 25000) {
            return 2000.;
        }
        return 5000.;
    }

    /**
     * implement XSectControllerListener.
     */
    public void currentPathChanged(ControllerEvent e) {
        syncWithController(true);
    }

    /**
     * The scale depends only on the current path and view, so changes to the available paths need
     * no redraw.
     */
    public void availPathsChanged(ControllerEvent e) {
        // ignore
    }

    /**
     * Implement the BufferListenable interface
     */
    public void addBufferListener(BufferListener listener) {
        // Duplicates are allowed; a listener added twice is notified twice, and each remove drops
        // one entry.
        _bufferListeners.add(listener);
    }

    /**
     * Implement the BufferListenable interface
     */
    public void removeBufferListener(BufferListener listener) {
        _bufferListeners.remove(listener);
    }

    /**
     * Notify all the buffer listeners of a buffer change
     */
    private void notifyBufferListeners() {
        // A listener must not add or remove buffer listeners from bufferChanged; the ArrayList
        // iterator would then throw ConcurrentModificationException.
        Iterator iter = _bufferListeners.iterator();
        while (iter.hasNext()) {
            BufferListener listener = (BufferListener)iter.next();
            listener.bufferChanged(this);
        }
    }

    /**
     * Get the id of the JAM which manages this component.
     *
     * @return JAM id, or null if none associated.
     */
    public String getJAMId() {
        return _jamId;
    }

    /**
     * Set the id of the JAM which manages this component.
     *
     * @param id id of the JAM to assign.
     */
    public void setJAMId(String id) {
        _jamId = id;
    }
}
