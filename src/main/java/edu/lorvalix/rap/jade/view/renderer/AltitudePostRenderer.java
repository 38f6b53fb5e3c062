package edu.lorvalix.rap.jade.view.renderer;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.controller.AltitudeController;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.visitable.AltitudeVisitable;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DLContainerViewPostRenderer;
import edu.lorvalix.rap.jade.xform.ModelSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.ScreenSpace;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.viewConfig.ColorConfigSetting;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Post renderer that draws a horizontal line, with a light gray shadow, across the view at the
 * centre of the AltitudeController's current altitude range.
 */
public class AltitudePostRenderer extends JadeXMLizableImpl implements DLContainerViewPostRenderer {

    private static final Logger _log = Logger.getLogger(AltitudePostRenderer.class.getName());
    private static final String COLOR_ATTR = "foregroundColor";
    
    private AltitudeController _altControl = null;
    private static final float MAX_ALT_FOR_SCALING = 30000f;
    private Color _fgColor  = Color.BLACK;
    
    /**
     * @return Returns the altControl.
     */
    public AltitudeController getAltitudeController() {
        return _altControl;
    }
    public String getXMLElementName() {
        return "PostRenderer";
    }
    public void render(DLContainerView view, Graphics g) {
        
        if(_altControl == null) {
            _log.log(RapLogLevel.DVLPR_WARNING,
                     "The AltitudePostRenderer.render() cannot render a null AltitudeController");
            return;
        }
        
        ModelSpaceCoordinator msc = null;
        // get the first airplane-like/heightControl layer
        for(DataLayer dl : view.getDLContainer().getDataLayers())   {
            if(dl instanceof AltitudeVisitable) {
                if(dl.getModelSpaceCoordinator() != null) {
                    msc = dl.getModelSpaceCoordinator();
                    break;
                }
            }
        }
        // get the VSC from the view
        ViewSpaceCoordinator vsc = view.getViewSpaceCoordinator();           
        // create an xform from it
        Xform xformToUse = null;
        if(vsc != null) {
            // The transform goes from world space straight to screen and needs only the view
            // coordinator. Without one, nothing is drawn.
            xformToUse = XformFactory.getInstance().createXform(vsc,
                new XformSpaceSpan(SpaceType.WORLD, SpaceType.SCREEN));
        }
        
        if (null == xformToUse) {
            return;
        }

        //draw line(s) on the altitude, convert airplane altitude to screen space
        double alt = _altControl.getCurrentAltitudeRange().getCentroid();
        // the y altitude in screen space that is the position of the plane
        Point2D.Double altPoint = xformToUse.xform(
            new Point2D.Double(0, alt), new Point2D.Double());

        //get the left and right screen coordinates of the horizontal plane indication line
        ScreenSpace screenSpace = (ScreenSpace) vsc.getSpace(SpaceType.SCREEN);
        // The margin at index 1 is used as the left edge, and the line spans the screen space's x
        // extent from there.
        int leftX = (int) screenSpace.getMargins()[1];
        int rightX = leftX + (int) screenSpace.getXExtent();
        // set the color and draw
        int y = (int) (altPoint.getY() + .5);
        g.setColor(_fgColor);
        g.drawLine(leftX, y , rightX, y);
        // The shadow is drawn one pixel above, after the main line.
        g.setColor(Color.LIGHT_GRAY);
        g.drawLine(leftX, y - 1, rightX, y - 1); //the line and the shadow...
    }
    
    /**
     * @param control The altControl to set.
     */
    public void setAltitudeController(AltitudeController control) {
        _altControl = control;
    }

    public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception {
        JadeXMLUtils.resolveXMLObjectRefs(element, bucket);
        Attribute fgColorAttr = element.getAttribute(COLOR_ATTR);
        if(fgColorAttr != null) {
            // Without the attribute the colour keeps its current value, black by default.
            _fgColor = ColorConfigSetting.getColorForString(fgColorAttr.getValue());
        }
        // resolve the AltitudeController reference
        AltitudeController altController =(AltitudeController)
            ReferencedObjectUtils.resolveReferencedObject(element,
                                                          "AltitudeController", bucket);
        // A missing reference leaves any controller already set in place rather than clearing it.
        if(altController != null) {
            setAltitudeController(altController);
        }
    }

    public Element toXML( final Map bucket) {
        
        Element element = JadeXMLUtils.toXML(
            this, this.getXMLElementName(), this.getClass().getName(), getId(), 
            getJAMId());
        // OK, so we didn't write anything to the bucket so we don't have to check the bucket to 
        // see if we should to the bulk of this work again (the JadeXMLizableImpl's toXML checks the
        // bucket to determine whether or not this object has already been written - that subclasses
        // of JadeXMLizableImpl must perform themselves
        if(null == element) {
            // A null element from JadeXMLUtils.toXML is passed straight through, and no attributes
            // are written.
            return null;
        }
        // note - we want the member variables to be *attributes* - this allows subclasses to use other
        // normal XML child elements...to keep them distinct.
        // altitude controller
        if(getAltitudeController() != null) {
            JadeXMLUtils.setAttributeOrContent(
                element,  getAltitudeController(),
                "AltitudeController", getJAMId());
        }
        // Black is the default, so it is left out and reading the element back restores black.
        if(!_fgColor.equals(Color.BLACK)) {
            element.setAttribute(COLOR_ATTR,
                                 ColorConfigSetting.getRGBStringForColor(_fgColor));
        }
            
        return element;
    }

}
