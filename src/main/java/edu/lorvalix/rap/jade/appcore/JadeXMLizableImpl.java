package edu.lorvalix.rap.jade.appcore;

import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

/**
 * An abstract base class for JadeXMLizable objects. This class handles
 * the boilerplate ID initialization that JadeXMLizable objects need.
 * <p/>
 * This abstract class implements the JadeXMLizable interface and it
 * calls the static methods from JadeXMLUtils such as toXML(),
 * doIdInitializationForMe() and initChildObjects().
 * It is intended to lighten some of the work-load inherent in creating an
 * XMLizable object.
 */
public abstract class JadeXMLizableImpl implements JadeXMLizable
{
	private static final Logger _log = 
		Logger.getLogger( JadeXMLizableImpl.class.getName() );
    
    private boolean _createOnLoad = true;
    /**
     * Starts as "", and setId maps null to "", so getId never returns null here.
     */
    private String _id = "";
	/**
	 * Stays null until doIdInitializationForMe copies the bucket's JAM_ID entry or setJAMId is
	 * called.
	 */
	private String _jamId = null;

	public boolean canCreateOnLoad()
	{
		return _createOnLoad;
	}
    
    public void setCreateOnLoad( boolean createOnLoad )
    {
        _createOnLoad = createOnLoad;
    }
    
    /**
     * @return The unique XML ID for this object.
     */
    public String getId()
    {
        return _id;
    }

    /**
     * Sets the XML ID of this guy to the given string; null becomes "".
     *
     * @param id The unique XML ID for this object.
     */
    public void setId( String id )
    {
        if( id == null ) _id = ""; else _id = id;
    }

	public String getJAMId()
	{
		return _jamId;
	}
	
	public void setJAMId( String id )
	{
		 _jamId = id; 
	}
    
    public void initFromXML( Element element, Map bucket ) throws Exception
    {
        // First pass: the id is registered in the bucket before the child objects are created.
        JadeXMLUtils.doIdInitializationForMe( this, element, bucket );

        // initialize child objects.
        JadeXMLUtils.initChildObjects( element, bucket );
    }

    /**
     * The name returned here is used as the element name in toXML.
     */
    public abstract String getXMLElementName();

    /**
     * The default implementation of this method just calls the
     * JadeXMLUtils.resolveXMLObjectRefs( Element, Map ) method.
     */
    public void resolveXMLObjectRefs( Element rootElement, Map bucket )
            throws Exception
    {
        if( JadeXMLUtils.isXMLDebuggingEnabled() )
            _log.info( getId() + ": resolveXMLObjectRefs()" );

        JadeXMLUtils.resolveXMLObjectRefs( rootElement, bucket );
    }
    
    /**
     *
     * @param bucket
     * @return The base XML element that you need to append to.
     */
    public Element toXML( Map bucket )
    {
        // Subclasses call this first and add their own attributes to the result.
        // JadeAttribute.toXML returns null without adding attributes when this returns null.
        return JadeXMLUtils.toXML( this, getXMLElementName(), getClass().getName(), getId(), bucket );
    }
}
