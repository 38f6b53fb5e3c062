package edu.lorvalix.rap.jade.model.wind;

import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObjectImpl;

import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

/**
 * Value object to be used in a WindDataLayer.  
 */
public class WindVO extends ValueObjectImpl 
{
	private static final Logger _log = Logger.getLogger(WindVO.class.getName());

	private List/* WindPOI */ _windPOIs;

	/**
	 * Constructor for wind data desc and wind data
	 * @param desc the dataDesc for these winds
	 * @param windPOIs the winds, a list of WindPOIs
	 * @throws NullPointerException if one of the arguments is null
	 */
	public WindVO(DataDesc desc, List/* WindPOI */ windPOIs) 
	{
		super(desc);
		// The null check can only run after super(desc), because the superclass constructor call
		// must come first.
		if (desc == null || windPOIs == null) {
			throw new NullPointerException(
				"Cannot create WindVO with a null  desc or windPOIs in WindVO() ");
		}
		// The list is kept by reference, not copied, so later changes made by the caller show
		// through getValues.
		_windPOIs = windPOIs;
	}

	/**
	 * Gets the wind data.
	 * @return an unmodifiable list of WindPOIs
	 */
	public Object getValues() 
	{
		// Returns a read-only view on each call. Callers cannot modify it, but changes to the
		// underlying list are still visible through it.
		return Collections.unmodifiableList(_windPOIs);
	}

	/**
	 * Provides human readable representation of this WindVO.  Only intended for debug.
	 * @return the WindVO as a string
	 */
	public String toString() 
	{
		String result = "WindVO = ";
		result += "WindPOIs: " + _windPOIs + "\n";
		return result;
	}
}
