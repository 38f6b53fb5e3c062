package edu.lorvalix.rap.jade.model.lightning;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObjectImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

/**
 * This  class represents a collection of Lightnings grouped by
 * a TimeFrame and a DataDesc object.
 */

public class LightningVO extends ValueObjectImpl {

	// Logger for this class
	private static final Logger _log = Logger.getLogger(LightningVO.class.getName());

	private List _lightnings = new ArrayList();

	/**
	 * Constructor for LightningVO.  Neither the DataDesc object nor the lightnings can be null.
	 *
	 * @param desc the DataDesc for this value object.
	 * @param lightnings the collection of lightning strikes.
	 */
	public LightningVO(DataDesc desc, List lightnings) {
		// The value object is stamped with the current date from the time manager of the jam named
		// by desc.
		super(JAMLocator.getJAMLocator().getJAM(desc.getJAMId()).getTimeManager().getDate(), desc);
		if(desc == null || lightnings == null) {
			throw new NullPointerException("Cannot create LightningVO with a null  desc or lightnings in LightningVO() ");
		}
		else {
			// The caller's list is stored without copying, so later changes to it show through
			// getValues.
			_lightnings = lightnings;
		}
	}

	/**
	 * returns a (read only) List of existing lightning data.
	 */
	public Object getValues() {
		// Callers cannot modify the list through this view, but it still reflects changes made to
		// the original list.
		return Collections.unmodifiableList(_lightnings);
	}

	/**
	 * a method used to get a summary of the data held in this value object.
	 *
	 * @return a String summarizing the contents of this class.
	 */
	public String toString() {
		String result = "LightningVO = ";
		// Prints every strike through its own toString.
		result += "Lightnings: " + _lightnings + "\n";
		return result;
	}
}
