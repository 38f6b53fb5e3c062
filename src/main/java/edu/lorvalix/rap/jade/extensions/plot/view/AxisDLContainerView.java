package edu.lorvalix.rap.jade.extensions.plot.view;

import edu.lorvalix.rap.jade.extensions.plot.model.AxisDataLayer;
import edu.lorvalix.rap.jade.extensions.plot.model.NDimDataLayer;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewEvent;
import edu.lorvalix.rap.jade.xform.ScreenSpace;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.MarginCSGroup;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

public class AxisDLContainerView extends DLContainerView {
	private static final Logger _log = Logger.getLogger(AxisDLContainerView.class.getName());

	/**
	 * Adds the given DataLayerView to this DLContainerView with AxisRenderer.setAxisDLContainerView(this) called for the view.
	 * 
	 * @param view
	 *            DataLayerView to add
	 * @throws NullPointerException
	 *             if the given DataLayerView is null
	 */
	public void addDataLayerView(DataLayerView view) {
		if (view == null) {
			throw new NullPointerException("Cannot add a null view in AxisDLContainerView.addDataLayerView(). ");
		}
		if (view.getDataLayerRenderer() instanceof AxisRenderer) {
			((AxisRenderer) view.getDataLayerRenderer()).setAxisDLContainerView(this);
		}
		super.addDataLayerView(view);
	}

	/**
	 * Get a collection of DataLayerView objects which contain all DataLayerView objects from this container with AxisDataLayer DataLayers.
	 * 
	 * @return collection of DataLayerView objects
	 * @see #getDataLayerViews
	 */
	public List<DataLayerView> getAxisDataLayerViews() {
		List<DataLayerView> ret = new ArrayList<DataLayerView>();
		for (DataLayerView thisView : getDataLayerViews()) {
			if (thisView.getDataLayer() instanceof AxisDataLayer) {
				ret.add(thisView);
			}
		}
		return ret;
	}

	/**
	 * Gets the pixel distance from the given DataLayerView to the inner edge of its margin
	 * 
	 * @param view
	 *            DataLayerView
	 * @return int number of pixels (returns 0 if the MarginCSGroup or the view cannot be found)
	 */
	public int getDistanceFromMarginEdge(DataLayerView view) throws ConfigException {

		MarginCSGroup marginCSG = (MarginCSGroup) view.getCSGroup().getCSGroup("csg_margin");
		if (null == marginCSG) {
			_log.log(RapLogLevel.METHOD_BOUNDARY, "AxisDLContainerView.getMarginBounds: no MarginCSGroup found for submitted view '" + view.getDisplayName() + "'");
			return 0;
		}
		int marginInQuestion = marginCSG.getWhichMargin();

		// Step thru all the margins of the appropriate plot margin
		// and add up the pixel size, stopping if we find the submitted DataLayerView.
		int distFromInnerEdge = 0;
		boolean foundView = false;
		Graphics graphics = new BufferedImage(Math.max(1, getWidth()), Math.max(1, getHeight()), BufferedImage.TYPE_INT_ARGB).getGraphics();
		// Sums the minimum sizes of the visible views in the same margin that come before the
		// given view in container order; the view's own size is not included. For example, two
		// earlier views of 20 and 15 pixels give 35.
		for (DataLayerView thisView : getDataLayerViews()) {
			if (!thisView.isVisible()) {
				continue;
			}
			// Skipped under the same rules as resetMargins, so this distance agrees with the
			// margin totals computed there.
			if (thisView.getDataLayer() instanceof AxisDataLayer && !((AxisDataLayer) thisView.getDataLayer()).hasPlottedData())
			{
				continue;
			}
			CSGroup thisCSGroup = thisView.getCSGroup();
			MarginCSGroup thisCSG = null == thisCSGroup ? null : (MarginCSGroup) thisCSGroup.getCSGroup("csg_margin");
			if (null == thisCSG) {
				continue;
			}
			if (marginInQuestion != thisCSG.getWhichMargin()) {
				continue;
			}

			int thisMinMarginSize = thisCSG.getMinMargin(graphics);
			if (thisView == view) {
				foundView = true;
				break;
			}
			distFromInnerEdge += thisMinMarginSize;
		}
		graphics.dispose();
		// A view that is hidden, sits in another margin, or is not in this container gives 0, the
		// same as the first view in a margin.
		if (!foundView) {
			return 0;
		}

		return distFromInnerEdge;
	}

	/**
	 * Retrieve margin information from all axes and reset the margins to accomodate and advise the ViewSpaceCoordinator of the changed margins.
	 * 
	 */
	public void resetMargins() throws ConfigException {

		// nothing to do without a drawable size
		if (getWidth() < 1 || getHeight() < 1) {
			return;
		}

		// margins are indexed by MarginCSGroup.getWhichMargin()
		ScreenSpace screenSpace = (ScreenSpace) getViewSpaceCoordinator().getSpace(SpaceType.SCREEN);
		double[] origMargins = screenSpace.getMargins();
		double[] newMargins = new double[] { 0, 0, 0, 0 };
		// Margins are measured on an offscreen image the size of this component, so a Graphics
		// exists whatever the on-screen state.
		Graphics graphics = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB).getGraphics();

		// Step thru all our axes and add all the left, right, top, and bottom margin sizes to the appropriate Margin adjuster.
		for (DataLayerView thisView : getDataLayerViews()) {
			if (!thisView.isVisible()) {
				continue;
			}
			if (thisView.getDataLayer() instanceof AxisDataLayer && !((AxisDataLayer) thisView.getDataLayer()).hasPlottedData())
			{
				continue;
			}
			CSGroup csg = thisView.getCSGroup();
			if (null == csg) {
				continue;
			}
			MarginCSGroup marginCSG = (MarginCSGroup) csg.getCSGroup("csg_margin");
			if (null == marginCSG) {
				continue;
			}

			int whichMargin = marginCSG.getWhichMargin();
			int thisMarginMin = marginCSG.getMinMargin(graphics);

			// getWhichMargin must be 0 to 3, since newMargins has exactly four slots.
			newMargins[whichMargin] += thisMarginMin;
		}
		graphics.dispose();

		// only change the margins if we actually have some plots up
		if (newMargins[0] == 0.0 && newMargins[1] == 0.0 && newMargins[2] == 0.0 && newMargins[3] == 0.0) {
			return;
		}

		// Don't allow margin to be smaller than the minimum size we set in ScreenSpace
		double[] minMargins = screenSpace.getMinimumMargins();
		// Each side is raised to the ScreenSpace minimum; a summed margin of 12 against a minimum
		// of 30 becomes 30.
		if (newMargins[0] < minMargins[0]) {
			newMargins[0] = minMargins[0];
		}
		if (newMargins[1] < minMargins[1]) {
			newMargins[1] = minMargins[1];
		}
		if (newMargins[2] < minMargins[2]) {
			newMargins[2] = minMargins[2];
		}
		if (newMargins[3] < minMargins[3]) {
			newMargins[3] = minMargins[3];
		}

		boolean marginsChanged = false;
		// Listeners are notified only when at least one side actually differs from the current
		// margins.
		for (int i = 0; i < origMargins.length; i++) {
			if (origMargins[i] != newMargins[i]) {
				marginsChanged = true;
				break;
			}
		}

		// Set the margins in the ViewSpaceCoordinator and let everyone know the
		// margins have been changed.
		if (marginsChanged) {
			// Margins are set before listeners are notified, so they read the new values.
			getViewSpaceCoordinator().resetScreenMargins(newMargins);
			getViewSpaceCoordinator().notifySpaceCoordinatorListeners();
		}
	}

	/** Resets the margins after the on-screen state changes. */
	protected void setIsOnScreen(boolean isOnScreen) {
		// The superclass updates the on-screen state before the margins are measured.
		super.setIsOnScreen(isOnScreen);
		try {
			resetMargins();
		} catch (Exception exc) {
			_log.warning("AxisDLContainerView.setIsOnScreen: could not resetMargins; " + exc);
		}
	}

	/**
	 * Calls resetMargins to re-calculate the margins.
	 * 
	 * @param element
	 *            root XML element
	 * @param bucket
	 *            Map used to map IDs to Objects
	 * @throws Exception
	 *             if the references cannot be resolved or the margins cannot be reset
	 */
	public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception {
		// References are resolved first so the views exist when margins are summed.
		super.resolveXMLObjectRefs(element, bucket);
		resetMargins();
	}

	/**
	 * Creates the view for the given layer, marking AxisDataLayer views for redraw and linking AxisRenderers to this container.
	 * 
	 * @param layer
	 *            DataLayer to create a view for
	 */
	protected DataLayerView createDataLayerView(DataLayer layer) {
		DataLayerView view = super.createDataLayerView(layer);
		if (view.getDataLayer() instanceof AxisDataLayer) {
			view.setRedraw(true);
		}
		if (view.getDataLayerRenderer() instanceof AxisRenderer) {
			((AxisRenderer) view.getDataLayerRenderer()).setAxisDLContainerView(this);
		}
		return view;
	}

	/**
	 * Reset the margins and then call super.optionChanged.
	 */
	public void optionChanged(DataLayerViewEvent e) {
		try {
			// Margins are recomputed before the superclass handles the option change, so its
			// handling sees the new margins.
			resetMargins();
		} catch (Exception exc) {
			_log.warning("AxisDLContainerView.optionChanged: could not resetMargins; " + exc);
		}

		super.optionChanged(e);
	}

	public void dataLayerViewVisibilityChanged(DataLayerViewEvent e) {

		DataLayerView eventView = e.getDataLayerView();
		if (eventView.getDataLayer() instanceof NDimDataLayer) {
			NDimDataLayer nDimEventLayer = (NDimDataLayer) eventView.getDataLayer();

			// find a vertical AxisDataLayer whose plotted layers contain the event layer
			DataLayerView plottingAxisView = null;
			List<DataLayer> allInvisiblePlottedLayers = new ArrayList<DataLayer>();
			for (DataLayerView thisView : getDataLayerViews()) {
				DataLayer thisLayer = thisView.getDataLayer();
				// Collects every hidden n-dimensional layer, including the event layer when it has
				// just been hidden.
				if ((thisLayer instanceof NDimDataLayer) && !thisView.isVisible()) {
					allInvisiblePlottedLayers.add(thisLayer);
					continue;
				}

				// The loop keeps running after an axis is found so that the hidden-layer list is
				// complete; it is only needed when the event view was hidden.
				if (plottingAxisView != null) {
					// already have an AxisDataLayer to work with, so just continue so allInvisiblePlottedLayers can get fully created
					continue;
				}

				if (!(thisLayer instanceof AxisDataLayer)) {
					continue;
				}

				AxisDataLayer thisAxisLayer = (AxisDataLayer) thisLayer;
				// Only vertical axes follow the visibility of their plotted layers.
				if (thisAxisLayer.isHorizontal()) {
					continue;
				}
				if (!thisAxisLayer.contains(nDimEventLayer)) {
					continue;
				}
				plottingAxisView = thisView;

				if (eventView.isVisible()) {
					break;
				}
			}
			if (plottingAxisView != null) {
				if (eventView.isVisible()) {
					// set the AxisDataLayer view visible, since the plotted layer has come back on
					plottingAxisView.setVisible(true);
				} else // eventView is not visible
				{
					List<NDimDataLayer> plottedLayers = ((AxisDataLayer) plottingAxisView.getDataLayer()).getPlottedLayers();

					// A copy is used so that removeAll leaves the axis layer's own list unchanged.
					List<NDimDataLayer> plottedLayersCopy = new ArrayList<NDimDataLayer>(plottedLayers);
					plottedLayersCopy.removeAll(allInvisiblePlottedLayers);

					// Empty means every layer this axis plots is hidden.
					if (plottedLayersCopy.isEmpty()) {
						// these will all be invisible, so set the AxisDataLayer invisible too
						plottingAxisView.setVisible(false);
					}
				}
			}
		}

		try {
			// Runs after any axis visibility change so that a hidden axis drops out of the margin
			// sums.
			resetMargins();
		} catch (Exception exc) {
			_log.warning("AxisDLContainerView.optionChanged: could not resetMargins; " + exc);
		}

		super.dataLayerViewVisibilityChanged(e);
	}

}
