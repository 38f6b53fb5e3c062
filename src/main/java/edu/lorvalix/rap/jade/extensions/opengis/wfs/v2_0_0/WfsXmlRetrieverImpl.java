package edu.lorvalix.rap.jade.extensions.opengis.wfs.v2_0_0;

import edu.lorvalix.rap.jade.extensions.opengis.wfs.model.dataaccess.WfsDataDesc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * WFS 2.0.0 GetFeature encoded as XML: a wfs:GetFeature document sent to the
 * service URL with HTTP POST.
 */
public abstract class WfsXmlRetrieverImpl extends WfsRetrieverImpl {

    protected InputStream openGetFeature(WfsDataDesc dataDesc, URL serviceUrl, Element filter)
        throws IOException {
        byte[] request = new XMLOutputter(Format.getCompactFormat().setEncoding("UTF-8"))
            .outputString(createGetFeatureDocument(dataDesc, filter)).getBytes("UTF-8");

        HttpURLConnection connection = openConnection(dataDesc, serviceUrl);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
        connection.setDoOutput(true);
        // The whole request must be written before the response is asked for.
        OutputStream out = connection.getOutputStream();
        try {
            out.write(request);
        }
        finally {
            out.close();
        }
        if (connection.getResponseCode() >= 400) {
            InputStream error = connection.getErrorStream();
            if (error != null) {
                return error;
            }
        }
        return connection.getInputStream();
    }

    /**
     * The wfs:GetFeature request with one query for the data desc's feature
     * type.
     *
     * @param filter the fes:Filter element, or null for none
     */
    protected Document createGetFeatureDocument(WfsDataDesc dataDesc, Element filter) {
        Element getFeature = new Element("GetFeature", WFS_NAMESPACE);
        getFeature.setAttribute("service", "WFS");
        getFeature.setAttribute("version", WFS_VERSION);
        getFeature.addNamespaceDeclaration(FES_NAMESPACE);
        getFeature.addNamespaceDeclaration(GML_NAMESPACE);

        Element query = new Element("Query", WFS_NAMESPACE);
        query.setAttribute("typeNames", dataDesc.getFeatureType());
        if (filter != null) {
            query.addContent(filter);
        }
        getFeature.addContent(query);
        return new Document(getFeature);
    }
}
