package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;

import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * This class is used to maintain all of the information necessary for 
 * loading state from the finder superclass.  It has two parts:
 * 
 * 1) TRANSFERABLE -- used to return the finder back to its original state.
 * 2) NON-TRANSFERABLE -- used temporarily while loading occurs.
 */
public class FinderLoadingState extends JadeXMLizableImpl {
   
   public final static String FINDER_LOADING_STATE_ELEMENT =
      "FinderLoadingState";
   
   /** Attributes */
   public final static String DEFAULT_IGNORE_LOAD_ATTR = "defaultIgnoreLoad";
   public final static String CURRENT_IGNORE_LOAD_ATTR =
      "currentIgnoreLoad";
   
   /** See isIgnoringLoading */
   private boolean _ignoreLoad = false;
   
   /** See setDefaultIgnoreLoad() */
   private boolean _defaultIgnoreLoad = false;
   
   /**
    * Constructor needed by JadeXMLIzable interface.  All fields will be
    * initialized later during this.resolveXMLObjectRefs() method call.
    */
   public FinderLoadingState() {}

   /**
    * Constructor used for defaults.
    */
   public FinderLoadingState(boolean ignoreLoad) {
      // Reverting right after setting the default makes the current state start out equal to the
      // default.
      setDefaultIgnoreLoad(ignoreLoad);
      revert();
   }
   
   public String getXMLElementName() {
      return FINDER_LOADING_STATE_ELEMENT;
   }
   
   /**
    * Indicates that we just got loaded from the serialized form.
    */
   public boolean isIgnoringLoading() {
      // This is the current state, which may differ from the default until revert() is called.
      return _ignoreLoad;
   }
   
   /**
    * Sets the default ignore load state -- i.e., the setting that will be
    * used if no xml 'currentIgnoreLoad' attribute is found during
    * loading.
    */
   public void setDefaultIgnoreLoad(boolean defaultIgnore) {
      _defaultIgnoreLoad = defaultIgnore;   
   }

   /**
    * Sets the finder to mode in which the we just got loaded from the
    * serialized form, or if not.
    */
   public void setIgnoreLoad(boolean ignoreLoad) {
      _ignoreLoad = ignoreLoad;
   }
   
   /**
    * Revert the ignoreLoad state to the _defaultIgnoreLoad state.
    */
   public void revert() {
      // This discards any current setting made through setIgnoreLoad().
      _ignoreLoad = _defaultIgnoreLoad;
   }
   
   
   // JadeXMLIzable calls.
   // ////////////////////////////////////////////////////////////////////////
   
   public void resolveXMLObjectRefs(Element element,
                                    Map bucket)
      throws Exception {
      super.resolveXMLObjectRefs(element, bucket);

      // Default ignore load state (required)
      boolean defaultIgnoreLoad =
         JadeXMLUtils.getReqdAttribute(element, DEFAULT_IGNORE_LOAD_ATTR).
            getBooleanValue();
      // The default is applied first and the current state reverted to it. The optional attribute
      // below can then override only the current state.
      setDefaultIgnoreLoad(defaultIgnoreLoad);
      revert();
      
      // Currently updated ignore load state (optional)
      Attribute currIgnoreLoadAttr = element.getAttribute(CURRENT_IGNORE_LOAD_ATTR);
      // If the attribute is absent, the current state stays equal to the default.
      if (currIgnoreLoadAttr != null)
         setIgnoreLoad(currIgnoreLoadAttr.getBooleanValue());
   }

   public Element toXML(Map bucket) {
      Element element = super.toXML(bucket);
      // Only serialize if not already serialized.
      if (null == element)
         return null;

      // The default is always written, but the current state only when it differs from the
      // default. Reading that back restores both flags.
      element.setAttribute(DEFAULT_IGNORE_LOAD_ATTR,
         Boolean.toString(_defaultIgnoreLoad));
      
      // Only output currently updated ignore load attr if it doesn't equal
      // the default ignore load -- i.e., if the finder was in the loading
      // state when the save occurred.
      if (isIgnoringLoading() != _defaultIgnoreLoad)
         element.setAttribute(CURRENT_IGNORE_LOAD_ATTR,
            Boolean.toString(isIgnoringLoading()));

      return element;
   }


   // Object methods
   // ////////////////////////////////////////////////////////////////////////
   public boolean equals(Object o) {
      if (o == null)
         return false;
      if (!(o instanceof FinderLoadingState))
         return false;
      
      FinderLoadingState other = (FinderLoadingState)o;
      // Two states are equal only when both the current and the default flags match.
      return other.isIgnoringLoading() == this.isIgnoringLoading() &&
             other._defaultIgnoreLoad == this._defaultIgnoreLoad;
   }
   
   public Object clone() {
      // The clone keeps only the default, so its current state is reset to the default even if
      // this one differs.
      return new FinderLoadingState(_defaultIgnoreLoad);
   }
}
