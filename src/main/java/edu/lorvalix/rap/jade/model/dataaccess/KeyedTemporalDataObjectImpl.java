package edu.lorvalix.rap.jade.model.dataaccess;

/**
 * A generic temporal data object implementation that serves as a superclass
 * to keyed data object implementations.  It can only be compared to other
 * TemporalDataObject instances and will behave according to the TempDataObject
 * definition, comparing the data objects only by their internal timestamps.
 */
public abstract class KeyedTemporalDataObjectImpl implements KeyedTemporalDataObject {

   /**
    * Compares this object with another KeyedDataObject; later times sort
    * first.
    */
   public int compareTo(Object o) {
      // Comparing against anything that is not a KeyedTemporalDataObject throws
      // ClassCastException.
      KeyedTemporalDataObject obj = (KeyedTemporalDataObject)o;
      // The arguments are swapped so later times sort first. A time of 2000 ms against 1000 ms
      // gives -1, and equal times give 0 whatever the keys are.
      return Long.compare(obj.getTime().getTime(), getTime().getTime());
   }
}
