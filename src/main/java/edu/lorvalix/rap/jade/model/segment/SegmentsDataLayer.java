/*
 * Binds segment data into the inherited DataLayer framework by narrowing what it accepts. The
 * finder must be a UrlDataDescFinderImpl, data descriptions must be UrlDataDescImpl and the
 * retriever must be a SegmentsRetriever. As a result, data is read from a URL and the value object
 * is expected to be the SegmentsVO that SegmentsRetrieverImpl builds. getSegmentsVO casts the
 * inherited value object, and copy duplicates the layer through the protected copy constructor,
 * wrapping any failure in a TransferException.
 */
package edu.lorvalix.rap.jade.model.segment;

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

public class SegmentsDataLayer
    extends DataLayer
    implements Copyable 
{
    public static final String DEFAULT_DISPLAY_NAME = "Segments";

    private static final Logger _log = Logger.getLogger(SegmentsDataLayer.class
            .getName());


    /**
     * Sets the display name to the same text as DEFAULT_DISPLAY_NAME; finder and retriever go
     * through the checked setters.
     */
    public SegmentsDataLayer() {
        setDisplayName("Segments");
    }

    /**
     * The typed parameters already narrow what can be passed; the declared exceptions come from
     * the inherited constructor.
     */
    public SegmentsDataLayer(final UrlDataDescFinderImpl finder,
            final SegmentsRetriever retriever)
        throws RetrieverException, NullPointerException, 
                InvalidFinderException, InvalidRetrieverException 
    {
        super(finder, retriever);
    }

    protected SegmentsDataLayer(final SegmentsDataLayer layer, 
            final CopySettings settings )
        throws Exception
    {
        super( layer, settings );
    }

    /**
     * Builds the duplicate first. Only when settings is non-null and its key_GenerateJamId value
     * is true is the copy registered through JadeXMLUtils.initInBucket with this layer's JAM id.
     * Any exception, checked or not, becomes a TransferException naming this layer's id.
     */
    public Object copy(CopySettings settings)
        throws TransferException
    {
        SegmentsDataLayer copy = null;
        try {
            copy = new SegmentsDataLayer(this, settings);
            if (null != settings 
                    && settings.isValueTrue( 
                            "key_GenerateJamId" ) ) {
                 JadeXMLUtils.initInBucket(copy, getJAMId());
             }
            return copy;
        }
        catch (Exception e) {
            throw new TransferException("SegmentsDataLayer " + getId() +
                    " could not be copied: " + e);
        }
    }

    /**
     * Returns a new empty map on each call, so a caller can modify the result without affecting
     * later calls.
     */
    protected Map getConstraints() {
        return new HashMap();
    }

    /**
     * A value object of another type causes a ClassCastException here, and a null value object
     * gives null.
     */
    public SegmentsVO getSegmentsVO() {
        return (SegmentsVO) getValueObject();
    }

    public ValueObject getValueObject() {
        return super.getValueObject();
    }

    /**
     * Runs the inherited checks first, then rejects any description that is not a UrlDataDescImpl,
     * because the retriever opens the description's URL string.
     */
    protected boolean validateDataDesc(final DataDesc desc)
            throws InvalidDataDescException, NullPointerException {
        super.validateDataDesc(desc);
        if (!(desc instanceof UrlDataDescImpl)) {
            throw new InvalidDataDescException(UrlDataDescImpl.class,
                    desc.getClass());
        }
        return true;
    }


    /**
     * Any finder that is not a UrlDataDescFinderImpl is rejected before it reaches the superclass
     * setter.
     */
    public void setDataDescFinder(final DataDescFinder finder)
            throws InvalidFinderException {
        if( !( finder instanceof UrlDataDescFinderImpl ) ) {
            throw new InvalidFinderException( UrlDataDescFinderImpl.class, 
                    finder.getClass() );
        }
        super.setDataDescFinder(finder);
    }

    /**
     * A null retriever is rejected too, with null reported as its class; only a SegmentsRetriever
     * reaches the superclass.
     */
    public void setRetriever(final Retriever retriever)
            throws InvalidRetrieverException
    {
        if (retriever == null || !(retriever instanceof SegmentsRetriever)) {
            throw new InvalidRetrieverException(SegmentsRetriever.class,
                    retriever == null ? null : retriever.getClass());
        }
        super.setRetriever(retriever);
    }
}
