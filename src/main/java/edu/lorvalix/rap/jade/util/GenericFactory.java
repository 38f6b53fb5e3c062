package edu.lorvalix.rap.jade.util;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Base for factories that turn a source object into zero or more target objects. Subclasses supply
 * the source and target classes and the XML names. Each mapping holds public no-arg constructors,
 * and each constructor yields one target per call. A key stored with a null value means "map to no
 * targets". That is different from a missing key, so lookups pair get() with containsKey().
 */
public abstract class GenericFactory extends JadeXMLizableImpl 
{
private static final Logger _log = Logger.getLogger(GenericFactory.class.getName());

  // XML handling constants
  public static final String MAPPING_ELEMENT = "Mapping";
  public static final String SOURCE_CLASSNAME_ATTRIBUTE = "sourceClassName";
  public static final String SOURCE_ID_ATTRIBUTE        = "sourceId";
  public static final String TARGET_CLASSNAME_ATTRIBUTE = "targetClassName";
  
  // maps source classes to constructor lists
  protected Map<Class, List<Constructor>> _xmlizableClassMap = new HashMap<>();
  // maps source ids to constructor lists
  protected Map<String, List<Constructor>> _xmlizableIdMap = new HashMap<>();

  // whether to only allow 1 mapping per class or id.
  private boolean _allowOnlySingleMappings = false;


//---- Abstract Methods ----

public abstract String getXMLElementName();

public abstract String getMappingElementName();
public abstract String getSourceClassAttributeName();
public abstract String getSourceIdAttributeName();
public abstract String getTargetClassAttributeName();


/**
 * Adds a mapping from a source class to a target class which 
 * extends the target class of the factory. 
 *
 * <br><br>The source class must be assignable to the factory's source
 * class. When targets are created, the class hierarchy of a source
 * instance is searched upward, so any class derived from the mapped
 * source class will have the target class returned unless it has a
 * closer mapping. Id mappings are consulted before class mappings.
 *
 * <br><br>A null target maps the source class to no targets.
 * 
 * @param source A class which extends the factory's source class
 * @param target A class which extends the factory's target class
 */
public void addClassMapping(Class source, Class target)
  {
  if (source == null) return;

  // Null mapping case: source -> null
  if (target == null)
    {
    // A source that already has targets cannot be switched to null. A repeated null mapping is
    // allowed. A later non-null target replaces a null mapping, because get() returns null and a
    // fresh list is started.
    if (_xmlizableClassMap.get(source) != null)
      throw new IllegalStateException("Mapping already present for " + source);

    _xmlizableClassMap.put(source, null);
    return;
    }

  if (!extendsTargetInterface(target))
    throw new IllegalArgumentException("Class " + target.getName() + 
      " must extend target class as required by the " + 
      "GenericFactory.addClassMapping() method.");

  if (!implementsSourceInterface(source))
    throw new IllegalArgumentException("Class " + source.getName() + 
      " must implement source class as required by the " + 
      "GenericFactory.addClassMapping() method.");

  // map the class to the default constructor for the target
  Constructor targetConstructor = null;
  try
    {
    Class[] params = new Class[0];
    // getConstructor only finds public constructors. A class whose no-arg constructor is not
    // public fails here and is reported as having no default constructor.
    targetConstructor = target.getConstructor(params);
    // list of constructors to return for the specified class -- 
    // typically just 1 long but can have multiple. Each constructor
    // yields 1 target instance.
    List mappings = (List)_xmlizableClassMap.get(source);
    if (mappings == null)
      {
      mappings = new ArrayList();
      }
    else
      {
      // --- clear this list if you only want 1 mapping
      if (isOnlyAllowingSingleMappings()) mappings.clear();
      }
    // Adding the same target twice keeps one constructor.
    if (!mappings.contains(targetConstructor)) mappings.add(targetConstructor);
    _xmlizableClassMap.put(source, mappings);
    }
  catch (Exception e)
    {
    // No default constructor, so throw runtime exception.
    LoggerUtils.logStackTrace(_log, e);
    throw new IllegalArgumentException("Class " + target.getName() + 
      " does not have a default constructor as required by the " + 
      "GenericFactory.addClassMapping() method.");
    }
  } // addClassMapping()




/**
 * Calls addClassMapping().
 */
public void addMapping(Class source, Class target) 
  {addClassMapping( source, target );}



/**
 * Adds a mapping from a source id to a target class which extends
 * the target class of the factory. The id mappings are consulted
 * first when creating targets. A mapping from a specific id to null
 * suppresses any class mapping for that source. 
 * @param sourceId A source id
 * @param target A class which extends the factory's target class
 */
public void addIdMapping(String sourceId, Class target)
  {
  if (sourceId == null || sourceId.equals("")) return;

  // Null mapping case: sourceId -> null
  if (target == null)
    {
    // Unlike class mappings, this overwrites any existing targets for the id without complaint.
    _xmlizableIdMap.put(sourceId, null);
    return;
    }

  // Id mappings check only the target class. The source side is not checked.
  if (!extendsTargetInterface(target))
    throw new IllegalArgumentException("Class " + target.getName() + 
      " must extend DataExporter as required by the " + 
      "GenericFactory.addIdMapping() method.");

  // map the id to the default constructor for the target
  Constructor targetConstructor = null;
  try
    {
    Class[] params = new Class[0];
    targetConstructor = target.getConstructor(params);
    // list of constructors to return for the specified id -- 
    // typically just 1 long but can have multiple. Each constructor
    // yields 1 target instance.
    List mappings = (List)_xmlizableIdMap.get(sourceId);
    if (mappings == null)
      {
      mappings = new ArrayList();
      }
    else
      {
      // --- clear this list if you only want 1 mapping
      if (isOnlyAllowingSingleMappings()) mappings.clear();
      }
    // There is no duplicate check here. Adding the same target twice creates that target twice for
    // each matching source.
    mappings.add(targetConstructor);
    _xmlizableIdMap.put(sourceId, mappings);
    }
  catch (Exception e)
    {
    // No default constructor, so don't create it but throw runtime exception caller needs to know
    LoggerUtils.logStackTrace(_log, e);
    throw new IllegalArgumentException("Class " + target.getName() + 
    " does not have a default constructor as required by the " + 
    "GenericFactory.addIdMapping() method.");
    }
  } // addIdMapping()


/**
 * Returns true if the source's id is mapped, including a mapping to null.
 */
protected boolean idMappingExists(JadeXMLizable source)
  {
  // This gives the same answer as containsKey() alone. It is true for an id mapped to null.
  if (_xmlizableIdMap.get(source.getId()) != null) 
    {
    return true;
    }
  else
    {
    if (_xmlizableIdMap.containsKey(source.getId()))
      return true;
    return false;
    }
  }


/** 
 * Creates a list of JadeXMLizable for the supplied source instance
 * using mappings. Note that the JAMId of each created target is set
 * to that of this factory.
 * <br><br>
 * Mappings are used in this order: 
 *   1. mappings on the id of the JadeXMLizable source
 *   2. mappings on the class of the source, searching its class
 *      hierarchy upward.
 */
public List createTargetClasses(JadeXMLizable source)
  {
  List targetConstructorList = null;
  JadeXMLizable target = null;
  Iterator constructorIter;

  if (source == null) return new ArrayList();

  boolean idMappingFound = false;

  // check for a mapping on the source's id first
  if ( _xmlizableIdMap.get(source.getId()) == null)
    {
    // A null value together with a present key is an explicit id-to-null mapping. It returns an
    // empty list even if a class mapping exists.
    if ( _xmlizableIdMap.containsKey(source.getId()))
      {
      // found the mapping on the id to null
      return new ArrayList();
      }
    // No mapping for source's id, look in class hierarchy 
    for ( Class thisClass = source.getClass() ; thisClass != null ;
          thisClass = thisClass.getSuperclass())
      {
      targetConstructorList = (List) _xmlizableClassMap.get(thisClass);

      if ( targetConstructorList != null )
        {
        break;
        }
      else
        {
        // A closer class mapped to null stops the search. Mappings on its ancestors are then
        // ignored.
        if (_xmlizableClassMap.containsKey(thisClass))
          {
          // found mapping to null
          return new ArrayList();
          }
        }
      }
    }
  else
    {
    targetConstructorList = (List) _xmlizableIdMap.get(source.getId());
    idMappingFound = true;
    }


  if ( targetConstructorList == null )
    {
    // no mappings for this class, return empty list
    return new ArrayList();
    }


  List targetInstances = new ArrayList();

  // iterate over the constructors to create TargetClass(es)
  constructorIter = targetConstructorList.iterator();
  while ( constructorIter.hasNext())
    {
    // A constructor that fails is skipped, so the result can be shorter than the mapping list. It
    // is never null.
    target = createTargetClass((Constructor) constructorIter.next());
    if ( target == null )
      {
      _log.log(RapLogLevel.DVLPR_WARNING, "Could not create target class for source "
            + ((idMappingFound)?" id = " + source.getId() : " class = " + source.getClass().getName())
            + " in GenericFactory.createTargetClasses()");
      continue;
      }
    // Every target is tagged with this factory's JAM id, not the source's.
    target.setJAMId(getJAMId());
    targetInstances.add(target);
    }
  return targetInstances;

  } // createTargetClasses()


//=========== createTargetClass() ==============================

 /**
  * Creates 1 TargetClass for constructor 
  */
private JadeXMLizable createTargetClass(Constructor targetConstructor)
  {
  if (targetConstructor == null)
    {
    return null;
    }

  try
    {
    Object[] args = new Object[0];
    JadeXMLizable target = (JadeXMLizable)targetConstructor.newInstance(args);
    return target;
    }
  catch (InstantiationException ie)
    {
    //can't create new instance of an Abstract class, low error
    _log.log(RapLogLevel.DVLPR_WARNING, "Could not create new instance of abstract class"
            + targetConstructor.getDeclaringClass()
            + " in GenericFactory.createTargetClass. Exception follows: ");
    LoggerUtils.logStackTrace(_log, ie);
    return null;
    }
  catch (Exception e)
    {
    _log.log(RapLogLevel.DVLPR_WARNING, "Could not create JadeXMLizable with the constructor " +
                      targetConstructor.getName()+ " in GenericFactory.createTargetClass. Exception follows: ");
    LoggerUtils.logStackTrace(_log, e);
    return null;
    }

  } // createTargetClass()


//---- Abstract Methods ----

// Note: these methods can't have static prefixes!

public abstract Class getSourceClass();

/**
 * Used on every non-null mapping add, so it must not return null. Equality counts as extending.
 */
public abstract Class getTargetClass();


/**
 * 
 * Returns true if the supplied class implements the source
 * class needed by the Factory. 
 */
private boolean implementsSourceInterface(Class source) 
  {
  if (source == null) return false;

  if ( getSourceClass().isAssignableFrom(source) )
    {
    return true;
    }
  else
    {
    return false;
    }      
  } 


/**
 * 
 * Returns true if the supplied class extends the target
 * class needed by the Factory.
 * 
 * @param target A JadeXMLizable Class to test
 */
private boolean extendsTargetInterface(Class target) 
  {
  if (target == null) return false;

  if ( getTargetClass().isAssignableFrom(target) )
    {
    return true;
    }
  else
    {
    return false;
    }      
  } 




//---- Methods for XML Reading ----


/**
 * Reads the mapping elements. Each needs a target class attribute and
 * either a source id or a source class attribute; the source id is used
 * when present.
 *
 * @param element XML representation of the object
 * @param bucket Temporary map of the object's direct descendants by id
 */
public void resolveXMLObjectRefs(Element element, Map bucket)
  throws Exception 
  {  
  // The super call runs first, so bucket holds the objects that source-id references are checked
  // against.
  super.resolveXMLObjectRefs(element, bucket); 

  // Add mappings
  List mappingElemList = element.getChildren(getMappingElementName());  
  Iterator mappingElemIter = mappingElemList.iterator();
  while (mappingElemIter.hasNext())
    {
    Element mappingElement = (Element) mappingElemIter.next();
    Attribute sourceClassAttr  = mappingElement.getAttribute(
      getSourceClassAttributeName());
    Attribute idAttr = mappingElement.getAttribute(getSourceIdAttributeName());
    // must be one or the other
    if (sourceClassAttr == null && idAttr == null )
      throw new InvalidXMLException("The " + getMappingElementName() + 
          " element for the " + getXMLElementName() +
          " must have either a " + getSourceClassAttributeName() +  
          " or a " + getSourceIdAttributeName() + " attribute. ");
    Attribute exporterAttr = JadeXMLUtils.getReqdAttribute(mappingElement, 
      getTargetClassAttributeName());

    Class exporterClass = null;
    try
      {
      // we allow a null value for class attribute to handle
      // the mapping of a JadeXMLizable Id/class to null
      if (!exporterAttr.getValue().equals("null"))
        {
        exporterClass = getClass().getClassLoader().loadClass(
          exporterAttr.getValue());
        }
      }
    catch (ClassNotFoundException e)
      {
      throw new InvalidXMLException("The " + getMappingElementName() + 
        " element for the " + getXMLElementName() +
        " has a " + getTargetClassAttributeName() + " attribute for a class = " + 
        exporterAttr.getValue() + " that cannot be loaded. " + 
        "Check the fully qualified classname.");
      }

    // When both attributes are present, the source id takes precedence and the class attribute is
    // ignored.
    if (idAttr != null)
      {
      Object sourceRef = bucket.get(idAttr.getValue());
      // Id mappings must name an object already in the bucket, even though only the id string is
      // stored.
      if (sourceRef == null)
        {
        throw new InvalidXMLException("The " + getMappingElementName() + 
          " element for the " + getXMLElementName() +
          " has a " + getSourceIdAttributeName() + " attribute '" + 
          idAttr.getValue() + "' that does not match the id " + 
          "of any object currently in the bucket."); 
        }
      addIdMapping(idAttr.getValue(), exporterClass);
      }
    else
      {
      try
        {
        // Note we allow other source class's than the getSourceClass()
        // here since the factory's addClassMapping() method  will 
        // allow mappings for descendants of the source class.
        Class xmlizableClass = getClass().getClassLoader().loadClass(
          sourceClassAttr.getValue());
        // A loadable class outside the factory's source type throws IllegalArgumentException here,
        // not InvalidXMLException.
        addClassMapping(xmlizableClass, exporterClass);
        }
      catch (ClassNotFoundException e)
        {
        throw new InvalidXMLException("The " + getMappingElementName() + 
          " element for the " + getXMLElementName() +
          " has a " + getSourceClassAttributeName() + " attribute for a class = " + 
          sourceClassAttr.getValue() + " that cannot be loaded. " + 
          "Check the fully qualified classname.");
        }
      }
    }  
  }


//---- Methods for XML Writing ----

public Element toXML(Map bucket)
  {
  Map.Entry curEntry = null;
  Class dlClass;
  Constructor thisConst;
  Element mappingElement;

  // Superclass exports class name, and adds self to bucket (if necessary)
  Element element = JadeXMLUtils.toXML(this, getXMLElementName(), 
    getClass().getName(), getId(), getJAMId());

  if (null == element)
    {
    return null;
    }

  // export details of mapped id's
  Iterator iter = _xmlizableIdMap.entrySet().iterator();
  while (iter.hasNext())
    {
    curEntry = (Map.Entry)iter.next();
    List idMappings = (List)curEntry.getValue();  
    if (null == idMappings)
      {
      mappingElement = new Element(getMappingElementName());
      mappingElement.setAttribute(getSourceIdAttributeName(), (String) curEntry.getKey());    
      mappingElement.setAttribute(getTargetClassAttributeName(), "null");
      element.addContent(mappingElement);    
      continue;
      }
      
    Iterator i = idMappings.iterator();
    while (i.hasNext())
      {
      // output a mapping element for the Class and Constructor
      mappingElement = new Element(getMappingElementName());
      mappingElement.setAttribute(getSourceIdAttributeName(), (String) curEntry.getKey());
      thisConst = (Constructor)i.next();
      mappingElement.setAttribute(getTargetClassAttributeName(), thisConst.getDeclaringClass().getName());
      element.addContent(mappingElement);
      }
    }   

  // export details of mapped classes
  Iterator iter1 = _xmlizableClassMap.entrySet().iterator();
  while (iter1.hasNext())
    {
    curEntry = (Map.Entry)iter1.next();
    List classMappings = (List)curEntry.getValue();  
    if (null == classMappings)
      {
      mappingElement = new Element(getMappingElementName());
      mappingElement.setAttribute(getSourceClassAttributeName(), 
        ((Class)curEntry.getKey()).getName());    
      mappingElement.setAttribute(getTargetClassAttributeName(), "null");
      element.addContent(mappingElement);    
      continue;
      }
      
    Iterator i = classMappings.iterator();
    while (i.hasNext())
      {
      // output a mapping element for the Class and Constructor
      mappingElement = new Element(getMappingElementName());
      dlClass = (Class)curEntry.getKey();
      mappingElement.setAttribute(getSourceClassAttributeName(), dlClass.getName());
      thisConst = (Constructor)i.next();
      mappingElement.setAttribute(getTargetClassAttributeName(), 
        thisConst.getDeclaringClass().getName());
      element.addContent(mappingElement);
      }
    }   

  return element;
  } // toXML()


/**
 * Indicates whether only a single mapping is allowed per class 
 * or id.
 */
public boolean isOnlyAllowingSingleMappings() 
  {
  return _allowOnlySingleMappings;
  }


/**
 * Sets whether only a single mapping is allowed per class
 * or id, or multiple mappings are allowed. True allows only a single
 * mapping. False allows multiple mappings.
 */
public void setAllowOnlySingleMappings(boolean allow) 
  {
  // This only affects later adds. Existing multi-target lists are trimmed only when their source
  // is next mapped.
  _allowOnlySingleMappings = allow;
  }

} // class GenericFactory
