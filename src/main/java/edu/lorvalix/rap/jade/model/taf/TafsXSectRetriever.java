package edu.lorvalix.rap.jade.model.taf;

import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.model.poi.POIXSectRetriever;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.util.List;

/**
 * This class retrieves values along the XSectPath (and converts the values to TafsVO).
 */
public class TafsXSectRetriever extends POIXSectRetriever implements TafsRetriever {
	
	/**
	 * Creates a deep copy of this TAFS XSect Retriever using class <code>CopySettings</code>.
	 * 
	 * @param copySettings Copy Settings class that provides controls for the copy method.
	 * @return a copy of this TAFS XSect Retriever.
	 * @throws Exception 
	 */
	public Object copy(CopySettings copySettings) throws Exception {
		// Casts the superclass copy to this type. If that copy is not a TafsXSectRetriever, this
		// throws a ClassCastException.
		return(TafsXSectRetriever) super.copy(copySettings);
	}
	
	/**
	 * POIXSectRetriever implemented method, returns a TafsVO.
	 * 
	 * @see edu.lorvalix.rap.jade.model.poi.POIXSectRetriever#makeValueObject(edu.lorvalix.rap.jade.model.dataaccess.DataDesc, java.util.List)
	 */
	protected ValueObject makeValueObject(DataDesc desc, List POIs) {
		// Each cross-section retrieval is wrapped in a TafsVO, so TAF consumers get their own
		// value object type.
		return new TafsVO(desc, POIs);
	}
}
