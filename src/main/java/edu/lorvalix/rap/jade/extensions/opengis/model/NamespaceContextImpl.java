/*
 * Binds exactly one prefix to one namespace URI so prefix lookups can resolve that single pair.
 * The static constants supply ready-made bindings for the GML, OWS, WFS and WCS namespaces.
 * Lookups for any other prefix or URI fall through to an empty string or null.
 */
package edu.lorvalix.rap.jade.extensions.opengis.model;

import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;

public class NamespaceContextImpl implements NamespaceContext {
    private String _prefix;
    private String _uri;

    public static final String GML_NAMESPACE_STR = "http://www.opengis.net/gml";
    public static final NamespaceContextImpl GML_NAMESPACE = new NamespaceContextImpl("gml", GML_NAMESPACE_STR);
    public static final NamespaceContextImpl OWS_1_1_NAMESPACE = new NamespaceContextImpl("ows", "http://www.opengis.net/ows/1.1");
    public static final NamespaceContextImpl WFS_1_0_0_NAMESPACE = new NamespaceContextImpl("wfs", "http://www.opengis.net/wfs/1.0.0");
    public static final NamespaceContextImpl WCS_1_1_1_NAMESPACE = new NamespaceContextImpl("wcs", "http://www.opengis.net/wcs/1.1.1");

    public NamespaceContextImpl(String prefixName, String uri) {
        this._prefix = prefixName;
        this._uri = uri;
    }

    /**
     * The prefix must not be null, because equals is called on it. Any unmatched prefix yields an
     * empty string rather than null.
     */
    public String getNamespaceURI(String prefix) {
        if (prefix.equals(this._prefix)) {
            return this._uri;
        }
        return "";
    }

    public String getPrefix(String namespace) {
        if (namespace.equals(this._uri)) {
            return _prefix;
        }
        return null;
    }

    public Iterator getPrefixes(String namespace) {
        return null;
    }
}
