package edu.lorvalix.rap.jade.model.dataaccess;

import java.util.List;

/**
 * The default implementation of the ValueObject interface to be used for
 * all ValueObject needs not specified by the other implementations provided.
 * Basically, we just hold onto a List of values, returning it immediately
 * when getValues() is called.
 */
public class DefaultVOImpl extends ValueObjectImpl {

   /** The list of measurements to return for this value object. */
   private List _data;


   /**
    * Constructs a ValueObject with a list of data.  Note that it is not
    * necessary to specify a StatDims object, since this implementation
    * is very minimal, and the values are not expected to be organized
    * in any meaningful structure.
    * 
    * @param desc     DataDesc describing the origin of the data.
    * @param data     The list of data values for this value object.
    */
   public DefaultVOImpl(DataDesc desc, List data) {
      super(desc);

      // The list is kept by reference, so later changes to the caller's list show through
      // getValues().
      _data = data;
   }

   /**
    * getValues() and getValuesList() return the same list, or null if the object was built with
    * null.
    */
   public Object getValues() {
      return _data;
   }
   
   /**
    * Returns the values as a List object.
    */
   public List getValuesList() {
      return _data;
   }
}
