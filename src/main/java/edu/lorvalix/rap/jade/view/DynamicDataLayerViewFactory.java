package edu.lorvalix.rap.jade.view;

import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.util.GenericMappedXMLPrototypeFactory;

/**
 * A GenericMappedXMLPrototypeFactory that is built to create a dynamic 
 * DataLayerView from a DataLayerView prototype.
 *
 */
public class DynamicDataLayerViewFactory
	extends GenericMappedXMLPrototypeFactory {
	
	public static final String DYNAMIC_DATA_LAYER_VIEW_FACTORY_ELEM =
		"DynamicDataLayerViewFactory";
	
	public DynamicDataLayerViewFactory() {
		super();
	}

	/**
	 * A null result from the superclass is passed through. The source is cast to DataLayerView,
	 * matching getSourceClass().
	 */
	public JadeXMLizable createTarget(JadeXMLizable source) {
		// Make the target as usual.
		DataLayerView view = (DataLayerView)super.createTarget(source);
		if (view == null) {
			return null;
		}
		
		// Now copy the color scale id of the source view to the new view
		DataLayerView parentView = (DataLayerView)source;
		// Copied after creation so the child starts on the same color scale as its parent.
		view.setCurrentColorScaleId(parentView.getCurrentColorScaleId());
		
		return view;
	}

	/**
	 * Returns { "child_", "" }
	 *
	 */
	protected String[] getTargetIdPrefixAndPostfix() {
		// Target ids get the prefix "child_" and no postfix.
		return new String[] { "child_", "" };
	}

	/**
	 * Returns DYNAMIC_DATA_LAYER_VIEW_FACTORY_ELEM
	 *
	 */
	public String getXMLElementName() {
		return DYNAMIC_DATA_LAYER_VIEW_FACTORY_ELEM;
	}

	/**
	 * Returns DataLayerView.class
	 *
	 */
	public Class getSourceClass() {
		return DataLayerView.class;
	}

	/**
	 * Returns DataLayerView.class
	 *
	 */
	public Class getTargetClass() {
		return DataLayerView.class;
	}
}
