package edu.lorvalix.rap.jade.util.dataexport;

import edu.lorvalix.rap.jade.util.GenericFactory;

/**
 * This class creates data exporters from an XML file.
 * It creates the correct exporter for the incoming data.
 *
 */
public class DataExporterFactory extends GenericFactory 
{
	/* (non-Javadoc)
	 * @see edu.lorvalix.rap.jade.util.GenericFactory#getSourceClass()
	 */
	public Class getSourceClass() {
		// Source side of each mapping: the mapping XML pairs DataExportable data classes with the
		// exporters that handle them.
		return DataExportable.class;
	}

	/* (non-Javadoc)
	 * @see edu.lorvalix.rap.jade.util.GenericFactory#getTargetClass()
	 */
	public Class getTargetClass() {
		// Target side of each mapping: every class a mapping names should be a DataExporter
		// subclass.
		return DataExporter.class;
	}
	
	/* (non-Javadoc)
	 * @see edu.lorvalix.rap.jade.util.GenericFactory#getXMLElementName()
	 */
	public String getXMLElementName() {
		return "DataExporterFactory";
	}
	
	/* (non-Javadoc)
	 * @see edu.lorvalix.rap.jade.util.GenericFactory#getMappingElementName()
	 */
	public String getMappingElementName() {
		return MAPPING_ELEMENT;
	}
	
	/* (non-Javadoc)
	 * @see edu.lorvalix.rap.jade.util.GenericFactory#getSourceClassAttributeName()
	 */
	public String getSourceClassAttributeName() {
		return XMLIZABLE_CLASSNAME_ATTRIBUTE;
	}
	
	/* (non-Javadoc)
	 * @see edu.lorvalix.rap.jade.util.GenericFactory#getSourceIdAttributeName()
	 */
	public String getSourceIdAttributeName() {
		// Lets a mapping match on the sourceId attribute, which pairs with DataExportable.getId().
		return XMLIZABLE_ID_ATTRIBUTE;
	}
	
	/* (non-Javadoc)
	 * @see edu.lorvalix.rap.jade.util.GenericFactory#getTargetClassAttributeName()
	 */
	public String getTargetClassAttributeName() {
		return TARGET_CLASSNAME_ATTRIBUTE;
	}
	
    /**
     * These strings must match the element and attribute names in existing mapping XML; renaming
     * one stops those files from matching.
     */
    public static final String MAPPING_ELEMENT = "Mapping";
    public static final String XMLIZABLE_CLASSNAME_ATTRIBUTE = "sourceClassName";
    public static final String XMLIZABLE_ID_ATTRIBUTE = "sourceId";
    public static final String TARGET_CLASSNAME_ATTRIBUTE = "targetClassName";
}
