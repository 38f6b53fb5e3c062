package edu.lorvalix.rap.jade.model.dataaccess;

/**
 * Thrown if attempting to refer to or use the wrong type of a Finder.
 */
public class InvalidFinderException extends Exception {

   /**
    * Constructs this exception.
    */
   public InvalidFinderException(Class expectedClass, Class gotClass) {
      // A null class appears as "null" in the message instead of causing an exception.
      super("Expecting Finder class: "+
         (expectedClass == null ? null : expectedClass.getName())
         +" but got Finder class: "+
         (gotClass == null ? null : gotClass.getName()));
   }
}
