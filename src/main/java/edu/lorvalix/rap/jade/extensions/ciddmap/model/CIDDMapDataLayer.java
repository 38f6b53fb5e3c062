/*
 * Adapts the general data layer to 2-D map segment data. The setters and the descriptor check
 * accept only a URL-based finder, the map-file retriever and URL descriptors, and reject anything
 * else with an exception. Copies are built by a private copy constructor, and the segment data is
 * read back by casting the inherited value object.
 */
package edu.lorvalix.rap.jade.extensions.ciddmap.model;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinder;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidDataDescException;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidFinderException;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidRetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.Retriever;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.UrlDataDescFinderImpl;
import edu.lorvalix.rap.jade.model.dataaccess.UrlDataDescImpl;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.Copyable;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * CIDDMapDataLayer is an extension of DataLayer for accessing and
 * rendering CIDD map segments data.
 *
 */
public class CIDDMapDataLayer extends DataLayer
				          implements Copyable {

    // Static and Class properties
    private static final Logger _log =
        Logger.getLogger(CIDDMapDataLayer.class.getName());

    /**
     * This display name is given to layers built with the no-argument constructor. The
     * finder/retriever constructor does not set it.
     */
    public static final String DEFAULT_DISPLAY_NAME = "DiscontLonLatPoints";


    /**
     * 0-argument CTOR.  Calls super() and sets default property values.
     */
    public CIDDMapDataLayer() {
	super();
	this.setIs2D(true);
	this.setDisplayName(DEFAULT_DISPLAY_NAME);
    }

    /**
     * CTOR called with Finder/Retriever pair.  Passes parameters
     * to super().
     */
    public CIDDMapDataLayer(UrlDataDescFinderImpl finder, CIDDMapRetrieverImpl retriever)
	throws RetrieverException,
	       NullPointerException,
	       InvalidFinderException,
	       InvalidRetrieverException {

	// Unlike the no-argument constructor, this one does not call setIs2D(true) or set the display
	// name, so both keep whatever the superclass assigns.
	super(finder, retriever);

    }

    /**
     * The "copier CTOR."  Only called by the copy() method.
     */
    private CIDDMapDataLayer(CIDDMapDataLayer layer, CopySettings settings) throws Exception {
	super(layer, settings);


    }
    // Public methods

    /**
     * Used to make a deep copy of this object.
     */
    public Object copy(CopySettings settings) throws TransferException {

        CIDDMapDataLayer copy = null;
        try {
            copy = new CIDDMapDataLayer(this, settings);
            // Settings may be null, and then the copy is returned without the key_GenerateJamId
            // step.
            if ( null != settings ){
                if ( settings.isValueTrue( "key_GenerateJamId" ) ){
                    // When key_GenerateJamId is true, the new copy is registered under this
                    // layer's JAM id.
                    JadeXMLUtils.initInBucket(copy, this.getJAMId());
                }
            }

        } catch (Exception e) {
            // A failure in either the copy constructor or the registration is wrapped in a
            // TransferException that carries the layer id and the cause's text.
            throw new TransferException("CIDDMapDataLayer "
                                        + this.getId()
                                        + " could not be copied: " + e);
        }
        return copy;
    }


    // Protected methods

    /**
     * Returns an empty constraints map.
     */
    protected Map getConstraints() {
        // A new empty map is made on every call, so a caller that fills it does not affect later
        // calls.
        return new HashMap();
    }

    public CIDDMapVO getSegmentsVO() {
        // Throws ClassCastException if the stored value object is not a CIDDMapVO. A null value
        // object passes through the cast as null.
        return (CIDDMapVO)getValueObject();
    }

    public ValueObject getValueObject() {
	ValueObject vo = super.getValueObject();
	return vo;
    }

    /**
     * Ensures that the descriptor is a UrlDataDescImpl.
     */
    protected boolean validateDataDesc(DataDesc desc)
	throws InvalidDataDescException, NullPointerException
    {
	super.validateDataDesc(desc);
	// This check runs after the superclass check. Anything that is not a UrlDataDescImpl or a
	// subclass of it is rejected with both classes named, so the method never returns false.
	if (desc instanceof UrlDataDescImpl) {
	    return true;
	}
	else {
	    throw new InvalidDataDescException(UrlDataDescImpl.class, desc.getClass());
	}
    }

     public void setDataDescFinder(  DataDescFinder  finder  )
        throws InvalidFinderException {

        if ( ! (finder instanceof UrlDataDescFinderImpl) ) {
            throw new InvalidFinderException(UrlDataDescFinderImpl.class, finder.getClass());
        }

        super.setDataDescFinder(finder);
    }

 public void setRetriever( Retriever retriever ) throws InvalidRetrieverException {

    // Testing for null first means a null retriever is rejected with a null actual class, instead
    // of failing inside getClass().
    if ( retriever == null || ! (retriever instanceof CIDDMapRetrieverImpl) ) {
        throw new InvalidRetrieverException(CIDDMapRetrieverImpl.class, retriever == null ? null : retriever.getClass());
    }

    super.setRetriever( retriever );
 }


}
