/*
 * Data layer that pairs a UrlDataDescFinderImpl with a SegmentsRetriever and exposes the loaded
 * DiscontLonLatPointsVO. The setters and validateDataDesc throw when given a finder, descriptor or
 * retriever of another type. copy() builds the new layer through the private copy constructor.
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

public class DiscontLonLatPointsDataLayer extends DataLayer implements Copyable
{
	private static final Logger _log = Logger.getLogger(DiscontLonLatPointsDataLayer.class.getName());
	
	public static final String DEFAULT_DISPLAY_NAME = "DiscontLonLatPoints";

	/**
	 * Only sets the display name; the finder and retriever must be supplied later through the
	 * checked setters.
	 */
	public DiscontLonLatPointsDataLayer()
	{
        super();
		setDisplayName(DEFAULT_DISPLAY_NAME);
    }

    public DiscontLonLatPointsDataLayer(UrlDataDescFinderImpl finder, SegmentsRetriever retriever) 
                            throws RetrieverException, NullPointerException, InvalidFinderException, InvalidRetrieverException
    {
    	super(finder, retriever);
    }
    
    private DiscontLonLatPointsDataLayer(DiscontLonLatPointsDataLayer layer, CopySettings settings) throws Exception
    {
    	super(layer, settings);
    }
    
    public Object copy(CopySettings settings) throws TransferException
    {
   		DiscontLonLatPointsDataLayer copy = null;
   		try
   		{
   			copy = new DiscontLonLatPointsDataLayer(this, settings);
   			// The copy's JAM id is initialized from this layer's only when settings is non-null
   			// and "key_GenerateJamId" is true.
   			if( null != settings && settings.isValueTrue("key_GenerateJamId") )
   			{
   				JadeXMLUtils.initInBucket(copy, this.getJAMId());
   			}
   			return copy;
   		}
   		catch(Exception e)
   		{
   			// Any failure becomes a TransferException with the layer id and the exception text;
   			// the exception is not attached as cause.
   			throw new TransferException("DiscontLonLatPointsDataLayer " + this.getId() + " could not be copied: " + e);
   		}
    }
    
    /**
     * A new empty map on each call, so callers can change it without affecting later calls.
     */
    protected Map getConstraints()
    {
        //There are no constraints for this data layer.
    	return new HashMap();
    }

    public DiscontLonLatPointsVO getSegmentsVO()
    {
        // The cast requires the loaded value object to be a DiscontLonLatPointsVO or null.
        return (DiscontLonLatPointsVO) getValueObject();
    }

    public ValueObject getValueObject()
    {
    	return super.getValueObject();
    }

	protected boolean validateDataDesc(DataDesc desc) throws InvalidDataDescException, NullPointerException
	{
		super.validateDataDesc(desc);
		if( !(desc instanceof UrlDataDescImpl) )
		{
			throw new InvalidDataDescException(UrlDataDescImpl.class, desc.getClass());
		}

		return true;
	}
	
	public void setDataDescFinder(DataDescFinder finder)throws InvalidFinderException
	{
		// A null finder fails this test and then throws NullPointerException from
		// finder.getClass().
		if( !(finder instanceof UrlDataDescFinderImpl) )
		{
			throw new InvalidFinderException(UrlDataDescFinderImpl.class, finder.getClass());
		}
		
		super.setDataDescFinder(finder);
	}
	
    public void setRetriever(Retriever retriever)  throws InvalidRetrieverException
    {
		// Null is tested explicitly, so a null retriever gets InvalidRetrieverException with a
		// null class.
		if( null != retriever && retriever instanceof SegmentsRetriever )
		{
			super.setRetriever(retriever);
		}
		else
		{
			throw new InvalidRetrieverException(SegmentsRetriever.class, retriever == null ? null : retriever.getClass());
		}
	}
}
