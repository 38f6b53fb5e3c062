package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Used to find TemporalUrlDataDescs -- those which contain, in addition to
 * a time, a server url.
 */
public class DefaultTemporalUrlDataDescFinderImpl
   extends DefaultTemporalDataDescFinderImpl
   implements UrlDataDescFinder {

   /** The base server url string */
   private String _serverUrlString = null;


   // DataDescFinder API
   // ////////////////////////////////////////////////////////////////

   public DataDescFinderHelperIF getFinderHelper() {
      // Each call returns a new helper, which caches the finder's state when it is initialized.
      return new DefaultTemporalUrlDataDescFinderImplHelper(this);
   }


   // Copyable API
   // ////////////////////////////////////////////////////////////////
   /**
    * Overridden to make sure the serverUrl field gets copied.
    */
   public Object copy(CopySettings settings) throws Exception {
      DefaultTemporalUrlDataDescFinderImpl copy =
         (DefaultTemporalUrlDataDescFinderImpl)super.copy(settings);

      // Loading is ignored while the url is set. The copy then takes this finder's ignore-load
      // state, not the value set just above.
      copy.setIgnoreLoad(true);
      if (this.getServerUrl() != null)
         copy.setServerUrl(this.getServerUrl());
      copy.setIgnoreLoad(this.isIgnoringLoading());

      return copy;
   }


   // UrlDataDescFinder API
   // ////////////////////////////////////////////////////////////////

   public String getServerUrl() {
      return _serverUrlString;
   }


   // JadeXMLIzable API
   // ////////////////////////////////////////////////////////////////

   public void resolveXMLObjectRefs(Element element,
                                    Map bucket)
      throws Exception {
      super.resolveXMLObjectRefs(element, bucket);

      // The url is set with loading ignored, and afterwards the state reverts to the default
      // rather than to its previous value.
      setIgnoreLoad(true);

      // ServerUrl attribute
      Attribute serverUrlAttr = JadeXMLUtils.getReqdAttribute(element, "serverUrl");
      // setServerUrl rejects null, so a missing attribute value must not reach it.
      if (serverUrlAttr != null)
         setServerUrl(serverUrlAttr.getValue());

      revertLoadingState();
   }

   public Element toXML(Map bucket) {
      // The serverUrl attribute is written only when a url is set, which matches the null check on
      // reading.
      Element element = super.toXML(bucket);
      // Only serialize if not already serialized.
      if (null == element)
         return null;
      
      // server url
      if (null != getServerUrl())
         element.setAttribute("serverUrl", getServerUrl());
      
      return element;
   }

   /**
    * Sets the base server url string.
    */
   public void setServerUrl(String serverUrlString) {
      // Null is rejected, so once set the url stays non-null.
      if (serverUrlString == null)
         throw new NullPointerException(
            "Cannot pass null to TemporalUrlDataDescFinderImpl.setServerUrl()");

      _serverUrlString = serverUrlString;

      // Available descs are revalidated on every call, even when the url is unchanged.
      revalidateAvailDataDescs();
   }

}
