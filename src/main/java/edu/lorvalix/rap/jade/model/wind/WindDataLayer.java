package edu.lorvalix.rap.jade.model.wind;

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
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.Copyable;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * This class is a DataLayer which has a DataDesc and has a ValueObject of type WindVO. 
 */
public class WindDataLayer extends DataLayer implements Copyable 
{
	private static final Logger _log = Logger.getLogger(WindDataLayer.class.getName());

	/** Wind Spacing Attribute */
	public static final String WIND_SPACING_ATTR_NAME = "windSpacing";
	/** Default name of the display name for wind data layer */
	public static final String DEFAULT_DISPLAY_NAME = "Wind";
	/** Min allowed in the user interface for selecting the wind spacing */
	public static final int WIND_SPACING_MIN = 1;
	/** Max allowed in the user interface for selecting the wind spacing */
	public static final int WIND_SPACING_MAX = 20000;
	
	/**
	 * Default constructor needed for the reconstitute Factory Method.
	 */
	public WindDataLayer() 
	{
		super();
		// Reconstitution from XML goes through this constructor, so the default display name is
		// set here. The finder/retriever constructor leaves naming to the superclass.
		setDisplayName(DEFAULT_DISPLAY_NAME);
	}

	/**
	 * Main constructor for obtaining the DataDescFinder needed to create this
	 *   DataLayer.
	 * @param finder DataDescFinder for the DataDesc.
	 * @param retriever WindRetriever for the DataLayer.
	 * @exception RetrieverException If we could not create this object or some contained objects.
	 * @exception NullPointerException if an argument is <code>null</code>
	 * @exception InvalidFinderException if we cannot use the finder given a non-null argument.
	 * @exception InvalidRetrieverException if the retriever is not valid.
	 */	
	public WindDataLayer(DataDescFinder finder, WindRetriever retriever) 
			throws RetrieverException, NullPointerException, InvalidFinderException, InvalidRetrieverException
	{
		super(finder, retriever);
	}

	/**
	 * Clones the WindDataLayer using the CopySettings.
	 * @param copySettings the copy Settings used to clone this object.
	 * @exception Exception if could not clone this object
	 */
	protected WindDataLayer(WindDataLayer windDataLayer, CopySettings copySettings) 
				throws Exception 
	{
		super(windDataLayer, copySettings);
	}

	/**
	 * Clones the WindDataLayer using the CopySettings.
	 * @param copySettings the copy Settings used to clone this object.
	 * @exception TransferException if could not clone the Wind Data Layer
	 */
	public Object copy(CopySettings copySettings) throws TransferException 
	{
		WindDataLayer windDataLayer = null;
		try {
			windDataLayer = new WindDataLayer(this, copySettings);
			// A JAM id is registered for the copy only when the settings ask for
			// key_GenerateJamId. A null copySettings skips this step.
			if (null != copySettings && copySettings.isValueTrue("key_GenerateJamId")) {
				JadeXMLUtils.initInBucket(windDataLayer, getJAMId());
			}
		} catch (Exception e) {
			// Any failure, including one from the superclass copy constructor, is rethrown as
			// TransferException. Only the cause's text is kept, not the cause itself.
			throw new TransferException("WindDataLayer " + getId() + " could not be copied: " + e);
		}
		return windDataLayer;
	}
	
	/**
	 * Get the constraints in which to retrieve data using this wind layer.
	 * @return the contraints for getting data (empty map)
	 */
	protected Map getConstraints() 
	{
		// Wind retrieval takes no constraints. A new map is returned on each call, so a caller
		// changing it cannot affect later retrievals.
		return new HashMap();
	}

	/**
	 * Get the wind value object
	 * @return the wind value object
	 * @throws ClassCastException if the value object is not a WindVO
	 */
	public WindVO getWindVO() 
	{
		// A null value object passes through the cast and is returned as null.
		return (WindVO)getValueObject();
	}
	
	/**
	 * @see edu.lorvalix.rap.jade.model.DataLayer#getValueObject()
	 */
	public ValueObject getValueObject() 
	{
		return super.getValueObject();
	}
		
	/**
	* @see edu.lorvalix.rap.jade.model.DataLayer#validateDataDesc(DataDesc)
	*/
	protected boolean validateDataDesc(DataDesc desc)
      throws InvalidDataDescException, NullPointerException {
		super.validateDataDesc(desc);
		if (!(desc instanceof DataDesc)) {
			throw new InvalidDataDescException(DataDesc.class, desc.getClass());
		}
		return true;
	}

	/**
	* @see edu.lorvalix.rap.jade.model.DataLayer#setDataDescFinder(DataDescFinder)
	*/
	public void setDataDescFinder(DataDescFinder descfin) throws InvalidFinderException 
	{
      super.setDataDescFinder(descfin);
	}
	
	/**
	 * Only allows the specificaton of a WindRetriever for this instance.
	 * @see edu.lorvalix.rap.jade.model.DataLayer#setRetriever(Retriever)
	 * @throws InvalidRetrieverException if da is not a WindRetriever
	 */
	public void setRetriever(Retriever da) throws InvalidRetrieverException {

		// Anything that is not a WindRetriever is rejected before the superclass stores it.
		if (da == null || !(da instanceof WindRetriever)) {
			throw new InvalidRetrieverException(WindRetriever.class, da == null ? null : da.getClass());
		}
		super.setRetriever(da);
	}
}
