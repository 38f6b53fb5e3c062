/*
 * Describes an MDV dataset for skew-T use by naming five fields: temperature, dew point, relative
 * humidity, and u and v wind. The names are kept both in their own fields and, in that order, in
 * the base class's MDV field-name array. Loading from XML fills both copies, while toXML writes
 * the attributes from the base array by position. Copying and equality use the named fields, and
 * hashing uses the temperature name.
 */
package edu.lorvalix.rap.jade.extensions.mdv.model;

import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.util.misc.EqualsUtil;

import java.util.Date;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

/** Data descriptor holding the MDV field names used for skew-T plots. */

public class MdvSkewTDataDesc extends MdvTemporalDataDescImpl {

   /**
    * The XML attribute names under which toXML writes each field name and resolveXMLObjectRefs
    * reads it back.
    */
   public static final String TEMP_FIELDNAME_ATTRIBUTE      = "temperatureMdvFieldName";
   public static final String DEWP_FIELDNAME_ATTRIBUTE      = "dewpointMdvFieldName";
   public static final String RH_FIELDNAME_ATTRIBUTE        = "relativeHumidityMdvFieldName";
   public static final String UWIND_FIELDNAME_ATTRIBUTE      = "uWindMdvFieldName";
   public static final String VWIND_FIELDNAME_ATTRIBUTE      = "vWindMdvFieldName";

   /**
    * Empty until set by a constructor or by the XML; the getters return these fields, not the base
    * array.
    */
   private String _tempFieldName = "";
   private String _dewpFieldName = "";
   private String _rhFieldName = "";
   private String _uWindFieldName = "";
   private String _vWindFieldName = "";

    ///////////////////////
    // CONSTRUCTORS

    public MdvSkewTDataDesc()
    {
        super();
    }

    /**
     * Used by clone; the Strings are immutable, so copying the references gives a separate copy of
     * the state.
     */
    private MdvSkewTDataDesc( MdvSkewTDataDesc copy ) {
        super( copy );
        _tempFieldName = copy._tempFieldName;
        _dewpFieldName = copy._dewpFieldName;
        _rhFieldName = copy._rhFieldName;
        _uWindFieldName = copy._uWindFieldName;
        _vWindFieldName = copy._vWindFieldName;
    }

   public MdvSkewTDataDesc( Date validTime, Date genTime,
                            String tempFieldName, String dewpFieldName, String rhFieldName,
                            String uWindFieldName, String vWindFieldName,
                            DsUrl url ) {
      // The five names go to the base in the order temperature, dew point, RH, u, v, which is the
      // index order toXML relies on.
      super( getNewId(), "",
             validTime, genTime,
             new String[] { tempFieldName, dewpFieldName, rhFieldName, uWindFieldName, vWindFieldName },
             url, false);

      _tempFieldName = tempFieldName;
      _dewpFieldName = dewpFieldName;
      _rhFieldName = rhFieldName;
      _uWindFieldName = uWindFieldName;
      _vWindFieldName = vWindFieldName;
   }


    public Object clone() {
        return new MdvSkewTDataDesc( this );
    }
    /**
     * After the base reads its own state, this rebuilds a five-slot name array from the
     * attributes. A missing attribute leaves its slot null and its named field unchanged. The wind
     * pair is read only when both u and v are present, so a u attribute on its own is ignored.
     */
    public void resolveXMLObjectRefs( Element element, Map bucket ) throws Exception {
        super.resolveXMLObjectRefs( element, bucket );
        
        // Read the fields from the XML.
        
        final Attribute tempFieldAttr    = element.getAttribute( TEMP_FIELDNAME_ATTRIBUTE );
        final Attribute dewpFieldAttr    = element.getAttribute( DEWP_FIELDNAME_ATTRIBUTE );
        final Attribute rhFieldAttr    = element.getAttribute( RH_FIELDNAME_ATTRIBUTE );
        final Attribute uFieldAttr    = element.getAttribute( UWIND_FIELDNAME_ATTRIBUTE );
        final Attribute vFieldAttr    = element.getAttribute( VWIND_FIELDNAME_ATTRIBUTE );

        String[] fieldNames = new String[5];
        if( tempFieldAttr != null ) {
          fieldNames[0]  = tempFieldAttr.getValue(); 
          _tempFieldName = tempFieldAttr.getValue(); 
        }
        if( dewpFieldAttr != null ) {
          fieldNames[1]  = dewpFieldAttr.getValue(); 
          _dewpFieldName  = dewpFieldAttr.getValue(); 
        }
        if( rhFieldAttr != null ) {
          fieldNames[2]  = rhFieldAttr.getValue(); 
          _rhFieldName  = rhFieldAttr.getValue(); 
        }
        if( uFieldAttr != null && vFieldAttr != null ) {
          fieldNames[3]  = uFieldAttr.getValue(); 
          _uWindFieldName  = uFieldAttr.getValue(); 
          fieldNames[4]  = vFieldAttr.getValue(); 
          _vWindFieldName  = vFieldAttr.getValue(); 
        }
        // This replaces whatever names the base loaded with the skew-T array, null slots included.
        setMdvFieldNames( fieldNames );

    }

    /**
     * Translate the object state to a JDOM Element object
     * which represents it in the object configuration document.
     * @param bucket A context specific grouping of the sub elements of this element.
     * @return The <code>Element</code> instance representing this object in the
     *         extended data object XML configuration tree, or
     *         null if an error occurs which prevents creation of the object.
     */
    public Element toXML( Map bucket ) {
        Element element = super.toXML( bucket );

        if ( null == element ) return null;
        
        // Slots 0 to 4 map to temperature, dew point, RH, u and v. The index is pre-incremented so
        // each length test reads its own slot. Example: names {T, Td, null} give the temperature
        // and dew point attributes and no RH attribute.
        String[] fieldNames = getMdvFieldNames();
        int fieldIndex = 0;

        if ( fieldNames.length > 0 )
            setAttributeIfPresent( element, TEMP_FIELDNAME_ATTRIBUTE, fieldNames[fieldIndex] );

        if ( fieldNames.length > 1 )
            setAttributeIfPresent( element, DEWP_FIELDNAME_ATTRIBUTE, fieldNames[++fieldIndex] );

        if ( fieldNames.length > 2 )
            setAttributeIfPresent( element, RH_FIELDNAME_ATTRIBUTE, fieldNames[++fieldIndex] );

        if ( fieldNames.length > 3 )
            setAttributeIfPresent( element, UWIND_FIELDNAME_ATTRIBUTE, fieldNames[++fieldIndex] );

        if ( fieldNames.length > 4 )
            setAttributeIfPresent( element, VWIND_FIELDNAME_ATTRIBUTE, fieldNames[++fieldIndex] );

        return element;
    }

    /**
     * A null value adds no attribute, so a missing slot simply leaves its attribute out.
     */
    private static void setAttributeIfPresent( Element element, String name, String value ) {
        if ( value != null )
            element.setAttribute( name, value );
    }

   public String getTempMdvFieldName() {
      return _tempFieldName;
   }

   public String getDewpMdvFieldName() {
      return _dewpFieldName;
   }

   public String getRhMdvFieldName() {
      return _rhFieldName;
   }

   public String getUWindMdvFieldName() {
      return _uWindFieldName;
   }

   public String getVWindMdvFieldName() {
      return _vWindFieldName;
   }


    /**
     * Equal descriptors have equal temperature names, so this hash agrees with equals.
     */
    public int hashCode() {
        return getTempMdvFieldName().hashCode();
    }

    /** Returns true if the object and its fields have equivalent values.
	*
	* @param o The object to compare to.
	*
	* @return True if the two objects are equivalent and have the 
	*         same attribute values.  False otherwise.
	**/

    public boolean equals( final Object o )
    {
        // instanceof also rejects null before the base comparison runs.
        if ( !( o instanceof MdvSkewTDataDesc ) )
            {
                return false;
            }
        
        if ( ! super.equals( o ) )
            return false;
        
        final MdvSkewTDataDesc otherDesc = (MdvSkewTDataDesc)o;

        return EqualsUtil.nullEquals( getTempMdvFieldName(), otherDesc.getTempMdvFieldName() ) &&
        EqualsUtil.nullEquals( getDewpMdvFieldName(), otherDesc.getDewpMdvFieldName() ) &&
        EqualsUtil.nullEquals( getRhMdvFieldName(), otherDesc.getRhMdvFieldName() ) &&
        EqualsUtil.nullEquals( getUWindMdvFieldName(), otherDesc.getUWindMdvFieldName() ) &&
        EqualsUtil.nullEquals( getVWindMdvFieldName(), otherDesc.getVWindMdvFieldName() );
    } 

}
