/*
 * Maps source objects to XML prototype elements, either by source id or by source class, and
 * builds new JadeXMLizable targets from those prototypes. resolveXMLObjectRefs reads the Mapping
 * children of the factory element. Each one is stored either as a prototype in one of the two maps
 * here or, when a targetClassName attribute is given, as a class mapping through the inherited
 * GenericFactory methods. toXML writes both prototype maps back out as Mapping elements.
 * createTarget(JadeXMLizable) tries id prototypes, inherited id mappings, class prototypes and
 * inherited class mappings in that order, builds the target from the first prototype found, and
 * renames it with the subclass's id prefix and postfix.
 */
package edu.lorvalix.rap.jade.util;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLFactory;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.xml.TwoPassXMLUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

public abstract class GenericMappedXMLPrototypeFactory extends GenericFactory
{
    private static final Logger _log = Logger.getLogger( GenericFactory.class.getName() );
    
    /**
     * Marker value of a className or targetClassName attribute meaning the source maps to no
     * target; it is stored as a null map value, and toXML writes it back the same way.
     */
    public static final String NULL_STRING = "null";

    /**
     * Prototype elements keyed by exact source class. A key with a null value records an explicit
     * "null" mapping, which getPrototypeByClass treats as found, so it stops the superclass walk.
     */
    private Map<Class, Element> _sourceClassMap = new HashMap<Class, Element>();
    /**
     * Prototype elements keyed by source object id; a null value records an explicit "null"
     * mapping.
     */
    private Map<String, Element> _sourceIdMap = new HashMap<String, Element>();

    /**
     * Loads the named class with Class.forName and delegates to the Class overload. A null or
     * empty name is ignored, and an unloadable name is logged and rethrown as
     * IllegalArgumentException.
     */
    protected void addClassMapping( String sourceClassName, Element prototype )
    {
        if( sourceClassName == null || sourceClassName.equals("") )
            return;

        Class sourceClass;
        try
        {
            sourceClass = Class.forName( sourceClassName );
        }
        catch( ClassNotFoundException cnfe )
        {
            LoggerUtils.logStackTrace( _log,  cnfe );
            throw new IllegalArgumentException( getClass().getName() +
                    " addClassMapping( String, Element ) could not " +
                    "load class " + sourceClassName );
        }
        addClassMapping( sourceClass, prototype );
    }
    
    public void addClassMapping( Class sourceClass, Element prototype )
    {
        if( sourceClass == null )
            return;
        Attribute targetClassNameAttr = prototype.getAttribute("className");
        if( targetClassNameAttr == null )
            throw new IllegalArgumentException( getClass().getName() + 
                    " addClassMapping( Class, Element ) requires an Element " +
                    "that has a \"className\" attribute." );
        String targetClassName = targetClassNameAttr.getValue();
        // A "null" target skips all class checks. It throws only if a non-null prototype is
        // already stored for this class; repeating a null mapping is accepted.
        if (targetClassName.equals(NULL_STRING))
        {
            if (_sourceClassMap.get( sourceClass ) != null) {
               throw new IllegalStateException("Cannot add duplicate mapping for " + sourceClass);
            }
            _sourceClassMap.put(sourceClass, null);
            return;
        }
        
        // Checks run in this order: the target class must load and be assignable to
        // getTargetClass, it must implement JadeXMLizable, and the source class must be assignable
        // to getSourceClass. An unloadable className fails here with the "must extend" message,
        // because extendsTargetClass returns false for it.
        if( !extendsTargetClass( targetClassName ) )
            throw new IllegalArgumentException( getClass().getName() + 
                " addClassMapping( Class, Element ) received an Element " + 
                prototype.getName() +
                " with an illegal className Attribute ( " + targetClassName +
                " ) that must extend " +
                getTargetClass().getName() + "." );
 
        if( !implementsJadeXMLizable( targetClassName ) )
            throw new IllegalArgumentException( getClass().getName() + 
                " addClassMapping( Class, Element ) received an Element " + 
                prototype.getName() +
                " with an illegal className Attribute ( " + targetClassName +
                " ) that must implement JadeXMLizable. " );
        
        if( !extendsSourceClasses( sourceClass ) )
            throw new IllegalArgumentException( getClass().getName() +
                    " addClassMapping( Class, Element ) received an Element " +
                    getSourceClassAttributeName() + " with an illegal " +
                    "className \"sourceId\" Attribute that must extend " +
                    getSourceClass().getName() + "." );
        // detach takes the prototype out of its parent document so it can be held on its own and
        // later placed under a Mapping element by toXML. Any existing entry for the same class is
        // replaced.
        _sourceClassMap.put( sourceClass, (Element)prototype.detach() );
    }

    /**
     * Works like addClassMapping but keyed by id. A null or empty id is ignored, there is no
     * source-class check, and a "null" target simply overwrites any earlier entry.
     */
    public void addIdMapping( String sourceId, Element prototype )
    {
        if( sourceId == null || sourceId.equals("") )
            return;
        Attribute targetClassNameAttr = prototype.getAttribute("className");
        if( targetClassNameAttr == null )
            throw new IllegalArgumentException( getClass().getName() + 
                    " addClassMapping( String, Element ) received an Element " +
                    prototype.getName() + " that does not have a required " +
                    "\"className\" attribute." );
        String targetClassName = targetClassNameAttr.getValue();
        if (targetClassName.equals(NULL_STRING)) {
            _sourceIdMap.put( sourceId, null );
            return;
        }

        if( !extendsTargetClass( targetClassName ) )
            throw new IllegalArgumentException( getClass().getName() + 
                   " addIdMapping( String, Element ) received an Element " + 
                   prototype.getName() +
                   " with an illegal className Attribute ( " + targetClassName +
                   " ) that must extend " + getTargetClass().getName() + "." );
 
        if( !implementsJadeXMLizable( targetClassName ) )
            throw new IllegalArgumentException( getClass().getName() + 
                   " addIdMapping( String, Element ) received an Element " + 
                   prototype.getName() +
                   " with an illegal className Attribute ( " + targetClassName +
                   " ) that must implement JadeXMLizable. " );
 
        _sourceIdMap.put( sourceId, (Element)prototype.detach() );
    }

    /**
     * @return a String[] where the 0th element should be prepended, and the 1st
     * element should be appended to the id of a source to form the 'id' of the
     * target created from it.  If either of the elements are null, then no prepending
     * is done.  If the returned value is null, no prepending or appending is done.
     */
    protected abstract String[] getTargetIdPrefixAndPostfix();

    /**
     * Uses the prototype for the class or its nearest mapped superclass; returns null when none is
     * found or instantiation fails.
     */
    protected JadeXMLizable createJadeXMLizableByClass( Class sourceClass )
    {
        Element protoElement = getPrototypeByClass( sourceClass );
        if( protoElement == null )
            return null;
        return createTarget( protoElement );
    }

    /**
     * These four names define the XML that resolveXMLObjectRefs reads and toXML writes: a Mapping
     * element with sourceClassName or sourceId, plus either a targetClassName attribute or one
     * child prototype.
     */
    @Override
    public String getMappingElementName()
    {
        return "Mapping";
    }

    @Override
    public String getSourceClassAttributeName()
    {
        return "sourceClassName";
    }

    @Override
    public String getSourceIdAttributeName()
    {
        return "sourceId";
    }

    @Override
    public String getTargetClassAttributeName()
    {
        return "targetClassName";
    }

    /**
     * Sets the target id to prefix + source id + postfix, skipping whichever part is null. For
     * example, prefix "exp_" with no postfix turns source id "a1" into "exp_a1". A null array
     * leaves the target id unchanged; otherwise the array needs at least two entries.
     */
    public void applyPrefixAndPostFix( JadeXMLizable source, JadeXMLizable target )
    {
        String prefixAndPostfix[] = getTargetIdPrefixAndPostfix();
        if( prefixAndPostfix == null )
            return;

        String prefix = prefixAndPostfix[0];
        String postfix = prefixAndPostfix[1];

        String id = source.getId();

        if( prefix != null )
            id = prefix + id;
        if( postfix != null )
            id = id + postfix;
        target.setId( id );
    }

    /**
     * Matches the exact id only. A missing id and an explicit "null" mapping both give null here,
     * so createTarget moves on to its next lookup.
     */
    protected JadeXMLizable createJadeXMLizableById( JadeXMLizable sourceInstance )
    {
        Element protoElement = getPrototypeById( sourceInstance );
        if( protoElement == null )
            return null;
        return createTarget( protoElement );
    }

    /**
     * Checks the prototype maps here and the inherited mapping maps, by id and by exact class
     * only; unlike getPrototypeByClass, it does not look at superclasses.
     */
    protected boolean hasMapping( JadeXMLizable source )
    {
        return _sourceIdMap.containsKey( source.getId() )
            || _xmlizableIdMap.containsKey( source.getId() )
            || _sourceClassMap.containsKey( source.getClass() )
            || _xmlizableClassMap.containsKey( source.getClass() );
    }

    /**
     * createTarget calls this overload, because it is the more specific match for a JadeXMLizable
     * argument.
     */
    protected JadeXMLizable createJadeXMLizableByClass( JadeXMLizable sourceInstance )
    {
        if( sourceInstance == null )
            return null;
        Element protoElement = getPrototypeByClass( sourceInstance.getClass() );
        if( protoElement == null )
            return null;
        return createTarget( protoElement );
    }

    /**
     * Each of the four lookups is tried in turn, and the first one that yields a target wins.
     * Every returned target passes through applyPrefixAndPostFix, and the method returns null when
     * no lookup yields anything.
     */
    public JadeXMLizable createTarget( JadeXMLizable source )
    {
        Class sourceClass = source.getClass();
        JadeXMLizable target = null;
        target = createJadeXMLizableById( source );
        if( target != null )
        {
            applyPrefixAndPostFix( source, target );
            return target;
        }
        // When an inherited id mapping exists it decides the result even if it produces nothing,
        // so class prototypes are never consulted for that source.
        if( super.idMappingExists( source ) )
        {
            List<JadeXMLizable> targets = super.createTargetClasses( source );

            if( targets == null || targets.size() < 1 )
            {
                return null;
            }
            else if( targets.size() > 1 )
            {
                _log.info(getId() + ": More than one class mapping found for " + sourceClass + ", only first returned");
            }
            target = targets.get( 0 );
            applyPrefixAndPostFix( source, target );
            return target;
        }

        target = createJadeXMLizableByClass( source );
        if( target != null )
        {
            applyPrefixAndPostFix( source, target );
            return target;
        }
        
        // Last resort: the inherited class mappings, handled the same way as the id branch above.
        List<JadeXMLizable> targets = super.createTargetClasses( source );

        if( targets == null || targets.size() < 1 )
        {
            return null;
        }
        else if( targets.size() > 1 )
        {
            _log.info(getId() + ": More than one class mapping found for " + sourceClass + ", only first returned");
        }
        target = targets.get( 0 );
        applyPrefixAndPostFix( source, target );
        return target;
    }
    
    private JadeXMLizable createTarget( Element xmlPrototype )
    {
        // Working on a clone leaves the stored prototype unchanged, so it can be reused for every
        // target.
        xmlPrototype = (Element) xmlPrototype.clone();
        try
        {
            // The JAM named by getJAMId must already hold a bucket. The prototype is
            // unwildcardified against that bucket and createOnLoad is forced to true before
            // JadeXMLFactory builds an instance of getTargetClass. Any exception, including the
            // null-bucket one, is logged and becomes a null return.
            JAM jam = JAMLocator.getJAMLocator().getJAM( getJAMId() );
            Map bucket = jam.getBucket();
            if ( bucket == null ) throw new NullPointerException( "JAM has not been properly initialized, null bucket");
            JadeXMLUtils.unWildcardify( xmlPrototype, bucket );
            TwoPassXMLUtils.editAttributes( xmlPrototype, "createOnLoad", Boolean.toString( true ), true );
            return JadeXMLFactory.getInstance().createXMLizable( xmlPrototype, bucket, getTargetClass() );
        } catch( Exception e )
        {
            LoggerUtils.logStackTrace( _log,  e );
            return null;
        }
    }

    private boolean extendsSourceClasses( Class source )
    {
        if( source == null )
            return false;
        Class sourceClass = getSourceClass();
        return sourceClass.isAssignableFrom( source );
    }

    /**
     * Returns false for an empty, null or unloadable name; an unloadable name also has its stack
     * trace logged.
     */
    private boolean extendsTargetClass( String className )
    {
        if( className == null || className.equals("") )
            return false;
        
        Class targetClass;
        try
        {
            targetClass = Class.forName( className );
        }
        catch( ClassNotFoundException cnfe )
        {
            LoggerUtils.logStackTrace( _log,  cnfe );
            return false;
        }
        return getTargetClass().isAssignableFrom( targetClass );
    }

    /**
     * Walks up through getSuperclass until a key is found, so a prototype stored for A also serves
     * a subclass B of A unless B has its own entry. Interfaces are never searched.
     */
    private Element getPrototypeByClass( Class sourceClass )
    {
        if( sourceClass == null )
            return null;
        while( sourceClass != null )
        {
            if( _sourceClassMap.containsKey( sourceClass ) )
                return _sourceClassMap.get( sourceClass );
            sourceClass = sourceClass.getSuperclass();
        }
        return null;
    }

    private Element getPrototypeById( JadeXMLizable sourceWithId )
    {
        if( sourceWithId == null )
            return null;
        if( _sourceIdMap.containsKey( sourceWithId.getId() ) )
            return _sourceIdMap.get( sourceWithId.getId() );
        return null;
    }

    /**
     * Unlike extendsTargetClass, an unloadable name here throws IllegalArgumentException instead
     * of returning false.
     */
    private boolean implementsJadeXMLizable( String className )
    {
        if( className == null || className.equals("") )
            return false;
        try
        {
            return implementsJadeXMLizable( Class.forName( className ) );
        }
        catch( ClassNotFoundException cnfe )
        {
            LoggerUtils.logStackTrace( _log,  cnfe );
            throw new IllegalArgumentException( getClass().getName() + 
                " implementsJadeXMLizable( String className ) received a " +
                "className " + className + " that cannot be loaded. " );
        }
    }

    private boolean implementsJadeXMLizable( Class source )
    {
        if( source == null )
            return false;
        return JadeXMLizable.class.isAssignableFrom( source );
    }

    @Override
    public void resolveXMLObjectRefs( Element element, Map bucket )
        throws Exception
    {
        JadeXMLUtils.resolveXMLObjectRefs( element, bucket );

        // Each Mapping child needs a sourceClassName or sourceId attribute, plus either a
        // targetClassName attribute or one child prototype element.
        List mappingElemList = element.getChildren( getMappingElementName() );
        Iterator mappingElemI = mappingElemList.iterator();
        while( mappingElemI.hasNext() )
        {
            Element mappingElement = (Element) mappingElemI.next();
            Attribute sourceClassAttr = mappingElement.getAttribute( getSourceClassAttributeName() );
            Attribute idAttr = mappingElement.getAttribute( getSourceIdAttributeName() );
            if( sourceClassAttr == null && idAttr == null )
                throw new InvalidXMLException( "The " + getMappingElementName() +
                    " element for the " + getXMLElementName() + " must have " +
                    "either a " + getSourceClassAttributeName() + " or a " +
                    getSourceIdAttributeName() + " attribute. ");
            Attribute exporterAttr = mappingElement.getAttribute( getTargetClassAttributeName() );
            List prototypeElements = mappingElement.getChildren();
            if( exporterAttr == null && prototypeElements.size() == 0 )
                throw new InvalidXMLException( getClass().getName() +
                    " resolveXMLObjectRefs( Element, Map ) received a " +
                    getMappingElementName() + " Element for the " +
                    getXMLElementName() + " that must have either a " +
                     getTargetClassAttributeName() + " attribute or " +
                    "one child prototype Element." );
            // Prototype form: exactly one child is allowed, and when both source attributes are
            // present the class one is used. Any failure while adding, including a validation
            // IllegalArgumentException, is logged and rethrown as InvalidXMLException. Detaching
            // the prototype removes it from this Mapping element, not from the list being
            // iterated.
            if( exporterAttr == null )
            {
                if( prototypeElements.size() != 1 )
                    throw new InvalidXMLException( getClass().getName() +
                            " resolveXMLObjectRefs( Element, Map ) received a " +
                            getMappingElementName() + " Element for the " +
                            getXMLElementName() + " that must have one " +
                            "child prototype Element. ");
                Element prototypeElement = (Element) prototypeElements.get(0);
                try 
                {
                    if( sourceClassAttr != null )
                    {
                        addClassMapping( sourceClassAttr.getValue(), prototypeElement );
                    }
                    else
                    {
                        addIdMapping( idAttr.getValue(), prototypeElement );
                    }
                }
                catch( Exception e )
                {
                    LoggerUtils.logStackTrace( _log,  e );
                    throw new InvalidXMLException( getClass().getName() +
                         " resolveXMLObjectRefs( Element, Map ) received an " +
                         "unexpected Exception." );       
                } 
                continue;
            }
            // Target-class form: a targetClassName of "null" leaves exporterClass null, which is
            // passed on as a null mapping; any other name is loaded with this factory's class
            // loader.
            Class exporterClass = null;
            try
            {
                if( !exporterAttr.getValue().equals(NULL_STRING) ) {
                    exporterClass = getClass().getClassLoader()
                                      .loadClass( exporterAttr.getValue() );
                }
            }
            catch( ClassNotFoundException cnfe )
            {
                throw new InvalidXMLException( "The " +
                    getMappingElementName() + " element for the " +
                    getXMLElementName() + " has a " + 
                    getTargetClassAttributeName() + " attribute for a class = " +
                    exporterAttr.getValue() + " that cannot be loaded. Check " +
                    "the fully qualified classname." );
            }
            // In this form sourceId takes precedence over sourceClassName, the reverse of the
            // prototype form. The id must already name an object in the bucket when this element
            // is resolved. Both add calls here go to the inherited Class-valued overloads.
            if( idAttr != null )
            {
                if( bucket.get( idAttr.getValue() ) == null )
                    throw new InvalidXMLException( "The " +
                        getMappingElementName() + " element for the " +
                        getXMLElementName() + " has a " +
                        getSourceIdAttributeName() + " attribute '" +
                        idAttr.getValue() + "' that does not match the id of " +
                        "any object currently in the bucket." );
                addIdMapping( idAttr.getValue(), exporterClass );
                continue;
            }
            try 
            {
                Class xmlizableClass = getClass().getClassLoader()
                                               .loadClass( sourceClassAttr.getValue() );
                addClassMapping( xmlizableClass, exporterClass );
            }
            catch( ClassNotFoundException cnfe )
            {
                throw new InvalidXMLException( "The " +
                    getMappingElementName() + " element for the " +
                    getXMLElementName() + " has a " +
                    getSourceClassAttributeName() + " attribute for a class = " +
                    sourceClassAttr.getValue() + " that cannot be loaded. " + 
                    "Check the fully qualified classname." );
            } 
        }
    }

    @Override
    public Element toXML(Map bucket)
    {
        // Appends one Mapping element per id-map entry, then per class-map entry, in HashMap
        // iteration order. Null entries become targetClassName="null", which resolveXMLObjectRefs
        // reads back as a null mapping.
        Element element = super.toXML( bucket );
        if( null == element )
            return null;

        //write the source Id map
        Map.Entry<String, Element> curEntry;
        Iterator entryItr = _sourceIdMap.entrySet().iterator();
        while( entryItr.hasNext() )
        {
            curEntry = ( Map.Entry<String, Element> ) entryItr.next();
            Element targetPrototype = curEntry.getValue();
            if( null == targetPrototype )
            {
                Element mappingElement = new Element(getMappingElementName() );
                mappingElement.setAttribute( getSourceIdAttributeName(), curEntry.getKey() );
                mappingElement.setAttribute( getTargetClassAttributeName(), NULL_STRING );
                element.addContent( mappingElement );
                continue;
            }
            Element mappingElement = new Element(getMappingElementName() );
            mappingElement.setAttribute( getSourceIdAttributeName(), curEntry.getKey() );
            Element prototypeElement = curEntry.getValue();
            // A JDOM element can have only one parent, so the stored prototype is detached from
            // any earlier output and moved into the new Mapping element. The map keeps the same
            // object, and createTarget clones it before each use.
            prototypeElement.detach();
            mappingElement.addContent( prototypeElement );
            element.addContent( mappingElement );
        }
        //write the source Class map
        for( Map.Entry<Class, Element> curEntry2 : _sourceClassMap.entrySet())
        {
            Element classMappings = curEntry2.getValue();
            if( null == classMappings )
            {
                Element mappingElement = new Element(getMappingElementName() );
                mappingElement.setAttribute( getSourceClassAttributeName(), curEntry2.getKey().getName() );
                mappingElement.setAttribute( getTargetClassAttributeName(), NULL_STRING );
                element.addContent( mappingElement );
                continue;
            }
            Element mappingElement = new Element(getMappingElementName() );
            Class dlClass = curEntry2.getKey();
            mappingElement.setAttribute( getSourceClassAttributeName(), dlClass.getName() );
            Element prototypeElement = curEntry2.getValue();
            prototypeElement.detach();
            mappingElement.addContent( prototypeElement );
            element.addContent( mappingElement );
        }
        return element;
    }

}
