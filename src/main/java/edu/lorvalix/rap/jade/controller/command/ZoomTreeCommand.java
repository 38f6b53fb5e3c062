/*
 * Changes the zoom of a DLContainerView according to a string mode. It can zoom in about the view
 * centre or about the controller's zoom point, zoom out, fit an area of interest, or step back
 * through the controller's zoom history. Zoom in and zoom out build a rectangle from the view's
 * size and the controller's zoom factor raised to the level. They wrap a PushZoomCommand2 around
 * that rectangle in an HourGlassCommand and run it through the JAM found by getJAMId, then record
 * the new level on the controller. pan is never reached from execute; it shifts the current
 * viewport by half its extent. Settings come from the constructor and setters or from XML through
 * resolveXMLObjectRefs, and toXML writes the same attributes back.
 */
package edu.lorvalix.rap.jade.controller.command;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.controller.ZoomTreeController;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.tool.zoom.PreviousZoomCommand;
import edu.lorvalix.rap.jade.view.tool.zoom.PushZoomCommand2;
import edu.lorvalix.rap.jade.xform.AreaOfInterest;
import edu.lorvalix.rap.jade.xform.Space;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

public class ZoomTreeCommand extends JadeCommand
{
    private static final Logger _log = Logger.getLogger(ZoomTreeCommand.class.getName());

        /**
         * Exponent applied to the controller's zoom factor; 0 gives a rectangle the same size as
         * the view.
         */
        private int          _levelToZoom = 0;
        /**
         * Level handed to the controller after a zoom; the two zoom-in modes also compare it with
         * the controller's maximum.
         */
        private int          _newZoom = 0;
        private String       _id = null;
        private String       _mode = null;
        private DLContainerView _parentView = null;
        /**
         * Built with a click point at the origin; only the no-argument push overload reads its
         * zoom rectangle.
         */
        private ZoomingStruct _zoomStruct = new ZoomingStruct(new Point(0,0));
        private ZoomTreeController _zoomController = null;
        /**
         * Read only by the ZOOM_TO_AOI mode and by toXML.
         */
        private AreaOfInterest _aoi = null;


        public static final String ZOOM_TREE_ELEM_NAME = "ZoomTreeCommand";
        /**
         * Attribute names shared by toXML and resolveXMLObjectRefs; the view reference uses the
         * literal dlContainerViewId instead of a constant.
         */
        public static final String ZOOM_CONTROLLER_ID = "zoomTreeControllerId";
        public static final String NEW_ZOOM = "newZoom";
        public static final String LEVEL_TO_ZOOM = "levelToZoom";
        public static final String ZOOM_MODE = "zoomMode";
        public static final String ZOOM_AOI = "zoomAOI";

        /**
         * Used when restoring from XML, where resolveXMLObjectRefs fills the fields afterwards.
         */
        public ZoomTreeCommand() {}


        /**
         * Mode, level and new zoom stay at their defaults here and must be set through the setters
         * before execute does anything.
         */
        public ZoomTreeCommand(DLContainerView dlcv, String id, ZoomTreeController controller)
        {
                _parentView = dlcv;
                _id = id;
                _zoomController = controller;

        }

    @Override
    public void execute()
    {
        // Matches are exact and case-sensitive; a null or unknown mode, including the PAN_ modes,
        // does nothing.
        if (getMode() != null && getMode().equals("ZOOM_IN"))
                {
                        zoomIn(getLevelToZoom());
                }

                else if (getMode() != null && getMode().equals("ZOOM_IN_TO_PT"))
                {
                        zoomInToPoint(getLevelToZoom());
                }

                else if (getMode() != null && getMode().equals("ZOOM_TO_AOI"))
                {
                        zoomToAOI();
                }

                else if (getMode() != null && getMode().equals("ZOOM_OUT"))
                {
                        zoomOut(getLevelToZoom());
                }

                else if (getMode() != null && getMode().equals("ZOOM_PREVIOUS"))
                {
                        zoomPrevious();
                }

    }

    /**
     * Zooms in by the given number of levels, keeping the view centered.
                     *
     */
    public void zoomIn(int level)
    {
        // Only a new zoom above the maximum stops the zoom; a value equal to the maximum proceeds,
        // and the level itself is never checked.
        if (this.getNewZoom() > _zoomController.getMaxZoom() )
            return;

        _zoomStruct.getZoomRect();
        /** current view size in screen coordinates*/
            double initialWidth = _parentView.getWidth();
        double initialHeight = _parentView.getHeight();

        /** center rect in the window*/
        double xExtent = initialWidth / Math.pow(_zoomController.getZoomFactor(), level);
        // Example: width 800, factor 2, level 1 gives an xExtent of 400 and an originX of 200, so
        // the rectangle spans 200 to 600 and stays centred.
        double originX = (initialWidth - xExtent )/2.0;

        double yExtent = initialHeight/ Math.pow(_zoomController.getZoomFactor(), level);
        double originY = (initialHeight - yExtent)/2.0;

        Rectangle2D.Double rect = new Rectangle2D.Double(originX, originY, xExtent, yExtent);

        createAndExecPushZoomCommand(rect);
            // Runs even when the push command threw, because createAndExecPushZoomCommand only
            // prints the exception; passes false, where zoomPrevious passes true.
            _zoomController.setCurrentZoomLevel(getNewZoom(), false);
    } //zoomIn()


    /**Zooms in by the given number of levels, centered on the controller's zoom point*/
    public void zoomInToPoint(int level)
    {
        if(this.getNewZoom() > _zoomController.getMaxZoom())
            return;

        _zoomStruct.getZoomRect();

        /** current view size in screen coordinates*/
            double initialWidth = _parentView.getWidth();
        double initialHeight = _parentView.getHeight();

        /* center rect on the zoom point*/
        double xExtent = initialWidth / Math.pow(_zoomController.getZoomFactor(), level);
        // Example: zoom point (100, 50) in an 800 by 600 view, factor 2, level 1 gives a 400 by
        // 300 rectangle with origin (-100, -100); the rectangle is not clamped to the view.
        double originX = (_zoomController.getZoomPoint().getX() - xExtent/2.0);

        double yExtent = initialHeight/ Math.pow(_zoomController.getZoomFactor(), level);
        double originY = (_zoomController.getZoomPoint().getY() - yExtent/2.0);

        Rectangle2D.Double rect = new Rectangle2D.Double(originX, originY, xExtent, yExtent);

        createAndExecPushZoomCommand(rect);
            _zoomController.setCurrentZoomLevel(getNewZoom(), false);
    } //zoomInToPoint()



    public void zoomToAOI( )
        {
        // When either the view or the area of interest is null, nothing happens and the
        // controller's level is left unchanged.
        if(_parentView != null && _aoi != null){
                _parentView.zoomToWorldPoly(_aoi.getWorldPolygon());
            _zoomController.setCurrentZoomLevel(getNewZoom(), false);
        }
    } //zoomToAOI

  /**
     * Zooms out by the given number of levels, keeping the view centered.
    *
     */
    public void zoomOut(int level)
        {
            // Unlike the zoom-in methods, there is no bound check before zooming out.
            _zoomStruct.getZoomRect();

        /* current view size in screen coordinates*/
            double initialWidth = _parentView.getWidth();
            double initialHeight = _parentView.getHeight();


        /* center rect in the window*/
        double xExtent = initialWidth * Math.pow(_zoomController.getZoomFactor(), level);
        // Example: width 800, factor 2, level 1 gives an xExtent of 1600 and an originX of -400,
        // so the current view sits in the middle of the larger rectangle.
        double originX = -1.0*(xExtent - initialWidth)/2.0;

        double yExtent = initialHeight * Math.pow(_zoomController.getZoomFactor(), level);
        double originY = -1.0*(yExtent - initialHeight)/2.0;

        Rectangle2D.Double rect = new Rectangle2D.Double(originX, originY, xExtent, yExtent);

        createAndExecPushZoomCommand(rect);
            _zoomController.setCurrentZoomLevel(getNewZoom(), false);
    } //zoomOut()


  /**
     * Pops the top of the zoom stack and zooms out to it.
    *
     */
    public void zoomPrevious(){

        PreviousZoomCommand previousCommand = new PreviousZoomCommand(_parentView);

            try
            {
                    // The history needs at least two entries: one is popped and the new last one
                    // becomes the level. The entries are cast to Integer.
                    if (_zoomController.getZoomHistory().size() > 1){
                            // The previous zoom runs before the history is trimmed; if the JAM
                            // lookup throws, the history is left untouched.
                            JAMLocator.getJAMLocator().getJAM(getJAMId()).executeCommand(new HourGlassCommand(previousCommand));
                            _zoomController.getZoomHistory().remove(_zoomController.getZoomHistory().size() - 1);
                            Integer lastZoom = (Integer)_zoomController.getZoomHistory().get(_zoomController.getZoomHistory().size() - 1);
                            _zoomController.setCurrentZoomLevel(lastZoom, true);
                    }
            }
            catch (Exception ex)
            {
                    // Any exception here, including from the history access or the cast, is
                    // printed and logged; the log names PopZoomCommand2 as the throwing method.
                    ex.printStackTrace();
                    _log.warning( "Exception while getting JAM from JAMLocator:" + ex );
                    _log.throwing(ZoomTreeCommand.class.getName(), "PopZoomCommand2", ex);
            }

    } //zoomPrevious

/**
 * Works on the current AOI's viewport in view space; a mode other than the four PAN_ values leaves
 * the origin as it is, and the current viewport is reapplied.
 */
public void pan(){

        _zoomStruct.getZoomRect();
        ViewSpaceCoordinator vsc = _parentView.getViewSpaceCoordinator();
        Space currentViewPort = vsc.getCurrentAOI().getViewPortSpace();
        java.awt.geom.Point2D.Double origin = new Point2D.Double(currentViewPort.getOrigin().getX(), currentViewPort.getOrigin().getY());
        double xExtent = currentViewPort.getXExtent();
        double yExtent = currentViewPort.getYExtent();
        double xOrigin = origin.getX();
        double yOrigin = origin.getY();

        if(this.getMode() != null && this.getMode().equals("PAN_DOWN")){
                // Each move is half the extent. Example: y origin 100 with a y extent of 40
                // becomes 80 for PAN_DOWN or 120 for PAN_UP.
                yOrigin = origin.getY() - .5 * yExtent;
        } else if(this.getMode() != null && this.getMode().equals("PAN_UP")){
                yOrigin = origin.getY() + 0.5 * yExtent;
        } else if(this.getMode() != null && this.getMode().equals("PAN_RIGHT")){
                xOrigin = origin.getX() + .5 * xExtent;
        } else if(this.getMode() != null && this.getMode().equals("PAN_LEFT")){
                xOrigin = origin.getX() - .5 * xExtent;
        }


            java.awt.geom.Point2D.Double screenMin = new java.awt.geom.Point2D.Double();
        java.awt.geom.Point2D.Double screenMax = new java.awt.geom.Point2D.Double();

            Xform view2Screen =
                XformFactory.getInstance().createXform(_parentView.getViewSpaceCoordinator(),
                     new XformSpaceSpan(SpaceType.VIEW, SpaceType.SCREEN));

            // screenMin comes from the view corner (xOrigin, yOrigin + yExtent) and screenMax from
            // (xOrigin + xExtent, yOrigin). If the transform flips the y axis, these are the
            // screen's top-left and bottom-right corners, giving positive extents.
            screenMin = view2Screen.xform(new java.awt.geom.Point2D.Double(xOrigin, yOrigin + yExtent), screenMin);
            screenMax = view2Screen.xform(new java.awt.geom.Point2D.Double(xOrigin + xExtent, yOrigin), screenMax);

            double screenXExtent = screenMax.x - screenMin.x;
            double screenYExtent = screenMax.y - screenMin.y;

            _parentView.zoomToScreenRect(screenMin, screenXExtent, screenYExtent);
            // Panning keeps the zoom level; the controller is told its current level again.
            _zoomController.setCurrentZoomLevel(_zoomController.getCurrentZoomLevel(), false);

        } //pan



        /**Set and get methods*/
        public void setMode(String mode)
        {
            _mode = mode;
        }
        public String getMode()
        {
            return _mode;
        } //method getMode

        public void setLevelToZoom(int level)
        {
                _levelToZoom = level;
        }
        public int getLevelToZoom()
        {
            return _levelToZoom;
        }

        public void setNewZoom(int zoom)
        {
                _newZoom = zoom;
        } //method setNewZoom
        public int getNewZoom()
        {
                return _newZoom;
        }

        public void setAOI (AreaOfInterest aoi){
                _aoi = aoi;
        }

        public void setZoomController (ZoomTreeController controller)
        {
            _zoomController = controller;
        }

        public void setDLContainerView(DLContainerView dlcv)
        {
            _parentView = dlcv;
        }

  /**
   * Builds the push command from _zoomStruct's zoom rectangle; failures are only printed, so
   * callers carry on.
   */
  protected void createAndExecPushZoomCommand()
    {
            PushZoomCommand2 pushCommand = new PushZoomCommand2(_parentView,
                                               new Point2D.Double(_zoomStruct.getZoomRect().getX(),
                                                                  _zoomStruct.getZoomRect().getY()),
                                               _zoomStruct.getZoomRect().getWidth(),
                                               _zoomStruct.getZoomRect().getHeight());
        try
        {
                        JAMLocator.getJAMLocator().getJAM(getJAMId()).executeCommand(new HourGlassCommand(pushCommand));
        }
        catch (Exception ex)
                {
                ex.printStackTrace();
        }
    }

    /**
     * The rectangle's origin becomes the push command's point and its size becomes the extents;
     * exceptions are printed and not rethrown.
     */
    protected void createAndExecPushZoomCommand(Rectangle2D.Double rect)
    {
            PushZoomCommand2 pushCommand = new PushZoomCommand2(_parentView,
                                               new Point2D.Double(rect.getX(),
                                                                  rect.getY()),
                                               rect.getWidth(),
                                               rect.getHeight());
            try
            {
                    JAMLocator.getJAMLocator().getJAM(getJAMId()).executeCommand(new HourGlassCommand(pushCommand));
            }
            catch (Exception ex)
            {
                    ex.printStackTrace();
            }
    } //createAndExecPushZoomCommand



    /**inner class*/
    private class ZoomingStruct
    {
        /**
         * Holds a zoom rectangle, a drag rectangle, a click point and a first-rectangle flag; the
         * enclosing class reads only the zoom rectangle.
         */
        private java.awt.Rectangle  _zoomRectangle = new java.awt.Rectangle(0, 0, 0, 0);
        private java.awt.Rectangle  _dragRectangle = new java.awt.Rectangle(0, 0, 0, 0);
        private java.awt.Point _clickPoint = new Point(0,0);
        private boolean _isFirstZoomRect = true;


            public ZoomingStruct(Point clickPoint)
        {
            _clickPoint = clickPoint;
        }

            public java.awt.Rectangle getDragRect()
        {
            return _dragRectangle;
        }
        public java.awt.Rectangle getZoomRect()
        {
            return _zoomRectangle;
        }
        public java.awt.Point getClickPoint()
        {
            return _clickPoint;
        }
            public boolean isFirstZoomRect()
            {
                    return _isFirstZoomRect;
            }
            public void setIsFirstZoomRect(boolean flag)
            {
                _isFirstZoomRect = flag;
            } //method setIsFirstZoomRect
        } //inner class


        /**XML serialization methods*/
    @Override
    public void resolveXMLObjectRefs( Element element, Map bucket )
        throws Exception
    {
        // The superclass resolves first. Each reference or attribute below replaces the current
        // value only when it is present, so missing ones keep what the constructor or setters set.
        super.resolveXMLObjectRefs(element, bucket);

        ZoomTreeController controller =
                (ZoomTreeController) ReferencedObjectUtils.resolveReferencedObject( element, ZOOM_CONTROLLER_ID, bucket );
        if ( controller != null )
        {
            setZoomController(controller);
        }

        DLContainerView dlcView =
            (DLContainerView) ReferencedObjectUtils.resolveReferencedObject( element,
                    "dlContainerViewId", bucket );

        if(dlcView != null)
        {
                setDLContainerView(dlcView);

         }

        Attribute newZoomAttr = element.getAttribute( NEW_ZOOM );

        // getIntValue throws on a non-integer value, and the exception leaves this method through
        // its throws clause.
        if(newZoomAttr != null)
            setNewZoom(newZoomAttr.getIntValue());

        Attribute levelToZoomAttr = element.getAttribute( LEVEL_TO_ZOOM );
        if(levelToZoomAttr != null)
            setLevelToZoom(levelToZoomAttr.getIntValue());

        Attribute zoomModeAttr = element.getAttribute( ZOOM_MODE );
        if(zoomModeAttr != null)
            setMode(zoomModeAttr.getValue());

        AreaOfInterest aoi =
                (AreaOfInterest) ReferencedObjectUtils.resolveReferencedObject( element, ZOOM_AOI, bucket );

        if ( aoi != null )
        {
            _aoi = aoi;
        }
    } //resolveXMLObjectRefs


    @Override
    public Element toXML( Map bucket )
    {
        // Writes the same attributes that resolveXMLObjectRefs reads, so a command can be saved
        // and restored.
        Element element = super.toXML(bucket);

        if(_zoomController != null)
                element.setAttribute(ZOOM_CONTROLLER_ID, _zoomController.getId());

        if(_parentView != null)
                element.setAttribute("dlContainerViewId", _parentView.getId());

        // newZoom and levelToZoom are always written, even when 0. The other attributes are
        // written only when they are non-null.
        element.setAttribute(NEW_ZOOM, new Integer(_newZoom).toString());
        element.setAttribute(LEVEL_TO_ZOOM, new Integer(_levelToZoom).toString());

        if(_mode != null)
                element.setAttribute(ZOOM_MODE, (_mode));

        if ( _aoi != null )
                element = JadeXMLUtils.setAttributeOrContent(element,
                            _aoi, ZOOM_AOI, getJAMId());

        return element;
    } //toXML

} // class ZoomTreeCommand
