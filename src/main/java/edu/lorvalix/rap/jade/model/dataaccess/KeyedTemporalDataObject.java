package edu.lorvalix.rap.jade.model.dataaccess;

/**
 * Defintion of a TemporalDataObject that can be uniquely identified by
 * a string key.
 */
public interface KeyedTemporalDataObject extends TemporalDataObject,
                                                 Comparable {

   /**
    * The unique key of the TemporalDataObject.
    */
   public String getKey();
}
