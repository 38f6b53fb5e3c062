package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.util.misc.EqualsUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Basic implementation of a DataDesc which simply has an id and display name.
 */
public class DataDescImpl extends JadeXMLizableImpl implements DataDesc
{
 /**
  * Constants
  */
  private static final Logger _log = Logger.getLogger(DataDescImpl.class.getName());

  public static final String DISPLAYNAME_XML_ATTR = "displayName";

 /**
  * Member vars.
  */
  // default ID used when id number is needed
  private static final String DEFAULT_ID = "DataDescId";
  // number of descriptors generated, just for labels
  private static int _descriptorCount = 0;
  // number of times this object has been cloned
  protected int  _cloneCount = 0;
  // display description of the descriptor
  private String _displayDesc = "";
  // children
  private List _children = new ArrayList();  
  // whether children should be included in data requests
  private boolean _includeSubsets = false;

 /**
  * Default constructor
  */  
  public DataDescImpl()
  {
    // getNewId runs before the counter increments, so the very first generated id is DataDescId0.
    this(getNewId(),"");
  }
  
 /**
  * Constructor taking display name
  * @param String displayName
  */  
  public DataDescImpl(String displayName)
  {
    this(getNewId(),displayName);
  }
  
 /**
  * Constructor taking id and display name
  * @param String id
  * @param String displayName
  */
  public DataDescImpl(String id, String displayName)
  {
    if (id == null)
    {
      setId(getNewId());
    }
    else
    {
      setId(id);
    }
    if (displayName == null)
    {
      _displayDesc = "";
    }
    else
    {
      _displayDesc = displayName;
    }
    // Every constructor increments the counter, even one given an explicit id. So generated
    // numbers can skip: new DataDescImpl("a","x") followed by new DataDescImpl() gives
    // DataDescId1.
    _descriptorCount++;
  }
  
 /**
  * Copy Constructor. Copies displayDescription from other descriptor.
  * Generates new Id.
  * @param copy
  */
  protected DataDescImpl(DataDescImpl copy)
  {
    // Copying DataDescId3 twice gives DataDescId3.copy0 and then DataDescId3.copy1. Children and
    // the subsets flag are not carried over.
    this(copy.getId() + ".copy" + copy._cloneCount, 
         copy.getDisplayDesc());
    // update copy's count
    copy._cloneCount++;
  }
  
 /**
  * Force implementation of public clone()
  * Calls copy constructor.
  * @return Object cloned copy
  */
  public Object clone()
  {
    // This always builds a DataDescImpl, so a subclass has to override it to keep its own type.
    return new DataDescImpl(this);
  }
  
 /**
  * Add a child to this DataDescImpl.
  * @param d
  */
  public void addChild(DataDesc d)
  {
    if (d == null)
    {
      // Nulls are rejected here so that toString and equals never meet a null child.
      throw new NullPointerException("Cannot add null child to DataDescImpl.addChild()");
    }
    _children.add(d);
  }

 /**
  * attributesToString
  * @return String
  * @see DataDesc#attributesToString()
  */
  public String attributesToString()
  {
    return "id = "+getId()+", displayDesc = "+_displayDesc;
  }

 /**
  * Get the children of this DataDescImpl.
  * @return List of children DataDescs
  */
  public List getChildren()
  {
    // return unmodifiable list, must add child vs. set list
    return Collections.unmodifiableList(_children);
  }

 /**
  * Get the display description of this DataDescImpl.
  * @return Description displayed to the user.
  */
  public String getDisplayDesc()
  {
    return _displayDesc;
  }
  
 /**
  * Get a new, generated id.
  * @return Generated id, based on number of DataDescImpls.
  */                                     
  protected static String getNewId()
  {
    // Uses the current count, so two calls with no construction in between return the same id.
    return DEFAULT_ID + _descriptorCount;
  }
  
 /**
  * @see edu.lorvalix.rap.jade.model.dataaccess.DataDesc#getXMLElementName()
  */
  public final String getXMLElementName()
  {
    return "DataDesc";
  }
  
 /**
  * Resolve the display name from the element after the super's resolution
  * @param element the element to read attributes from
  * @param bucket the bucket which contains previously added references to be found
  * @see JadeXMLizable#resolveXMLObjectRefs(Element, Map)
  * @throws Exception if some error occurs.
  */  
  public void resolveXMLObjectRefs(Element element, Map bucket) 
    throws Exception
  {
    super.resolveXMLObjectRefs(element,bucket);
    // If the attribute is absent, the display text is left as it was.
    Attribute displayNameAttr = element.getAttribute(DISPLAYNAME_XML_ATTR);
    if (displayNameAttr != null)
      setDisplayDesc(displayNameAttr.getValue());
  }
  
 /**
  * Create the XML representation of this object - delegate to super, set attr.
  * @return The object's XML representation.
  * @see edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl#toXML
  */
  public Element toXML(Map bucket)
  {
    Element element = super.toXML(bucket);
    
    if (null == element)
      return null;
    
    // Getters and setters map null to "", so with this class's getter the attribute is always
    // written.
    if (null != getDisplayDesc())
      element.setAttribute(DISPLAYNAME_XML_ATTR,getDisplayDesc());
    
    return element;
  }

 /**
  * isIncludingSubsets returns true if subsets are being included
  * with requests for data.
  * @return whether subsets are included with requests.
  */
  public boolean isIncludingSubsets()
  {
    return _includeSubsets;
  }

 /**
  * removeChild
  * @param     child to remove
  * @return    whether operation was successful 
  */
  public boolean removeChild(DataDesc d)
  {
    // A null argument returns false and leaves the list untouched.
    if (d == null)
    {
      return false;
    }
    return _children.remove(d);
  }
  
 /**
  * Set the display description of this DataDescImpl.
  * @param String displayName the description used in displays to users.
  */
  public void setDisplayDesc(String displayName)
  {
    if (displayName == null)
    {
      _displayDesc = "";
    }
    else
    {
      _displayDesc = displayName;
    }
  }

 /**
  * setIncludeSubsets
  * @param flag
  */
  public void setIncludeSubsets(boolean flag)
  {
    _includeSubsets = flag;
  }

 /**
  * toString
  * @return String
  */
  public String toString()
  {
    // print attribs and then children strings
    String theString = "[ " + attributesToString();
    
    // With no children this gives "[ id = DataDescId0, displayDesc = , not including children[ ]
    // ]". Each child starts on a new line, and children are separated by commas.
    theString = theString + (isIncludingSubsets() ? 
                             ", including children[ " :
                             ", not including children[ ");
    
    // for each child, call it's toString()
    Iterator iter = _children.iterator();
    DataDesc child;
    while(iter.hasNext())
    {
      theString = theString + "\n";
      child     = (DataDesc)iter.next();
      theString = theString + child.toString();
      if (iter.hasNext())
      {
        theString = theString + ", ";
      }
    }
    theString = theString + "] ]";
    return theString;
  }
  
 /**
  * Get hashcode
  * @return the hashcode
  * @see Object#hashCode()
  */
  public int hashCode()
  {
    // Consistent with equals: equal child lists, in any order, have the same size.
    return _children.size();
  }
  
 /**
  * Return whether this equals another DataDescImpl
  * @param o
  * @return whether this equals another DataDescImpl
  */
  public boolean equals(Object o)
  {
    if (!(o instanceof DataDescImpl))
    {
      return false;
    }
    
    DataDescImpl otherDesc = (DataDescImpl)o;
    // The children count, in any order, and for a plain DataDescImpl, which has nothing else to
    // tell it apart, the display text. Id and the subsets flag are ignored: a clone gets a new id
    // and must equal its source, and List.remove in DataDescFinderHelper.syncDataDescs matches
    // retrieved descs that have new ids. Subclasses compare their own fields instead.
    if (getClass() == DataDescImpl.class && !_displayDesc.equals(otherDesc.getDisplayDesc()))
    {
      return false;
    }
    return EqualsUtil.unorderedEquals(this._children, otherDesc.getChildren());
  }
}
