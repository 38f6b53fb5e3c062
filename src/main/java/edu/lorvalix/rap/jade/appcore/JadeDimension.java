package edu.lorvalix.rap.jade.appcore;

import java.awt.Dimension;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Adds xml serialization to a basic java.awt.Dimension.
 */
public class JadeDimension 
			extends Dimension
			implements JadeXMLizable
{
	/** The element name for all Dimension objects */
	public static final String DIMENSION_ELEM_NAME = "Dimension";
	
	/** The attribute to store the width of this dimension */
	public static final String WIDTH_ATTR_NAME = "width";
	/** The attribute to store the height of this dimension */
	public static final String HEIGHT_ATTR_NAME = "height";
	
	/**
	 * Both ids start as null. JadeXMLizableImpl instead starts its id as "".
	 */
	private String _jamID;
	private String _id;
	private boolean _createOnLoad = true;
	
	/**
	 * Creates a JadeDimension with width and height set to zero.
	 */
	public JadeDimension()
	{
		super();
	}
	
	/**
	 * Copy constructor.  Creates a new JadeDimension with the same width and
	 * height values as the provided dimension argument.
	 * @param dim is the Dimension to create the new JadeDimension from.
	 */
	public JadeDimension( Dimension dim )
	{
		super( dim );
	}
	
	/**
	 * Creates a JadeDimension object with width and height values equal to the
	 * two parameters passed in.
	 * @param width is the width of the new object.
	 * @param height is the height of the new object.
	 */
	public JadeDimension( int width, int height )
	{
		super( width, height );
	}

	/* (non-Javadoc)
	 * @see edu.lorvalix.rap.jade.appcore.JadeXMLizable#getJAMId()
	 */
	public String getJAMId()
	{
		return _jamID;
	}
	
	/* (non-Javadoc)
	 * @see edu.lorvalix.rap.jade.appcore.JadeXMLizable#setJAMId(java.lang.String)
	 */
	public void setJAMId( String id )
	{
		 _jamID = id; 
	}

	/* (non-Javadoc)
	 * @see edu.lorvalix.rap.jade.appcore.JadeXMLizable#canCreateOnLoad()
	 */
	public boolean canCreateOnLoad()
	{
		return _createOnLoad;
	}
	
	/* (non-Javadoc)
	 * @see edu.lorvalix.rap.jade.appcore.JadeXMLizable#setCreateOnLoad(boolean)
	 */
	public void setCreateOnLoad( boolean createOnLoad )
	{
		_createOnLoad = createOnLoad;
	}

	/* (non-Javadoc)
	 * @see edu.lorvalix.rap.jade.appcore.JadeXMLizable#getId()
	 */
	public String getId()
	{
		return _id;
	}
	
	/* (non-Javadoc)
	 * @see edu.lorvalix.rap.jade.appcore.JadeXMLizable#setId(java.lang.String)
	 */
	public void setId( String id )
	{
		_id = id;
	}
	
	/* (non-Javadoc)
	 * @see edu.lorvalix.rap.jade.appcore.JadeXMLizable#getXMLElementName()
	 */
	public String getXMLElementName()
	{
		return DIMENSION_ELEM_NAME;
	}

	/* (non-Javadoc)
	 * @see edu.lorvalix.rap.jade.appcore.JadeXMLizable#initFromXML(org.jdom.Element, java.util.Map)
	 */
	public void initFromXML( Element element, Map bucket ) throws Exception
	{
        // The first pass only registers the id and creates child objects. Width and height are
        // read in the second pass, resolveXMLObjectRefs.
        JadeXMLUtils.doIdInitializationForMe( this, element, bucket );
        
        // initialize child objects.
        JadeXMLUtils.initChildObjects( element, bucket );
	}

	/* (non-Javadoc)
	 * @see edu.lorvalix.rap.jade.appcore.JadeXMLizable#resolveXMLObjectRefs(org.jdom.Element, java.util.Map)
	 */
	public void resolveXMLObjectRefs( Element rootElement, Map bucket ) throws Exception
	{
		// read the required width and height attributes
		Attribute widthAttr = JadeXMLUtils.getReqdAttribute(rootElement, WIDTH_ATTR_NAME);
		// getIntValue throws if the attribute text is not an integer.
		int width = widthAttr.getIntValue();
		Attribute heightAttr = JadeXMLUtils.getReqdAttribute(rootElement, HEIGHT_ATTR_NAME);
		int height = heightAttr.getIntValue();
		
		setSize(width, height);
	}

	/* (non-Javadoc)
	 * @see edu.lorvalix.rap.jade.appcore.JadeXMLizable#toXML(java.util.Map)
	 */
	public Element toXML( Map bucket )
	{
		Element elem = JadeXMLUtils.toXML(this,
										  getXMLElementName(),
										  getClass().getName(),
									 	  getId(),
									 	  bucket);
		// A null base element is passed on unchanged, with no size attributes added.
		if ( elem == null )
		{
			return null;
		}
		// getWidth() returns a double. The cast writes e.g. "640" rather than "640.0", so the
		// value reads back through getIntValue.
		elem.setAttribute(WIDTH_ATTR_NAME, ((int)getWidth()) + "");
		elem.setAttribute(HEIGHT_ATTR_NAME, ((int)getHeight()) + "");
		
		return elem;
	}
}
