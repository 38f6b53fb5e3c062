/*
 * An MDV data layer that accepts only a static MDV retriever or a composite retriever, and whose
 * altitude setter is routed to setAltitudeNoop. Copying runs through the private copy constructor,
 * which passes the source layer and the settings up to the parent. When the settings flag
 * key_GenerateJamId is true, the new copy is then registered in the bucket under the source's JAM
 * id. Any failure while copying is reported as a TransferException.
 */
package edu.lorvalix.rap.jade.extensions.mdv.model;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.model.dataaccess.CompositeRetriever;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidFinderException;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidRetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.Retriever;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.Copyable;
import edu.lorvalix.rap.util.unit.Unit;

import java.util.logging.Logger;

public class MdvRGBDataLayer extends MdvDataLayer implements Copyable
{
	
//Constants:

	private static final Logger _log =
		Logger.getLogger(MdvRGBDataLayer.class.getName());


//Constructors:
	
	/**
	 * Simple, no-argument constructor.
	 */
    public MdvRGBDataLayer()
    {
	   	super();
    }
	
	
	/**
	 * Simple constructor which takes both a MdvDataDescFinder and a
	 * RGBA MdvStaticRetrieverServerImpl.
	 */
	public MdvRGBDataLayer(final MdvDataDescFinder finder,
	                       final MdvStaticRetrieverServerImpl retriever)
		   throws RetrieverException,
		          NullPointerException,
		          InvalidFinderException,
		          InvalidRetrieverException 
	{
		super(finder, retriever);
	}	
		

	/**
	 * Private "clone" constructor */
	private MdvRGBDataLayer(final MdvRGBDataLayer layer,
                                final CopySettings settings)
                throws Exception
	{
		super(layer, settings);
	}


//Accessors/Modifiers:
    
    /**
     * Implements Copyable.copy.
     */ 
    public Object copy(CopySettings settings) throws TransferException
    {
    	MdvRGBDataLayer copy = null;

        try
        {
            // The private constructor passes both the source and the settings up, so the parent's
            // copy logic decides which state the new layer takes over.
            copy = new MdvRGBDataLayer(this, settings);

            if(null != settings &&
               settings.isValueTrue("key_GenerateJamId"))
            {
                // Runs only after construction succeeds; an exception here falls into the same
                // catch, so the caller gets no copy when registration fails.
                JadeXMLUtils.initInBucket(copy, this.getJAMId());
            }

            return copy;
        }
        catch(Exception e)
        {
            // The cause reaches the caller only as text appended to the message.
            throw new TransferException("MdvRGBDataLayer " + getId() +
                                        " could not be copied: " + e);
        }
    }

	/**
	 * Delegates to setAltitudeNoop().
	 * @param altitude the altitude to be set in the given units.
	 * @param units the units of the given altitude.
	 */
	public void setAltitude(final double altitude,
	                        final Unit units)
	{
		// Altitude requests are sent to setAltitudeNoop rather than the usual altitude handling.
		setAltitudeNoop(altitude, units);
	}

    /**
	 * {@inheritDoc}
     */
    public void setRetriever(final Retriever retriever)
                throws InvalidRetrieverException
    {	
      // Null is rejected as well; the exception names MdvStaticRetrieverServerImpl as the expected
      // class even though a CompositeRetriever would also have been accepted.
      if(retriever == null ||
         (!(retriever instanceof MdvStaticRetrieverServerImpl) && 
           !(retriever instanceof CompositeRetriever)))
      {
         throw new InvalidRetrieverException(MdvStaticRetrieverServerImpl.class,
                                             retriever == null ? null : retriever.getClass());
      }

    	// Reached only for an accepted type, so the parent's own handling runs after this
    	// narrowing.
    	super.setRetriever(retriever);
    }	
}
