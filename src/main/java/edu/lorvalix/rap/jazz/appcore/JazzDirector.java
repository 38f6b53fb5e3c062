package edu.lorvalix.rap.jazz.appcore;

import edu.lorvalix.rap.jade.appcore.JAM;

import java.io.IOException;
import java.io.InputStream;

import org.jdom.Document;
import org.jdom.JDOMException;

/**
 * Loads a Jazz XML document and builds the application from it. getConfig returns the
 * JadeiteConfig that the director holds.
 */
public interface JazzDirector
{
	String JAZZ_ROOT_ELEM = "Jazz";
	
	/**
	 * Preprocess jazz.
	 *
	 * @param stream the stream
	 *
	 * @return the input stream
	 *
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	InputStream preprocessJazz(InputStream stream) throws IOException;
	
	/**
	 * Load jazz.
	 *
	 * @param stream the stream
	 *
	 * @return the document
	 *
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws JDOMException the JDOM exception
	 */
	Document loadJazz(InputStream stream) throws IOException, JDOMException;
	
	/**
	 * Update jazz.
	 *
	 * @param document the document
	 *
	 * @return the document
	 */
	Document updateJazz(Document document);
	
	/**
	 * Builds the from jazz.
	 *
	 * @param jam the jam
	 * @param jazz the jazz
	 *
	 * @throws Exception the exception
	 */
	void buildFromJazz(JAM jam, Document jazz) throws Exception;
	
	/**
	 * Gets the config.
	 *
	 * @return the config
	 */
	JazzConfigImpl getConfig();
	
	/**
	 * Help text collected from the handlers.
	 */
	String getHelpText();
}
