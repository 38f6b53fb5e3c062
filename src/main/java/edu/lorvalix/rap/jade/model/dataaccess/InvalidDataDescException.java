package edu.lorvalix.rap.jade.model.dataaccess;

/**
 * Thrown if attempting to use a DataDesc with the wrong retriever.
 */
public class InvalidDataDescException extends Exception {

   /**
    * Constructs this exception.
    */
   public InvalidDataDescException(Class expectedClass, Class gotClass) {
      // A null class appears as "null" in the message instead of causing an exception.
      super("Expecting DataDesc class: "+
         (expectedClass == null ? null : expectedClass.getName())
         +" but got DataDesc class: "+
         (gotClass == null ? null : gotClass.getName()));
   }
}
