package edu.lorvalix.rap.jade.model.dataaccess;

/**
 * Thrown if attempting to use a DataDesc with the wrong retriever.
 */
public class InvalidRetrieverException extends Exception {

   /**
    * Constructs this exception.
    */
   public InvalidRetrieverException(Class expectedClass, Class gotClass) {
      // A null class appears as "null" in the message instead of causing an exception.
      super("Expecting Retriever class: "+
         (expectedClass == null ? null : expectedClass.getName())
         +" but got Retriever class: "+
         (gotClass == null ? null : gotClass.getName()));
   }
}
