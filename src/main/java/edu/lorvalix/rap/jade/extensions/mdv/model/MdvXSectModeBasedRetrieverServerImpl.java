/*
 * Builds MDV vertical-section read requests for a cross-section path, at a valid time chosen by a
 * request mode and a time margin. The mode and margin are taken from a parent temporal retriever,
 * read from XML, or set directly. copy and toXML carry them along. createRequest reads the path
 * from the constraints map under XSECT_PATH and turns each waypoint into a request waypoint.
 */
package edu.lorvalix.rap.jade.extensions.mdv.model;

import edu.lorvalix.rap.jade.model.dataaccess.Retriever;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.model.xsect.XSectPath;
import edu.lorvalix.rap.mdv.core.VsectWayPt;
import edu.lorvalix.rap.mdv.exts.msg.ReadVsectRequestMsg;
import edu.lorvalix.rap.util.geo.LonLatPoint;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.xml.InvalidXMLException;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * This class extends MdvXSectRetrieverServerImpl
 * in order to provide cross section queries based on time- and space-
 * constraints. Essentially, this Retriever uses
 * a MODE-based request system, submitting MDVX requests to get 
 * data at nearby (in time) times, taking the request mode and
 * margin from a MdvModeBasedTemporalRetrieverServerImpl parent.
 */
public class MdvXSectModeBasedRetrieverServerImpl
    extends MdvXSectRetrieverServerImpl {

    private static final Logger _log
        = Logger.getLogger( MdvXSectModeBasedRetrieverServerImpl.class.getName() );
    
    /**
     * Mode that the request should use. See Mdvx.
     */
    private int _requestMode;

    /**
     * Margin in seconds from the desired search time that the archive mode
     * query should allow.
     */
    private int _marginInSecs = 3600;

    /** 
     * Sets parent retriever and takes its request mode and margin.
     * @param parentRetriever temporal retriever to take settings from.
     * @throws IllegalArgumentException if Retriever is not
     *  a MdvModeBasedTemporalRetrieverServerImpl.
     */
    public void setParentRetriever( Retriever parentRetriever ) {
        // A null parent or any type other than MdvModeBasedTemporalRetrieverServerImpl raises
        // IllegalArgumentException.
        if( parentRetriever == null ||
            !(parentRetriever instanceof
              MdvModeBasedTemporalRetrieverServerImpl) ) {
            throw new IllegalArgumentException(
                "Cannot create with null retriever, or " +
                (parentRetriever == null ? "null" : parentRetriever.getClass().getName()) +
                " when expecting a " +
                " MdvModeBasedTemporalRetrieverServerImpl in " +
                "MdvXSectModeBasedRetrieverServerImpl( Retriever r )" );
        }
        MdvModeBasedTemporalRetrieverServerImpl parent =
            (MdvModeBasedTemporalRetrieverServerImpl) parentRetriever;
        // The values are copied once, so later changes on the parent are not followed.
        _requestMode = parent.getRequestMode();
        _marginInSecs = parent.getMarginInSecs();
        
        // The parent's VO post-processor is adopted as well.
        setVOPostProcessor( parentRetriever.getVOPostProcessor() );
    }
    
    /**
     * @see Copyable#copy
     */
    public Object copy( CopySettings settings )
        throws Exception {
        try {
            MdvXSectModeBasedRetrieverServerImpl copy
                = (MdvXSectModeBasedRetrieverServerImpl) super.copy( settings );
            copy._requestMode = _requestMode;
            copy._marginInSecs = _marginInSecs;
            return copy;
        }
        catch( Exception ex ) {
            throw new Exception("MdvXSectRetrieverServerImpl: copy (CopySettings) "+
                                "could not make a copy and received an unexpected exception.", ex ) ;
        }
    }
    
    /**
     * @see MdvXSectRetrieverServerImpl#toXML( Map )
     */
    public Element toXML( Map bucket ){
        Element element = super.toXML( bucket );
        if( null == element ) {
            return null;
        }

        
        // The mode is written as its name from MODE_2_MODE_STR, and resolveXMLObjectRefs maps it
        // back through MODE_STR_2_MODE.
        element.setAttribute( "requestMode",
                              MdvModeBasedTemporalRetrieverServerImpl.MODE_2_MODE_STR.get( _requestMode ) );
        element.setAttribute( "marginSecs", "" + _marginInSecs );

        return element;
    }

    /**
     * @see MdvXSectRetrieverServerImpl#resolveXMLObjectRefs( Element, Map )
     */
    public void resolveXMLObjectRefs( Element element, Map bucket )
        throws Exception {
        super.resolveXMLObjectRefs( element, bucket );
        Attribute requestModeAttr
            = element.getAttribute( "requestMode" );
        
        // A missing attribute keeps the current mode, but an unknown name raises
        // InvalidXMLException.
        if( requestModeAttr != null ) {
            Integer requestMode
                = MdvModeBasedTemporalRetrieverServerImpl.MODE_STR_2_MODE.get(  requestModeAttr.getValue() );
            
            if( requestMode == null ) {
                throw new InvalidXMLException( getId()
                                               +": Unknown request mode: '"
                                               +requestModeAttr.getValue()
                                               +"'" );
            }
            
            _requestMode = requestMode.intValue();
        }

        Attribute marginSecsAttr = element.getAttribute( "marginSecs" );
        if( marginSecsAttr != null ) {
            // A missing margin keeps the current value. JDOM's getIntValue throws on a value that
            // is not an integer.
            _marginInSecs = marginSecsAttr.getIntValue();
        }
    }
    
    protected ReadVsectRequestMsg
        createRequest( MdvTemporalDataDesc mdvDesc,
                       Map constraints )
        throws RetrieverException {
        // The path must be present in the constraints, because its waypoints are read without a
        // null check.
        XSectPath xsectPath = (XSectPath) constraints.get( "XSECT_PATH" );
        Vector< VsectWayPt > wayPts = new Vector< VsectWayPt >();
        
        List latLons = xsectPath.getWayPoints();
        for( Iterator i = latLons.iterator(); i.hasNext(); ){
            // Each waypoint must be a LonLatPoint. The request waypoints are built in path order,
            // longitude first.
            LonLatPoint pt = (LonLatPoint) i.next();
            VsectWayPt wayPt = new VsectWayPt( pt.getLongitude(), pt.getLatitude() );
            wayPts.add( wayPt );
        }

        // A missing forecast lead time is sent as 0 seconds.
        int leadSecs = 0;
        if( mdvDesc.getFcstLeadSecs() != null) {
            leadSecs = mdvDesc.getFcstLeadSecs().intValue();
        }
        
        // The mode name is used only for the log message below.
        String requestModeStr
            = MdvModeBasedTemporalRetrieverServerImpl.MODE_2_MODE_STR.get( _requestMode );
        Date searchTime = mdvDesc.getValidTime();
        _log.fine( getId() +
                   ": Making MDV request with search time " +
                   searchTime + " with '" + requestModeStr + "' request mode" );
        // The request carries the data URL, the mode, the margin, the valid time as the search
        // time, the lead time and the waypoints.
        return new ReadVsectRequestMsg( mdvDesc.getURL().toString(),
                                        _requestMode, _marginInSecs,
                                        searchTime,
                                        leadSecs, wayPts );
    }

    /**
     * The setters store values without checking them against the known modes or a margin range.
     */
    public void setRequestMode( int requestMode ) {
        _requestMode = requestMode;
    }
    
    public int getRequestMode() {
        return _requestMode;
    }
    
    public void setMarginInSecs( int marginInSecs ) {
        _marginInSecs = marginInSecs;
    }
    
    public int getMarginInSecs() {
        return _marginInSecs;
    }
}
