package edu.lorvalix.rap.jade.util;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeXMLFactory;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.xml.TwoPassXMLUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * This abstract class is the definition of an
 * JadeXMLizableImpl object that maps, Java Classes
 * or IDs, to XML Elements (i.e., XMLPrototypes) both
 * of which are stored by implementing classes.
 * It subclasses JadeXMLizableImpl so that an
 * implementing Class can have multiple
 * MappedXMLPrototypeFactory contained
 * within it.
 */
public abstract class MappedXMLPrototypeFactory extends JadeXMLizableImpl
{
   private static final Logger _log=
      Logger.getLogger( MappedXMLPrototypeFactory.class.getName() );

   public static final String MAPPING_ELEMENT= "Mapping";
   public static final String SOURCE_CLASS_NAME_ELEMENT= "SourceClassName";
   public static final String SOURCE_ID_ELEMENT= "SourceId";
   public static final String TARGET_XML_PROTO_ENTRY_ELEMENT= "TargetXMLPrototypeEntry";
   public static final String VALUE_ATTRIBUTE= "value";
   public static final String TARGET_XML_PROTO_ELEMENT= "TargetXMLPrototype";
   /**
    * A prototype whose className is this value is stored as a null placeholder. It marks a source
    * as explicitly mapped to no target.
    */
   public static final String NULL_STRING= "null";

   /**
    * Bucket kept from initFromXML, used when creating
    * targets from prototypes and when generating ids.
    */
   private Map _bucket= null;

   /** Simple Key=Class mapping. */
   private Map< Class, Element > _sourceClassMap=
      new HashMap< Class, Element >();

   /** Simple Key=Id string mapping. */
   private Map< String, Element > _sourceIdMap=
      new HashMap< String, Element >();

   /**
    * My deriving class must have one or more 
    * legal source Class
    * types, which must be checked for proper
    * Class when explicitly adding mappings.
    * @return An array with at least one legal
    * source Class href, cannot be null.
    */
   public abstract Class[] getLegalSourceClasses();

   /**
    * My deriving class must have a legal target
    * Java Object. All mapping within this factory
    * are to have this common target object type.
    * @return The one-and-only legal target
    * Java Object type that will be mapped to.
    */
   public abstract Class getLegalTargetClass();

   /*
    * Child Element names.
    */
   protected String getMappingElementName()
   {
      // These names are overridable so subclasses can rename elements. Reading in
      // resolveXMLObjectRefs and writing in toXML both use these getters, which keeps written
      // files readable.
      return MappedXMLPrototypeFactory.MAPPING_ELEMENT;
   }

   protected String getSourceClassElementName()
   {
      return MappedXMLPrototypeFactory.SOURCE_CLASS_NAME_ELEMENT;
   }

   protected String getSourceIdElementName()
   {
      return MappedXMLPrototypeFactory.SOURCE_ID_ELEMENT;
   }

   protected String getTargetPrototypeDelineatorElementName()
   {
      return MappedXMLPrototypeFactory.TARGET_XML_PROTO_ENTRY_ELEMENT;
   }

   /**
    * Restore a Class-to-prototype mapping.
    * @param sourceClassName Fully qualified name of the source Class.
    * @param prototype Jade prototype XML Element.
    */
   protected void addClassMapping( String sourceClassName,
                                   Element prototype )
   {
      /* Don't store null associations. */
      if ( sourceClassName == null
           || sourceClassName.equals( "" ) )
      {
	 // Null or empty names are ignored rather than treated as errors.
	 return;
      }

      /* Get Class. */
      Class sourceClass= null;
      try
      {
	 // The class is loaded by name. On failure the trace is logged and IllegalArgumentException is
	 // thrown.
	 sourceClass= Class.forName( sourceClassName );
      }
      catch ( ClassNotFoundException e )
      {
	 LoggerUtils.logStackTrace( _log, e );
	 throw new IllegalArgumentException(
	    getClass().getName() + " addClassMapping( String, Element ) could not " +
	    "load class " + sourceClassName );
      }

      /* And call the overloaded method. */
      addClassMapping( sourceClass, prototype );
   }

   /**
    * A null source is ignored. A null prototype fails with a NullPointerException at getAttribute.
    */
   protected void addClassMapping( Class sourceClass,
                                   Element prototype )
   {
      /* Don't store null associations. */
      if ( sourceClass == null )
      {
	 return;
      }

      /* Prototype Element is required to have a className Attribute. */
      Attribute targetClassNameAttr=
	 prototype.getAttribute( "className" );
      if ( targetClassNameAttr == null )
      {
	 throw new IllegalArgumentException(
	    getClass().getName() + " addClassMapping( Class, Element ) " +
	    "requires an Element that has a \"className\" attribute." );
      }

      /* Test class name attribute for 'null', good or bad. Prototype Element is required to have a className
       * Attribute that extends the required super class of this factory. */
      String targetClassName= targetClassNameAttr.getValue();
      if ( targetClassName.equals( MappedXMLPrototypeFactory.NULL_STRING ) )
      {
	 // The placeholder is stored before the source is checked against the legal source classes, so
	 // any loadable class can be mapped to null. The prototype is not detached here.
	 _sourceClassMap.put( sourceClass, null );
	 return;
      }
      else if ( !extendsTargetClass( targetClassName ) )
      {
	 // An unloadable target name ends up in this branch, because extendsTargetClass returns false
	 // for it. The throwing path in implementsJadeXMLizable is therefore not reached from here.
	 throw new IllegalArgumentException(
	    getClass().getName() + " addClassMapping( Class, Element ) " +
	    "received an Element " + prototype.getName() + " with an illegal " +
	    "className Attribute ( " +
	    targetClassName + " ) that must extend " +
	    getLegalTargetClass().getName() + "." );
      }
      else if ( !implementsJadeXMLizable( targetClassName ) )
      {
	 throw new IllegalArgumentException(
	    getClass().getName() + " addClassMapping( Class, Element ) " +
	    "received an Element " + prototype.getName() + " with an illegal " +
	    "className Attribute ( " +
	    targetClassName + " ) that must implement JadeXMLizable. " );
      }

      /* Make sure the class extends (superclass and interface inheritance) one of
         the legal source classes. If not, throw illegal argument exception. */
      if ( !extendsSourceClasses( sourceClass ) )
      {
	 // This builds a comma-separated list of legal source class names for the message, for example
	 // "A, B".
	 String[] sourceClassNames= getSourceClassNames();
	 String sourceClassNamesString= "";
	 for ( int i= 0; i < sourceClassNames.length; i++ )
	 {
	    sourceClassNamesString= sourceClassNamesString + sourceClassNames[ i ];
	    if ( i != sourceClassNames.length - 1 )
	    {
	       sourceClassNamesString= sourceClassNamesString + ", ";
	    }
	 }
	 throw new IllegalArgumentException(
	    getClass().getName() + " addClassMapping( Class, Element ) " +
	    "received an Element " + getSourceClassElementName() +
	    " with an illegal className \"" + MappedXMLPrototypeFactory.VALUE_ATTRIBUTE +
	    "\" Attribute that must extends one of " +
	    sourceClassNamesString + "." );
      }

      /* Detach protoElement for parent-less storage. */
      _sourceClassMap.put( sourceClass, ( Element ) prototype.detach() );
   }

   /**
    * Restore an ID-to-prototype mapping.
    */
   protected void addIdMapping( String sourceId, Element prototype )
   {
      /* Don't store null associations. */
      if ( sourceId == null
           || sourceId.equals( "" ) )
      {
	 // An empty id is never stored, so a source still holding the default "" id never matches an
	 // id mapping.
	 return;
      }

      /* Prototype Element is required to have a className Attribute. */
      Attribute targetClassNameAttr=
	 prototype.getAttribute( "className" );
      if ( targetClassNameAttr == null )
      {
	 throw new IllegalArgumentException(
	    getClass().getName() + " addClassMapping( String, Element ) " +
	    "received an Element " + prototype.getName() + " that does not " +
	    "have a required \"className\" attribute." );
      }

      /* Test class name attribute for 'null', good or bad. Prototype
         Element is required to have a className Attribute that extends the
         required super class of this factory. */
      String targetClassName= targetClassNameAttr.getValue();
      if ( targetClassName.equals( MappedXMLPrototypeFactory.NULL_STRING ) )
      {
	 // An id placeholder also hides any class mapping for that source, because getPrototype checks
	 // ids first.
	 _sourceIdMap.put( sourceId, null );
	 return;
      }
      else if ( !extendsTargetClass( targetClassName ) )
      {
	 throw new IllegalArgumentException(
	    getClass().getName() + " addIdMapping( String, Element ) " +
	    "received an Element " + prototype.getName() + " with an illegal " +
	    "className Attribute ( " +
	    targetClassName + " ) that must extend " +
	    getLegalTargetClass().getName() + "." );
      }
      else if ( !implementsJadeXMLizable( targetClassName ) )
      {
	 throw new IllegalArgumentException(
	    getClass().getName() + " addIdMapping( String, Element ) " +
	    "received an Element " + prototype.getName() + " with an illegal " +
	    "className Attribute ( " +
	    targetClassName + " ) that must implement JadeXMLizable. " );
      }

      /* Detach protoElement for parent-less storage. */
      _sourceIdMap.put( sourceId, ( Element ) prototype.detach() );
   }

   /**
    * If a mapping exists, create an instance of
    * the target using the target prototype.
    * @param sourceClass The source class that
    * might have established mapping.
    * @return The instantiated target object.
    */
   protected JadeXMLizable createJadeXMLizable( Class sourceClass )
   {
      // Null means there is either no mapping or a placeholder mapping.
      Element protoElement= getPrototype( sourceClass );
      if ( protoElement == null )
	 return null;

      return createTarget( protoElement );
   }

   /**
    * If a mapping exists, create an instance of
    * the target.
    * @param sourceInstance The source JadeXMLizable
    * instance to map to a target.
    * @return The instantiated target object.
    */
   protected JadeXMLizable createJadeXMLizable( JadeXMLizable sourceInstance )
   {
      Element protoElement= getPrototype( sourceInstance );
      if ( protoElement == null )
	 return null;

      return createTarget( protoElement );
   }

   /**
    * Every call works on a fresh clone, so wildcard replacement and the createOnLoad edit never
    * change the stored prototype. The bucket comes from initFromXML.
    */
   private JadeXMLizable createTarget( Element xmlPrototype )
   {
      /* Clone the element so the stored prototype stays untouched. */
      xmlPrototype= ( Element ) xmlPrototype.clone();

      /* Replace wildcards within xml element, then create dynamically. */
      JadeXMLUtils.unWildcardify( xmlPrototype, _bucket );

      /* Going from the prototype, transforming it on the fly
         into a real target. So force it to be created. */
      TwoPassXMLUtils.editAttributes( xmlPrototype,
         "createOnLoad", Boolean.toString( true ), true );

      // The factory receives the legal target class, so the created object is of that family.
      JadeXMLizable thing=
	 JadeXMLFactory.getInstance().
	 createXMLizable( xmlPrototype, _bucket, getLegalTargetClass() );
      return thing;
   }

   /**
    * Be sure the class extends (superclass and interface
    * inheritance) one of the legal source classes.
    * @param source Class in question.
    * @return true if at least one legal
    * source class is assignable from the Class,
    * else false.
    */
   private boolean extendsSourceClasses( Class source )
   {
      // isAssignableFrom accepts both superclass and interface inheritance.
      if ( source == null )
	 return false;

      Class[] sourceClasses= getLegalSourceClasses();
      for ( int i= 0; i < sourceClasses.length; i++ )
      {
	 Class sourceClass= sourceClasses[ i ];
	 if ( sourceClass.isAssignableFrom( source ) )
	 {
	    return true;
	 }
      }
      return false;
   }

   /**
    * Be sure the class extends (superclass and interface
    * inheritance) the required target class.
    * @param className Target Class name in question.
    * @return true if the required
    * target class is assignable from the Class,
    * else false.
    */
   private boolean extendsTargetClass( String className )
   {
      if ( className == null
           || className.equals( "" ) )
      {
	 return false;
      }

      Class targetClass;
      try
      {
	 targetClass= Class.forName( className );
      }
      catch ( ClassNotFoundException e )
      {
	 LoggerUtils.logStackTrace( _log, e );
	 // An unloadable target yields false rather than an exception, unlike implementsJadeXMLizable.
	 return false;
      }

      if ( getLegalTargetClass().isAssignableFrom( targetClass ) )
      {
	 return true;
      }
      return false;
   }

   /**
    * "Class-up" to find a most-derived class
    * mapping.
    * @param sourceClass Class in question.
    * @return The most-derived prototype element.
    */
   private Element getPrototype( Class sourceClass )
   {
      /* Null has no prototype. */
      if ( sourceClass == null )
      {
	 return null;
      }

      /* Class-up until we find a mapped class. */
      while ( sourceClass != null )
      {
	 // containsKey is used, not get, so a placeholder ends the search with null and hides any
	 // superclass mapping. Only the superclass chain is walked, never interfaces, so a key that is
	 // an interface is not matched here.
	 if ( _sourceClassMap.containsKey( sourceClass ) )
	 {
	    return _sourceClassMap.get( sourceClass );
	 }
	 sourceClass= sourceClass.getSuperclass();
      }
      return null;
   }

   /**
    * Try to find a mapping by id first, and then if,
    * not try to "class up" to find one.
    * @param sourceWithId Entity in question.
    * @return The mapped prototype element.
    */
   private Element getPrototype( JadeXMLizable sourceWithId )
   {
      /* Null has no prototype. */
      if ( sourceWithId == null )
      {
	 return null;
      }

      /* Do we have an id=prototype mapping? */
      if ( _sourceIdMap.containsKey( sourceWithId.getId() ) )
      {
	 return _sourceIdMap.get( sourceWithId.getId() );
      }

      /* No, so try to find a class mapping. */
      return getPrototype( sourceWithId.getClass() );
   }

   /**
    * Is this a real mapping or just a
    * place holder?
    * @param xmlizable The entity in question.
    * @return True or false.
    */
   public boolean doesHaveNonNullMapping( JadeXMLizable xmlizable )
   {
      /* Null never has one. */
      if ( xmlizable == null )
      {
	 return false;
      }

      // This is false both when there is no mapping and when there is a placeholder.
      return ( null != getPrototype( xmlizable ) );
   }

   /**
    * Returns an array of strings that contain fully qualified names
    * of the legal source classes.
    * @return An array of fully qualified names of Java classes.
    */
   private String[] getSourceClassNames()
   {
      String[] names= new String[ getLegalSourceClasses().length ];

      Class[] sourceClasses= getLegalSourceClasses();
      for ( int i= 0; i < sourceClasses.length; i++ )
      {
	 names[ i ]= sourceClasses[ i ].getName();
      }

      return names;
   }

   /**
    * Use reflection to determine
    * if a Class implements JadeXMLizable.
    * @param className Class name
    * string in question.
    * @return true if the class
    * implements JadeXMLizable, else false.
    */
   private boolean implementsJadeXMLizable( String className )
   {
      if ( className == null || className.equals( "" ) )
	 return false;

      try
      {
	 return implementsJadeXMLizable( Class.forName( className ) );
      }
      catch ( ClassNotFoundException e )
      {
	 LoggerUtils.logStackTrace( _log, e );
	 // Unlike extendsTargetClass, an unloadable name here throws instead of returning false.
	 throw new IllegalArgumentException( getClass().getName() +
	    " implementsJadeXMLizable( String className ) received a className " +
	    className + " that cannot be loaded. " );
      }
   }

   /**
    * Use reflection to determine
    * if a Class implements JadeXMLizable.
    * @param source Class in question.
    * @return true if the class
    * implements JadeXMLizable, else false.
    */
   private boolean implementsJadeXMLizable( Class source )
   {
      if ( source == null )
	 return false;

      if ( JadeXMLizable.class.isAssignableFrom( source ) )
	 return true;
      return false;
   }

   /**
    * Initialize from the xml element provided and keep the bucket.
    * @param rootElement Element from which to initialize.
    * @param xmlIdObjectMap Map containing Jade element ids to
    * Jade object  bindings.
    * @throws Exception.
    */
   @Override
   public void initFromXML( Element rootElement, Map xmlIdObjectMap )
      throws Exception
   {
      // The superclass runs first. The map reference itself is kept, not a copy, for later
      // prototype creation and id generation.
      super.initFromXML( rootElement, xmlIdObjectMap );

      /* Maintain this bucket. */
      _bucket= xmlIdObjectMap;
   }

   /**
    * Read the Mapping child elements and store their
    * class and id mappings to prototype elements.
    * @param rootElement Root XML Element of this factory.
    * @param xmlIdObjectMap Jade ID to Jade object binding map.
    * @throws Exception Any exception will propagate.
    */
   @Override
   public void resolveXMLObjectRefs( Element rootElement, Map xmlIdObjectMap )
      throws Exception
   {
      // References are resolved by the superclass before the Mapping children are read.
      super.resolveXMLObjectRefs( rootElement, xmlIdObjectMap );

      List mappingElemList= rootElement.getChildren( getMappingElementName() );
      Iterator mappingElemIter= mappingElemList.iterator();
      while ( mappingElemIter.hasNext() )
      {
	 Element mappingElement= ( Element ) mappingElemIter.next();

         /* There must be a one or more child elements named SourceClassName or SourceId. */
	 List sourceClassElements= mappingElement.getChildren( getSourceClassElementName() );
	 List sourceIdElements= mappingElement.getChildren( getSourceIdElementName() );
	 // Both kinds may appear in one Mapping, and all of them share its prototype. A later Mapping
	 // for the same class or id replaces the earlier one in the map.
	 if ( sourceClassElements.size() == 0 && sourceIdElements.size() == 0 )
	 {
	    throw new InvalidXMLException(
	       getClass().getName() + " resolveXMLObjectRefs( Element, Map ) " +
	       "received a " + getMappingElementName() + " Element for the " +
	       getXMLElementName() + " that must have either " +
	       getSourceClassElementName() + " or a " + getSourceIdElementName() +
	       " child Elements. " );
	 }

         /* It must have this child Element. */
	 Element protoDelineatorElement= JadeXMLUtils.getReqdChildElement( mappingElement,
	    getTargetPrototypeDelineatorElementName() );

         /* It must have one child Element. */
	 List protoElements= protoDelineatorElement.getChildren();
	 // The delineator must hold exactly one child, and that child is the prototype.
	 if ( protoElements.size() != 1 )
	 {
	    throw new InvalidXMLException(
	       getClass().getName() + " resolveXMLObjectRefs( Element, Map ) " +
	       "received a " + getMappingElementName() + " Element for the " +
	       getXMLElementName() + " that must have exactly one child prototype Element called " +
	       getTargetPrototypeDelineatorElementName() + ". " );
	 }
	 Element protoElement= (Element) protoElements.get( 0 );

	 try
	 {
            /* Add mapping by Class. */
	    Iterator sourceClassElementIter= sourceClassElements.iterator();
	    while ( sourceClassElementIter.hasNext() )
	    {
	       Element sourceClassElement= ( Element ) sourceClassElementIter.next();
	       Attribute sourceClassNameAttr=
		  JadeXMLUtils.getReqdAttribute( sourceClassElement,
		     MappedXMLPrototypeFactory.VALUE_ATTRIBUTE );
	       // The same protoElement is passed for every source in this Mapping. The first detach
	       // removes it from the document, and later calls get the same instance back. All these
	       // sources therefore share one Element, which toXML regroups into one Mapping.
	       addClassMapping( sourceClassNameAttr.getValue(), protoElement );
	    }

            /* Add mapping by Id. */
	    Iterator sourceIdElementIter= sourceIdElements.iterator();
	    while ( sourceIdElementIter.hasNext() )
	    {
	       Element sourceIdElement= ( Element ) sourceIdElementIter.next();
	       Attribute sourceIdAttr=
		  JadeXMLUtils.getReqdAttribute( sourceIdElement,
		  MappedXMLPrototypeFactory.VALUE_ATTRIBUTE );
	       addIdMapping( sourceIdAttr.getValue(), protoElement );
	    }
	 }
	 catch ( Exception e )
	 {
	    LoggerUtils.logStackTrace( _log, e );
	    // Any exception, including IllegalArgumentException from the add methods, is rethrown as
	    // InvalidXMLException. The original detail appears only in the log.
	    throw new InvalidXMLException(
	       getClass().getName() + " resolveXMLObjectRefs( Element, Map ) " +
	       "received an unexpected Exception." );
	 }
      }
   }

   /**
    * Get a document Element that describes my contents.
    * @param xmlIdObjectMap Map of Jade ID Strings assoc'd with JadeXMLizable Java
    * objects used as temporary storage during the loading.
    * @return Element describing the contents of this object or
    * null if this object cannot be created dynamically.
    */
   @Override
   public Element toXML( Map xmlIdObjectMap )
   {
      /* Get the basic element. Element will be NULL if that is illegal. */
      Element mainElement= JadeXMLUtils.toXML( this, getXMLElementName(),
	 getClass().getName(), getId(), getJAMId() );
      // A null basic element means this object is not written.
      if ( null == mainElement )
	 return null;

      /* Create a set that collects unique prototype elements.
         A Class or id-assoc'd null prototype will be null. */
      Set protoValues= new HashSet();

      /* Get all the class mappings and add them the set. */
      Collection classMapElements= _sourceClassMap.values();
      Iterator classMapElemIter= classMapElements.iterator();
      while ( classMapElemIter.hasNext() )
      {
	 Element elem= ( Element ) classMapElemIter.next();
	 // JDOM Element equality is identity, so a prototype shared by several sources appears once.
	 // All placeholders collapse into the single null entry. HashSet and HashMap iteration order
	 // is unspecified, so Mapping order can vary between writes.
	 protoValues.add( elem );
      }

      /* Get all the Id mappings and add them the set. */
      Collection idMapElements= _sourceIdMap.values();
      Iterator idMapElemIter= idMapElements.iterator();
      while ( idMapElemIter.hasNext() )
      {
	 Element elem= ( Element ) idMapElemIter.next();
	 protoValues.add( elem );
      }

      /* We will be grouping all mappings in terms of prototype element. */
      Iterator protoIter= protoValues.iterator();
      while ( protoIter.hasNext() )
      {
	 /* Get the next prototype element. */
	 Element protoElement= ( Element ) protoIter.next();
	 
	 /* If this prototype element is null, then we need to create
	    a dummy 'null' element with an id that can be 'weaved' back
	    into the data structure. */
	 boolean nullProtoElement= false;
	 if ( protoElement == null )
	 {
	    nullProtoElement= true;
	    // The dummy carries className "null", so reloading stores placeholders again. It is marked
	    // not to be created on load and gets a generated id unique within the bucket.
	    protoElement= new Element( MappedXMLPrototypeFactory.TARGET_XML_PROTO_ELEMENT );
	    protoElement.setAttribute( "id",
	       JadeXMLUtils.generateUniqueId( "", "_*", _bucket ) );
	    protoElement.setAttribute( "className",
	       MappedXMLPrototypeFactory.NULL_STRING );
	    protoElement.setAttribute( "createOnLoad",
	       Boolean.toString( false ) );
	 }

	 /* Create a child collection (ie: mapping) container element. */
	 Element mappingElement= new Element( getMappingElementName() );

	 /* Create the mapping delineator element. */
	 Element protoDelineatorElement=
	    new Element( getTargetPrototypeDelineatorElementName() );

	 /* This stringification of Class names will be in pristine, ie. unsorted, order. */
	 Iterator sourceClassEntryIter= _sourceClassMap.entrySet().iterator();
	 while ( sourceClassEntryIter.hasNext() )
	 {
	    /* Get the next Map.Entry object. */
	    Map.Entry sourceClassEntry= ( Map.Entry ) sourceClassEntryIter.next();

            /* If the current prototype element is null, then we need
               to capture only those source classes that are null. If it
               is not null, then we only wish to capture sourceClasses
               mapped to this prototype. */
	    if ( ( !nullProtoElement && sourceClassEntry.getValue() == null )
		 || ( ( !nullProtoElement || sourceClassEntry.getValue() != null )
                      && !( ( Element ) sourceClassEntry.getValue() ).equals( protoElement ) ) )
	    {
	       // Short-circuiting keeps equals from being called on a null value. A null entry is kept
	       // only for the null group; a non-null entry is kept only when it is this same prototype
	       // instance.
	       continue;
	    }
	    
            /* Write out a Jade Class mapping. */
	    Class sourceClass= ( Class ) sourceClassEntry.getKey();
	    Element sourceClassElem= new Element( getSourceClassElementName() );
	    sourceClassElem.setAttribute( MappedXMLPrototypeFactory.VALUE_ATTRIBUTE,
	       sourceClass.getName() );
	    mappingElement.addContent( sourceClassElem );
	 }

	 /* This stringification of Id string will be in pristine, ie. unsorted, order. */
	 Iterator sourceIdEntryIter= _sourceIdMap.entrySet().iterator();
	 while ( sourceIdEntryIter.hasNext() )
	 {
	    /* Get the next Map.Entry object. */
	    Map.Entry sourceIdEntry= ( Map.Entry ) sourceIdEntryIter.next();

            /* If the current prototype element is null, then we need to capture only those source id
               elements that are null. If it is not null, then we only wish to capture sourceIds
               mapped to this prototype. */
	    if ( ( !nullProtoElement && sourceIdEntry.getValue() == null )
		 || ( ( !nullProtoElement || sourceIdEntry.getValue() != null )
                      && !( ( Element ) sourceIdEntry.getValue() ).equals( protoElement ) ) )
	    {
	       continue;
	    }
	    
            /* Write out a Jade Id string mapping. */
	    String sourceId= ( String ) sourceIdEntry.getKey();
	    Element sourceIdElem= new Element( getSourceIdElementName() );
	    sourceIdElem.setAttribute( MappedXMLPrototypeFactory.VALUE_ATTRIBUTE,
	       sourceId );
	    mappingElement.addContent( sourceIdElem );
	 }

	 /* Attach a copy of the prototype to the proto-delineator. */
	 protoDelineatorElement.addContent( ( Element ) protoElement.clone() );

	 /* Attach the protoDelineatorElement to mapping element
	    to main element. */
	 mappingElement.addContent( protoDelineatorElement );
	 // The prototype was attached above as a clone. The stored instance must stay parentless,
	 // because JDOM refuses to add an element that already has a parent, and the maps keep using
	 // it.
	 mainElement.addContent( mappingElement );
      }
      return mainElement;
   }
}
