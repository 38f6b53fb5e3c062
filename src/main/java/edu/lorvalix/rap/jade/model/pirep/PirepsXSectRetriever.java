package edu.lorvalix.rap.jade.model.pirep;

import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.Retriever;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.model.poi.POIXSectRetriever;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.util.List;

/**
 * Cross-section retriever that produces PirepsVO objects from values selected by
 * POIXSectRetriever.
 */
public class PirepsXSectRetriever extends POIXSectRetriever implements PirepsRetriever {

    public PirepsXSectRetriever() {}

    /**
     * The argument is discarded and no parent retriever is stored.
     */
    public void setParentRetriever(Retriever parentRetriever){
        // Intentionally does nothing; the parent retriever is not used.
    }

    public Object copy(CopySettings settings) throws Exception {
        // Throws ClassCastException if the superclass copy returns an object of another type.
        return (PirepsXSectRetriever) super.copy(settings);
    }

    //------------- abstract methods --------------
    /**
     * Make the value object.  ValueObjects are immutable, so when a changes
     * to the in-memory data takes place, a new instance is needed.
     */
    protected ValueObject makeValueObject(DataDesc desc, List values){
        // A null desc or list makes the PirepsVO constructor throw NullPointerException.
        return new PirepsVO(desc, values);
    }
}
