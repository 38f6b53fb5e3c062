/*
 * Looks up WMS capabilities for the data descriptions this finder holds. Only WMSDataDesc objects
 * are admitted as available descriptions. When the finder is read from XML, it takes its timeouts
 * from attributes and then, for each description, fetches a GetCapabilities document over a
 * URLConnection. It parses that document with JDOM into a WMSCapabilities object and attaches the
 * result to the description. The timeouts are shared by every fetch, so they must be set before
 * the fetches run.
 */
package edu.lorvalix.rap.jade.model.opengis.wms;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.UrlDataDescFinderImpl;
import edu.lorvalix.rap.jade.model.opengis.wms.capabilities.WMSCapabilities;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class WMSDataDescFinder extends UrlDataDescFinderImpl implements JadeXMLizable
{
    /**
     * Shared by the inner SAXErrorHandler, which logs parse problems through it.
     */
    private static Logger _log =
        Logger.getLogger(WMSDataDescFinder.class.getName());

    /**
     * Passed to SAXBuilder, so the capabilities document is parsed without DTD validation.
     */
    private static final boolean VALIDATE_XML = false;

    private static final String CONNECT_TIMEOUT_ATTR = "connectTimeout";
    private static final String READ_TIMEOUT_ATTR = "readTimeout";

    /**
     * Starts as true and is only read back through canCreateOnLoad.
     */
    private boolean _createOnLoad = true;
    /**
     * Timeouts are in milliseconds; -1 means unset, so no timeout is applied to the connection and
     * none is written to XML.
     */
    private int _connectTimeout = -1;
    private int _readTimeout = -1;

    public WMSDataDescFinder ()
    {
    }

    public boolean canCreateOnLoad ()
    {
        return _createOnLoad;
    }

    public void setCreateOnLoad (boolean createOnLoad)
    {
        _createOnLoad = createOnLoad;
    }

    public void setConnectTimeout(int connTimeout)
    {
        _connectTimeout = connTimeout;
    }

    public void setReadTimeout(int readTimeout)
    {
        _readTimeout = readTimeout;
    }

    /**
     * Returns the superclass copy cast to this type, so the superclass must create a
     * WMSDataDescFinder; no extra fields are set here.
     */
    public Object copy (CopySettings settings)
    throws Exception
    {
        WMSDataDescFinder newFinder =
            (WMSDataDescFinder)super.copy(settings);
        return newFinder;
    }

    /**
     * Null is ignored silently, and a description of any other type is logged and skipped. This
     * keeps the cast to WMSDataDesc in resolveXMLObjectRefs valid for descriptions added through
     * this method.
     */
    public void addAvailDataDesc(DataDesc desc)
    {
        if (desc == null)
        {
            return;
        }
        if (!(desc instanceof WMSDataDesc))
        {
            _log.log(RapLogLevel.DVLPR_WARNING,
                "Cannot add desc of type " + desc.getClass().getName() +
                "in WMSDataDescFinder.addAvailDataDesc() " +
                "when expecting a desc of type " +
                "WMSDataDesc.  Skipping desc.");
            return;
        }

        super.addAvailDataDesc(desc);
    }


    protected WMSCapabilities buildCapabilities (Document xmlDoc)
    {
        WMSCapabilities capabilities =
            WMSCapabilities.buildFromCapabilities(xmlDoc.getRootElement());
        return capabilities;
    }

    protected Class getCompatibleDataDescClass()
    {
        return WMSDataDesc.class;
    }

    /**
     * An element with no id is still accepted: the InvalidXMLException is swallowed and child
     * objects are created anyway.
     */
    public void initFromXML (Element element, Map bucket) throws Exception
    {
        try
        {
            JadeXMLUtils.doIdInitializationForMe(this, element, bucket);
        }
        catch (InvalidXMLException ix)
        {
            // cannot do anything without a link id, but it's not
            // necessarily bad for an XML element to lack one.
        }

        JadeXMLUtils.initChildObjects(element, bucket);
    }

    public void resolveXMLObjectRefs (Element element, Map bucket)
        throws Exception
    {
        // The superclass resolves first; the loop below walks whatever available descriptions
        // exist after that step.
        super.resolveXMLObjectRefs(element, bucket);

        // Both timeouts are read before any capabilities fetch so that they apply to those
        // connections. A value that is not an integer makes Integer.parseInt throw, which ends
        // resolution.
        Attribute connectTimeoutAttr = element.getAttribute(CONNECT_TIMEOUT_ATTR);
        if (connectTimeoutAttr != null)
        {
            setConnectTimeout(Integer.parseInt(connectTimeoutAttr.getValue()));
        }

        Attribute readTimeoutAttr = element.getAttribute(READ_TIMEOUT_ATTR);
        if (readTimeoutAttr != null)
        {
            setReadTimeout(Integer.parseInt(readTimeoutAttr.getValue()));
        }

        // A description whose fetch fails only logs a warning and keeps its previous capabilities;
        // the remaining descriptions are still processed.
        List dataDescs = getAvailDataDescs();
        Iterator descIter = dataDescs.iterator();
        while (descIter.hasNext())
        {
            WMSDataDesc desc = (WMSDataDesc)descIter.next();
            WMSCapabilities caps = findCapabilities(desc);
            if (caps == null)
            {
                _log.log(RapLogLevel.DVLPR_WARNING,
                    "Could not get WMS Capabilities for WMSDataDesc element " +
                    "id = " + desc.getId() + " in " +
                    "WMSDataDescFinder.initFromXML() for " +
                    " DataDescFinder element id = " + getId());
            }
            else
            {
                desc.setCapabilities(caps);
            }
        }
    }

    public Element toXML (Map bucket)
    {
        Element element = super.toXML(bucket);
        if (null == element)
        {
            return null;
        }
        // Only values of 0 or more are written, so the default -1 round-trips as a missing
        // attribute.
        if (_connectTimeout > -1)
        {
            element.setAttribute(CONNECT_TIMEOUT_ATTR, String.valueOf(_connectTimeout));
        }
        if (_readTimeout > -1)
        {
            element.setAttribute(READ_TIMEOUT_ATTR, String.valueOf(_readTimeout));
        }
        return element;
    }

    /**
     * Returns null for a null description, a malformed URL, an I/O failure or a parse failure;
     * each failure is logged rather than thrown.
     */
    public WMSCapabilities findCapabilities (WMSDataDesc desc)
    {
        if (desc == null)
        {
            return null;
        }
        WMSCapabilities capabilities = null;

        URL url = null;
        URLConnection con = null;

        String requestUrl = desc.getUrlString();
        String serviceAttributes = desc.getServiceAttributes();
        String mapAttributes = desc.getMapAttributes();

        try
        {
            if (requestUrl.startsWith("http://") || requestUrl.startsWith("https://"))
            {
                requestUrl += "?request=GetCapabilities&SERVICE=WMS&VERSION=1.1.1";

                if(mapAttributes != null)
                {
                    requestUrl += "&MAP=" + mapAttributes;
                }
                if(serviceAttributes != null)
                {
                    requestUrl += "&" + serviceAttributes;
                }
            }

            _log.log(RapLogLevel.METHOD_DETAIL, "Contacting " + requestUrl +
                " to find capabilities");

            url = new URL(requestUrl);
        }
        catch (MalformedURLException mue)
        {
            LoggerUtils.logStackTrace(_log, mue);
        }
        if (url != null)
        {
            InputStream is = null;
            try
            {
                con = url.openConnection();

                // A timeout of 0 is applied as-is, which URLConnection treats as an infinite wait.
                if (_connectTimeout > -1)
                {
                    con.setConnectTimeout(_connectTimeout);
                }
                if (_readTimeout > -1)
                {
                    con.setReadTimeout(_readTimeout);
                }

                if (con != null)
                {
                    con.setDoInput(true);
                    is = con.getInputStream();

                    SAXBuilder builder = new SAXBuilder(VALIDATE_XML);
                    // Loading of external DTDs and external general and parameter entities is
                    // switched off, so parsing the server response never fetches further
                    // resources.
                    builder.setFeature(
                        "http://apache.org/xml/features/nonvalidating/load-external-dtd",
                        false);
                    builder.setFeature(
                        "http://xml.org/sax/features/external-general-entities",
                        false);
                    builder.setFeature(
                        "http://xml.org/sax/features/external-parameter-entities",
                        false);
                    builder.setErrorHandler(new SAXErrorHandler());
                    try
                    {
                    	// A fatal parse error is rethrown by SAXErrorHandler and reaches this
                    	// point as a JDOMException, which is logged and leaves the capabilities
                    	// null.
                    	Document doc = builder.build(is);
                    	capabilities = buildCapabilities(doc);
                    }
                    catch (JDOMException jdome)
                    {
                    	LoggerUtils.logStackTrace(_log, jdome);
                    }
                    finally
                    {
                    	try
                    	{
                    		if (is != null)
                    		{
                    			is.close();
                    		}
                    	}
                    	catch (IOException i)
                    	{
                    		// nothing to do here
                    	}
                    }
                }
                else
                {
                    _log.log(RapLogLevel.DVLPR_WARNING,
                        "Could not get response from server: " + requestUrl);
                }
            }
            catch (IOException ioe)
            {
                // This also catches failures from getInputStream, such as connection refused or
                // timeout.
                LoggerUtils.logStackTrace(_log, ioe);
                // finally block will close InputStream
            }
            finally
            {
                try
                {
                    if (is != null)
                    {
                        is.close();
                    }
                }
                catch (IOException i)
                {
                // nothing to do here
                }
            }
        }
        return capabilities;
    }

   /**
    * Error handler to report errors and warnings.
    */
   public class SAXErrorHandler
      implements ErrorHandler
   {

      /**
       * Returns a string describing parse exception details.
       * @param spe
       * @return String
       */
      private String getXMLErrorLocation(SAXParseException spe)
      {
         StringBuffer str = new StringBuffer();

         String systemId = spe.getSystemId();
         if (systemId != null)
         {
            int index = systemId.lastIndexOf('/');
            if (index != -1)
               systemId = systemId.substring(index + 1);
            str.append(systemId);
         }
         str.append(':');
         str.append(spe.getLineNumber());
         str.append(':');
         str.append(spe.getColumnNumber());

         return str.toString();

      }

      /**
       * Warnings and recoverable errors are only logged, so parsing carries on past them.
       */
      public void warning(SAXParseException ex)
      {
         LoggerUtils.logStackTrace(_log, ex);
      }

      public void error(SAXParseException ex)
      {
         LoggerUtils.logStackTrace(_log, ex);
      }

      /**
       * Rethrowing stops the parse; the caller's JDOMException handler then logs the failure.
       */
      public void fatalError(SAXParseException ex)
         throws SAXException
      {
         _log.severe(getXMLErrorLocation(ex));
         _log.throwing(this.getClass().getName(), "fatalError", ex);
         throw ex;
      }

   }

    /**
     * Only builds a finder and reads its description list; nothing is printed or fetched.
     */
    public static void main(String [] args)
    {
        WMSDataDescFinder finder = new WMSDataDescFinder();
        finder.getAvailDataDescs();
    }
}
