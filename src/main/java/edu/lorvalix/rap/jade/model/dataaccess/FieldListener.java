package edu.lorvalix.rap.jade.model.dataaccess;

/**
 * A listener used to hear about various field states in JADE.
 */
public interface FieldListener {

   /**
    * Called after the given field's name has been updated.
    */
   public void fieldNameChanged(FieldEvent event);

   /**
    * Called after the given field's unit has been updated.
    */
   public void fieldUnitChanged(FieldEvent event);
}
