/*
 * Loads a whole MDV file from the URL or file path named by an MdvFileDataDesc and wraps it in a
 * value object. retrieve clears the status, then checks the desc type and the constraints,
 * throwing RetrieverException if either fails. It opens the URL, reads the stream into a new Mdv
 * object and hands that to makeValueObject. Failures to open or read are logged, recorded as an
 * ERROR status message and answered with null rather than an exception. Success leaves a single OK
 * static-data message. setParentRetriever ignores its argument.
 */
package edu.lorvalix.rap.jade.extensions.mdv.model;

import edu.lorvalix.rap.jade.appcore.ResourcePool;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.Retriever;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverImpl;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.model.xsect.XSectRetriever;
import edu.lorvalix.rap.jade.util.StatusCode;
import edu.lorvalix.rap.jade.util.StatusMessage;
import edu.lorvalix.rap.mdv.core.Mdv;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.misc.URLUtils;
import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.logging.Logger;

/**
 * A Retriever class to read a static mdv file from file system or
 * a url.
 */
public class MdvRetrieverFileImpl extends RetrieverImpl
                                  implements MdvRetriever,
                                             XSectRetriever
{
	
//Constants:

	private static final Logger _log =
		Logger.getLogger(MdvRetrieverFileImpl.class.getName());
		
	
//Constructors:	

	public MdvRetrieverFileImpl()
	{
		super();
	}
	
	
//Accessors/Modifiers:
	
	/**
	 * {@inheritDoc}
	 */
	public void setParentRetriever(Retriever retriever)
	{
	}
	
	
//Helper method:

	/**
	 * Make a value object.
	 */
	protected MdvVO makeValueObject(final MdvFileDataDesc desc,
	                                final Mdv file)
	{
		// Plane index 0 and a null reply message, since the data comes straight from the Mdv read
		// from the file, with no server reply behind it; subclasses can override this to build
		// another value object.
		MdvVO mdvVO = new MdvVOImpl(desc,
		                            0      /* planeIndex */,
		                            null   /* replyMsg */,
		                            file);
			
		return mdvVO;
	}
	
	
//Implements Retriever abstract method:

	/**
	 * Reads the mdv file at the desc's url, loads the data into its
	 * corresponding Mdv object and, finally, creates an MdvVO from it.
	 */
	public ValueObject retrieve(final DataDesc dataDesc,
	                            final Map constraints)
	                           throws RetrieverException
	{
		// Reset first so that messages from an earlier call never carry over into this one.
		getStatus().clear();
		
		if(dataDesc == null ||
                   !(dataDesc instanceof MdvFileDataDesc))
		{
			throw new RetrieverException("DataDesc parameter in " +
				"MdvRetrieverFileImpl.retrieve() is either null or not a " +
			    "MdvFileDataDesc.  Cannot retrieve  data. ",
				dataDesc, constraints);
		}
			
		// validateConstraints here always returns true, so this check only takes effect in
		// subclasses that override it.
		if(!validateConstraints(constraints))
		{
			throw new RetrieverException(
				"Could not retrieve mdv data in MdvRetrieverFileImpl.retrieve() due to " +
				"invalid retriever constraints.", dataDesc, constraints);
		}
				
 		MdvFileDataDesc mdvDesc = (MdvFileDataDesc) dataDesc;
		String fileUrl = mdvDesc.getUrlString();
		InputStream inStream = null;
				
		try
		{
			// Anything thrown while resolving or opening the URL, including a bad URL string, is
			// caught below, so the caller sees null plus a FILE_NF error status instead of an
			// exception.
			URL url = URLUtils.getURL(fileUrl);
			URLConnection conn = url.openConnection();
			inStream = conn.getInputStream();
		}
		catch(Throwable t)
		{
			LoggerUtils.logStackTrace(_log, t);
			getStatus().clear();
			getStatus().addStatusMessage(
			   new StatusMessage(ResourcePool.FILE_NF,
			                     ResourcePool.getString(getJAMId(), ResourcePool.FILE_NF),
			                     "",
			                     StatusCode.ERROR));
						

			return null;
		}				 

		CSerializableInputStream cserInStream =
			new CSerializableInputStream(inStream);	
				
		// Starts empty; readObject fills this object in place from the stream.
		Mdv mdvFile = new Mdv();
						
		try
		{
			cserInStream.readObject(mdvFile);
		}
		catch(Throwable t)
		{
			LoggerUtils.logStackTrace(_log, t);
		
			getStatus().addStatusMessage(
				ResourcePool.NOT_LOADED,
				"Could not read object from " + fileUrl,
				t.getMessage(),
				StatusCode.ERROR);

			return null;
		}
		finally
		{
			// Runs after both a successful and a failed read, so the stream is closed either way;
			// errors from close are ignored because the result is already decided.
			try
			{
				inStream.close();
			}
			catch(Exception e)
			{
			}
		}
				
		MdvVO valueObj = makeValueObject(mdvDesc, mdvFile);
			
		// Clearing before adding leaves exactly one message on success: STATIC_DATA with an OK
		// code.
		getStatus().clear();
		getStatus().addStatusMessage(
			new StatusMessage(ResourcePool.STATIC_DATA,
					          ResourcePool.getString(getJAMId(), ResourcePool.STATIC_DATA),
			                  "",
			                  StatusCode.OK));
		
		return valueObj;
	}
	
	
	/**
	 * Returns true.  This should be overidden by subclasses which wish
	 * to perform validation of the constraints passed.
	 * @param constraints The data constraints for the retrieval operation.
	 */
	protected boolean validateConstraints(final Map constraints)
	{
		return true;
	}
}
