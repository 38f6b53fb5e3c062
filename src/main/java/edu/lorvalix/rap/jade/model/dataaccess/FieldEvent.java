package edu.lorvalix.rap.jade.model.dataaccess;

import java.util.EventObject;

/**
 * An event fired to notify listeners of a changed Field object in JADE.
 */
public class FieldEvent extends EventObject {

   public FieldEvent(Field source) {
      super(source);
   }

   /**
    * Gets the field we're reporting changed events for.
    */
   public Field getField() {
      // The constructor only accepts a Field, so this cast holds.
      return (Field)getSource();
   }
}
