/*
 * A symprod layer is an SpdbDataLayer that every constructor marks as 2D with setIs2D(true) after
 * the superclass constructor runs. copy builds the new layer through the protected copy
 * constructor, registers it under this layer's JAMId with JadeXMLUtils.initInBucket only when
 * settings is non-null and key_GenerateJamId is true, and reports any failure as a
 * TransferException.
 */
package edu.lorvalix.rap.jade.extensions.spdb.model.symprod;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.extensions.spdb.model.SpdbDataLayer;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinder;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidFinderException;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidRetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.Retriever;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.util.transfer.CopySettings;

public class SymprodDataLayer extends SpdbDataLayer
{
	public SymprodDataLayer()
	{
		setIs2D(true);
	}

	public SymprodDataLayer(DataDescFinder finder, Retriever retriever)
	throws RetrieverException,NullPointerException,
	InvalidFinderException, InvalidRetrieverException
	{
		super(finder,retriever);

		setIs2D(true);
	}

	protected SymprodDataLayer(SymprodDataLayer layer, CopySettings settings) 
	throws Exception
	{
		super(layer, settings);
		// Set after the superclass copy, so the copy is 2D whatever that constructor set.
		setIs2D(true);
	}

	/**
	 * Creates a deep copy of this Object.
	 * @param settings  The CopySettings for this copy operation.
	 * @return the copy of this object.
	 */
	public Object copy (CopySettings settings) throws TransferException
	{
		SymprodDataLayer copy = null;
		try
		{
			copy = new SymprodDataLayer(this, settings);

			// Should this copy generate its own JAMId?
			if(null != settings 
					&& settings.isValueTrue( "key_GenerateJamId" ) )
				JadeXMLUtils.initInBucket(copy, getJAMId());
		}
		catch(Exception e)
		{
			// The message carries this layer's id and the cause's string form.
			throw new TransferException ("SymprodDataLayer " + getId() +
					" could not be copied: " + e);
		}

		return copy;
	}



}// end class
