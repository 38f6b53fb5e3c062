package edu.lorvalix.rap.jade.util.dataexport;

/**
 * An interface used to identify Java objects (data) that can be exported.
 * This interface exists to allow a generic (Jade) mechanism for registering
 * the relationships between types of exportable data and the 
 * data exporters that can be used to export this data. 
 */
public interface DataExportable
{
    /**
     * This method is only necessary to support the 
     * mapping functionality between data and exporters.  
     *
     * @return identifier for this data object or null if unknown
     */
    public String getId();
}
