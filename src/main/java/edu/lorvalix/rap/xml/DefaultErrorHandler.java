package edu.lorvalix.rap.xml;

import java.util.logging.Logger;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * SAX error handler for the XML factories: warnings and recoverable errors are logged and
 * parsing goes on; a fatal error ends the parse.
 */
public class DefaultErrorHandler implements ErrorHandler {

    private static final Logger _log = Logger.getLogger(DefaultErrorHandler.class.getName());

    public void warning(SAXParseException e) throws SAXException {
        _log.warning("XML warning: " + describe(e));
    }

    public void error(SAXParseException e) throws SAXException {
        _log.severe("XML error: " + describe(e));
    }

    public void fatalError(SAXParseException e) throws SAXException {
        _log.severe("XML fatal error: " + describe(e));
        throw e;
    }

    private static String describe(SAXParseException e) {
        return e.getSystemId() + " line " + e.getLineNumber() + ", column " +
               e.getColumnNumber() + ": " + e.getMessage();
    }
}
