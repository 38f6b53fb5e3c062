package edu.lorvalix.rap.jade.appcore;

import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.xml.TwoPassXMLUtils;

import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * A helpful set of static methods for dealing with XML stuff such as reading
 * values from Elements and creating XMLizable objects.
 *
 * The generateUniqueId() method of this class is the standard way of making sure
 * that all XMLizable objects in a JAM have a non-null, non-empty unique IDs. 
 */
public class JadeXMLUtils extends TwoPassXMLUtils
{
    private static final Logger _log = Logger.getLogger( JadeXMLUtils.class.getName() );
    
    public static void initInBucket( JadeXMLizable xmlizable, String jamId ) throws Exception
    {
    	// Registers the object without flagging it as a JAM child.
    	initInBucket( xmlizable, jamId, false );
    }
    
    public static void initInBucket( JadeXMLizable xmlizable, String jamId, boolean isJamChild ) throws Exception
    {
		JAM jam = null;
		try
		{
			// A null jamId selects the single registered JAM. getJAM signals a missing JAM with
			// Error, which this catch (Exception only) does not take.
			jam = JAMLocator.getJAMLocator().getJAM( jamId );
		}
		catch( Exception e )
		{
			throw new TransferException( e );
		}

		Map bucket = jam.getBucket();
		// The id is generated and stored under the bucket's lock, so no other caller holding the
		// same lock can take that id between the two steps.
		synchronized( bucket )
		{			
			xmlizable.setId( generateUniqueId( bucket ) );
			bucket.put( xmlizable.getId(), xmlizable );
		}
		// flagAsJamChild runs after the id is assigned and outside the bucket lock.
		if ( isJamChild )
		{
			jam.flagAsJamChild( xmlizable.getId() );
		}
    }

    public static boolean doIdInitializationForMe(
                            JadeXMLizable xmlIzable, 
                            Element elemWithIdAttr, 
                            Map jamsBucket ) 
		throws InvalidXMLException
    {
		boolean addedToBucket = false;
        try
        {
            addedToBucket = TwoPassXMLUtils.doIdInitializationForMe( 
                                xmlIzable, 
                                elemWithIdAttr, 
                                jamsBucket );
        }
        catch( edu.lorvalix.rap.xml.InvalidXMLException exc )
        {
            // The base-class exception is rewrapped in this package's InvalidXMLException and kept
            // as the cause.
            throw new InvalidXMLException(exc);
        }
        
        // The JAM id is copied only when the object was newly added and the bucket holds a JAM_ID
        // entry; otherwise the object's JAM id stays as it was. The cast requires that entry to be
        // a String.
        if( addedToBucket )
        {
            // store jam id string in the JadeXMLizable object.
            if( jamsBucket.get( JAMLocator.JAM_ID ) != null )
            {
                xmlIzable.setJAMId( (String)jamsBucket.get( JAMLocator.JAM_ID ) );
            }
        }
        
        return addedToBucket;
    }

    public static JadeXMLizable makeObject(
        Element elementToMake,
        Map bucket,
        Class castingClass )
        throws Exception
    {
        // The cast throws ClassCastException if the created object is not a JadeXMLizable.
        return ( JadeXMLizable )TwoPassXMLUtils.makeTwoPassXMLizable(
            elementToMake,
            bucket,
            castingClass );
    }

    /**
     *
     * @param className
     * @return
     * @throws java.lang.InstantiationException
     * @throws java.lang.ClassCastException
     * @throws java.lang.ClassNotFoundException
     * @throws java.lang.IllegalAccessException
     */
    public static JadeXMLizable getJadeXMLizable( String className )
        throws InstantiationException, ClassCastException,
               ClassNotFoundException, IllegalAccessException
    {
        return ( JadeXMLizable )TwoPassXMLUtils.getTwoPassXMLizable( className );
    }

    /**
     *
     * @param parent
     * @param childrenElementName
     * @return
     * @throws InvalidXMLException
     */
    public static List getReqdChildrenElements( Element parent,
                                                String childrenElementName )
        throws InvalidXMLException
    {
        try
        {
            return TwoPassXMLUtils.getReqdChildrenElements( parent,
                childrenElementName );
        }
        catch( edu.lorvalix.rap.xml.InvalidXMLException exc )
        {
            // Only the message is kept here; unlike doIdInitializationForMe, the original
            // exception is not attached as the cause. The two methods below do the same.
            throw new InvalidXMLException(exc.getMessage());
        }
    }

    public static Element getReqdChildElement( Element parent,
                                               String childElementName )
        throws InvalidXMLException
    {
        try
        {
            return TwoPassXMLUtils.getReqdChildElement( parent,
                    childElementName );
        }
        catch( edu.lorvalix.rap.xml.InvalidXMLException exc )
        {
            throw new InvalidXMLException(exc.getMessage());
        }
    }

    public static Attribute getReqdAttribute( Element parent,
                                              String attributeName )
        throws InvalidXMLException
    {
        try
        {
            return TwoPassXMLUtils.getReqdAttribute( parent, attributeName );
        }
        catch( edu.lorvalix.rap.xml.InvalidXMLException exc )
        {
            throw new InvalidXMLException(exc.getMessage());
        }
    }

    /**
     * Convenience Method. Sets the given attribute in the given element
     * equal to the given JadeXMLizable object, using the given attributeName,
     * with the bucket of the JAM identified by jamId.
     *
     * If no JAM can be found, the element is returned unchanged.
     *
     * @param element The XML element to set an attribute in.
     * @param referencedObj The object that we are setting as the value of element's attribute.
     * @param attributeName The name of the attribute to set in element.
     * @param jamId The id of the JAM whose bucket is used.
     * @return The XML element that was modified. 
     */
    public static Element setAttributeOrContent( Element element,
                                                 JadeXMLizable referencedObj,
                                                 String attributeName,
                                                 String jamId )
    {
        Map bucket = null;
        try
        {
            // The unchanged-element return covers Exceptions only. An unknown jamId, or a null one
            // without exactly one JAM, makes getJAM throw Error, which propagates.
            JAM jam = JAMLocator.getJAMLocator().getJAM( jamId );
            bucket = jam.getBucket();
        }
        catch( Exception e )
        {
            _log.log( RapLogLevel.DVLPR_WARNING,
                        "JadeXMLUtils.setAttributeOrContent() could not get " + 
                        "a JAM for " + jamId + ":\n" + e );
            return element;
        }
            
        return TwoPassXMLUtils.setAttributeOrContent(
                element,
                referencedObj,
                attributeName,
                bucket );
    }
    
	/**
	 * Builds the base XML element for the given object using the bucket of
	 * the JAM identified by jamId. Returns null on failure.
	 */
	public static Element toXML( 	JadeXMLizable xmlizable, 
									String elementName, 
									String className, 
									String id,
                                    String jamId )
	{
        try
        {
            // Any Exception turns into a null return. Error from getJAM, for an unknown or
            // ambiguous jamId, is not caught.
            JAM jam = JAMLocator.getJAMLocator().getJAM( jamId );
            return TwoPassXMLUtils.toXML( xmlizable, elementName, className,
                                          id, jam.getBucket() );
        }
        catch( Exception e )
        {
            _log.log( RapLogLevel.DVLPR_WARNING,
                        "JadeXMLizableImpl.toXML() could not generate unique " +
                        "id for " + className + "\n:" + e );
            return null;        
        }
	}  

    /**
     * Generates a unique XML element ID with the given preFix and postFix,
     * checked against the bucket of the JAM identified by jamId.
     *
     * @param preFix Static String to prepend to ID
     * @param postFix Static string to append to ID
     * @param jamId The id of the JAM whose bucket is searched to ensure the ID is unique.
     */
    public static String generateUniqueId( String preFix,
                                           String postFix,
                                           String jamId ) throws Exception
    {
        // Throws Error when jamId is unknown, or when it is null and the number of registered JAMs
        // is not exactly one.
        JAM jam = JAMLocator.getJAMLocator().getJAM( jamId );
        return TwoPassXMLUtils.generateUniqueId( preFix, postFix,
                                                 jam.getBucket() );
    }
    
    /**
     * Generates a unique XML ID string by just calling the 3-parameter
     * version of this method with preFix and postFix equal to "".
     */
    public static String generateUniqueId( String jamId ) throws Exception
    {
        // With an empty prefix and suffix, the result is whatever the base generator produces
        // alone.
        return generateUniqueId( "", "", jamId );
    }
}
