package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.model.latlon.LonLatAreaDataLayer;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.tool.overview.OverviewFrameVisibilityButton;
import edu.lorvalix.rap.jade.view.tool.overview.OverviewTool;
import edu.lorvalix.rap.jadeite.appcore.HandlerException;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.appcore.StateAwareJadeiteHandler;

import java.awt.Image;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Handles the <OverviewTool> element. resolveXMLObjectRefs must run before handleElement, because
 * it supplies the two JAM ids that handleElement looks up.
 */
public class OverviewToolHandler extends JadeXMLizableImpl implements StateAwareJadeiteHandler {

	private static final String HELP_TEXT =
			"<OverviewTool> element (optional, only one of these allowed. If this element is missing the map overview tool will be disabled.)\n";

	private static final Logger _log = Logger.getLogger(OverviewToolHandler.class.getName());

	/**
	 * The name of this element
	 */
	public static final String OVERVIEW_TOOL_ID = "OverviewTool"; 

	/**
	 * Attribute names
	 */
	public static final String OVERVIEW_DLCVIEW_ID = "overviewDLCViewId";

	/**
	 * Attribute names
	 */
	public static final String LON_LAT_AREA_LAYER_ID = "lonLatAreaDataLayerId";

	// The list of element tags that can be handled.
	private List<String> _handledElementNames = new ArrayList<String>();

	/**
	 * Both ids are null until resolveXMLObjectRefs has read them.
	 */
	private String _overviewDLCViewId;
	private String _lonLatAreaDataLayerId;

	// The overview tool
	private OverviewTool _overviewTool;

	/**
	 * This handler claims only the OverviewTool element name.
	 */
	public OverviewToolHandler() {
			_handledElementNames.add(OVERVIEW_TOOL_ID);
	}

	/**
	 * Handles the <OverviewTool> element
	 */
	@Override
	public void handleElement(final Element element, final JAM jam, final JadeiteConfig config)
			throws HandlerException {

		// Get the overview data layer container view from the JAM
		DLContainerView overviewDLCV = jam.getReqdObject(_overviewDLCViewId, DLContainerView.class);

		// The lon/lat area data layer
		LonLatAreaDataLayer areaLayer = jam.getReqdObject(_lonLatAreaDataLayerId, LonLatAreaDataLayer.class);

		// The visibility button and the overview pan tool
		OverviewFrameVisibilityButton overviewButton =
				new OverviewFrameVisibilityButton(overviewDLCV);
		// The overview frame always opens at a fixed size of 600 by 400.
		overviewButton.getOverviewFrame().setSize(600, 400);
		OverviewTool overviewPanTool =
				new OverviewTool(overviewDLCV, jam.getId(), areaLayer,
						config.getDLContainerView());

		// The tool starts active. getStateXml reports state only while it remains active.
		overviewPanTool.setActive(true);

		// Use the tool's icon.
		String iconName = OVERVIEW_TOOL_ID + "_image";
		Image image = jam.getImageDictionary().getImage(iconName);
		// The icon is looked up as "OverviewTool_image". If it is missing, setup stops before the
		// tool is registered or kept.
		if (image == null) {
			throw new HandlerException(
					"Could not find expected image/icon for the " + OVERVIEW_TOOL_ID + " named '"
							+ iconName);
		}
		ImageIcon icon = new ImageIcon(image);
		overviewButton.setIcon(icon); 

		// Make the text empty since we have provided an icon.
		overviewButton.setText("");

		// Set tooltip text
		String tooltip = "Overview ...";
		overviewButton.setToolTipText(tooltip); 

		// center the icon
		Insets buttonMargin = new Insets(0, 0, 0, 0);
		overviewButton.setMargin(buttonMargin);

		// Add the tool to the tool config.
		config.getToolConfig().setToolInfo(OVERVIEW_TOOL_ID, overviewPanTool, overviewButton);

		// Set a reference to the tool.
		_overviewTool = overviewPanTool;
	}

	@Override
  public void resolveXMLObjectRefs(final Element rootElement, final Map bucket) throws Exception {
      // The superclass resolves its own references first.
      super.resolveXMLObjectRefs(rootElement, bucket);

      // Both ids are required attributes of the element.
      Attribute overviewDLCViewId =
          JadeXMLUtils.getReqdAttribute(rootElement, OverviewToolHandler.OVERVIEW_DLCVIEW_ID);
      _overviewDLCViewId = overviewDLCViewId.getValue();
      
      // The id of the lon/lat area data layer
      Attribute lonLatAreaLayerId =
              JadeXMLUtils.getReqdAttribute(rootElement, OverviewToolHandler.LON_LAT_AREA_LAYER_ID);
      _lonLatAreaDataLayerId = lonLatAreaLayerId.getValue();
  }

	/*
	 * (non-Javadoc)
	 * 
	 * @see edu.lorvalix.rap.jadeite.appcore.JadeiteHandler#getHandledElementNames()
	 */
	@Override
	public List<String> getHandledElementNames() {
		return _handledElementNames;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see edu.lorvalix.rap.jadeite.appcore.JadeiteHandler#getHelpText()
	 */
	@Override
	public String getHelpText() {
		return HELP_TEXT;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see edu.lorvalix.rap.jade.appcore.JadeXMLizable#getXMLElementName()
	 */
	@Override
	public String getXMLElementName() {
		return OVERVIEW_TOOL_ID;
	}

	/*
	 * @see edu.lorvalix.rap.jadeite.appcore.StateAwareJadeiteHandler#getStateXml()
	 */
	@Override
	public String getStateXml() {
		// Returns nothing before setup or after deactivation. Otherwise it returns the element
		// with no attributes.
		if (_overviewTool == null || _overviewTool.isActive() == false) {
			return null;
		}
		return "<OverviewTool />\n";
	}
}
