package edu.lorvalix.rap.jade.extensions.mdv.model;

import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescImpl;
import edu.lorvalix.rap.mdv.exts.msg.ReadAllHdrsReplyMsg;
import edu.lorvalix.rap.util.misc.EqualsUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * A concrete version of MdvDataDesc.
 */
public class MdvDataDescImpl extends DataDescImpl implements MdvDataDesc {
  /** XML constants. */  
  public static final String MDVFIELDNAME_XML_ELEMENT = "MdvFieldName";
  public static final String NAME_XML_ATTRIBUTE = "name";

  /** Names of MDV fields represented by the DataDesc. */
  private String[] _mdvFieldNames = new String[0];

  /** Our DsUrl. May be null. */
  private DsUrl _url;

  /** Stored data headers. */
  private ReadAllHdrsReplyMsg _dataHdrs = null;

  public MdvDataDescImpl() {
    // Starts with no field names, no URL and an empty display description.
    this(new String[0]);
  }
  
  
  public MdvDataDescImpl(final String[] mdvFieldNames) {
    this(null, "", mdvFieldNames);
  }
    /**
     * Creates a new MdvDataDescImpl representing a file or DsServer
     * reference which is accessed by the dataserver at the specified DsUrl.
     *
     * A null DsUrl indicates that it's not in a file or DsServer.
     */
  public MdvDataDescImpl(DsUrl url, final String[] mdvFieldNames) {
    this(mdvFieldNames);
    // The URL is set after the other constructor has run, since that constructor leaves it null.
    setUrl(url);
  }

  /**
   * Private copy constructor.
   */
  private MdvDataDescImpl(final MdvDataDescImpl copy) {
    // The source's clone counter goes up on each clone, so repeated clones of one desc get
    // different id suffixes. Only the id, display description, field names and URL are carried over.
    this(copy.getId()+ ".copy"+copy._cloneCount, copy.getDisplayDesc(), copy.getMdvFieldNames());
    setUrl(copy.getURL());
    copy._cloneCount++;
  }

  /**
   * Creates a MdvDataDescImpl object with the specified id
   *
   *
   * Should be used by subclasses for most applications.
   *
   * @param id  A non-null id for the class.
   * @param displayDesc  A display description.
   * @param mdvFieldNames  The names of the MDV fields represented by the object.
   */
  public MdvDataDescImpl(String id, String displayDesc, String[] mdvFieldNames) {
    super(id, displayDesc);

    // Null is turned into an empty array, so getMdvFieldNames never returns null. A non-null array
    // is stored as given, not copied.
    if (null == mdvFieldNames) {
      _mdvFieldNames = new String[0];
    } else {
      _mdvFieldNames = mdvFieldNames;
    }
  }


  /**
   * Returns a clone of this MdvDataDescImpl object.
   * The id of the clone is modified to indicate that it is a clone.
   */
  public Object clone() {
    return new MdvDataDescImpl(this);
  }

  public String[] getMdvFieldNames() {
    return _mdvFieldNames;
  }

  public DsUrl getURL() {
    return _url;
  }

  public ReadAllHdrsReplyMsg getDataHdrs() {
    return _dataHdrs;
  }

  ///////////////////////////////////////////////////////////////////////////////
  // XMLOBJECT METHODS

  public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception {
    super.resolveXMLObjectRefs(element, bucket);
    // One MdvFieldName child per field, each with a required name attribute. Document order is
    // kept, and no children gives an empty array.
    List fieldElems = element.getChildren(MDVFIELDNAME_XML_ELEMENT);

    String[] fieldNames = new String[fieldElems.size()];
    int i = 0;
    for (Iterator iter = fieldElems.iterator(); iter.hasNext(); ) {
      Element fieldElem = (Element)iter.next();
      Attribute nameAttr = JadeXMLUtils.getReqdAttribute(fieldElem, NAME_XML_ATTRIBUTE);
      fieldNames[i++] = nameAttr.getValue();
    }
    setMdvFieldNames(fieldNames);
  }

  public Element toXML(Map bucket) {
    Element element = super.toXML(bucket);
    // If the superclass produced no element, there is nothing to add field names to.
    if (null == element) {
      return null;
    }
    Element fnElmt;
    String[] fieldNames = getMdvFieldNames();
    for (String fieldName : fieldNames) {
      fnElmt = new Element(MDVFIELDNAME_XML_ELEMENT);
      fnElmt.setAttribute(NAME_XML_ATTRIBUTE, fieldName);
      element.addContent(fnElmt);
    }
    return element;
  }


  public void setMdvFieldNames(String[] mdvFieldNames) {
    if (null == mdvFieldNames) {
      _mdvFieldNames = new String[0];
    } else {
      _mdvFieldNames = mdvFieldNames;
    }
  }

  public void setUrl(DsUrl url) {
    _url = url;
  }


  public String attributesToString() {
    String result = super.attributesToString();
    result += ", mdvFieldNames = [";
    for (String _mdvFieldName : _mdvFieldNames) {
      result += _mdvFieldName;
      result += ", ";
    }
    result += "], ";
    return result;
  }


  /**
   * Depends only on how many field names there are, so reordering them, which equals ignores,
   * keeps the hash the same.
   */
  public int hashCode() {
    return getMdvFieldNames().length;
  }

  /**
   * Returns true if the specified object is a MdvDataDescImpl which
   * represents the same data as 'this'.
   *
   * We require matching MDV field names (in any order) and superclass equality.
   */
  public boolean equals(Object o) {
    if (!(o instanceof MdvDataDescImpl)) return false;
    if (!super.equals(o)) return false;
    MdvDataDescImpl otherDesc = (MdvDataDescImpl)o;
    // Field names may appear in any order.
    return EqualsUtil.unorderedEquals(getMdvFieldNames(), otherDesc.getMdvFieldNames());
  }
}
