package edu.lorvalix.rap.xml;

import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.misc.UniqueIDGenerator;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * A class containing static utility methods to assist in the process of two-pass XMLization of RAP classes.
 * This class either returns or throws an InvalidXMLException in each method when it can't parse the incoming XML
 * because it is expecting certain parts of the XML input stream to have certain characteristics (i.e., to exist as 
 * a single child, to exist as > 1 child, to exist as an attribute, etc.).
 */
public class TwoPassXMLUtils
{
  private static final Logger _log = Logger.getLogger(TwoPassXMLUtils.class.getName());

  /** The wildcard character used in ids. */
  private static final String ID_WILDCARD = "*";

  /** The name for the Color XML element */
  public static final String COLOR_ELEMENT = "Color";

  /** The name for the Red Attribute Element of Color element */
  public static final String COLOR_RED_ATTRIBUTE = "red";

  /** The name for the Blue Attribute Element of Color element */
  public static final String COLOR_BLUE_ATTRIBUTE = "blue";

  /** The name for the Green Attribute Element of Color element */
  public static final String COLOR_GREEN_ATTRIBUTE = "green";

  /** The name for the Alpha Attribute Element of Color element */
  public static final String COLOR_ALPHA_ATTRIBUTE = "alpha";

  /** The name for the Font Name Attribute Element of Font element */
  public static final String FONT_NAME_ATTRIBUTE = "name";

  /** The name for the Font Style Attribute Element of Font element */
  public static final String FONT_STYLE_ATTRIBUTE = "style";

  /** The name for the Font Size Attribute Element of Font element */
  public static final String FONT_SIZE_ATTRIBUTE = "size";

  /** The name for the Texture Element */
  public static final String TEXTURE_ELEMENT = "Texture";

  /** The name for the Row Child Element of a Texture element */
  public static final String TEXTURE_ROW_ELEMENT = "Row";

  /** The name for the Color Child Element of a Row element */
  public static final String TEXTURE_COLOR_ELEMENT = "Color";

  /*
   * If this static variable is set, then the log level of debug logging is changed to INFO level.
   */
  private static boolean _xmlDebuggingEnabled = false;

  /**
   * Holds the ids of every element produced by toXML, so each object is written out in full only
   * once.
   */
  private static Set _xmlizedIdSet = new HashSet();

  /**
   * Call this before writing a new document. Otherwise every id written earlier makes toXML return
   * null and keeps setAttributeOrContent from nesting that object again.
   */
  public static void clearXMLizedIdSet()
  {
    _xmlizedIdSet.clear();
  }

  public static boolean removeFromXMLizedSet(String id)
  {
    return _xmlizedIdSet.remove(id);
  }

  public static boolean isXMLized(String id)
  {
    // The lookup uses the id exactly as toXML stores it.
    return _xmlizedIdSet.contains(id);
  }


  /*-------------------
  | Static Methods
  -------------------*/

  public static boolean doIdInitializationForMe(TwoPassXMLizable xmlIzable, Element elemWithIdAttr, Map jamsBucket) throws InvalidXMLException
  {
    // Null arguments return false without touching the bucket. Otherwise the method returns true
    // or throws.
    if ((xmlIzable == null) || (elemWithIdAttr == null) || (jamsBucket == null))
      return false;

    // Throws InvalidXMLException when the element has no id attribute.
    Attribute idAttribute = TwoPassXMLUtils.getReqdAttribute(elemWithIdAttr, "id");
    String id = idAttribute.getValue();
    int wildcardIndex = id.indexOf(ID_WILDCARD);

    if (xmlIzable.canCreateOnLoad() && (wildcardIndex != -1))
    {
      UniqueIDGenerator idGenerator = new UniqueIDGenerator();
      String newId = "";

      // newId starts as "", which the String check rejects, so the loop always runs at least once.
      // It repeats until the candidate is non-empty and not already a key in jamsBucket. Only the
      // first "*" is replaced. A bare "*" takes getNextUniqueId(jamsBucket). A leading or trailing
      // "*" keeps the rest of the id, so with a next id of "7", "*_grid" becomes "7_grid" and
      // "grid_*" becomes "grid_7". A "*" in the middle keeps text on both sides.
      while (!verifyNonNullUniqueId(newId, jamsBucket))
      {
        if (id.length() == 1)
          newId = idGenerator.getNextUniqueId(jamsBucket);
        else if (wildcardIndex == 0)
          newId = idGenerator.getNextId() + id.substring(1);
        else if (wildcardIndex == id.length() - 1)
          newId = id.substring(0, wildcardIndex) + idGenerator.getNextId();
        else
          newId = id.substring(0, wildcardIndex) + idGenerator.getNextId() + id.substring(wildcardIndex + 1);
      }
      id = newId;
      // The generated id is written back into the element, so later passes find the object under
      // the same key.
      idAttribute.setValue(id);
    }
    else
      verifyNonNullUniqueId(idAttribute, jamsBucket, elemWithIdAttr);

    xmlIzable.setId(id);
    // The key is read back through getId after setId, so the bucket key is whatever the object
    // reports.
    jamsBucket.put(xmlIzable.getId(), xmlIzable);

    return true;
  }

  /**
   * Creates the XMLizables defined under a parent Element that are not yet in the bucket.
   *
   * @param  rootElement  The XML Element from which to start the search for children.
   * @param  bucket       The global pool of objects.
   * @throws  java.lang.Exception  Thrown if reading the createOnLoad attribute of a child fails.
   */
  public static void initChildObjects(Element rootElement, Map bucket) throws Exception
  {
    Element thisChild = null;
    Attribute childIdAttribute = null;
    Attribute childCreateOnLoadAttribute = null;

    List children = rootElement.getChildren();
    Iterator i = children.iterator();
    while (i.hasNext())
    {
      thisChild = (Element)i.next();

      childIdAttribute = thisChild.getAttribute("id");
      childCreateOnLoadAttribute = thisChild.getAttribute("createOnLoad");

      // A missing createOnLoad attribute means true. A value that is not a boolean makes
      // getBooleanValue throw outside the try below, which ends the whole walk with that
      // exception.
      boolean createOnLoad = (null == childCreateOnLoadAttribute) || childCreateOnLoadAttribute.getBooleanValue();

      if (null != childIdAttribute)
      {
        TwoPassXMLizable xmlIzable = null;
        try
        {
          xmlIzable = (TwoPassXMLizable)bucket.get(childIdAttribute.getValue());
          if (null == xmlIzable)
            xmlIzable = TwoPassXMLUtils.makeTwoPassXMLizable(thisChild, bucket, TwoPassXMLizable.class);
          else if ((null != xmlIzable) && createOnLoad)
          {
            Attribute wildCardIdAttribute = thisChild.getAttribute("id");

            // The bucket already holds an object under this id, so this check throws here. The
            // catch below then logs the duplicate as a warning, and the walk carries on with the
            // next child.
            verifyNonNullUniqueId(wildCardIdAttribute, bucket, thisChild);
          }
        }
        catch (Exception e)
        {
          LoggerUtils.logStackTrace(_log, e);
          _log.log(RapLogLevel.DVLPR_WARNING, "Could not make object from " + thisChild.getName() + " element with id " + childIdAttribute.getValue());
        }
      }
      else
      {
        // Only elements without an id are descended into here. The children of an element that has
        // an id are not visited by this walk.
        initChildObjects(thisChild, bucket);
      }
    }
  }

  /**
   *  Warning.  This method modifies the incoming Jdom tree, thus having side effects.
   */
  public static void unWildcardify(Element rootElement, Map jamBucket)
  {
    List wildAttrs = new LinkedList();
    List replacementValues = new LinkedList();
    // Collects attributes from the whole subtree in document order, whatever their names.
    getWildcardedAttrs(rootElement, wildAttrs);
    UniqueIDGenerator idGenerator = new UniqueIDGenerator();
    // The "*" is escaped because it is a regex quantifier. One matcher is compiled once and reset
    // onto each attribute value, and "testString" only seeds it.
    Matcher matcher = Pattern.compile("\\" + ID_WILDCARD, Pattern.CANON_EQ).matcher("testString");

    // if there are wildcarded elements
    while (true)
    {
      replacementValues.clear();
      String replacementString = idGenerator.getNextId();
      Iterator iter = wildAttrs.iterator();
      boolean idUnique = true;
      while (iter.hasNext())
      {
        Attribute attr = (Attribute)iter.next();
        // Every wildcarded attribute in the tree gets the same replacement string in one pass. An
        // id "layer*" and a reference "layer*" elsewhere therefore both become, for example,
        // "layer3" and still point at each other.
        String replacementValue = matcher.reset(attr.getValue()).replaceAll(replacementString);
        // Only attributes named "id" are checked against the bucket. A collision discards the
        // whole pass and retries with the generator's next string.
        if ((attr.getName().equals("id")) && (jamBucket.get(replacementValue) != null))
        {
          idUnique = false;
          break;
        }
        replacementValues.add(replacementValue);
      }
      if (idUnique)
      {
        /*
         *  We found unique replacement names for each wildcardedID
         */
        Iterator attrIter = wildAttrs.iterator();
        Iterator replacementValueIter = replacementValues.iterator();
        // The two lists are filled in the same order, so each value goes back to the attribute it
        // was computed from. With no wildcarded attributes, the first pass returns at once.
        while (attrIter.hasNext() && replacementValueIter.hasNext())
          ((Attribute)attrIter.next()).setValue((String)replacementValueIter.next());

        return;
      }
    }
  }

  /**
   * Appends to attrList every attribute in elem and its descendants whose value contains "*",
   * depth first.
   */
  protected static void getWildcardedAttrs(Element elem, List attrList)
  {
    Iterator iter = elem.getAttributes().iterator();

    while (iter.hasNext())
    {
      Attribute attr = (Attribute)iter.next();
      if (attr.getValue().indexOf(ID_WILDCARD) != -1)
        attrList.add(attr);
    }
    Iterator iter2 = elem.getChildren().iterator();
    while (iter2.hasNext())
      getWildcardedAttrs((Element)iter2.next(), attrList);
  }

  /**
   * Splits wildCardId at its first "*" into a prefix and a suffix. Returns the first id in
   * childElementIds accepted by the tests below, or null if none is accepted.
   */
  protected static String findMatchingChildId
  (
    String wildCardId,
    Set childElementIds
  )
  {
    String thisId = null;
    int wildcardIndex = wildCardId.indexOf(ID_WILDCARD);
    String wildCardPrefix = "";
    try
    {
      // When wildCardId has no "*", the index is -1, this substring throws and the prefix stays
      // "". The suffix below then becomes the whole id.
      wildCardPrefix = wildCardId.substring(0, wildcardIndex);
    }
    catch (IndexOutOfBoundsException e)
    {
    }
    String wildCardSuffix = "";
    try
    {
      wildCardSuffix = wildCardId.substring(wildcardIndex + 1);
    }
    catch (IndexOutOfBoundsException e)
    {
    }
    boolean matches = false;

    Iterator i = childElementIds.iterator();
    while (i.hasNext())
    {
      thisId = (String)i.next();
      if (wildCardPrefix.length() > 0)
      {
        if (thisId.indexOf(wildCardPrefix) == 0)
          matches = true;
        else
          matches = false;
      }
      if (wildCardSuffix.length() > 0)
      {
        if (thisId.endsWith(wildCardSuffix) && (matches || wildCardPrefix.length() == 0))
          matches = true;
        else
          matches = false;
      }
      if (matches)
      {
        return thisId;
      }
    }
    return null;
  }
  

  /**
   * For the XMLizables defined in a parent Element, resolves any references of those XMLizables to hard objects.
   *
   * A depth first search is done to make sure elements are resolved from the bottom up.
   * A bottom up resolution of the elements is needed such that if an element refers to some sub element it it
   * has defined in the XML, then the sub element referred to is created first. By defining a call back per
   * XMLizable, any XMLizable can be referred to in the XML before it has been fully initialized within itself, and
   * the reality remains, that if XMLizable sub elements need to be initialized first, then they must be initialized
   * first, BEFORE the parent Elements they appear in are fully initialized.
   *
   * @param  rootElement  The XML Element from which to start the search for children.
   * @param  bucket       The global pool of objects.
   */
  public static void resolveXMLObjectRefs(Element rootElement, Map bucket) throws Exception
  {
    List children = rootElement.getChildren();
    Iterator childIter = children.iterator();
    while (childIter.hasNext())
    {
      Element childElement = (Element)childIter.next();
      Attribute childIdAttr = childElement.getAttribute("id");
      Attribute childClassAttr = childElement.getAttribute("className");
      Attribute childCreateOnLoadAttr = childElement.getAttribute("createOnLoad");

      // Only an element with both id and className counts as an XMLizable. Any other element is
      // just a container, and the walk continues through it.
      if ((childIdAttr == null) || (childClassAttr == null))
      {
        // Not an XMLizable, so resolve any references its children may have.
        resolveXMLObjectRefs(childElement, bucket);
      }
      else
      {   // second pass initialize each TwoPassXMLizable
        // Elements marked createOnLoad="false" are skipped in the second pass, matching
        // initChildObjects, where such an element is not checked for a duplicate id.
        if (null == childCreateOnLoadAttr || childCreateOnLoadAttr.getBooleanValue())
        {
          TwoPassXMLizable xmlizable = (TwoPassXMLizable)bucket.get(childIdAttr.getValue());

          if (xmlizable == null)
          {
            _log.log(RapLogLevel.DVLPR_WARNING, "TwoPassXMLUtils.resolveXMLObjectRefs() found an element in the XML tree that has not been put into the master bucket of all TwoPassXMLizable's.  Cannot do second pass on this element: " + childElement);
          }
          else
          {
            // Recursion stops here. The object's own resolveXMLObjectRefs receives its element and
            // handles anything nested under it.
            xmlizable.resolveXMLObjectRefs(childElement, bucket);
          }
        }
      }
    }
  }

  /*------------------------
  | Second Pass Init Utils
  ------------------------*/

  /**
   * Attempts to find 1 or more child elements with the name specified whose parent is the Element 'parent'
   * specified.  An exception is thrown if one or more child elements by that name are not found.
   *
   * @param  parent             The parent that has 1 or more children elements needed.
   * @param  childrenElementName  The names of the children elements to search for.
   * @return  A list of Elements, corresponding to the element children of 'parent' who match the element name
   *          specified by childElementName.
   * @exception  InvalidXMLException  Thrown if one or more child elements of that name
   *             of not found under this parent.
   */
  public static List getReqdChildrenElements(Element parent, String childrenElementName) throws InvalidXMLException
  {
    List elems = parent.getChildren(childrenElementName);

    if (elems.size() == 0)
    {
      throw new InvalidXMLException("The Element " + parent.getName() + " whose id = " +
        parent.getAttribute("id") + "requires one or more child elements of type " + childrenElementName + ".");
    }

    return elems;
  }

  /**
   * Attempts to find a child Element with the name specified whose parent is the Element 'parent'
   * specified.  An exception is thrown if a child element by that name is not found.
   *
   * @param  parent             The parent that has the child element needed.
   * @param  childElementName  The name of the child element to search for.
   * @return  The child of 'parent' who matches the element name specified by childElementName.
   * @exception  InvalidXMLException  Thrown if a child element of that name of not found
   *     under this parent.
   */
  public static Element getReqdChildElement(Element parent, String childElementName) throws InvalidXMLException
  {
    Element child = parent.getChild(childElementName);
    if (child == null)
    {
      throw new InvalidXMLException("The Element " + parent.getName() + " whose id = " +
        parent.getAttribute("id") + " requires one child element of type " + childElementName + ".");
    }
    return child;
  }

  /**
   * Attempts to find an Attribute with the name specified on the Element 'parent'
   * specified.  An exception is thrown if an attribute by that name is not found on this parent.
   *
   * @param  parent         The parent that has the attribute needed.
   * @param  attributeName  The name of the attribute to search for.
   * @return  The Attribute on 'parent' that matches the value specified by 'attributeName'.
   * @exception  InvalidXMLException  Thrown if an Attribute of that name of not found
   *   on this parent.
   */
  public static Attribute getReqdAttribute(Element parent, String attributeName) throws InvalidXMLException
  {
    Attribute child = parent.getAttribute(attributeName);
    if (child == null)
      throw new InvalidXMLException("The Element " + parent.getName() + " whose id = " +
        parent.getAttribute("id") + " requires an attribute named '" + attributeName + "'.");

    return child;
  }
  
  /**
   * Looks up the object whose id is given by the "id" attribute of targetObjectElement in the bucket,
   * and checks that it is an instance of the class that is passed in.
   * 
   *  @param targetObjectElement  the target object to search for by "id".
   *  @param bucket               The global cache of all objects.
   *  @param theClass             The class the target XMLizable is expecting to be filled.
   *  @param elementExpectingTheClass  Used for error logging, this is the Element which containts the idly referenced object.
   *  
   *  @return  the object found in the bucket.
   *  @throws InvalidXMLException  if the element has no id, or no object of the given class has that id.
   */
  public static Object getObjectOfClass(Element targetObjectElement, Map bucket, Class theClass, Element elementExpectingTheClass) 
  throws InvalidXMLException
  {
    Attribute attrWithId = TwoPassXMLUtils.getReqdAttribute(targetObjectElement, "id");
    return TwoPassXMLUtils.getObjectOfClass(attrWithId, bucket, theClass, elementExpectingTheClass);
  }

  /**
   * Looks up the object whose id is the value of attrWithId in the bucket, and checks that it is an
   * instance of the class that is passed in.
   * 
   *  @param attrWithId  an attribute which has a value of an id to resolve.
   *  @param bucket               The global cache of all objects.
   *  @param theClass             The class to match.
   *  @param elementExpectingTheClass  Used for error logging, this is the Element which containts the idly referenced object.
   *  
   *  @return  the object found in the bucket.
   *  @throws InvalidXMLException  if no object has that id, or the object is not of the given class.
   */
  public static Object getObjectOfClass(Attribute attrWithId, Map bucket, Class theClass, Element elementExpectingTheClass) 
  throws InvalidXMLException
  {
    // When elementExpectingTheClass or its id is missing, "[n/a]" stands in for them in error
    // messages.
    String parentElmtName = "[n/a]";
    String parentElmtId   = "[n/a]";
    
    if (null != elementExpectingTheClass)
    {
      parentElmtName = elementExpectingTheClass.getName();
      Attribute parentIdAttrib = elementExpectingTheClass.getAttribute("id");
      
      if (null != parentIdAttrib)
        parentElmtId   = parentIdAttrib.getValue();
    }
    
    
    Object potentialObject = bucket.get(attrWithId.getValue());

    // The method never returns null. A missing id or an object of another class throws instead.
    if (potentialObject == null)
      throw new InvalidXMLException("Could not find " + theClass.getName() + " with id = " + attrWithId.getValue() +
        " for element " + parentElmtName + " whose id = " + parentElmtId);
    else if (!theClass.isInstance(potentialObject))
    {
      throw new InvalidXMLException("Element " + parentElmtName + " whose id = " + parentElmtId +
        " is expecting a " + theClass.getName() + " for the object with id = " +
        attrWithId.getValue() + " but got a " + potentialObject.getClass().getName() + " instead.");
    }
    return potentialObject;
  }


    // //////////////////////////////////////////////////////////////////////
    //
    // Utility Routines
    //
    // //////////////////////////////////////////////////////////////////////

  public static boolean isXMLDebuggingEnabled()
  {
    return _xmlDebuggingEnabled;
  }

  /**
   * Creates a TwoPassXMLizable from the Element element.
   *
   * @param elementToMake      The element to turn into a TwoPassXMLizable.  This must have an 'id' and 'className'
   *                           attribute.
   * @param bucket             The master bucket of all XMLizable objects in the system.  This bucket will be appended to
   *                           after the object is made.
   * @param castingClass       The class that the Element MUST (it will throw an exception otherwise)
   *                           evaluate to from the className() attribute of the element specified.
   * @return  a TwoPassXMLizable that was made from the Element XML element.
   * @exception java.lang.Exception If anything could not work about this process.
   */
  public static TwoPassXMLizable makeTwoPassXMLizable(Element elementToMake, Map bucket, Class castingClass) throws Exception
  {
    // When XML debugging is on, creation is logged at INFO.
    if (isXMLDebuggingEnabled())
      _log.info("TwoPassXMLUtils: makeTwoPassXMLizable() creating '" + elementToMake.getAttribute("id") + "'");

    return TwoPassXMLFactory.makeObject(elementToMake, bucket, castingClass);
  }

  /**
   * Gets a TwoPassXMLizable instance, given a class name.
   *
   * @param className      The name of the class to get.
   * @return  an instance of the class specified
   * @exception InstantiationException            If the class is abstract.
   * @exception ClassCastException                If the class specified does not implement TwoPassXMLizable.
   * @exception ClassNotFoundException            If the class cannot be found by name on the classpath.
   * @exception IllegalAccessException            If the class cannot be instatiated because of protection violations.
   */
  public static TwoPassXMLizable getTwoPassXMLizable(String className) throws InstantiationException, ClassCastException, ClassNotFoundException, IllegalAccessException
  {
    return TwoPassXMLFactory.getTwoPassXMLizable(className);
  }

  /**
   * Verifies that the Attribute 'idAttribute' holds a valid, unused id from within the bucket specified.
   *
   * @param idAttribute          The id Attribute to check (id=null is the default value for this attribute)
   * @param bucket               The bucket of all ids.
   * @param elementExpectingId   The element expecting the id to initialize itself with (used for error logging).
   * @return  Returns true if the attribute is an id that is unique in the bucket passed in and valid.
   * @throws  InvalidXMLException  Thrown if the Attribute is id not set or matches a stored iud.  The Element expecting the attribute is used for error logging and msgs.
   */
  public static boolean verifyNonNullUniqueId(Attribute idAttribute, Map bucket, Element elementExpectingId) throws InvalidXMLException
  {
    if (idAttribute == null)
    {
      throw new InvalidXMLException("Element " + elementExpectingId.getName() + "must specify an id attribute in the XML.");
    }
    // This overload never returns false. It either returns true or throws InvalidXMLException.
    // Values in the bucket are cast to TwoPassXMLizable.
    TwoPassXMLizable xmlizable = (TwoPassXMLizable)bucket.get(idAttribute.getValue());

    if (xmlizable != null)
    {
      throw new InvalidXMLException("In TwoPassXMLUtils.verifyNonNullUniqueId(), the Element " + elementExpectingId.getName() +
        " specifies a NON-UNIQUE id attribute in the XML.  The id for the Element conflicts with the element of type " +
        xmlizable.getXMLElementName() + " whose id = " + xmlizable.getId());
    }
    return true;
  }

  /**
   * Verifies that the string 'id' holds a valid, unused id.  This byway of verification does not yield
   * any exceptions.  It just does the check.
   * 
   * @param id The id to verify (id=null is the default value for this attribute)
   * @param bucket The bucket of all ids.
   * @return True if the attribute is an id that is not null and unique in the bucket passed in, false otherwise.
   */
  public static boolean verifyNonNullUniqueId(String id, Map bucket)
  {
    // An empty string counts as invalid just like null, which is what forces the generation loops
    // to run at least once.
    if ((id == null) || (id.equals("")))
      return false;

    TwoPassXMLizable xmlizable = (TwoPassXMLizable)bucket.get(id);

    if (xmlizable != null)
      return false;

    return true;
  }

  /**
   * This method serializes and the TwoPassXMLizable object to an XML document and is the first step in serializing.
   * 
   * All non-transient members of the TwoPassXMLizable xmlizable share must be serialized in this method. 
   * REFERENCES should be registered firt by their id, then addded as a child Element to the Element returned.
   * For example, say you set a child of an XMLizable Foo with this method:
   * 
   * Element elem = TwoPassXMLUtils.toXML(foo, ...);
   * 
   * You can register a child reference of Foo to another String ("bar_id") with this method:
   * 
   * elem.setAttribute("barref", "bar_id");
   * 
   * Child elements can be added to elem in the usual DOM fashion.
   * 
   * @param xmlizable  The xmlizable to make XML
   * @param elementName  The name of the element to be in the XML (e.g. when reading back in the XML, this must be the value in the Element tag)
   * @param className    The name of the class that the xml represents.
   * @param id The id of the XMLizable.  If the valud passed in is null or "", a default and guaranteed to be usnique id will be assigned from the bucket idsBucket passed in.
   * @param idsBucket The bucket of ids to check against for uniqueness if a new id needs to be generated.
   * @return  null if for some reason one could not be made, otherwise a valid root XML element, except attributes and sub elements still
   *   need to be added.
   */
  public static Element toXML(TwoPassXMLizable xmlizable, String elementName, String className, String id, Map idsBucket)
  {
    /*
     * Auto assign a unique ID to be safe if neccessary.
     */
    if ((null == id) || (id.trim().length() == 0))
    {
      try
      {
         // Generated ids are the element name, an underscore, the generator's next id and an empty
         // suffix.
         id = generateUniqueId(elementName + "_", "", idsBucket);
      }
      catch (Exception e)
      {
        _log.log(RapLogLevel.DVLPR_WARNING, "XMLizableImpl.toXML() could not generate unique id for " + className + "\n:" + e);
        return null;
      }
    }
    else if (TwoPassXMLUtils.isXMLized(id))
      return null;

    // Reached only with a fresh or generated id. A non-blank id already in _xmlizedIdSet returned
    // null above, and that null tells the caller the object was already written in the current
    // document.
    Element element = new Element(elementName);
    element.setAttribute("className", className);
    element.setAttribute("id", id);

    /*
       * Don't output the createOnLoad attribute if it is false 'cuz we don't have to.
     * We're forcing the attribute to only exist if it needs to.  Thusly, in the DTD
     * this attribute is still listed as optional for creation.
       */
    if (null != xmlizable)
    {
       // createOnLoad is written only when it is false. The readers treat a missing attribute as
       // true, so the two behave the same.
       if (!xmlizable.canCreateOnLoad())
         element.setAttribute("createOnLoad", Boolean.toString(xmlizable.canCreateOnLoad()));
    }
    // The set is static and shared by every caller, so it keeps growing across toXML calls until
    // clearXMLizedIdSet() is called.
    _xmlizedIdSet.add(id);

    return element;
  }

  /**
   * Generate a unique id that should be guaranteed to be unique.
   *
   * @param idsBucket The bucket
   *
   * @return Unique id string.
   */
  public static String generateUniqueId(Map idsBucket)
  {
    return generateUniqueId("", "", idsBucket);
  }

  /**
   * Generate a unique id that should be guaranteed to be unique.
   *
   * @param preFix The string to prepend to the auto-incremented int
   * @param postFix The string to append to the auto-incremented int
   * @param idsBucket The bucket
   *
   * @return Unique id string.
   */
  public static String generateUniqueId(String preFix, String postFix, Map idsBucket)
  {
    if (preFix == null)
      preFix = "";

    if (postFix == null)
      postFix = "";

    UniqueIDGenerator idGenerator = new UniqueIDGenerator();
    String id = null;

    // id starts as null, so at least one candidate is always generated. Candidates are checked
    // only against idsBucket, not against _xmlizedIdSet.
    while (!verifyNonNullUniqueId(id, idsBucket))
      id = preFix + idGenerator.getNextId() + postFix;

    return id;
  }

  /**
   * Turns a RAP Color into an XML Element.  This is used inside other elements to quickly specify colors.
   * The idea is to nest this element inside other elements that represent an XMLizable you need to specify a color for.
   * 
   * See DTD.
   * 
   * @param color  The color to turn into XML
   * @param elementName The name of the XML element since the Color may be registered into the DTD for different types of elements, eg.
   *    if it has multiple configurations of elements in which it can occur. 
   * 
   * @return  An XMLized Color.
   */
  public static Element createColorElement(Color color, String elementName)
  {
    Element colorElmt = new Element(elementName);

    // Each channel is written as a decimal integer from 0 to 255, which makeColor reads back with
    // getIntValue.
    colorElmt.setAttribute(COLOR_RED_ATTRIBUTE, Integer.toString(color.getRed()));
    colorElmt.setAttribute(COLOR_GREEN_ATTRIBUTE, Integer.toString(color.getGreen()));
    colorElmt.setAttribute(COLOR_BLUE_ATTRIBUTE, Integer.toString(color.getBlue()));
    colorElmt.setAttribute(COLOR_ALPHA_ATTRIBUTE, Integer.toString(color.getAlpha()));
    return colorElmt;
  }

  /**
   * Creates a RAP Color given an XML Element that was already formed with createColorElement().
   *
   * @param colorElement The XML Element  that does was formed with createColorElement().
   * @return the Color expressed by the XML element
   * @exception java.lang.Exception If the XML is bad.
   */
  public static Color makeColor(Element colorElement) throws Exception
  {
    Attribute redAttr = colorElement.getAttribute(COLOR_RED_ATTRIBUTE);
    Attribute greenAttr = colorElement.getAttribute(COLOR_GREEN_ATTRIBUTE);
    Attribute blueAttr = colorElement.getAttribute(COLOR_BLUE_ATTRIBUTE);
    Attribute alphaAttr = colorElement.getAttribute(COLOR_ALPHA_ATTRIBUTE);
    Color color = null;

    if (alphaAttr == null)
    {
      // Without an alpha attribute, the three-argument Color constructor makes the color fully
      // opaque (alpha 255). A missing red, green or blue attribute throws NullPointerException. A
      // non-integer value makes getIntValue throw, and a value outside 0 to 255 makes the Color
      // constructor throw IllegalArgumentException.
      color = new Color(redAttr.getIntValue(), greenAttr.getIntValue(), blueAttr.getIntValue());
    } // end of if (alphaAttr == null)
    else
    {
      color = new Color(redAttr.getIntValue(), greenAttr.getIntValue(), blueAttr.getIntValue(), alphaAttr.getIntValue());
    } // end of else
    return color;
  }

  /**
   * Turns a Paint object into an XML Element if the Paint object is a TexturePaint.  
   * 
   * See DTD.
   * 
   * @param tPaint  The TexturePaint to turn into XML
   * 
   * @return An XMLized TexturePaint
   */
  public static Element createTextureElement(Paint tPaint) 
  {
    TexturePaint texture;
    
    Element textureElement = new Element(TEXTURE_ELEMENT);
    
    try
    {
      // A Paint that is not a TexturePaint fails this cast. The stack trace is printed and an
      // empty Texture element is returned.
      texture = (TexturePaint)tPaint;
    
      // Get the buffered image of the texture
      BufferedImage image = texture.getImage();
      
      // Get the size of the image
      int height = image.getHeight();
      int width = image.getWidth();
      
      int rowIndex, columnIndex;
      
      // Store the pixels by color and location
      for (rowIndex = 0 ; rowIndex < height ; rowIndex++) 
      {
        Element rowElement = new Element(TEXTURE_ROW_ELEMENT);
        textureElement.addContent(rowElement);
        
        for (columnIndex = 0 ; columnIndex < width ; columnIndex++) 
        {
          // getRGB returns a packed ARGB int, and the true flag keeps its alpha byte, so
          // translucent pixels survive the round trip through makeTexture.
          Color color = new Color(image.getRGB(columnIndex, rowIndex), true);
          Element colorElement = createColorElement(color, TEXTURE_COLOR_ELEMENT);
          rowElement.addContent(colorElement);
        }
      }
    }
    catch (ClassCastException cce)
    {
      cce.printStackTrace();
    }
    return textureElement;
  }

  /**
   * Creates a Paint (TexturePaint) object given an XML Element that was already formed with 
   * createTextureElement().
   *
   * @param textureElement The XML Element that does was formed with createTextureElement().
   * @return the TexturePaint expressed by the XML element, or null if no graphics could be obtained for the image
   * @exception InvalidXMLException  Thrown if something with the XML is bad.
   */
  public static Paint makeTexture(Element textureElement) throws InvalidXMLException
  {
    BufferedImage image;              // texture paint pattern 
    Graphics2D texture = null;        // for creating the image
   
    // Get the rows in the image
    List<Element> rows = textureElement.getChildren(TEXTURE_ROW_ELEMENT);
    // rows.get(0) below throws IndexOutOfBoundsException when the element has no Row children. The
    // first row fixes the width for the whole image. A zero row or column count makes the
    // BufferedImage constructor throw IllegalArgumentException.
    int numRows = rows.size();
    
    // Get the columns in the image
    int numColumns = rows.get(0).getChildren(TEXTURE_COLOR_ELEMENT).size();
    
    // Create an empty buffered image
    image = new BufferedImage(numColumns, numRows, BufferedImage.TYPE_INT_ARGB);
    
    // For a BufferedImage, getGraphics returns a Graphics2D. If the cast fails anyway, the method
    // returns null instead of a texture.
    try
    {
      // Get the graphics object from the image
      texture = (Graphics2D)image.getGraphics();
    }
    catch (ClassCastException cce)
    {
      cce.printStackTrace();
      return null;
    }
    
    int rowIndex = 0;
    int columnIndex = 0;
    
    // Loop through the rows and columns, setting a color 1 pixel at a time
    for (Element row : rows) 
    {
      List<Element> colorElements = row.getChildren(TEXTURE_COLOR_ELEMENT);
      
      // Every row must have exactly as many Color children as the first row, otherwise the image
      // would not be rectangular. For example, rows of 3, 3 and 2 colors fail on the third row.
      if (colorElements.size() != numColumns)
      {
        texture.dispose();
        throw new InvalidXMLException("The Element " + row.getName() + " requires " + numColumns + " child elements of type " + TEXTURE_COLOR_ELEMENT + "."); 
      }
       
      // Loop through the columns, setting the color of the pixel
      columnIndex = 0;
      for (Element color : colorElements) 
      {
        // Set the color of an individual pixel
        try
        {
          Color pixelColor = makeColor(color);
          texture.setPaint(pixelColor);
          // A line whose start and end points coincide paints exactly one pixel at (columnIndex,
          // rowIndex).
          texture.drawLine(columnIndex, rowIndex, columnIndex, rowIndex);
          columnIndex++;
        }
        catch (Exception e)
        {
          texture.dispose();
          throw new InvalidXMLException("The Element " + row.getName() + " has an invalid " + TEXTURE_COLOR_ELEMENT + " element: " + e);
        }
      }
      rowIndex++;
    }
    texture.dispose();
    
    // Return the TexturePaint created from the colored image
    return new TexturePaint(image, new Rectangle(0, 0, numColumns, numRows));
  }

/**
   * Turns a RAP Font into an XML Element.  This is used inside other elements to quickly specify fonts.
   * The idea is to nest this element inside other elements that represent an XMLizable you need to specify a font for.
   * 
   * See DTD.
   * 
   * @param font  The font to turn into XML
   * @param elementName The name of the XML element since the Font may be registered into the DTD for different types of elements, eg.
   *    if it has multiple configurations of elements in which it can occur. 
   * 
   * @return  An XMLized Font.
   */
  public static Element createFontElement(Font font, String elementName)
  {
    Element fontElement = new Element(elementName);

    fontElement.setAttribute(FONT_NAME_ATTRIBUTE, font.getName());
    // Styles are written as upper-case names so makeFont can read them back. Any style value other
    // than the three cases gets no style attribute.
    switch (font.getStyle())
    {
    case Font.PLAIN:
      fontElement.setAttribute(FONT_STYLE_ATTRIBUTE, "PLAIN");
      break;
    case Font.BOLD:
      fontElement.setAttribute(FONT_STYLE_ATTRIBUTE, "BOLD");
      break;
    case Font.ITALIC:
      fontElement.setAttribute(FONT_STYLE_ATTRIBUTE, "ITALIC");
      break;
    default:
      break;
    }
    
    fontElement.setAttribute(FONT_SIZE_ATTRIBUTE, Integer.toString(font.getSize()));
   
    return fontElement;
  }

  /**
   * Creates a Font given an XML Element that was already formed with createFontElement().
   *
   * @param fontElement The XML Element that was formed with createFontElement().
   * @return the Font expressed by the XML element
   * @exception java.lang.Exception If the XML is bad.
   */
  public static Font makeFont(Element fontElement) throws Exception
  {
    Attribute nameAttr = fontElement.getAttribute(FONT_NAME_ATTRIBUTE);
    Attribute styleAttr = fontElement.getAttribute(FONT_STYLE_ATTRIBUTE);
    Attribute sizeAttr = fontElement.getAttribute(FONT_SIZE_ATTRIBUTE);
    
    String name = null;
    int style = Font.PLAIN;
    
    if (nameAttr != null)
      name = nameAttr.getValue();
      
    if (styleAttr != null)
    {
      // Styles are compared in lower case, so "BOLD" as written by createFontElement and "bold"
      // both read back as Font.BOLD. Any other text leaves the style PLAIN.
      String styleString = styleAttr.getValue().toLowerCase().trim();
      if ("plain".equals(styleString))
        style = Font.PLAIN;
      else if ("bold".equals(styleString))
        style = Font.BOLD;
      else if ("italic".equals(styleString))
        style = Font.ITALIC;
    }

    // The size attribute is required. Without it this line throws NullPointerException, while a
    // missing name or style only falls back to a null name or PLAIN.
    int size = sizeAttr.getIntValue();
      
    return new Font(name, style, size);
  }

  /**
   * Resolves an XMLizable that the parent Element either has as an attribute or child,
   * and returns the reference.
   * 
   * There is no way to uniquely define an XMLizable uniquely as both a child and attribute of its parent, so 
   * the lack of ability for the factory to resolve an exception is a resolve condition.
   *
   * @param parentObjElmt The element which has the referenced XMLizable either as an attribute of this element
   *                      or a child of this element.
   * @param refAttributeName The name of the attribute or child that contains the XMLizable
   * @param bucket Where to look for attributes if parameters are bad (e.g. not in the parent element)
   * @return  null if no reference is found, either on the element or attribute level.
   *          The TwoPassXMLizable found otherwise.
   */
  public static TwoPassXMLizable resolveReferencedObject(Element parentObjElmt, String refAttributeName, Map bucket) throws InvalidXMLException
  {
    // An attribute of that name takes precedence. When it is present but its id does not resolve,
    // the method returns null and never looks at child elements.
    Attribute refAttribute = parentObjElmt.getAttribute(refAttributeName);

    // have value in default attribute
    if (null == refAttribute)
    {
      // have a child
      return findChild(parentObjElmt, refAttributeName, bucket);
    }
    else
    {
      try
      {
        return (TwoPassXMLizable)TwoPassXMLUtils.getObjectOfClass(refAttribute, bucket, TwoPassXMLizable.class, parentObjElmt);
      }
      catch (InvalidXMLException ixe)
      {
        // A failed lookup is logged and turned into a null result instead of being passed on to
        // the caller.
        _log.log(RapLogLevel.METHOD_BOUNDARY, ixe.getMessage());  
      }
    }
    return null;
  }


  /**
   * Resolves XMLizables that the parent Element either has as an attribute or child,
   * and returns a list of the references.
   * 
   * There is no way to uniquely define a referenced XMLizable uniquely as both a child and attribute of its parent, so 
   * the lack of ability for the factory to resolve an exception is a resolve condition.
   *
   * @param parentObjElmt The element which has the referenced XMLizable either as an attribute of this element
   *                      or a child of this element.
   * @param refAttributeName The name of the child elements, or the Attribute value of the attribute, that contains the reference to the Elements.
   * @param bucket Where to look for attributes if parameters are bad (e.g. not in the parent element)
   * @return  a list of references
   */
  public static List<TwoPassXMLizable> resolveReferencedObjects(Element parentObjElmt, String refAttributeName, Map bucket) throws InvalidXMLException
  {
    List<TwoPassXMLizable> objects = new ArrayList<TwoPassXMLizable>();
    Attribute refAttribute = parentObjElmt.getAttribute(refAttributeName);

    // have value in default attribute
    if (null != refAttribute)
    {
      try
      {
        TwoPassXMLizable obj = (TwoPassXMLizable)TwoPassXMLUtils.getObjectOfClass(refAttribute, bucket, TwoPassXMLizable.class, parentObjElmt);
        if (obj != null)
          objects.add(obj);
      }
      catch (InvalidXMLException ixe)
      {
        _log.log(RapLogLevel.METHOD_BOUNDARY, ixe.getMessage());  
      }
    }
    // Unlike resolveReferencedObject, both sources are used. The attribute's object, if it
    // resolves, comes first, followed by every matching child in document order.
    objects.addAll(findChildren(parentObjElmt, refAttributeName, bucket));
    return objects;
  }

  /**
   * Sets the attribute value specified to the id of the referenced XMLizable and, if the referenced
   * XMLizable has not been XMLized yet, adds its XML as a new child element under 'element'.
   * 
   * @param  element    The parent element to hold the XMLized XMLizable as a child.
   * @param  referencedObj  The XMLizable to be turned into XML and inserted into the XML element passed in.
   * @param  attributeName  The name of the attribute to set the value of 'id' to.
   * @param  bucket     The bucket of ids used if a new id needs to be generated.
   * @return  The Element passed in with the XMLized version of the referenced Object added as a child.
   */
  public static Element setAttributeOrContent(Element element, TwoPassXMLizable referencedObj, String attributeName, Map bucket)
  {
    // make sure we have a valid id for the object dependent upon whose id we can refer
    if ((null == referencedObj.getId()) || (referencedObj.getId().trim().length() == 0))
    {
      try
      {
        // A blank id is replaced before the attribute is set, so the attribute never holds an
        // empty reference. If generation fails, the element is returned without the attribute.
        referencedObj.setId(generateUniqueId(bucket));
      }
      catch (Exception e)
      {
        _log.log(RapLogLevel.DVLPR_WARNING, "TwoPassXMLUtils.setAttributeOrContent() could not generate unique id for " + referencedObj.getClass().getName() + ":\n" + e);
        return element;
      }
    }
    element.setAttribute(attributeName, referencedObj.getId());
    // The referenced object's XML is nested only the first time its id is seen in the current
    // document. Later references carry just the id attribute.
    if (!TwoPassXMLUtils.isXMLized(referencedObj.getId()))
    {
      // toXML may return null, for example when it cannot generate an id, in which case only the
      // attribute is added.
      Element refObjectElmt = referencedObj.toXML(bucket);
      if (null != refObjectElmt)
        element.addContent(refObjectElmt);
    }
    return element;
  }  

  public static void editAttributes(Element rootElement, String attributeName, String newAttribValue, boolean processChildren)
  {
    // Only attributes that already exist are overwritten; none are added.
    if (rootElement.getAttribute(attributeName) != null)
    {
      rootElement.setAttribute(attributeName, newAttribValue);
    }

    if (!processChildren)
      return;

    List children = rootElement.getChildren();
    Iterator childIter = children.iterator();
    while (childIter.hasNext())
    {
      Element childElement = (Element)childIter.next();

      // Each child's attribute is also set again by the recursive call below. Both writes store
      // the same value.
      if (childElement.getAttribute(attributeName) != null)
      {
        childElement.setAttribute(attributeName, newAttribValue);
      }

      editAttributes(childElement, attributeName, newAttribValue, processChildren);
    }
  }

  /**
   * Finds a child XML Element of parentObjElmt of name 'refAttributeName'.
   * If such a child exists, and it has an 'id' attribute, and it created successfully, then a reference
   * to the XMLizable created is returned.  Otherwise, if an element by that name is not found or some sort of excepiton
   * results, the search ends here with a null value returned.
   *
   * Note that the ARE only 0 or 1 XMLizables with the name and id specified, and can be used as both an attribute
   * with a child referenced as an id which is guaranteed to be unique and exist within the object, or as
   * a child of the parent element.  A given Element should not try to find BOTH an attribute and a child by the
   * same name.
   *
   * @param parentObjElmt  The element to search in.
   * @param refAttributeName  The name of the child element to look for in parentObjElmt and create an XMLizable if found.
   * @param bucket  The global bucket of XMLizables that have been already created.
   * @return  null if an element by the name 'refAttribtuteName' is not found as a child of the parent specified.
   *      Otherwise, a fully initialized TwoPassXMLizable that has been XML initialized an created.  If the XMLizable XML element is found
   *      with the name refAttribtueName, then some sort of screw up happened to not create it.
   * @throws  InvalidXMLException If the id is bad or some sort of other error occurred in getting or creating the desired XMLizable. 
   */
  private static TwoPassXMLizable findChild(Element parentObjElmt, String refAttributeName, Map bucket) throws InvalidXMLException
  {
    TwoPassXMLizable ret = null;
    Element child = null;
    List children = parentObjElmt.getChildren();
    Iterator i = children.iterator();
    while (i.hasNext())
    {
      child = (Element)i.next();
      if (child.getName().equals(refAttributeName))
      {
        // The lookup by id comes first. Any InvalidXMLException, whether from a missing id, an id
        // not in the bucket or the wrong class, falls back to building the object through the
        // factory.
        try
        {
          // see if we've already created it
          ret = (TwoPassXMLizable) getObjectOfClass(child, bucket, TwoPassXMLizable.class, parentObjElmt);

        }
        catch (InvalidXMLException ixe) // hasn't been created, try to create it
        {
          try 
          {
            ret = makeTwoPassXMLizable(child, bucket, TwoPassXMLizable.class);
          }
          catch (Exception e)
          {
            _log.log(RapLogLevel.METHOD_DETAIL, "TwoPassXMLizable.findChild: element <"+refAttributeName+"> is not makeable.");
          }
        }
      }
      // The first matching child that yields an object wins. A child that fails to resolve or
      // build is logged, and the search moves on to the next match.
      if (null != ret)
        break;
    }

    return ret;
  }


  /**
   * Returns one object for every child named name that resolves from the bucket or can be built,
   * in document order. Children that fail are logged and left out, and the list is empty if none
   * match.
   */
  private static  List<TwoPassXMLizable> findChildren(Element parentObjElmt, String name, Map bucket)  throws InvalidXMLException
  {
    List<TwoPassXMLizable> retList = new ArrayList<TwoPassXMLizable>();
    List children = parentObjElmt.getChildren();
    for (Object aChildren : children)
    {
      TwoPassXMLizable ret = null;
      Element child = (Element)aChildren;
      if (child.getName().equals(name))
      {
        try
        {
          // see if we've already created it
          ret = (TwoPassXMLizable) getObjectOfClass(child, bucket, TwoPassXMLizable.class, parentObjElmt);
        }
        catch (InvalidXMLException ixe) // hasn't been created, try to create it
        {
          try
          {
            ret = makeTwoPassXMLizable(child, bucket, TwoPassXMLizable.class);
          }
          catch (Exception e)
          {
            _log.log(RapLogLevel.WARNING, "TwoPassXMLizable.findChild: element <" + name + "> is not makeable.");
          }
        }
      }
      // ret is reset for each child, so a failed child adds nothing and does not repeat the
      // previous object.
      if (null != ret)
        retList.add(ret);
    }   
    return retList;
  }


  } // end of class TwoPassXMLUtils
