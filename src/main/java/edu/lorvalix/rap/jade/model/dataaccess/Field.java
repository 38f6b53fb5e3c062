package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.Copyable;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * A class which represents a data field of a certain type.
 * For example, it could be a field of a certain StatVar type, such as
 * Temperature.  Another example would be a field such as Precipitation.
 * In addition to an ID (which must be unique amongst all the data fields
 * for a certain data set), it also contains a name to be used in the UI,
 * the unit the field appears in, and the data field id.
 */
public class Field extends JadeXMLizableImpl implements Copyable {

   private static final Logger _log =
      Logger.getLogger(Field.class.getName());
   
   /** Xml tag names **/
   public final static String FIELD_ELEMENT = "Field";
   
   /** Xml attribute names **/
   public final static String FIELD_TYPE_ATTR       = "fieldType";
   public final static String DATA_FIELD_ID_ATTR    = "dataFieldId";
   public final static String DISPLAY_NAME_ATTR     = "displayName";
   public final static String UNIT_MGR_ID_ATTR      = "unitManagerId";
   public final static String UNIT_SYMBOL_ATTR      = "unitSymbol";

   /** The type of field this field represents. */
   private String _fieldType;
   
   /** The name to use for UI purposes. */
   private String _displayName;
   
   /** The Unit this field is measured in */
   private Unit _unit;
   
   /** The id to use for when obtaining the field out of the ValueObjects,
     * which contain the fields. */
   private String _dataFieldId;
   
   /** List of FieldListeners interested in when this Field changes. */
   private List _fieldListeners = new ArrayList();

   /**
    * Constructor needed by JadeXMLIzable interface.  All fields will be
    * initialized later during this.resolveXMLObjectRefs() method call.
    */
   public Field() {
   }

   /**
    * Constructor used to create copies of this object.
    */
   protected Field(Field field, CopySettings settings) throws Exception {

      // Copy display name, type, data field id and unit.
      setDisplayName(field.getDisplayName());
      setType(field.getType());
      setDataFieldId(field.getDataFieldId());
      setUnit(field.getUnit());
   }

   
   // Copyable API methods.
   // ////////////////////////////////////////////////////////////////////////
   /**
    * Returns a complete copy of this class.
    */
   public Object copy(CopySettings settings) throws TransferException {
      Field copy = null;
      try {
         copy = new Field(this, settings);

         // Possible Safety setting -- use the same jamid.
         if (null != settings && settings.isValueTrue("key_GenerateJamId"))
            JadeXMLUtils.initInBucket(copy, getJAMId());
      } catch (Exception e) {
         // Any failure while copying, including in the copy constructor, is rethrown with this
         // field's id in the message.
         throw new TransferException("Field "+getId()+" could not be copied: "+e);
      }
      
      return copy;
   }


   // MEMBER DATABEAN API methods.
   // ////////////////////////////////////////////////////////////////////////
   
   protected void fireFieldNameChangedEvent(FieldEvent event) {
      // Listeners are notified from the live list. A listener must not add or remove listeners
      // during its callback, or the iterator fails.
      Iterator iter = _fieldListeners.iterator();
      while (iter.hasNext()) {
         FieldListener listener = (FieldListener)iter.next();
         listener.fieldNameChanged(event);
      }
   }

   protected void fireFieldUnitChangedEvent(FieldEvent event) {
      Iterator iter = _fieldListeners.iterator();
      while (iter.hasNext()) {
         FieldListener listener = (FieldListener)iter.next();
         listener.fieldUnitChanged(event);
      }
   }

   /**
    * Adds a FieldListener to the notification list of this Field bean.
    */
   public void addFieldListener(FieldListener lister) {
      // Null listeners are refused here, so notification never has to check for null.
      if (lister == null)
         throw new NullPointerException(
            "Cannot add a null listener to Field.addFieldListener()");
         
      // Duplicates are ignored, so each listener gets exactly one call per event.
      if (!_fieldListeners.contains(lister))
         _fieldListeners.add(lister);
   }

   /**
    * Removes a FieldListener from the notification list of this Field bean.
    * 
    * @return whether the given listener was removed from the notification list.
    */
   public boolean removeFieldListener(FieldListener lister) {
      // Null is treated as "not registered" and returns false instead of throwing.
      if (lister == null)
         return false;
         
      return _fieldListeners.remove(lister);
   }

   /**
    * Removes all FieldListeners from the notification list of this Field bean.
    */
   public void removeAllFieldListeners() {
      _fieldListeners.clear();
   }


   // JadeXMLIzable API methods
   // ////////////////////////////////////////////////////////////////////////
   
   public void resolveXMLObjectRefs(Element element,
                                    Map bucket) throws Exception {
      super.resolveXMLObjectRefs(element, bucket);

      // Field Type attribute (required)
      Attribute fieldTypeAttr =
         JadeXMLUtils.getReqdAttribute(element, FIELD_TYPE_ATTR);
      // Setting the display name during load fires a name event to any listeners already
      // registered.
      setType(fieldTypeAttr.getValue());
            
      // Data Field id attribute (required)
      Attribute dataFieldIdAttr =
         JadeXMLUtils.getReqdAttribute(element, DATA_FIELD_ID_ATTR);
      setDataFieldId(dataFieldIdAttr.getValue());
      
      // Display Name attribute (required)
      Attribute displayNameAttr =
         JadeXMLUtils.getReqdAttribute(element, DISPLAY_NAME_ATTR);
      setDisplayName(displayNameAttr.getValue());
      
      // Unit symbol/name
      UnitManager unitManager = null;
      // The unit manager is looked up through getJAMId(), so this stays after the superclass
      // resolve. Any failure here surfaces as InvalidXMLException.
      try {
         unitManager = JAMLocator.getJAMLocator().getJAM(
            getJAMId()).getUnitManager();
      } catch (Exception exc) {
         throw new InvalidXMLException("Field.resolveXMLObjectRefs: "+
            "Could not retrieve UnitManager from JAM: "+exc);
      }
      
      // Unit Symbol
      Attribute unitSymbolAttr =
         JadeXMLUtils.getReqdAttribute(element, UNIT_SYMBOL_ATTR);
     
      Unit unit = unitManager.getUnit(unitSymbolAttr.getValue());
      // An unknown unit symbol fails the load instead of leaving the unit null.
      if (null == unit)
         throw new InvalidXMLException("Field.resolveXMLObjectRefs: "+
            "Unit symbol '"+unitSymbolAttr.getValue()+"' has no associated "+
            "unit defined in units.xml.");
            
      // The unit event fires once the unit is resolved, after type, data field id and display name
      // have been set.
      setUnit(unit);
   }

   public Element toXML(Map bucket) {
      Element element = super.toXML(bucket);
      // Only serialize if not already serialized.
      if (null == element)
         return null;
   
      element.setAttribute(FIELD_TYPE_ATTR, this.getType());
      element.setAttribute(DATA_FIELD_ID_ATTR, this.getDataFieldId());
      element.setAttribute(DISPLAY_NAME_ATTR, this.getDisplayName());
      // The unit must be set before serializing, because its symbol is read here.
      element.setAttribute(UNIT_SYMBOL_ATTR, this.getUnit().getSymbol());
      
      return element;
   }

   public boolean isCopyable() {
      return true;
   }


   // Public getters/setters
   // ////////////////////////////////////////////////////////////////////////
   public String getDataFieldId() {
      return _dataFieldId;
   }
   
   public String getDisplayName() {
      return _displayName;
   }
   
   /**
    * Gets the field type. Field type my be null. 
    */
   public String getType() {
      return _fieldType;
   }
   

   public Unit getUnit() {
      return _unit;
   }

   public String getXMLElementName() {
      return FIELD_ELEMENT;
   }

   /**
    * Sets the Field's data field id. The data field ID can be null.
    */
   public void setDataFieldId(String dataFieldId) {
      _dataFieldId = dataFieldId;
   }
   
   public void setDisplayName(String displayName) {
      // The field is updated before listeners are notified, so they see the new name. The event
      // fires even when the name is unchanged.
      _displayName = displayName;

      // Notify FieldListeners.
      fireFieldNameChangedEvent(new FieldEvent(this));
   }
   
   /**
    * Sets this field's field type. It may be null.
    */
   public void setType(String type) {
      // Changing the type fires no event. Only name and unit changes are broadcast.
      _fieldType = type;
   }

   /**
    * Sets the unit to represent the field in.
    */
   public void setUnit(Unit unit) {
      // Listeners are notified after the unit is stored, and on every call.
      _unit = unit;
   
      // Notify FieldListeners.
      fireFieldUnitChangedEvent(new FieldEvent(this));
   }


   // Object API methods
   ////////////////////////////////////////////////////////////////////////
   public String toString() {
   
      return "Field '" + getDisplayName() + "' of type " + getType() + " with " +
              getUnit();
   }
}
