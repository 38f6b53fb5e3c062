package edu.lorvalix.rap.jade.view.tool.aoiMgr;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLFactory;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.util.JadeOrientedLonLatArea;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.xform.AreaOfInterest;
import edu.lorvalix.rap.jade.xform.Space;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Folds the various JADEVis2 components together to provide 
 * AreaOfInterest management capabilities.  To allow save and restore
 * operations, this class extends JadeXMLizableImpl.  This gives it import
 * and export capabilities.
 */
public class AOIManager extends JadeXMLizableImpl {

    public static final String AOI_MANAGER_ELEMENT = "AOIManager";
    public static final String AOI_SPACES_ELEMENT  = "AOISpaces";
    /**
     * This attribute holds the id of the DLContainerView. resolveXMLObjectRefs uses it to find the
     * view in the bucket, and toXML writes it back out.
     */
    public static final String DLCV_ID_ATTRIBUTE   = "dataLayerContainerViewId";

    private static final Logger _log =
        Logger.getLogger(AOIManager.class.getName());

    /**
     * The DataLayerContainerView -- a single DataLayerContainerView
     * has its own ViewSpaceCoordinator and can support only a single
     * AOIManager
     */
    private DLContainerView _dlContainerView = null;

    /**
     * Imports AOIs stored in the Vis2 XML format and adds them to the user's
     * list of AOIs.
     * @param importURL URL of the Vis2 XML file from which we are going to import
     * AOIs
     * @return true if no errors occur; false otherwise
     */
    public boolean importAOIs( URL importURL ) {
        try {
            Map bucket = JAMLocator.getJAMLocator().getJAM(getJAMId()).
                         getBucket();
            SAXBuilder builder = new SAXBuilder();
            // External entities are turned off, and the resolver below returns empty input for any
            // entity or DTD reference. So building never reads content from other locations named
            // in the file.
            builder.setFeature(
                "http://xml.org/sax/features/external-general-entities", false );
            builder.setFeature(
                "http://xml.org/sax/features/external-parameter-entities", false );
            builder.setEntityResolver( new EntityResolver() {
                public InputSource resolveEntity( String publicId, String systemId ) {
                    return new InputSource( new StringReader( "" ) );
                }
            } );
            Document doc = builder.build( importURL );
            Element rootElement = doc.getRootElement();
            // Each direct child of the root is one AOI. A child is read as an OrientedLonLatArea
            // if it can be, and otherwise as a Space.
            List children = rootElement.getChildren();
            boolean success = true;
            Iterator i = children.iterator();
            while( i.hasNext() ) {
                Element child = (Element)i.next();
                JadeOrientedLonLatArea poly = (JadeOrientedLonLatArea)JadeXMLFactory.
                    getInstance().
                    createXMLizable(child, bucket, OrientedLonLatArea.class);
                
                // A Space is turned into a rectangle from its origin and extents. For example,
                // origin (10,20) with x extent 5 and y extent 3 gives corners (10,20), (10,23),
                // (15,23) and (15,20).
                if( poly == null) {
                    Space spc = (Space)JadeXMLFactory.getInstance().
                        createXMLizable( child, bucket, Space.class);

                    double x = spc.getOrigin().getX();
                    double y = spc.getOrigin().getY();
                    Point2D.Double[] corners = { 
                        spc.getOrigin(),
                        new Point2D.Double( x, y + spc.getYExtent() ),
                        new Point2D.Double( x + spc.getXExtent(), 
                                            y + spc.getYExtent() ),
                        new Point2D.Double( x + spc.getXExtent(), y )};
                   
                    poly = 
                        new JadeOrientedLonLatArea( corners, corners );
                }
                
                // A failed add only clears the result flag, and the loop goes on with the
                // remaining children.
                if( ! addAOISpace( poly ) ) {
                    success = false;
                }
        
            }
            return success;
        } catch( Throwable t ) {
            _log.log( RapLogLevel.WARNING,
                      "Unable to import AOIs from URL: " + importURL,
                      t );
            return false;
        }

    }

    /**
     * Exports all AOIs for the user to a Vis2 XML file.
     * @param exportFile File object to which we are to export the AOIs
     * @return true if no errors occur; false otherwise
     */
    public boolean exportAOIs( File exportFile ) {
        // The root is AOISpaces, with one element per user AOI built from its world polygon. An
        // existing file is truncated by the output stream.
        Map bucket = null;
        FileOutputStream out = null;
        try {
            JAM jam = JAMLocator.getJAMLocator().getJAM(getJAMId());
            bucket = jam.getBucket();
            
            Element rootElement = new Element( AOI_SPACES_ELEMENT );
            out = new FileOutputStream( exportFile );
            XMLOutputter xmlWriter = new XMLOutputter();
            List aoiList = _dlContainerView.getViewSpaceCoordinator().
                           getUserAOIs();
            Iterator i = aoiList.iterator();
            while( i.hasNext() ) {
                AreaOfInterest aoi = (AreaOfInterest)i.next();
                JadeOrientedLonLatArea area =
                    new JadeOrientedLonLatArea( aoi.getWorldPolygon() );
                rootElement.addContent( area.toXML(bucket) );
            }
            xmlWriter.output( rootElement, out );
            out.flush();
            out.close();
            return true;
        } catch( Throwable t ) {
            _log.log( RapLogLevel.WARNING,
                      "Unable to export AOIs to file: " + 
                      exportFile.getAbsolutePath(),
                      t );
            return false;
        } finally {
            if( out != null ) {
                try {
                    out.close();
                } catch( Exception e ) {
                    // already closed or unable to close; nothing more to do
                }
            }
        }
    }
    
    public boolean addAOI( AreaOfInterest aoi ) {
        try {
            // Any failure is logged and reported as false rather than thrown. Subclasses rely on
            // this return value.
            _dlContainerView.getViewSpaceCoordinator().
                addUserAOI( aoi );
            return true;
        } catch( Throwable t ) {
            _log.log( RapLogLevel.WARNING,
                      "Unable to add AOI: " + aoi.toXML(new HashMap()),
                      t );
            return false;
        }
    }

    public boolean addAOISpace( OrientedLonLatArea worldPoly ) {
        try {
            _dlContainerView.getViewSpaceCoordinator().
                addUserAOI( worldPoly );
            return true;
        } catch( Throwable t ) {
            _log.log( RapLogLevel.WARNING,
                      "Unable to add AOI: " + worldPoly );
            return false;
        }
    }

    /**
     * @param currentAOIName The name of the current AOI which being added
     * to the list of available AOIs.  The class takes care of cloning the
     * current AOI, so the clone can safely remain in the list if the
     * user makes further adjustments to the current AOI.
     * @return true if no errors occur; false otherwise
     */
    public boolean addCurrentAOI( String currentAOIName ) {
        // A clone is stored, so later edits to the current AOI do not change the saved copy.
        try {
            AreaOfInterest aoi = (AreaOfInterest)_dlContainerView.
                getViewSpaceCoordinator().getCurrentAOI().clone();
            aoi.getWorldPolygon().setName( currentAOIName );
            return addAOI( aoi );
        } catch( Throwable t ) {
            _log.log( RapLogLevel.WARNING,
                      "Unable to add current AOI",
                      t );
            return false;
        }

    }

    /**
     * Removes the user's AOI with the given name from the 
     * AOI list.
     * @param aoiName the name of the AreaOfInterest to be 
     * removed from the list
     * @return true was removed from the list; false otherwise
     */
    public boolean removeAOI( String aoiName ) {
        // Nothing is caught here, so exceptions reach the caller.
        return _dlContainerView.getViewSpaceCoordinator().removeUserAOI( aoiName);
    }

    /**
     * Looks up the specified AreaOfInterest in the AOI list and 
     * sets it as the default AOI. All views associated with the 
     * DataLayerContainerView will then use the default AOI to 
     * determine the start-up area of interest.
     * @param aoiName the name of the AreaOfInterest to set as
     * the default AOI
     * @return true if no errors occur; false otherwise
     */
    public boolean setDefaultAOI( String aoiName ) { 
        try {
            AreaOfInterest defaultAOI =
                _dlContainerView.getViewSpaceCoordinator().getUserAOI(aoiName);
            _dlContainerView.getViewSpaceCoordinator().setDefaultAOI( defaultAOI );
            return true;
        } catch( Throwable t ) {
            _log.log( RapLogLevel.WARNING,
                      "Unable to set default AOI",
                      t );
            return false;
        }
    }

    /**
     * Returns all user AOIs registered with this manager.
     * @return a list of {@link AreaOfInterest} objects
     */
    public List getUserAOIs() {
        return _dlContainerView.getViewSpaceCoordinator().getUserAOIs();
    }

    /**
     * Looks up a user {@link AreaOfInterest} by name.
     * @param aoiName the name of the {@link AreaOfInterest} to look for
     * @return the {@link AreaOfInterest}
     */
    public AreaOfInterest getUserAOI( String aoiName ) {
        return _dlContainerView.getViewSpaceCoordinator().getUserAOI( aoiName );
    }

    // --------------------------------------------------------------------------------
    // The following methods implement the JadeXMLizable interface.  These are used
    // to support save and restore operations.
    // --------------------------------------------------------------------------------

    @Override
    public String getXMLElementName() {
        return AOI_MANAGER_ELEMENT;
    }

    /**
     * The base references are resolved first. The view is required, and restore fails if it cannot
     * be found.
     */
    @Override
    public void resolveXMLObjectRefs(Element rootElement, Map bucket)
    throws Exception
    {
        super.resolveXMLObjectRefs( rootElement, bucket );

        Attribute dlcvAttr =
            JadeXMLUtils.getReqdAttribute( rootElement,
                                           DLCV_ID_ATTRIBUTE );
        _dlContainerView = (DLContainerView)
            JadeXMLUtils.getObjectOfClass( dlcvAttr,
                                           bucket,
                                           DLContainerView.class,
                                           rootElement );

        if (_dlContainerView == null)
            throw new InvalidXMLException( "No DLContainerView available for AOIManager " + getId());
    }

    @Override
    public Element toXML( Map bucket )
    {
        Element element = super.toXML( bucket );

        // A null element from the base class is passed on without adding the view attribute.
        if( null == element )
            return null;

        element.setAttribute( DLCV_ID_ATTRIBUTE, _dlContainerView.getId());

        return element;
    }
}
