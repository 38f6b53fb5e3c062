package edu.lorvalix.rap.jade.util.time;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.util.time.HttpTimeSync;

import java.net.URL;
import java.util.Date;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

public class TimeManager implements JadeXMLizable
{
  public static final Logger _log = Logger.getLogger(TimeManager.class.getName());

  public static final String TIME_MANAGER_XML_ELEMENT_NAME = "TimeManager";
  public static final String SYNC_URL_ATTR = "syncUrl";

  // ---------------------------------------------------------------------------
  // instance members
  // ---------------------------------------------------------------------------
  //
  private boolean _createOnLoad = true;
  private String _id = "";
  private String _jamId = null;

  private URL _syncUrl;

  /**
   * Differential of client time and time server's time in milliseconds.
   * Determined by querying the HTTP server at the URL given by the
   * sync URL XML attribute.
   */
  private long _serverTimeOffset = 0;

// ***************************************************************************

  // ------------------------------------------------------
  // Interface method definitions
  // ------------------------------------------------------
  //
  public boolean canCreateOnLoad()
  {
    return _createOnLoad;
  }

  public void setCreateOnLoad(boolean createOnLoad)
  {
    _createOnLoad = createOnLoad;
  }

  public String getId()
  {
    return _id;
  }

  public void setId(String id)
  {
    // Null is stored as the empty string, so getId never returns null.
    if (id == null)
      _id = "";
    else
      _id = id;
  }

  public String getJAMId()
  {
    return _jamId;
  }

  public void setJAMId(String id)
  {
    _jamId = id;
  }

  public final String getXMLElementName()
  {
    return TIME_MANAGER_XML_ELEMENT_NAME;
  }

  // ---------------------------------------------------------------------------
  // initialize data after construction but before resolving object refs
  // ---------------------------------------------------------------------------
  //
  public void initFromXML(Element element, Map bucket) throws Exception
  {
    Attribute syncUrlAttr = element.getAttribute(SYNC_URL_ATTR);
    if (null != syncUrlAttr)
    {
      try
      {
        // _syncUrl is set before the server is queried, so toXML still writes it back when the
        // query fails.
        _syncUrl = new URL(syncUrlAttr.getValue());

        // Sync happens once, during load; the offset is fixed afterwards and does not follow later
        // drift of the local clock.
        HttpTimeSync timeSync = new HttpTimeSync(_syncUrl, 60);
        long localTime = System.currentTimeMillis();
        long remoteTime = timeSync.getRemoteTime().getTime();
        // Positive when the local clock runs ahead. For example, local 1,000,500 ms and remote
        // 1,000,000 ms give 500, and getTime subtracts that.
        _serverTimeOffset = localTime - remoteTime;
      }
      catch (Exception e)
      {
        // Any failure, such as a bad URL or an unreachable server, leaves the offset at 0, so
        // times come from the local clock and loading carries on.
        _log.warning("Could not obtain time from server to verify local system time due to: " + e);
      }
    }
  }

  public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception
  {
    JadeXMLUtils.resolveXMLObjectRefs(element, bucket);
  }

  /**
   * Converts this object to its XML form and returns the resulting Element.
   *
   * @param   bucket  Bucket containing search key->value.
   *
   * @return  the XML representation of this object.
   */
  public Element toXML(Map bucket)
  {
    // Only the URL is saved; the offset is measured again on the next load.
    Element element = JadeXMLUtils.toXML(this, getXMLElementName(), getClass().getName(), getId(), bucket);
    if (null != _syncUrl)
      element.setAttribute(SYNC_URL_ATTR, _syncUrl.toString());
    return element;
  }

  /**
   * If a sync URL was not specified, falls back to using
   * local system time as truth.
   *
   * @return the current date, corrected by the server time offset
   */
  public Date getDate()
  {
    // Same correction as getTime: subtracting the offset maps local time onto server time.
    return new Date(System.currentTimeMillis() - _serverTimeOffset);
  }

  /**
   * If a sync URL was not specified, falls back to using
   * local system time as truth.
   *
   * @return the current time in milliseconds, corrected by the server time offset
   */
  public long getTime()
  {
    return System.currentTimeMillis() - _serverTimeOffset;
  }
}
