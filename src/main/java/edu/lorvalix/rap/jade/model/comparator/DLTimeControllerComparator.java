package edu.lorvalix.rap.jade.model.comparator;

import java.util.Comparator;

/**
 * This class implements the Comparator interface for DataLayers.
 * 
 * Note: It is generally a good idea for comparators to also implement 
 * Serializable, since they may function as ordering methods in 
 * serializable data structures (such as TreeSet, TreeMap). 
 */
public abstract class DLTimeControllerComparator implements Comparator
{
   /**
    * Compares its two arguments for order.  Returns a negative integer,
    * zero, or a positive integer as the first argument is less than, equal
    * to, or greater than the second.
    * 
    *
    * The implementor must ensure that sgn(compare(x, y)) ==
    * -sgn(compare(y, x)) for all x and y.  (This implies that
    * compare(x, y) must throw an exception if and only if compare(y,
    * x) throws an exception.)<p>
    *
    * The implementor must also ensure that the relation is transitive:
    * ((compare(x, y)>0) && (compare(y, z)>0)) implies
    * compare(x, z)>0.<p>
    *
    * Finally, the implementer must ensure that compare(x, y)==0
    * implies that sgn(compare(x, z))==sgn(compare(y, z)) for all z.<p>
    *
    *
    * @param o1 the first object to be compared.
    * @param o2 the second object to be compared.
    * @return a negative integer, zero, or a positive integer as the
    * first object is less than, equal to, or greater than the second.
    * @throws ClassCastException if the arguments' types prevent them from
    * being compared, or if they aren't instances of DataLayer.
    */
   public abstract int compare(Object o1, Object o2);
}
