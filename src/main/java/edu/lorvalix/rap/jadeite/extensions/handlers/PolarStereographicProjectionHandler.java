/*
 * Creates a polar stereographic world-to-view projection from an element's attributes and installs
 * it on the main display's view-space coordinator. It also replaces the view space with a fixed
 * square and triggers a redraw. getStateXmlAttributes does the reverse step: it writes the three
 * projection parameters out as XML attribute text. getHandledElementNames returns an empty list.
 */
package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.xform.PolarStereographicProjection;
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

public class PolarStereographicProjectionHandler extends ViewHandler 
    implements JadeiteHandler {
    
    ////////
    // help
    private static final String HELP_TEXT = " PolarStereographic:\n" +
        "   tangentLon = tangent longitude\n" +
        "   poleIsNorth = \"true\" or \"false\" (optional - defaults to \"true\")\n" +
        "   centralScale = central scale of projection (optional - defaults to 1.0)\n";

    /////////////////////////////
    // logging
    private static final Logger _log = 
        Logger.getLogger( PolarStereographicProjectionHandler.class.getName() );

    //////////////////////////////
    // XML attribute names
    public static final String TANGENT_LON_ATTR = "tangentLon";
    public static final String POLE_IS_NORTH_ATTR = "poleIsNorth";
    public static final String CENTRAL_SCALE_ATTR = "centralScale";

    //----------------------------------------------------------------------------
    @Override
    public List<String> getHandledElementNames() {
        // A new empty list on each call.
        List<String> names = new ArrayList<String>();
        return names;
    }

    //----------------------------------------------------------------------------
    @Override
    public String getHelpText() {
        return HELP_TEXT;
    }

    //----------------------------------------------------------------------------
    @Override
    public String getXMLElementName() {
        return "Handler";
    }

    //----------------------------------------------------------------------------
    @Override
    public void handleElement( Element element, JAM jam, 
                               JadeiteConfig config ) throws HandlerException {

        Attribute tangent_lon_attr = element.getAttribute(TANGENT_LON_ATTR);
        Attribute pole_is_north_attr = element.getAttribute(POLE_IS_NORTH_ATTR);
        Attribute central_scale_attr = element.getAttribute(CENTRAL_SCALE_ATTR);

        // Only tangentLon is checked for presence; when poleIsNorth or centralScale is absent, its
        // setter is skipped and the projection keeps its own value.
        if ( tangent_lon_attr == null ) {
            throw new HandlerException("PolarStereographicProjectionHandler "
                                       + "requires tangentLon attributes.");
        }

        try {
            PolarStereographicProjection xform = new PolarStereographicProjection();

            // The id is made unique against the JAM bucket, so handling this element more than
            // once does not reuse an id.
            xform.setId(TwoPassXMLUtils.generateUniqueId( "PolarStereographicProjection "
                + "", "", jam.getBucket() ));

            if ( pole_is_north_attr != null )
                xform.setPoleIsNorth(pole_is_north_attr.getBooleanValue());
            
            if ( central_scale_attr != null )
                xform.setScale(central_scale_attr.getDoubleValue());

            xform.setTangentLon(tangent_lon_attr.getDoubleValue());

            // Marks the projection as mapping world space to view space.
            XformSpaceSpan span = new XformSpaceSpan( SpaceType.WORLD, SpaceType.VIEW );
            xform.setSpan( span );

            ViewSpaceCoordinator vsc = config.getDLContainerView().getViewSpaceCoordinator();

            // Set view space
            Space newViewSpace = new Space(SpaceType.VIEW);
            // Origin -229 with extent 460 gives a square view running from -229 to 231 on each
            // axis.
            newViewSpace.setOrigin(new Point2D.Double(-229,-229));
            newViewSpace.setXExtent(460);
            newViewSpace.setYExtent(460);
            vsc.setSpace( newViewSpace, SpaceType.VIEW );

            // The same projection object becomes both the default and the current transform.
            vsc.setDefaultXform(xform);
            vsc.setXform(xform);

            // Revalidates and repaints the container so it is redrawn with the new space and
            // transform.
            config.getDLContainerView().revalidate();
            config.getDLContainerView().repaint();
        }
        catch( DataConversionException e ) {
            // Any of the three typed reads can throw; the message names all three because the
            // cause is not kept.
            throw new HandlerException("PolarStereographicProjectionHandler "
                    + "couldn't parse one of tangentLon, poleIsNorth or "
                    + "centralScale attributes. ");
        }
    }

    //----------------------------------------------------------------------------
    @Override
    protected String getStateXmlAttributes( Xform xform ) {

        // For a projection with tangent longitude -105, north pole and scale 1 this yields
        // tangentLon="-105.0" poleIsNorth="true" centralScale="1.0", with a trailing space; any
        // other transform type gives null.
        if ( xform instanceof PolarStereographicProjection ) {

            PolarStereographicProjection proj = (PolarStereographicProjection) xform;

            StringBuilder builder = new StringBuilder();

            String tangentLon = "" + proj.getTangentLon();
            String poleIsNorth = (proj.poleIsNorth()) ? "true" : "false";
            String scale = ""+proj.getScale();

            builder.append( TANGENT_LON_ATTR + "=\"" + tangentLon + "\" " );
            builder.append( POLE_IS_NORTH_ATTR + "=\"" + poleIsNorth + "\" " );
            builder.append( CENTRAL_SCALE_ATTR + "=\"" +  scale + "\" " );

            return builder.toString();
        }

        return null;
    }

}
