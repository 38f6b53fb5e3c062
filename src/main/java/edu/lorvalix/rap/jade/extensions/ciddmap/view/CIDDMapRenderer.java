package edu.lorvalix.rap.jade.extensions.ciddmap.view;

import edu.lorvalix.rap.jade.extensions.cidd.CIDDUtils;
import edu.lorvalix.rap.jade.extensions.ciddmap.model.CIDDMapDataLayer;
import edu.lorvalix.rap.jade.extensions.ciddmap.model.CIDDMapVO;
import edu.lorvalix.rap.jade.extensions.ciddmap.model.Icon;
import edu.lorvalix.rap.jade.extensions.ciddmap.model.Label;
import edu.lorvalix.rap.jade.extensions.ciddmap.model.Polyline;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.view.segment.DiscontLonLatSegmentsRenderer;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.PolyLineCSGroup;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.util.List;
import java.util.logging.Logger;

/**
 * Renderer class that is used to render CIDD map data
 */
public class CIDDMapRenderer extends DataLayerRenderer
{
	/** The logger object **/
	private static final Logger _log = Logger.getLogger(CIDDMapRenderer.class
			.getName());

	/**
	 * Returns a copy of this renderer.
	 * 
	 * @param copySettings
	 *            the settings to use when making the copy.
	 * 
	 * @return a copy of the object.
	 */
	public Object copy(CopySettings copySettings) throws Exception {
		return (CIDDMapRenderer) super.copy(copySettings);
	}

	// Draws the label horizontally centred on (xx, yy), raised by the font descent
	static void drawCenteredLabel(Graphics g, int xx, int yy, String label) {
		FontMetrics metrics = g.getFontMetrics();

		int width = metrics.stringWidth(label);
		int descent = metrics.getDescent();

		// Half the text width to the left, e.g. a 40 px wide string starts 20 px left of xx.
		int xoffset = -width / 2;
		int yoffset = -descent;

		g.drawString(label, xx + xoffset, yy + yoffset);

	}

	/**
	 * Returns the CSGroup associated with this renderer. If one is not set then
	 * a default one is created.
	 * 
	 * @return the CSGroup associated with this renderer or a default instance.
	 */
	public CSGroup getCSGroup() {
		// The default group is created on the first call and stored, so later calls return the
		// same one.
		if (null == super.getCSGroup()) {
			try {
				CSGroup ourGroup = new PolyLineCSGroup();
				ourGroup.setLabel("Map data");
				ourGroup.cacheState();
				setCSGroup(ourGroup);
			} catch (ConfigException ce) {
				_log.warning("TimeSeriesRenderer.getCSGroup: Cannot create CSGroup:\n"
						+ ce);
			}
		}
		return super.getCSGroup();
	}

	/**
	 * Render the data onto the graphics.
	 * 
	 * @param dlView
	 *            the view whose data layer and view space coordinator are used.
	 * @param layerToRender
	 *            The CIDDMapDataLayer to render.
	 * @param g
	 *            the graphics to render the layer onto.
	 */
	public void render(DataLayerView dlView, DataLayer layerToRender,
			Graphics g) throws RendererException {

		if (layerToRender instanceof CIDDMapDataLayer) {
			// cool.
		} else {
			throw new RendererException("Cannot render a "
					+ layerToRender.getClass().getName()
					+ " when expecting a CIDDMapDataLayer in "
					+ "CIDDMapRenderer.render(). ");
		}

		ViewSpaceCoordinator vsc = dlView.getViewSpaceCoordinator();

		// With no coordinator or a zero-size screen there is nowhere to draw.
		if (null == vsc || vsc.isScreenZeroSize()) {
			return;
		}

		CIDDMapVO vo = (CIDDMapVO) dlView.getDataLayer().getValueObject();
		if (null == vo) {
			return;
		}

		// Sync the value object with the current world space
		vo.syncWithWorldSpace(vsc.getSpace(SpaceType.WORLD));

		Graphics2D graphics = (Graphics2D) g;

		// Get CSGroup for this part of the tree
		CSGroup csg = this.getCSGroup();
		PolyLineCSGroup pcsg = (PolyLineCSGroup) csg
				.getCSGroup("csg_polyline");

		// Get the configurable values from CS pane
		float lineWidth = 0;
		Color lineColor = null;
		float[] linePattern = null;
		boolean useMinSpanInKm = false;
		boolean useMaxSpanInKm = false;
		int minSpanInKm = 0;
		int maxSpanInKm = 0;
		Stroke stroke = null;
		try {
			lineWidth = pcsg.getLineThickness();
			lineColor = pcsg.getLineColor();
			linePattern = pcsg.getLinePattern();
			useMinSpanInKm = pcsg.hasMinSpanInKm();
			useMaxSpanInKm = pcsg.hasMaxSpanInKm();
			minSpanInKm = pcsg.getMinSpanInKm();
			maxSpanInKm = pcsg.getMaxSpanInKm();
			stroke = pcsg.getStroke();
		} catch (ConfigException e) {
			LoggerUtils.logStackTrace(_log, e);
		}

		// Determine if we need to hide this due to show_range
		if (useMinSpanInKm || useMaxSpanInKm) {
			double xExtentInKm = CIDDUtils.getKmAcrossScreen(vsc);
			if (useMinSpanInKm && xExtentInKm < minSpanInKm) {
				return;
			} else if (useMaxSpanInKm && xExtentInKm > maxSpanInKm) {
				return;
			}
		}

		// Apply configured graphics settings
		graphics.setStroke(stroke); // TODO: this is problematic with labels so
									// set prev stroke ?
		graphics.setColor(lineColor);

		// Map objects have lon/lat spatial positions so we need a
		// transform to xform them to screen space
		Xform xformToUse = XformFactory.getInstance().createXform(vsc,
				new XformSpaceSpan(SpaceType.WORLD, SpaceType.SCREEN));

		List mapObjects = (List) vo.getValues();
		DiscontLonLatSegmentsRenderer renderer = new DiscontLonLatSegmentsRenderer();

		Point2D.Double loc = new Point2D.Double();
		// Iterates from the end, so objects at higher indices are drawn first and lower ones are
		// painted over them.
		for (int i = mapObjects.size() - 1; i >= 0; i--) {
			Object curObj = mapObjects.get(i);
			if (curObj instanceof Label) {
				Label label = (Label) curObj;

				// Filter 'hide label numbers'
				if (label.getAttachLatLon().getX() <= -32768
						|| label.getAttachLatLon().getX() >= 32767) {
				} else {
					// loc is reused as the output point so no new point is made per object.
					loc = xformToUse.xform(label.getAttachLatLon(), loc);
					int x1 = (int) loc.getX();
					int y1 = (int) loc.getY();
					drawCenteredLabel(g, x1, y1, label.getLabel());
				}
			} else if (curObj instanceof Icon) {

				Icon icon = (Icon) curObj;
				loc = xformToUse.xform(icon.getOrigin(), loc);
				int x1 = (int) loc.getX();
				int y1 = (int) loc.getY();

				int npoints = 0;
				List points = icon.getIconDef().getPoints();
				int xPoints[] = new int[points.size()];
				int yPoints[] = new int[points.size()];
				// Icon points are pixel offsets from the icon's screen position. An x of 32767 is
				// a pen-up marker: the points gathered so far are drawn as one stroke, then a new
				// stroke begins.
				for (int l = 0; l < points.size(); l++) {
					Point curPnt = (Point) points.get(l);
					if (curPnt.getX() != 32767) {
						xPoints[npoints] = (int) curPnt.getX() + x1;
						yPoints[npoints] = (int) curPnt.getY() + y1;
						npoints++;
					} else {
						// With npoints at 0, as after two markers in a row, nothing is drawn.
						g.drawPolyline(xPoints, yPoints, npoints);
						npoints = 0;
					}
				}
				g.drawPolyline(xPoints, yPoints, npoints);
				g.drawString(icon.getText(), icon.getTextX() + x1,
						icon.getTextY() + y1);
			} else if (curObj instanceof Polyline) {
				Polyline poly = (Polyline) curObj;
				// Segment breaks are handled by DiscontLonLatSegmentsRenderer, which is given the
				// coordinator rather than xformToUse.
				renderer.render(poly.getPoints(), dlView
						.getViewSpaceCoordinator(), g);
			} else {
				// One unsupported object stops the pass, so objects at lower indices are not
				// drawn.
				throw new UnsupportedOperationException(this.getId()
						+ ": CIDDMapRenderer"
						+ " does not support rendering type "
						+ curObj.getClass());
			}
		}
	}
}
