package edu.lorvalix.rap.jade.extensions.opengis.wfs.v2_0_0;

import edu.lorvalix.rap.jade.extensions.opengis.wfs.model.dataaccess.WfsDataDesc;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * WFS 2.0.0 GetFeature with key-value pairs: an HTTP GET whose FILTER
 * parameter holds the filter as compact XML.
 */
public abstract class WfsKvpRetrieverImpl extends WfsRetrieverImpl {

    protected InputStream openGetFeature(WfsDataDesc dataDesc, URL serviceUrl, Element filter)
        throws IOException {
        HttpURLConnection connection = openConnection(dataDesc, getFeatureUrl(dataDesc, serviceUrl, filter));
        connection.setRequestMethod("GET");
        if (connection.getResponseCode() >= 400) {
            InputStream error = connection.getErrorStream();
            if (error != null) {
                return error;
            }
        }
        return connection.getInputStream();
    }

    /**
     * The service URL with the GetFeature parameters appended, keeping any
     * query the URL already has.
     *
     * @param filter the fes:Filter element, or null for none
     */
    protected URL getFeatureUrl(WfsDataDesc dataDesc, URL serviceUrl, Element filter) throws IOException {
        StringBuilder url = new StringBuilder(serviceUrl.toString());
        url.append(serviceUrl.getQuery() == null ? '?' : '&');
        url.append("SERVICE=WFS&VERSION=").append(WFS_VERSION).append("&REQUEST=GetFeature");
        url.append("&TYPENAMES=").append(URLEncoder.encode(dataDesc.getFeatureType(), "UTF-8"));
        if (filter != null) {
            String filterText = new XMLOutputter(Format.getCompactFormat().setOmitDeclaration(true))
                .outputString(filter);
            url.append("&FILTER=").append(URLEncoder.encode(filterText, "UTF-8"));
        }
        return new URL(url.toString());
    }
}
