package edu.lorvalix.rap.xml;

import edu.lorvalix.rap.util.misc.OrderedMap;

import java.net.URL;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

public abstract class RootTwoPassXMLizableImpl extends TwoPassXMLizableImpl
    implements RootTwoPassXMLizable
{
  private static final Logger _log =
      Logger.getLogger( RootTwoPassXMLizableImpl.class.getName() );

  private Map                      _bucketOfXMLizables                 = null;

  public RootTwoPassXMLizableImpl()
  {
    super();
  }

  /**
   * The bucket is kept so this object can resolve references to other objects after loading.
   */
  public void initFromXML( Element elem, Map bucket )
      throws Exception
  {

    // let the utilities handle the id initialization
    TwoPassXMLUtils.doIdInitializationForMe( this, elem, bucket );

    // we need to make the bucket available so we can resolve the references to
    // other objects
    setBucket( bucket );
  }

  /**
   * Convenience method to save us the effort of writing the exact same method
   * in all subclasses.
   */
  public Element toXML( Map bucket )
  {

    // A null from the superclass is passed through without adding the version attribute.
    Element element = super.toXML( bucket );
    if ( null == element )
    {
      return null;
    }
    // Read from the passed bucket and omitted when absent. The value is the version that
    // checkAppXmlVersionNumber stored during loading.
    String version =
        ( null == bucket ) ? null : (String) bucket.get( APP_XML_VERSION_ATTR );
    if ( null != version )
    {
      element.setAttribute( APP_XML_VERSION_ATTR, version );
    }

    return element;
  }

  public void setBucket( Map bucket )
  {

    this._bucketOfXMLizables = bucket;

  }

  public Map getBucket()
  {

    return _bucketOfXMLizables;
  }

  /**
   * Writes this root TwoPassXMLizable object to an xml file.
   * 
   * @param file
   *          absolute path of file to write
   * @throws Exception
   */
  public void writeAsXML( String file )
      throws Exception
  {
    Element modelXml = toXML( getBucket() );
    TwoPassXMLFactory.writeToFile( file, modelXml );
  }


  /**
   * @param fileKey
   *          a key to be used as the filename of the xml file.
   * @param dirPath
   *          the path to the directory in which to write the xml file to.
   * @return The filepath used to store the xml file.
   * @throws Exception
   */
  public String writeAsXml( String fileKey, String dirPath )
      throws Exception
  {
    Element modelXml = toXML( getBucket() );
    // Always joined with "/". Example: ("model", "/tmp/out") gives "/tmp/out/model.xml".
    String filePath = dirPath + "/" + fileKey + ".xml";
    TwoPassXMLFactory.writeToFile( filePath, modelXml );

    return filePath;
  }

  /**
   * Read in the whole TwoPassXMLizable object tree from the input file
   * 
   * @param xmlFile
   * @param validate
   * @throws Exception
   */
  public static RootTwoPassXMLizable loadFromXML( URL xmlFile, boolean validate )
      throws Exception
  {
    // Each load gets a fresh bucket and no version check. readFromFile can return null, and a root
    // that is not a RootTwoPassXMLizable fails the cast.
    RootTwoPassXMLizable root =
        (RootTwoPassXMLizable) TwoPassXMLFactory.readFromFile( xmlFile, validate,
                                                               new OrderedMap(),
                                                               null );
    return root;
  }

  /**
   * Read in the whole TwoPassXMLizable object tree from the input file
   * 
   * @param xmlFile
   * @param appXMLVersion
   * @throws Exception
   */
  public static RootTwoPassXMLizable loadFromXML( URL xmlFile,
                                                  String appXMLVersion )
      throws Exception,
        AppXmlVersionMismatchException
  {
    // The version is checked but the document is never validated.
    RootTwoPassXMLizable root =
        (RootTwoPassXMLizable) TwoPassXMLFactory.readFromFile( xmlFile, false,
                                                               new OrderedMap(),
                                                               appXMLVersion );
    return root;
  }

}
