package edu.lorvalix.rap.util.misc;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * This class is used to create instances of objects given just their 'type'.
 * You simply tell it which classes correspond to which types by calling
 *  addType(), and then you ask it to creates types via createType(), passing
 * in the type string that you defined.
 *
 */
public class TypeFactory
{

  private Map _typeToClassMap;

  /**
   * With threadSafe true the map is a Hashtable, which rejects a null type or class. With false it
   * is a HashMap, which accepts them.
   */
  public TypeFactory(boolean threadSafe)
  {
    if (threadSafe) {
      _typeToClassMap = new Hashtable();
    } else {
      _typeToClassMap = new HashMap();
    }
  }

  public void addType(String type, Class clazz)
  {
    // Make sure it has a no-arg, public, etc. constructor
    try {
      // One throwaway instance is built at registration, so constructor side effects happen here.
      // An unchecked exception from the constructor propagates to the caller.
      clazz.newInstance();
    } catch (InstantiationException ex) {
      throw new RuntimeException("Invalid type mapping: " + type +
                                 ".  Error instantiating class " + clazz.getName() +
                                 " with default constructor");
    } catch (IllegalAccessException ex) {
      throw new RuntimeException("Invalid type mapping: " + type +
                                 ".  No public constructor for class " + clazz.getName());
    }

    // Now add it to the map
    _typeToClassMap.put(type, clazz);
  }

  /**
   * Each call builds a new instance. Any failure while constructing it is wrapped in an unchecked
   * RuntimeException.
   */
  public Object createType(String type)
          throws UnknownTypeException
  {

    Class theClass = (Class) _typeToClassMap.get(type);
    if (theClass == null) {
      throw new UnknownTypeException(type);
    }
    Object instance = null;
    try {
      instance = theClass.newInstance();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    return instance;
  }

  /**
   * Returns early when the map is already of the requested kind. Otherwise every mapping is copied
   * into the new map.
   */
  public void setThreadSafe(boolean threadSafe)
  {
    boolean usedToBeThreadSafe = _typeToClassMap instanceof Hashtable;
    if (_typeToClassMap != null &&
        ((usedToBeThreadSafe && threadSafe) || (!usedToBeThreadSafe && (!threadSafe)))) {
      return;
    }
    Map newMap;
    if (threadSafe) {
      newMap = new Hashtable();
    } else {
      newMap = new HashMap();
    }
    if (_typeToClassMap != null) {
      newMap.putAll(_typeToClassMap);
    }
    _typeToClassMap = newMap;
  }

}
