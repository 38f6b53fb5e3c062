/*
 * Switches the main view to an azimuthal equidistant projection built from an element's originLon,
 * originLat and rotation attributes, all three required, and writes them back as state attributes.
 * handleElement validates and parses the attributes, then builds the projection with a unique id
 * from the JAM bucket and a WORLD-to-VIEW span. It replaces the view space with a fixed-size one,
 * installs the projection as both the default and the current transform, and redraws.
 * getStateXmlAttributes, a ViewHandler hook, serializes only this projection type.
 */
package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.xform.AzimuthalEquidistantProjection;
import edu.lorvalix.rap.jade.xform.Space;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.jadeite.appcore.HandlerException;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.appcore.JadeiteHandler;
import edu.lorvalix.rap.xml.TwoPassXMLUtils;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;

public class AzimuthalEquidistantProjectionHandler extends ViewHandler implements
        JadeiteHandler {
    
    private static final String HELP_TEXT = " AzimuthalEquidistant:\n" +
                                            "   originLon  = longitude of the origin\n" +
                                            "   originLat  = latitude of the origin\n" +
                                            "   rotation = rotation of the projection\n"
                                            ;
    
    private static final Logger _log = Logger.getLogger(AzimuthalEquidistantProjectionHandler.class.getName());
    
    public static final String ORIGIN_LON_ATTR = "originLon";
    public static final String ORIGIN_LAT_ATTR = "originLat";
    public static final String ROTATION_ATTR = "rotation";
    
    /**
     * Builds a new empty list on each call, so this handler reports no element names. Its settings
     * come only from the attributes of the element passed to handleElement.
     */
    public List<String>getHandledElementNames()  {
        return new ArrayList<String>();
    }
    
    public String getHelpText()  {
        return AzimuthalEquidistantProjectionHandler.HELP_TEXT;
    }
    
    public String getXMLElementName()  {
        return "Handler";
    }
    
    public void handleElement(Element element, JAM jam, JadeiteConfig config)
            throws HandlerException
    {
        Attribute originLonAttr  = element.getAttribute(ORIGIN_LON_ATTR);
        Attribute originLatAttr  = element.getAttribute(ORIGIN_LAT_ATTR);
        Attribute rotationAttr = element.getAttribute(ROTATION_ATTR);
        
        // Unlike AzimEquidistProjectionHandler, this handler also requires rotation. Any missing
        // attribute throws before a projection object is created.
        if (originLonAttr == null || originLatAttr == null  ||
                rotationAttr == null)
        {
            throw new HandlerException("AzimuthalEquidistantProjectionHandler requires originLon, originLat and rotation attributes. ");
        }
        
        // Every attribute is parsed before the view-space coordinator changes, so a conversion
        // failure leaves the current view and transform in place.
        try  {
            AzimuthalEquidistantProjection flatXform = new AzimuthalEquidistantProjection();
            flatXform.setId(TwoPassXMLUtils.generateUniqueId("AzimuthalEquidistantProjection ", "", jam.getBucket()));
            // A single catch covers the parsing of all three values, so the error message cannot
            // say which attribute failed and names all of them.
            flatXform.setRotation(rotationAttr.getDoubleValue());
            // Longitude goes in as x and latitude as y; getStateXmlAttributes reads them back the
            // same way.
            flatXform.setOrigin(
                    new Point2D.Double(originLonAttr.getDoubleValue(), originLatAttr.getDoubleValue()));
            XformSpaceSpan span = new XformSpaceSpan(SpaceType.WORLD, SpaceType.VIEW);
            
            flatXform.setSpan(span);
            
            ViewSpaceCoordinator vsc = config.getDLContainerView().getViewSpaceCoordinator();
            Space newViewSpace = new Space(SpaceType.VIEW);
            
            // The view space size does not depend on the configured origin. The same fixed origin
            // and 460 extents are used for every element.
            newViewSpace.setOrigin(new Point2D.Double(-229, -229));
            
            // TODO: canned size of view space really needs to be configurable
            newViewSpace.setXExtent(460);
            newViewSpace.setYExtent(460);
 
            vsc.setSpace(newViewSpace, SpaceType.VIEW);
            // Setting the projection as both the default and the current transform makes it the
            // active view mapping.
            vsc.setDefaultXform(flatXform);
            vsc.setXform(flatXform);
            // Lays out and redraws the view so the new projection is shown.
            config.getDLContainerView().revalidate();
            config.getDLContainerView().repaint();
        }
        catch (DataConversionException e)
        {
            throw new HandlerException("AzimuthalEquidistantProjectionHandler couldnt " +
                    "parse a double from one of " + ORIGIN_LON_ATTR + ", " +
                               ORIGIN_LAT_ATTR + " or " + ROTATION_ATTR + " attributes. ");
        }
    }

    /**
     * Returns null for any xform that is not an AzimuthalEquidistantProjection. For an origin of
     * (10.5, 52.25) and a rotation of 45.0, the result is originLat="52.25" originLon="10.5"
     * rotation="45.0" with a trailing space. That text can be read back by handleElement.
     */
    @Override
    protected String getStateXmlAttributes(Xform xform) {
        if (xform instanceof AzimuthalEquidistantProjection)
        {
            StringBuilder builder = new StringBuilder();
            AzimuthalEquidistantProjection proj = (AzimuthalEquidistantProjection) xform;
            
            String lat = "" + proj.getOrigin().getY();
            String lon = "" + proj.getOrigin().getX();
            String rotation = "" + proj.getRotation();

            builder.append(ORIGIN_LAT_ATTR + "=\"" + lat + "\" ");
            builder.append(ORIGIN_LON_ATTR + "=\"" + lon + "\" ");
            builder.append(ROTATION_ATTR + "=\"" + rotation + "\" ");
 
            return builder.toString();
        }
        else {
            return null;
        }
    }
 }
