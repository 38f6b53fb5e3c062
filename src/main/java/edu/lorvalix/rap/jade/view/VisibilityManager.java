package edu.lorvalix.rap.jade.view;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.xml.InvalidXMLException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

/** This class manages the visibility relationships between different dlvs.  
 * Based on the visibility state of a "parent" dlv, other dlvs may be hidden or 
 * shown (where the "parent" dlv simply refers to the dlv being listened to for 
 * visibility changes - not necessarily having any bearing on ordering within 
 * the display itself).
 */
public class VisibilityManager extends JadeXMLizableImpl
{
  /** The name of the xml element that represents the visibility manager */
  public static final String VIS_MGR_ELEM_NAME = "VisibilityManager";
  /** The name of the xml element that represents a single rule in this 
   * visibility manager.
   */
  public static final String VIS_SETTING_ELEM_NAME = "VisibilitySetting";
  /** The attribute name for the parent dlv id */
  public static final String PARENT_DLV_ID_ATTR_NAME = "parentDataLayerViewIds";
  /** The attribute name for the target dlv id */
  public static final String TARGET_DLV_ID_ATTR_NAME = "targetDataLayerViewIds";
  /** The attribute name for the parent visibility setting to trigger on */
  public static final String PARENT_VISIBILITY_ATTR_NAME = 
      "parentDataLayerViewVisibility";
  /** The attribute name for the visibility setting we want the target dlv to 
   * take on once the specified parent visibility setting has been achieved.
   */
  public static final String TARGET_VISIBILITY_ATTR_NAME = 
      "targetDataLayerViewVisibility";
  /** The delimiter between dlv ids within an id attribute */
  private static final String DLV_ID_DELIM = ",";
  /** The delimiter for a parent key */
  private static final String KEY_DELIM = "-------->";
  
  /** This map contains the parent keys and their associated visibility settings.
   * The parent key is a String that is the id of the 
   * parent DLV and the boolean value of the desired visibility setting, 
   * separated by a delimiter.
   * The value associated with this key is a list of objects that contain the
   * DLV to take action on and the visibility setting that should be applied.
   */
  private Map<String, List<VisibilitySetting>> _parentKeyToSettings =
      new HashMap<String, List<VisibilitySetting>>();
  /** The DLVListener that manages the visibility changes to ensure that the
   * appropriate actions are taken for any registered rule.
   */
  private DLVListener _dlvListener = new DLVListener();
  
  /** Adds a visibility setting.
   * @param parentDLV The parent DLV that is being "listened to" for visibility
   * changes.
   * @param requiredParentDLVVisibility The visibility setting of the parent DLV
   *   that will trigger the change in the visibility of the target dlv specified
   *   by targetDLV.
   * @param targetDLV The dlv whose visibility you want to adjust
   * @param targetVisibilitySetting The setting you want the targetDLV visibility
   *   to be changed to once the specified requiredParentDLVVisibility has been
   *   achieved.
   */
  public void addVisibilitySetting( DataLayerView parentDLV, 
                                    boolean requiredParentDLVVisibility, 
                                    DataLayerView targetDLV, 
                                    boolean targetVisibilitySetting )
  {
    // The one shared listener is attached to every parent this manager has a rule for.
    parentDLV.addDataLayerViewListener( _dlvListener );
    
    // create a key for this parent/visibility combo
    String key = getParentKey( parentDLV, requiredParentDLVVisibility );
    
    // get or create the List of visibility settings associated with this key
    List<VisibilitySetting> settings = _parentKeyToSettings.get( key );
    if( settings == null )
    {
      settings = new ArrayList<VisibilitySetting>();
      _parentKeyToSettings.put( key, settings );
    }//end if
    
    VisibilitySetting setting = new VisibilitySetting( targetDLV, targetVisibilitySetting );
    // Rules accumulate, and an identical rule added twice triggers twice.
    settings.add( setting );
  }//end addVisibilitySetting()
  
  /** Quick method for adding a pair of visibility settings that will cause
   * targetDLV to remain synchronized with parentDLV with respect to visibility.
   * NOTE: This method assumes that the parentDLV will be controlling.  If 
   * this is not the desired behavior, simply call addVisibilitySetting() 
   * twice, reversing the order of the parent and the target dlv's.
   * @param parentDLV The controlling dlv
   * @param targetDLV The dlv that follows the parent's visibility
   */
  public void addMatchingVisibilitySettings( final DataLayerView parentDLV,
      final DataLayerView targetDLV )
  {
    // Registering both states makes the target follow the parent whether it is shown or hidden.
    // The reverse direction is not covered.
    addVisibilitySetting(parentDLV, true, targetDLV, true);
    addVisibilitySetting(parentDLV, false, targetDLV, false);
  }//end addMatchingVisibilitySettings()
  
  /** Creates a unique key representing a parent and a visibility setting.
   * @param parentDLV The parent dlv that is being targeted
   * @param visibility The visibility setting of the dlv
   * @return A String containing the parent's id plus a delimiter plus the
   *   boolean value of the visibility setting.
   */
  protected String getParentKey( DataLayerView parentDLV, boolean visibility )
  {
    // A DLV with a null or empty id is rejected, since its key could not identify it.
    if(parentDLV.getId() == null || parentDLV.getId().equals(""))
      throw new IllegalStateException("Cannot generate a key for a " +
          "DLV without a valid id");
    return parentDLV.getId() + KEY_DELIM + visibility;
  }//end getParentKey()
  
  /** Called to initialize this bean from an XML element.
    * @param elem The element from which this bean is to initialize.
    * @param bucket The map that may contain references from xml id's to 
    * the objects they represent.
    * @exception Exception If anything goes wrong.
    */
  public void resolveXMLObjectRefs(final Element elem, 
      final Map bucket) throws Exception
  {
    super.resolveXMLObjectRefs(elem, bucket);
    
    // look at each of the visibility settings
    List<Element> visSettingElems = elem.getChildren( VIS_SETTING_ELEM_NAME );
    // Only children named VIS_SETTING_ELEM_NAME are read; other children are ignored.
    for( Element visSettingElem : visSettingElems )
    {
      // build one visibility setting: 
      // (parent dlv+visibility setting -> target dlv + visibility setting)
      
      // find the parent dlv attr
      Attribute parentDlvIdAttr = 
          JadeXMLUtils.getReqdAttribute( visSettingElem, 
          PARENT_DLV_ID_ATTR_NAME );
      Attribute parentVisAttr = 
          JadeXMLUtils.getReqdAttribute( visSettingElem, 
          PARENT_VISIBILITY_ATTR_NAME );
      
      String parentStr = parentDlvIdAttr.getValue();
      // The id attributes are comma-separated lists with no trimming, so "a, b" looks up " b".
      // Every parent is paired with every target: parents "a,b" and targets "x,y" give four rules.
      String[] parentIds = parentStr.split(DLV_ID_DELIM);
      
      for(String parentDLVId : parentIds)
      {
        // find the parent dataLayerView
        DataLayerView parentDLV = (DataLayerView)bucket.get(parentDLVId);
        
        // find the dlv attr
        Attribute targetDlvIdAttr = 
            JadeXMLUtils.getReqdAttribute( visSettingElem, 
            TARGET_DLV_ID_ATTR_NAME );
        Attribute targetVisAttr = 
            JadeXMLUtils.getReqdAttribute( visSettingElem, 
            TARGET_VISIBILITY_ATTR_NAME );        
        
        String targetStr = targetDlvIdAttr.getValue();
        String[] targetIds = targetStr.split(DLV_ID_DELIM);
        
        for(String targetDLVId : targetIds)
        {
          DataLayerView targetDLV = (DataLayerView)bucket.get(targetDLVId);
          
          // A missing parent or target aborts loading with InvalidXMLException, after the rules
          // for earlier pairs have already been added. The message quotes the whole attribute, not
          // the id that failed.
          if(parentDLV == null) throw new InvalidXMLException("Parent DLV with " +
              "id " + parentDlvIdAttr.getValue() + " not found");
          if(targetDLV == null) throw new InvalidXMLException("Target DLV with " +
              "id " + targetDlvIdAttr.getValue() + " not found");
          
          addVisibilitySetting(parentDLV, parentVisAttr.getBooleanValue(),
              targetDLV, targetVisAttr.getBooleanValue());
        }//end for
      }//end for
    }//end for
  }//end resolveXMLObjectRefs()
  
  public Element toXML( Map bucket )
  {
    Element elem = super.toXML( bucket );
    if( elem == null ) return null;
    
    // Writes one element per rule with single ids. A multi-id element that was read in comes back
    // out as several single-id elements.
    for(String key : _parentKeyToSettings.keySet())
    {
      // Reverses getParentKey: index 0 is the parent id and index 1 is "true" or "false".
      String[] idAndVis = key.split(KEY_DELIM);
      String id = idAndVis[0];
      boolean visibility = Boolean.parseBoolean( idAndVis[1] );
      List<VisibilitySetting> settings = _parentKeyToSettings.get(key);
      for(VisibilitySetting setting : settings)
      {
        Element visSettingElem = new Element( VIS_SETTING_ELEM_NAME );
        elem.addContent( visSettingElem );
        
        visSettingElem.setAttribute( PARENT_DLV_ID_ATTR_NAME, 
            id );
        visSettingElem.setAttribute( PARENT_VISIBILITY_ATTR_NAME, 
            visibility + "" );
        
        visSettingElem.setAttribute( TARGET_DLV_ID_ATTR_NAME, 
            setting._view.getId() );
        visSettingElem.setAttribute( TARGET_VISIBILITY_ATTR_NAME, 
            setting._visibilityWhenTriggered + "" );      
      }//end for
    }//end for
    
    return( elem );  
  }//end toXML()
  
  public String getXMLElementName() { return( VIS_MGR_ELEM_NAME ); }
  
  /** Listens for changes in DLV visibility.
   */
  private class DLVListener implements DataLayerViewListener
  {
    public void dataLayerViewAlphaChanged( DataLayerViewEvent e ) {}
    public void dataLayerViewImageChanged( DataLayerViewEvent e ) {}
    public void dataLayerViewVisibilityChanged( DataLayerViewEvent e )
    {
      // generate the key to see if we have any visibility settings
      // for this DLV in its current visibility state
      String key = getParentKey( e.getDataLayerView(), 
          e.getDataLayerView().isVisible() );
      List<VisibilitySetting> settings = _parentKeyToSettings.get(key);
      if( settings != null )
      {
        for(VisibilitySetting setting : settings)
        {
          // Rules run in the order they were added. A target that is itself a parent under this
          // manager fires its own rules in turn when its visibility changes.
          setting.trigger();
        }//end for
      }//end if
    }//end dataLayerViewVisibilityChanged()
    public void displayNameChanged( DataLayerViewEvent e ) {}
    public void menuNameChanged( DataLayerViewEvent e ) {}
    public void optionChanged( DataLayerViewEvent e ) {}
    public void currentColorScaleChanged( DataLayerViewEvent e ) {}
  }//end DLVListener
  
  /** This class encapsulates a way of setting the visibility of a particular
   * DLV.  This allows us to simply create a structure in which the parent
   * DLV id is the key, and maps to a list of these objects which cause the
   * dlv's contained within them to be set to a desired visibility setting.
   */
  private class VisibilitySetting
  {
    /** The DLV whose visibility is to be set */
    private DataLayerView _view;
    /** The visibility setting for the dlv specified in _view */
    private boolean _visibilityWhenTriggered;
    
    /** Constructor.
     * @param view The target dlv
     * @param visibleWhenTriggered The visibility setting for the target dlv
     */
    private VisibilitySetting(final DataLayerView view, 
        final boolean visibleWhenTriggered)
    {
      _view = view;
      _visibilityWhenTriggered = visibleWhenTriggered;
    }//end constructor()
    
    /** Gets the DLV to take action on and sets it to the specified visibility
     * setting
     */
    public void trigger()
    {
      // Sets the target to the stored visibility unconditionally, even when the target already has
      // it.
      _view.setVisible(_visibilityWhenTriggered);
    }//end trigger()
  }//end VisibilitySetting
  
}//end class VisibilityManager
