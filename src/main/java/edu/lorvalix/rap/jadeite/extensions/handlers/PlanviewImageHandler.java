/*
 * Builds a plan-view image generator from an image element and registers it with the config.
 * Common output settings (file name, type, sizes and the like) come from the superclass first,
 * then altitudes, layers and areas of interest are read from the element and handed to the
 * generator with an optional flight path. resolveXMLObjectRefs stores the cross-section controller
 * and view ids in instance fields. handleElement reads those fields only when a flightPath
 * attribute is present, so the ids must be resolved before such an element is handled, or the
 * lookups use the empty initial values.
 */
package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.controller.XSectController;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.xsect.XSectPath;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.xform.AreaOfInterest;
import edu.lorvalix.rap.jadeite.appcore.HandlerException;
import edu.lorvalix.rap.jadeite.appcore.HandlerUtils;
import edu.lorvalix.rap.jadeite.appcore.ImageGenerator;
import edu.lorvalix.rap.jadeite.appcore.ImageWriter;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.appcore.JadeiteHandler;
import edu.lorvalix.rap.jadeite.extensions.imagegenerators.ImageWriterImpl;
import edu.lorvalix.rap.jadeite.extensions.imagegenerators.PlanviewImageGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Handler for plan-view image elements; each call to handleElement adds one generator to the
 * config.
 */
public class PlanviewImageHandler extends ImageHandler implements JadeiteHandler {

    private static final String HELP_TEXT = "    PLANVIEW:\n" +
        "      This is the source for images generated from the main plan view window\n\n" +
        "      Required attributes:\n" +
        "        altitudes       = A list of altitudes to display. ( required for 3D layers )\n" +
        "        layers          = A list of Layers to display in the image\n" +
        "        areasOfInterest = A list of Areas to display\n\n" +
        "      Optional attributes:\n" +
        "        flightPath         = Display this flight path in the image\n" +
        "        showColorScale     = If true, add a colorscale to the image (default=true)\n\n" +
        "      Notes:\n" +
        "        - lists are comprised of Layer or Area names, separated by commas.\n" +
        "        - the layers list should include dynamic (data) layers as well as static (map) layers\n" +
        "        - an image will be generated for EACH Area defined\n";

    public static final Logger _log = Logger.getLogger(PlanviewImageHandler.class.getName());

    ////////////////////
    // attribute names
    private static final String ALTITUDES_ELEM = "altitudes";
    protected static final String LAYERS_ELEM = "layers";
    private static final String AOI_ELEM = "areasOfInterest";
    private static final String FLIGHTPATH_ELEM = "flightPath";
    

    protected static final String XSECT_CONTROLLER_ID_ATTR = "xsectControllerId";
    private static final String XSECT_DLV_ID_ATTR = "xsectDataLayerViewId";
    
    private static final String SHOW_COLORSCALE_ATTR = "showColorScale";

    /**
     * Filled by resolveXMLObjectRefs and read by handleElement only when a flight path is
     * requested.
     */
    private String _xsectControllerId = "";
    private String _xsectDataLayerViewId = "";
    
    public String getHelpText() {
        return HELP_TEXT;
    }


    /**
     * Parses the element, resolves its layers and areas through config, and builds the writer and
     * generator; throws HandlerException if an altitude does not parse or the cross-section
     * objects cannot be found.
     */
    public void handleElement( Element element, JAM jam, JadeiteConfig config ) throws HandlerException {

        // grab the common elements, e.g. filename
        super.getCommonAttributes( element );

        ///////////////////////////////////////////////////////////
        // look for the altitude list. It is optional, because it is
        // possible to have an image with no data layers. But if
        // it is not included, then we will pass in a default list of the 
        // altitude -999999. This indicates to PlanviewImgGen that we have a 2D image.
        String altitudeStr = HandlerUtils.getOptionalAttributeString( element, ALTITUDES_ELEM );
        // For example "1000, 2500.5" gives [1000.0, 2500.5]: Double.parseDouble trims the space,
        // and StringTokenizer skips empty tokens, so "1000,,2500" gives two values, not an error.
        List<Double> altitudes = new ArrayList<Double> ();
        if ( altitudeStr != null ) {
            try {
                StringTokenizer tok = new StringTokenizer( altitudeStr, "," );
                while ( tok.hasMoreTokens() ) {
                    String str = tok.nextToken();
                    altitudes.add( Double.parseDouble( str ) );
                }
            }
            catch ( NumberFormatException nfe ) {
                // One bad token rejects the whole list; no partly parsed altitudes are kept.
                throw new HandlerException( "In the <Image> element for image filename '" +
                                            _outputFilename + "': Could not parse altitude string '" + 
                                            altitudeStr + "'" );
            }
        }
        else {
            // create a list with one altitude -999999. This signifies a 2D image. Not to be confused with 
            // a "flat" 3D image which is created with a single 3D altitude.
            altitudes.add( -999999. );
        }

        ///////////////////////////////////////////////////////////////////////////////
        // Layers and AOIs are required.
        String layersStr = HandlerUtils.getRequiredAttributeString( element, LAYERS_ELEM );
        String aoiStr = HandlerUtils.getRequiredAttributeString( element, AOI_ELEM );

        ///////////////////////////////////////////////////////////////////////////////
        // Flight path is optional. 
        String flightPathStr = HandlerUtils.getOptionalAttributeString( element, FLIGHTPATH_ELEM );
        XSectPath flightPath = null;

        // optional xsect view stuff. Will be used to render a flight path on the xsect view 
        XSectController xsectController = null;
        DataLayerView xsectView = null;

        // The controller and view are looked up only for a flight path; otherwise the generator
        // gets null for the path, the controller and the view.
        if ( flightPathStr != null ) {
            // grab the controller
            Object xsectControllerObj = jam.get( _xsectControllerId );
            // instanceof is false for null too, so both a missing id and an object of the wrong
            // type end here.
            if ( xsectControllerObj instanceof XSectController == false ) {
                throw new HandlerException( this.getClass().getName() +
                                            " could not find a XSectController with id = " +
                                            _xsectControllerId );
            }
            xsectController = (XSectController)xsectControllerObj;

            // now grab the XSect view
            Object xsectViewObj = jam.get( _xsectDataLayerViewId );
            if ( xsectViewObj instanceof DataLayerView == false ) {
                throw new HandlerException( this.getClass().getName() +
                                            " could not find a XSectView with id = " +
                                            _xsectDataLayerViewId );
            }
            xsectView = (DataLayerView)xsectViewObj;

            // grab flight path
            List<XSectPath> paths = getPaths( flightPathStr, xsectController );
            // Only the first path found is used; if none is found, flightPath stays null while the
            // controller and view are still passed on.
            if ( paths.size() > 0 ) {
                flightPath = paths.get( 0 );
            }
        }

        // now fill in the layers and aois
        List<DataLayer> layers = getLayers( layersStr, config );
        List<AreaOfInterest> aois = getAois( aoiStr, config );

        // Output name, type, ldata URL and sizes are fields set by getCommonAttributes above,
        // which is why that call comes first.
        ImageWriter writer = new ImageWriterImpl( _outputFilename, _imageType, _ldataURL, allowWriteLdataInfo(), allowMgrContact() );
        ImageGenerator pig = new PlanviewImageGenerator( writer, config, altitudes, layers, aois, 
                                                         flightPath, xsectController, xsectView  );

        pig.setImageDimensions( _imageSizes );
        // The color-scale flag is set only when a value is returned; otherwise the generator keeps
        // its own setting. Boolean.parseBoolean turns any text other than a case-insensitive
        // "true" into false.
        String showColorScaleStr = HandlerUtils.getBooleanAttributeString( element, SHOW_COLORSCALE_ATTR, false );
        if ( showColorScaleStr != null ) {
            // The cast cannot fail, because pig was built as a PlanviewImageGenerator a few lines
            // up.
            PlanviewImageGenerator pg = (PlanviewImageGenerator)pig;
            pg.setShowColorScale( Boolean.parseBoolean( showColorScaleStr ) );
        }

        // No image is rendered here; the generator is only queued on the config.
        config.addImageGenerator( pig );
    }


    /**
     * Reads both cross-section ids from the root element after the superclass has resolved its own
     * references; both ids are looked up as required attributes.
     */
    public void resolveXMLObjectRefs( Element rootElement, Map bucket ) throws Exception {

        super.resolveXMLObjectRefs( rootElement, bucket );

        //////////////////////////////////////
        // Resolve the xsect attributes

        Attribute xsectControllerId = JadeXMLUtils.getReqdAttribute( rootElement, XSECT_CONTROLLER_ID_ATTR );
        _xsectControllerId = xsectControllerId.getValue();

        Attribute xsectDataLayerViewId = JadeXMLUtils.getReqdAttribute( rootElement, XSECT_DLV_ID_ATTR );
        _xsectDataLayerViewId = xsectDataLayerViewId.getValue();
    }

}
