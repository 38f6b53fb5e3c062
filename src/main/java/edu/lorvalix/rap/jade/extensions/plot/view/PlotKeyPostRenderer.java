/*
 * Draws a key (legend) in the top-right corner of a container view after the view has rendered,
 * and lets a left click on a corner icon switch it between collapsed and expanded. render(view, g)
 * adopts the first view as parent when none is set and stores the Graphics; render() then reads
 * the screen width and picks the expanded or collapsed drawing path. Both paths record where the
 * hide/show icon was painted, and mouseClicked hit-tests those same fields, so the clickable area
 * always matches the last paint. The expanded path walks the displayable groups and right-aligns a
 * sample line and a name for each visible view that has data, under a group heading. The XML
 * methods hand their work to JadeXMLUtils.
 */
package edu.lorvalix.rap.jade.extensions.plot.view;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DLContainerViewPostRenderer;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewGroup;
import edu.lorvalix.rap.jade.view.tool.MouseToolImpl;
import edu.lorvalix.rap.jade.xform.ScreenSpace;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.swing.Formatter;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.PlotCSGroup;
import edu.lorvalix.rap.util.viewConfig.PolyLineCSGroup;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

public class PlotKeyPostRenderer
        extends MouseToolImpl
        implements JadeXMLizable, DLContainerViewPostRenderer {
    private static final Logger _log = Logger.getLogger(PlotKeyPostRenderer.class.getName());
    private static final Font FONT = new Font("Dialog", Font.PLAIN, 10);
    private static final Font BIG_FONT = new Font("Dialog", Font.PLAIN, 15);
    private static final String NO_VISIBLE_VIEWS_MESSAGE = "Layers not selected, and/or data unavailable.";

    /**
     * Screen width in pixels, refreshed by each render(); every key item is right-aligned against
     * it.
     */
    private int _screenRightEdge = -1;
    private int _x     = -1;
    private int _y     = -1;
    /**
     * Icon position and size as last painted, used by mouseClicked. Before the first paint the
     * bounds are x from -1 to -2, so no click can match.
     */
    private int _imgX  = -1;
    private int _imgY  = -1;
    private int _clickWidth  = -1;
    private int _clickHeight = -1;

    private boolean _isCollapsed = false;
    /**
     * Held between calls: render() and drawLineImage draw on it, so they need a prior render(view,
     * g) call.
     */
    private Graphics _graphics;
    private String _id = "";
    private Image _hideKeyImg;
    private Image _showKeyImg;
    private boolean _createOnLoad = true;

    public PlotKeyPostRenderer() {
        super(new DLContainerView[0], null);
    }

    public PlotKeyPostRenderer(DLContainerView parentViews) {
        super(parentViews, parentViews.getJAMId());
    }

    public boolean canCreateOnLoad() {
        return _createOnLoad;
    }

    public void setCreateOnLoad(boolean b) {
        _createOnLoad = b;
    }

    /**
     * Draw the line image for the given DataLayerView between the given points.  If unable to draw the line image,
     * this method returns false.  Otherwise, it returns true.
     */
    private boolean drawLineImage(DataLayerView view, int x1, int y1, int x2, int y2) {
        Graphics2D g2D = (Graphics2D)_graphics;
        // On the early false returns only the composite has changed so far, so only it is
        // restored; the final reset restores all three.
        Stroke origStroke = g2D.getStroke();
        Color origColor = g2D.getColor();
        Composite origComposite = g2D.getComposite();
        CSGroup csg = view.getCSGroup();

        // set the transparency
        float alpha = 1.0f;
        try {
            // The transparency is read from the selected config value; on ConfigException alpha
            // stays 1.0, which draws the sample fully opaque.
            alpha = Float.parseFloat(csg.getConfigSetting("cs_transparency").getSelectedValue());
        }
        catch (ConfigException ce) {
            _log.log(RapLogLevel.DVLPR_WARNING, "PlotKeyPostRenderer.drawLineImage: could not get transparency setting: " + ce);
        }
        g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        // The polyline group is required and the method returns false without it; the plot group
        // is optional and only supplies the point icon.
        PolyLineCSGroup polyLineCSG = (PolyLineCSGroup)csg.getCSGroup("csg_polyline");
        PlotCSGroup plotCSG = (PlotCSGroup)csg.getCSGroup("csg_plot");
        if (null == polyLineCSG) {
            // may be null if requested CSGroup wasn't provided
            g2D.setComposite(origComposite);
            return false;
        }

        float[] dashPattern = null;
        float lineThickness = 1.0f;
        java.awt.Color lineColor = null;
        BufferedImage plotPointIcon = null;

        try {
            dashPattern = polyLineCSG.getLinePattern();
            lineThickness = polyLineCSG.getLineThickness();
            lineColor = polyLineCSG.getLineColor();
            plotPointIcon = (null != plotCSG) ? plotCSG.getPlotPointIcon() : null;
        }
        catch (ConfigException ce) {
            _log.warning("PlotKeyJFrame.getLineImage failed.");
            ce.printStackTrace();
            g2D.setComposite(origComposite);
            return false;
        }

        g2D.setColor(null != lineColor ? lineColor : Color.BLACK);
        // A null pattern gives a solid stroke; otherwise the stroke is dashed with miter limit 1.0
        // and dash phase 1.0.
        if (null == dashPattern) {
            g2D.setStroke(new BasicStroke(lineThickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
        }
        else {
            g2D.setStroke(new BasicStroke(lineThickness,
            BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_MITER,
            1.0f,
            dashPattern,
            1.0f));
        }
        g2D.drawLine(x1, y1, x2, y2);
        if (plotPointIcon != null) {
            // draw the plot point over the line image in the center
            final int height = plotPointIcon.getHeight(null);
            // The icon's left edge sits at the midpoint, and it is centred vertically on y1. For a
            // line from 921 to 996 at y 50 with an 8-pixel icon, it is drawn at (958, 46).
            g2D.drawImage(plotPointIcon, (x1 + x2)/2, y1 - height/2, null);
        }
        // reset the settings
        g2D.setColor(origColor);
        g2D.setStroke(origStroke);
        g2D.setComposite(origComposite);
        return true;
    }

    /**
     * Does nothing without parent views. A null jamId falls back to the first view's id. If the
     * image lookup fails, the images stay null and the drawing paths treat the icon size as 0.
     */
    protected void init(DLContainerView[] parentViews, String jamId) {
        if (null == parentViews || parentViews.length == 0) {
            return;
        }
        if (null == jamId && parentViews.length > 0) {
            jamId = parentViews[0].getJAMId();
        }
        super.init(parentViews, jamId);
        try {
            _hideKeyImg = JAMLocator.getJAMLocator().getJAM(jamId).getImageDictionary().getImage("hide_status_image");
            _showKeyImg = JAMLocator.getJAMLocator().getJAM(jamId).getImageDictionary().getImage("show_status_image");
        }
        catch (Exception e) {
            LoggerUtils.logStackTrace(_log, e);
        }
        if (_hideKeyImg == null || _showKeyImg == null) {
            _log.warning(getId() + ": could not load either the hide image or show image.  " +
                    "Make sure the 'hide_status_image' and 'show_status_image' keys are set up in your configuration file");
        }
    }

    /**
     * The first view rendered becomes the parent if none is set. The Graphics is kept for
     * render().
     */
    public void render (DLContainerView view, Graphics g) {
        if (getParentView() == null) {
            init(new DLContainerView[] {view}, view.getJAMId());
        }
        _graphics = g;
        render();
    }

    public void render() {
        // A left-to-right SCREEN space is assumed here, since its width is taken as the key's
        // right edge.
        _screenRightEdge = (int)((ScreenSpace)getParentView().getViewSpaceCoordinator().getSpace(SpaceType.SCREEN)).getXScreenSize();
        if (_isCollapsed) {
            renderCollapsed();
        } else {
            renderExpanded();
        }
    }

    public void renderExpanded() {
        FontMetrics fm = _graphics.getFontMetrics(FONT);
        int fontH = fm.getHeight();
        // paint the icon for hiding/showing the key
        _clickWidth  = (null != _hideKeyImg) ? _hideKeyImg.getWidth(getParentView()) : 0;
        _clickHeight = (null != _hideKeyImg) ? _hideKeyImg.getHeight(getParentView()) : 0;

        // The icon sits 2 pixels in from the right edge. For a 1000-pixel screen and a 16-pixel
        // icon, _imgX is 982.
        _imgX = _screenRightEdge - 2 - _clickWidth;
        _imgY = 0;
        if (null != _hideKeyImg) {
            _graphics.drawImage(_hideKeyImg, _imgX, _imgY, getParentView());
        }

        // cycle through all group views
        boolean foundVisibleView = false;
        List groups = getParentView().getDataLayerViewGroups(); //need to get view groups here, not layers
        // Entries start below the icon's height.
        _y = _clickHeight;
        // Iteration holds the list's lock, so it doesn't run alongside other code that locks the
        // same list.
        synchronized (groups) {
            Iterator iter = groups.iterator();
            DataLayerViewGroup thisGroup = null;
            while (iter.hasNext()) {
                thisGroup = (DataLayerViewGroup)iter.next();
                if (!thisGroup.isDisplayable()) {
                    continue;
                }

                // The heading goes on the first row. Each member first adds a row, so the members
                // appear beneath the heading.
                int thisY = _y + fontH;
                int groupY = thisY;
                boolean groupHasVisibleView = false;

                // print out a name for every member of the group
                for (Iterator i = thisGroup.getDataLayerViews().iterator(); i.hasNext(); ) {
                    DataLayerView thisView = (DataLayerView)i.next();
                    // A view is listed only when it is visible and its layer currently has a value
                    // object.
                    if (thisView.isVisible() &&
                    (null != thisView.getDataLayer().getValueObject())) {
                        foundVisibleView = true;
                        groupHasVisibleView = true;
                        _x = _screenRightEdge - 4; //leave a little buffer on the right
                        thisY += fontH;
                        // With a 1000-pixel screen, _x is 996 and the sample line runs from 921 to
                        // 996, one third of the font height above the text baseline.
                        boolean lineImgDrawn = drawLineImage(thisView, _x - 75, thisY - fontH/3, _x, thisY - fontH/3);
                        // When the sample line was drawn, the name ends at 917, leaving a 4-pixel
                        // gap before the line; otherwise it ends at the right buffer.
                        int viewNameX = lineImgDrawn ? _x - 79 : _x;
                        int viewNameWidth = fm.stringWidth(thisView.getDisplayName());
                        Formatter.drawCleanString(thisView.getDisplayName(), _graphics, FONT,
                                viewNameX - viewNameWidth, thisY, 0, Color.BLACK, Color.WHITE);
                    }
                }
                // The heading is drawn only once a member has been drawn. A group with no visible
                // member leaves _y unchanged and takes no space.
                if (groupHasVisibleView) {
                    _x = _screenRightEdge - 4 - fm.stringWidth(thisGroup.getName());
                    Formatter.drawCleanString(thisGroup.getName(), _graphics, FONT, _x, groupY, 0, Color.BLACK, Color.LIGHT_GRAY);
                    _y = thisY; //set the Y so that the next group starts below this one's last member
                }
            }
        }
        // When no view was listed in any group, a larger-font message is drawn below the last
        // drawn group, or below the icon.
        if (!foundVisibleView) {
            FontMetrics bigFm = _graphics.getFontMetrics(BIG_FONT);
            int x = _screenRightEdge - 4 - bigFm.stringWidth(NO_VISIBLE_VIEWS_MESSAGE);
            Formatter.drawCleanString(NO_VISIBLE_VIEWS_MESSAGE, _graphics, BIG_FONT, x, _y + bigFm.getHeight(), 0, Color.BLACK, Color.LIGHT_GRAY);
        }
    }

    private void renderCollapsed() {
        // The collapsed key uses the show image's size as the click area, so the hit-test switches
        // to it after a toggle.
        _clickWidth  = (null != _showKeyImg) ? _showKeyImg.getWidth(getParentView()) : 0;
        _clickHeight = (null != _showKeyImg) ? _showKeyImg.getHeight(getParentView()) : 0;
        _imgX = _screenRightEdge - 2 - _clickWidth;
        _imgY = 0;
        if (null != _showKeyImg) {
            _graphics.drawImage(_showKeyImg, _imgX, _imgY, getParentView());
        }

    }

    ///////////////////////////////////////////////////////////////////////////////
    //                      JadeXMLizable implementation                         //
    ///////////////////////////////////////////////////////////////////////////////

    /**
     * Return the Id for this class.  Classes that extend this class and which are also configurable should
     * implement this method.
     */
    public String getId() {
        return _id;
    }

    /**
     * Get the XML element name for this class, which is PostRenderer
     */
    public final String getXMLElementName() {
        return "PostRenderer";
    }

    /**
     * Set the Id for this class.  Classes that extend this class and which are also configurable should
     * implement this method.
     */
    public void setId(String id) {
        // A null id is stored as an empty string, so getId() never returns null.
        if (id == null) {
            _id = "";
        } else {
            _id = id;
        }
    }

    public void initFromXML(Element element, Map bucket) throws Exception {

        // register the object if it has an id
        try {
            // An InvalidXMLException from id registration is ignored, so child objects are still
            // initialised when the element has no usable id.
            JadeXMLUtils.doIdInitializationForMe(this, element, bucket);
        } catch (InvalidXMLException e) {}

        JadeXMLUtils.initChildObjects(element, bucket);

    }

    public void resolveXMLObjectRefs (Element element, Map bucket) throws Exception {
        JadeXMLUtils.resolveXMLObjectRefs(element, bucket);
    }

    public Element toXML(Map bucket) {
        // The bucket argument isn't used; the element is built from this object's class, id and
        // JAM id.
        return JadeXMLUtils.toXML(this, getXMLElementName(), getClass().getName(), getId(), getJAMId());
    }

    ////////////////////////////////////////////////////////////////////////
    //                 Java Awt Component Listener Methods                //
    ////////////////////////////////////////////////////////////////////////

    public void mouseClicked(MouseEvent event) {
        // Only left-button clicks toggle the key.
        if (event == null || event.getButton() != MouseEvent.BUTTON1) {
            return;
        }
        // Bounds are inclusive on both ends. With _imgX 982 and width 16, x from 982 to 998
        // matches.
        if ((event.getX() >= _imgX) && (event.getX() <= (_imgX + _clickWidth)) &&
                (event.getY() >= _imgY) && (event.getY() <= (_imgY + _clickHeight))) {
            // The state flips and the parent view is repainted, which redraws the key with a fresh
            // Graphics.
            _isCollapsed = !_isCollapsed;
            getParentView().repaint();
        }
    }
    /**
     * The other listener callbacks are deliberately empty, because only a click changes the key.
     */
    public void mousePressed (MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}
    public void mouseEntered (MouseEvent e) {}
    public void mouseExited  (MouseEvent e) {}
    public void mouseDragged (MouseEvent e) {}

    ///////////////////
    // MouseMotion Impl
    ///////////////////

    public void mouseMoved(MouseEvent event) {}

}
