package edu.lorvalix.rap.jade.view.renderer;

import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.util.GenericFactory;

import java.util.List;

/**
 * Creates the DataLayerRenderer for a DataLayer from mappings of DataLayer classes (or
 * layer ids) to DataLayerRenderer classes. A layer class without a mapping of its own uses
 * the mapping of its nearest mapped superclass. Each DataLayer gets one renderer, so a new
 * mapping for a class replaces the old one.
 */
public class DataLayerRendererFactory extends GenericFactory
{
	public static final String FACTORY_ELEMENT = "DataLayerRendererFactory";

	public DataLayerRendererFactory() {
		setAllowOnlySingleMappings( true );
	}

	/**
	 * Maps a DataLayer class to the DataLayerRenderer class that draws it.
	 *
	 * @param dataLayerClass a DataLayer class
	 * @param rendererClass a DataLayerRenderer class with a public no-arg constructor
	 */
	public void addDataLayerClassMapping( Class dataLayerClass, Class rendererClass ) {
		addClassMapping( dataLayerClass, rendererClass );
	}

	/**
	 * Creates a new renderer for the layer, with this factory's JAM id.
	 *
	 * @return the renderer, or null if the layer's class (and id) is not mapped
	 */
	public DataLayerRenderer createDataLayerRenderer( DataLayer layer ) {
		List renderers = createTargetClasses( layer );
		if ( renderers.isEmpty() )
			return null;
		return (DataLayerRenderer) renderers.get( 0 );
	}

	public Class getSourceClass() {
		return DataLayer.class;
	}

	public Class getTargetClass() {
		return DataLayerRenderer.class;
	}

	public String getXMLElementName() {
		return FACTORY_ELEMENT;
	}

	public String getMappingElementName() {
		return MAPPING_ELEMENT;
	}

	public String getSourceClassAttributeName() {
		return SOURCE_CLASSNAME_ATTRIBUTE;
	}

	public String getSourceIdAttributeName() {
		return SOURCE_ID_ATTRIBUTE;
	}

	public String getTargetClassAttributeName() {
		return TARGET_CLASSNAME_ATTRIBUTE;
	}
}
