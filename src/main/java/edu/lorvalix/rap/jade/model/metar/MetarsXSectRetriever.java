package edu.lorvalix.rap.jade.model.metar;

import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.Retriever;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.model.poi.POIXSectRetriever;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.util.List;

/**
 * Gives the POI cross-section retriever the MetarsRetriever type and makes it build MetarsVO
 * results.
 */
public class MetarsXSectRetriever extends POIXSectRetriever implements MetarsRetriever {

    // This class stub should fulfill the MetarsRetriever interface if the
    // interface methods are added to POIXSectRetriever

    // nop
    public void setParentRetriever(Retriever parentRetriever) {
    }

    /* (non-Javadoc)
     * @see edu.lorvalix.rap.jade.model.metar.MetarsRetriever#copy(edu.lorvalix.rap.util.transfer.CopySettings)
     */
    public Object copy(CopySettings settings) throws Exception {
        // This throws ClassCastException if the superclass copy is not a MetarsXSectRetriever.
        return (MetarsXSectRetriever) super.copy(settings);
    }

    /**
     * @see edu.lorvalix.rap.jade.model.metar.MetarsRetriever#makeValueObject(edu.lorvalix.rap.jade.model.dataaccess.DataDesc,
     *      java.util.List)
     */
    @Override
    protected ValueObject makeValueObject(DataDesc dataDesc, List objectsInRegion) {
        // Objects found along the path are wrapped in a MetarsVO instead of the POI value object
        // type.
        return new MetarsVO(dataDesc, objectsInRegion);
    }
}
