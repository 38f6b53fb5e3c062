package edu.lorvalix.rap.jade.appcore;

import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.xml.TwoPassXMLFactory;
import edu.lorvalix.rap.xml.TwoPassXMLUtils;

import java.net.URL;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Document;
import org.jdom.Element;

public class JadeXMLFactory extends TwoPassXMLFactory
{
    private static final Logger _log = 
        Logger.getLogger(JadeXMLFactory.class.getName() );
        
    /**
     * Created eagerly when the class loads; the constructor is private.
     */
    private static JadeXMLFactory _instance = new JadeXMLFactory();

	public static JadeXMLFactory getInstance()
	{
		return _instance;
	}
	
    private JadeXMLFactory() {}

    /**
     * Convenience method that lets the client explicitly
     * set the class of the XMLizable Object that will
     * be created from the Element.
     */
    public JadeXMLizable createXMLizable(
            Element prototypeElement,
            Map bucket, Class castingClass )
    {
        try
        {
            JadeXMLizable rootObject = JadeXMLUtils.makeObject(prototypeElement,
                                            bucket, castingClass );
            // References are resolved only after makeObject, so objects created in the first pass
            // are already in the bucket when they are looked up.
            resolveXMLObjectRefs(prototypeElement, bucket);

            return rootObject;
        }
        catch( Throwable t )
        {
            // Any failure, including Errors, is logged and turned into a null return, so callers
            // must check for null.
            _log.log( RapLogLevel.DVLPR_WARNING,
                    "JadeXMLFactory.createXMLizable( Element, Map, Class )"
                        + " got this exception: " );
            LoggerUtils.logStackTrace( _log, t );
        }

        return null;
    }

	public JadeXMLizable readFile( String fileName, Map bucket, String xmlVersion ) throws Exception
	{
		// Validation is off in this overload.
		return ( JadeXMLizable )readFromFile( fileName, false, bucket, xmlVersion );
	}
	
	public JadeXMLizable readFile( String fileName, boolean validate, Map bucket, String xmlVersion ) throws Exception
	{
		return ( JadeXMLizable )readFromFile( fileName, validate, bucket, xmlVersion );
	}

    public JadeXMLizable readFile( URL fileName, boolean validate, Map bucket, String xmlVersion ) throws Exception
    {
        return ( JadeXMLizable )readFromFile( fileName, validate, bucket, xmlVersion );
    } 

	public void writeFile( String filePath, Element xml ) throws Exception
	{
		writeToFile( filePath, xml );
	}

	public void writeFile( String filePath, Document xml ) throws Exception
	{
		writeToFile( filePath, xml );
	}
	
	/**
	 * Returns a generic JadeXMLizable object after instantiating it from the
	 * provided xmlTemplate.
	 * 
	 * @param xmlTemplate is the Element that stores the template.
	 * @param jam is the JAM to execute all of this on
	 * @param expectedType is the expected type of the JadeXMLizable
	 * @return a new JadeXMLizable object
	 */
	public static JadeXMLizable createTemplateInstance( Element xmlTemplate, 
													    JAM jam, 
													    Class expectedType )
	{
        // The work is done on a clone, so the template element stays unchanged for later
        // instances.
        Element prototypeElement = (Element)xmlTemplate.clone();
       
        JadeXMLUtils.unWildcardify( prototypeElement, jam.getBucket() );
        // Sets createOnLoad to true in the copy, whatever value the template carries.
        TwoPassXMLUtils.editAttributes( prototypeElement, "createOnLoad", Boolean.toString( true ), true );
        
        // Returns null if creation fails; see createXMLizable.
        return getInstance().createXMLizable( prototypeElement, jam.getBucket(), expectedType );
	}
}
