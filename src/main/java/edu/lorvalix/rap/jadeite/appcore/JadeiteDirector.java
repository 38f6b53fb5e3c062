package edu.lorvalix.rap.jadeite.appcore;

import edu.lorvalix.rap.jade.appcore.JAM;

import java.io.IOException;
import java.io.InputStream;

import org.jdom.Document;
import org.jdom.JDOMException;

/**
 * Interface for managing the creation and persistence of JADE Instances.
 */
public interface JadeiteDirector
{
    /**
     * Defines the name of the root element for any Document that represents a JadeiteConfig instance
     */
    public static final String JADEITE_ROOT_ELEM = "Jadeite";


    /***
     * Preprocesses the provided InputStream and returns another InputStream that is
     * ready to be used by loadJadeite to bring in the InputStream as a Document.
     *
     * @param initialInputStream
     * @return InputStream that is containing preprocessed content
     */
    public InputStream preprocessJadeite(InputStream initialInputStream) throws IOException;


    /**
     * Loads a configuration XML stream as a JDOM Document.
     *
     * @param springAppContextIs the configuration XML stream
     * @return A JDOM Document representation of the stream.
     * @throws IOException
     * @throws JDOMException
     */
    public Document loadJadeite(InputStream springAppContextIs) throws IOException, JDOMException;


    /**
     * Updates the provided Jadeite document.
     *
     * @param jadeiteDoc
     * @return
     */
    public Document updateJadeite(Document jadeiteDoc);


    /**
     * Builds the application from the provided Jadeite document.
     *
     * @param jam
     * @param jadeiteDoc
     * @throws Exception
     */
    public void buildFromJadeite(JAM jam, Document jadeiteDoc) throws Exception;


    /**
     * Gets the JadeiteConfig that represents the current state of Jadeite.
     *
     * @return
     */
    public JadeiteConfig getConfig();


    /**
     * Generates configuration XML describing the current state of the application.
     *
     * @param configHelp
     * @return
     * @throws Exception
     */
    public String generateCurrentConfigXml(ConfigHelp configHelp) throws Exception;
}
