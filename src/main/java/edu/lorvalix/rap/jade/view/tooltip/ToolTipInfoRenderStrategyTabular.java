package edu.lorvalix.rap.jade.view.tooltip;

import edu.lorvalix.rap.datatype.AirSigMet;
import edu.lorvalix.rap.datatype.Metar;
import edu.lorvalix.rap.datatype.Pirep;
import edu.lorvalix.rap.datatype.Station;
import edu.lorvalix.rap.datatype.Taf;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.view.renderer.ToolTipRendererTextImpl;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.swing.Formatter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

/**
 * Renders all tooltip segments in a tabular manner.
 */
//=====================================================================================================================
public class ToolTipInfoRenderStrategyTabular extends JadeXMLizableImpl
	implements ToolTipInfoRenderStrategy
{
	private static final Logger _log =
		Logger.getLogger(ToolTipInfoRenderStrategyFirstImpl.class.getName());

	//-----------------------------------------------------------------------------------------------------------------
	// Methods defined in the ToolTipInfoRenderStrategy interface
	//-----------------------------------------------------------------------------------------------------------------

	/**
	* Renders the tooltips
	*
	* @param toolTipInfoList the list of ToolTipInfo objects to render
	* @param graphics the Graphics object to render the tool tips to
	* @param displaySize dimensions of the display we're rendering to
	*/
	@Override
	public void render(List toolTipInfoList, Graphics graphics,
			Dimension displaySize)
	{
		//.. temp class used during layout. holds the ToolTipInfo object, the rectangle display area
		// for that object, and the area of that rectangle
		class ToolTipData {
			ToolTipInfo toolTipInfo;
			Rectangle rectangle;
			int area;
			ToolTipData(ToolTipInfo toolTipInfo, Rectangle rectangle, int area) {
				this.toolTipInfo = toolTipInfo;
				this.rectangle = rectangle;
				this.area = area;
			}
		}

		//.. the array of tool tip data.  size is equal to the number of tooltips
		final ToolTipData[] tooltips = new ToolTipData[toolTipInfoList.size()];

		//.. Maps from stationIds to ToolTipData for metars and tafs. We will map Metars and Tafs that
		// are associated with the same station together so we can print them next to each other
		final Map<String, ToolTipData> metars = new HashMap<String, ToolTipData>();
		final Map<String, ToolTipData> tafs = new HashMap<String, ToolTipData>();
		final List<ToolTipData> airmets = new ArrayList<ToolTipData>();
		final List<ToolTipData> pireps = new ArrayList<ToolTipData>();
		final List<ToolTipData> others = new ArrayList<ToolTipData>();

		//.. poi to position our combined tooltip around
		Point toolTipPoint = null;

		//.. to maintain max widths and total heights for each type
		int maxWidthMetar = 0, maxWidthTaf = 0, maxWidthAirmet = 0, maxWidthPirep = 0, maxWidthOther = 0;
		int totalHeightMetarTafs = 0, totalHeightAirmets = 0, totalHeightPireps = 0, totalHeightOther = 0;

		//.. loop through each individual tooltip info segment to be rendered
		for (Iterator i = toolTipInfoList.iterator(); i.hasNext(); )
		{
			Object object = i.next();

			//.. stop rendering if object is null or not an instance of ToolTipInfo
			if (object == null || !(object instanceof ToolTipInfo))
			{
				_log.log(RapLogLevel.DVLPR_WARNING,
						"Could not render tooltip in ToolTipInfoRenderStrategyAllImpl because is is null or not a ToolTipInfo:" + object);
				// One null or non-ToolTipInfo entry abandons the whole render, so nothing is
				// drawn, not even entries already measured.
				return;
			}

			ToolTipInfo toolTipInfo = (ToolTipInfo)object;

			//. need to know how much screen space the tooltip will take up when it gets rendered.
			// need to request the toolTipRenderer to tell us (which renderer depends on the
			// poi and dataLayerView of the toolTipInfo)
			Dimension toolTipDimensions = toolTipInfo.getToolTipRenderer().
					getRenderDimensions(toolTipInfo.getPOI(), graphics, toolTipInfo.getDataLayerView());


			// Only the height of this rectangle is read later. Widths come from the per-type
			// maxima and positions from the table layout below.
			Point toolTipAnchor = getRenderPoint(toolTipInfo.getPOIScreenPoint(), toolTipDimensions,
					new Rectangle(displaySize));

			// Rectangle that represents the total draw area for this tooltip
			final Rectangle toolTipRectangle = new Rectangle(toolTipAnchor, toolTipDimensions);

			//. compute the area of this tooltip.
			int toolTipArea = toolTipDimensions.width * toolTipDimensions.height;

			//. bundle the area and render dimensions for this tooltip
			ToolTipData tooltipdata = new ToolTipData(toolTipInfo, toolTipRectangle, toolTipArea);

			// The table is placed around one reference point. It starts as the first entry's POI
			// and is replaced by any later POI lying strictly right of and strictly below it. The
			// list must hold at least one entry, because this point is read unconditionally after
			// the loop.
			if (toolTipPoint == null || (toolTipPoint.x < toolTipInfo.getPOIScreenPoint().x
					&& toolTipPoint.y < toolTipInfo.getPOIScreenPoint().y))
				toolTipPoint = toolTipInfo.getPOIScreenPoint();

			Object poi = toolTipInfo.getPOI();

			// A Metar and a Taf for the same station share one row whose height is the taller of
			// the two. So when the partner is already counted, only the excess is added. Example:
			// a Taf 40 high counted first, then a Metar 55 high, adds 15, for a row total of 55.
			if (poi instanceof Metar) {
				Station station = ((Metar)poi).getStation();
				metars.put(station.getStationId(), tooltipdata);
				if (toolTipDimensions.width > maxWidthMetar)
					maxWidthMetar = toolTipDimensions.width;
				ToolTipData matchingTafToolTip = tafs.get(station.getStationId());
				if (matchingTafToolTip != null) {
					int matchingTafHeight = (matchingTafToolTip).rectangle.height;
					if (matchingTafHeight < toolTipDimensions.height)
						totalHeightMetarTafs += toolTipDimensions.height - matchingTafHeight;
				}
				else {
					totalHeightMetarTafs += toolTipDimensions.height;
				}
			}
			else if (poi instanceof Taf) {
				// This mirrors the Metar case with the roles swapped, so the row height comes out
				// the same whichever of the pair arrives first.
				Station station = ((Taf)poi).getStation();
				tafs.put(station.getStationId(), tooltipdata);
				if (toolTipDimensions.width > maxWidthTaf)
					maxWidthTaf = toolTipDimensions.width;
				ToolTipData matchingMetarToolTip = metars.get(station.getStationId());
				if (matchingMetarToolTip != null) {
					int matchingMetarHeight = (matchingMetarToolTip).rectangle.height;
					if (matchingMetarHeight < toolTipDimensions.height)
						totalHeightMetarTafs += toolTipDimensions.height - matchingMetarHeight;
				}
				else {
					totalHeightMetarTafs += toolTipDimensions.height;
				}
			}
			else if (poi instanceof AirSigMet) {
				airmets.add(tooltipdata);
				if (toolTipDimensions.width > maxWidthAirmet)
					maxWidthAirmet = toolTipDimensions.width;
				totalHeightAirmets += toolTipDimensions.height;
			}
			else if (poi instanceof Pirep) {
				pireps.add(tooltipdata);
				if (toolTipDimensions.width > maxWidthPirep)
					maxWidthPirep = toolTipDimensions.width;
				totalHeightPireps += toolTipDimensions.height;
			}
			else {
				others.add(tooltipdata);
				if (toolTipDimensions.width > maxWidthOther)
					maxWidthOther = toolTipDimensions.width;
				totalHeightOther += toolTipDimensions.height;
			}
		}

		//.. top-left corner of the combined table, chosen below
		Point anchorPoint = null;
		int padding = 15;

		// These are the space beside and above the point, less the padding. Example: point x 300
		// on a display 1000 wide gives leftSpace 285 and rightSpace 685.
		int leftSpace = (toolTipPoint.x - padding);
		int rightSpace = displaySize.width - toolTipPoint.x - padding;
		int topSpace = (toolTipPoint.y - padding);
		int bottomSpace = displaySize.height - toolTipPoint.y - padding;

		//.. display the following based on what fits without cursor overlap and with the following precedence:
		// 0) Metar/Taf, Airmet, Pirep, Other
		// 1) Remove Others
		// 2) Remove Metar/Tafs
		// 3) Remove Pireps
		// 4) everything, centred on the point, last resort
		boolean drawPireps = false, drawMetarTafs = false, drawOther = false;

		// Metar and Taf columns sit side by side, so their widths add, while every other type
		// stacks in a single column.
		int widthMetarTaf = maxWidthMetar + maxWidthTaf;
		int testWidth = 0, testHeight = 0;

		// Modes 0 to 3 each drop one more type: Others, then Metar/Tafs, then Pireps. Airmets are
		// in every mode. A mode is skipped when the type it drops is empty, since it would repeat
		// the previous mode. Mode 4 always sets an anchor, so anchorPoint is non-null after the
		// loop.
		for (int table = 0; table < 5; table++) {
			if (table == 0) {
				drawOther = true;
				drawMetarTafs = true;
				drawPireps = true;
				testWidth = Math.max(maxWidthPirep,
						Math.max(maxWidthAirmet, Math.max(widthMetarTaf, maxWidthOther)))
						+ 2;
				// The + 2 leaves room for the one-pixel frame drawn just outside each entry on
				// every side.
				testHeight = totalHeightAirmets + totalHeightPireps + totalHeightMetarTafs + totalHeightOther + 2;
			}
			else if (table == 1) {
				if (others.isEmpty())
					continue;
				drawMetarTafs = true;
				drawPireps = true;
				drawOther = false;
				testWidth = Math.max(maxWidthAirmet, Math.max(maxWidthPirep, widthMetarTaf)) + 2;
				testHeight = totalHeightAirmets + totalHeightPireps + totalHeightMetarTafs + 2;
			}
			else if (table == 2) {
				if (metars.isEmpty() && tafs.isEmpty())
					continue;
				drawPireps = true;
				drawMetarTafs = false;
				drawOther = false;
				testWidth = Math.max(maxWidthAirmet, maxWidthPirep) + 2;
				testHeight = totalHeightAirmets + totalHeightPireps + 2;
			}
			else if (table == 3) {
				if (pireps.isEmpty())
					continue;
				drawPireps = false;
				drawMetarTafs = false;
				drawOther = false;
				testWidth = maxWidthAirmet + 2;
				testHeight = totalHeightAirmets + 2;
			}
			else if (table == 4) {
				drawOther = true;
				drawMetarTafs = true;
				drawPireps = true;
				testWidth = Math.max(maxWidthPirep,
						Math.max(maxWidthAirmet, Math.max(widthMetarTaf, maxWidthOther)))
						+ 2;
				testHeight = totalHeightAirmets + totalHeightPireps + totalHeightMetarTafs + totalHeightOther + 2;
				// Last resort: centre the full table on the point, shifted up and left by the
				// padding. The top-left corner is kept at least 1 pixel inside, so a table larger
				// than the display runs past the right or bottom edge.
				anchorPoint = new Point(
						Math.max(1, Math.min(displaySize.width - testWidth, toolTipPoint.x - padding - testWidth / 2)),
						Math.max(1, Math.min(displaySize.height - testHeight, toolTipPoint.y - padding - testHeight / 2)));
				break;
			}

			// Check if current mode fits without overlapping
			if (testWidth != 2 && testHeight != 2) {
				// Placement is tried right of the point, then left, then below, then above, each
				// offset by the padding so the table does not cover the point. Centring is clamped
				// so the table ends inside the display. Because testHeight is less than the
				// display height here, the top stays at least 1.
				if (testHeight < displaySize.height && testWidth < rightSpace) {
					anchorPoint = new Point(toolTipPoint.x + padding,
							Math.min(Math.max(1, toolTipPoint.y - testHeight / 2),
							displaySize.height - testHeight));
					break;
				}
				else if (testHeight < displaySize.height && testWidth < leftSpace) {
					anchorPoint = new Point(toolTipPoint.x - padding - testWidth,
							Math.min(Math.max(1, toolTipPoint.y - testHeight / 2),
							displaySize.height - testHeight));
					break;
				}
				else if (testHeight < bottomSpace && testWidth < displaySize.width) {
					anchorPoint = new Point(
							Math.min(Math.max(1, toolTipPoint.x - testWidth / 2), displaySize.width - testWidth),
							toolTipPoint.y + padding);
					break;
				}
				else if (testHeight < topSpace && testWidth < displaySize.width) {
					anchorPoint = new Point(
							Math.min(Math.max(1, toolTipPoint.x - testWidth / 2), displaySize.width - testWidth),
							toolTipPoint.y - padding - testHeight);
					break;
				}
			}
		}

		ToolTipData toolTipData = null;
		ToolTipData otherToolTipData = null;

		final Color background = Color.LIGHT_GRAY;

		// anchorPoint moves as each entry is drawn, so the draw order (Metar/Taf rows, Airmets,
		// Pireps, Others) is also the top-to-bottom order. This matches the height sums used for
		// the layout.
		if (drawMetarTafs) {
			Object station = null;
			//.. sorted union of the station ids that have a metar or a taf
			Set compositeSet = new TreeSet(metars.keySet());
			compositeSet.addAll(tafs.keySet());

			for (Iterator iter = compositeSet.iterator(); iter.hasNext(); ) {
				station = iter.next();
				toolTipData = metars.get(station);
				otherToolTipData = tafs.get(station);

				// The drawn row height uses the same taller-of-the-pair rule as
				// totalHeightMetarTafs.
				int maxHeight = 0;
				if (toolTipData != null && otherToolTipData != null) {
					maxHeight = Math.max(toolTipData.rectangle.height, otherToolTipData.rectangle.height);
				}
				else if (toolTipData != null) {
					maxHeight = toolTipData.rectangle.height;
				}
				else if (otherToolTipData != null) {
					maxHeight = otherToolTipData.rectangle.height;
				}

				//.. the Taf column sits to the right of the Metar column
				if (!tafs.isEmpty()) {
					if (!metars.isEmpty()) {
						// The anchor shifts into the Taf column here and back again below. The two
						// translations must stay paired, because anchorPoint is shared by every
						// later row and list.
						anchorPoint.translate(maxWidthMetar, 0);
					}

					graphics.setColor(background);
					graphics.draw3DRect(anchorPoint.x - 1, anchorPoint.y - 1, maxWidthTaf + 1, maxHeight + 1,
							true);

					if (otherToolTipData != null) {
						otherToolTipData.toolTipInfo.getToolTipRenderer().
								renderToolTip(otherToolTipData.toolTipInfo.getPOI(),
								anchorPoint, new Dimension(maxWidthTaf, maxHeight), graphics,
								otherToolTipData.toolTipInfo.getDataLayerView());
					}
					else {
						// A station with no Taf gets a placeholder cell styled from its Metar's
						// renderer, which must be a ToolTipRendererTextImpl for this cast.
						ToolTipRendererTextImpl renderer =
								(ToolTipRendererTextImpl)toolTipData.toolTipInfo.getToolTipRenderer();
						graphics.setColor(renderer.getBodyColor());
						graphics.fillRect(anchorPoint.x, anchorPoint.y, maxWidthTaf, maxHeight);
						graphics.setColor(renderer.getHeaderColor());
						graphics.fillRect(anchorPoint.x, anchorPoint.y,
								maxWidthTaf, graphics.getFontMetrics(renderer.getFont()).getHeight());
						Formatter.drawString(" No TAF Available for " + station.toString(), graphics,
								renderer.getFont(), anchorPoint.x,
								anchorPoint.y + graphics.getFontMetrics(renderer.getFont()).getAscent(), 0.0,
								Color.BLACK);
					}

					if (!metars.isEmpty())
						anchorPoint.translate(-maxWidthMetar, 0);
				}

				if (!metars.isEmpty()) {
					graphics.setColor(background);
					graphics.draw3DRect(anchorPoint.x - 1, anchorPoint.y - 1, maxWidthMetar + 1, maxHeight + 1,
							true);

					//.. render each tooltip using the corresponding strategy stored in the tooltip data entry
					if (toolTipData != null) {
						toolTipData.toolTipInfo.getToolTipRenderer().renderToolTip(toolTipData.toolTipInfo.getPOI(),
								anchorPoint, new Dimension(maxWidthMetar, maxHeight), graphics,
								toolTipData.toolTipInfo.getDataLayerView());
					}
					else {
						// A station with only a Taf gets a placeholder styled from the Taf's
						// renderer, which must likewise be a ToolTipRendererTextImpl. Whenever
						// both maps are non-empty, every row gets both cells.
						ToolTipRendererTextImpl renderer =
								(ToolTipRendererTextImpl)otherToolTipData.toolTipInfo.getToolTipRenderer();
						graphics.setColor(renderer.getBodyColor());
						graphics.fillRect(anchorPoint.x, anchorPoint.y, maxWidthMetar, maxHeight);
						graphics.setColor(renderer.getHeaderColor());
						graphics.fillRect(anchorPoint.x, anchorPoint.y,
								maxWidthMetar, graphics.getFontMetrics(renderer.getFont()).getHeight());
						Formatter.drawString(" No METAR Available for " + station.toString(), graphics,
								renderer.getFont(), anchorPoint.x,
								anchorPoint.y + graphics.getFontMetrics(renderer.getFont()).getAscent(), 0.0,
								Color.BLACK);
					}// else if toolTipData == null
				} // if metars not empty

				// Advancing by the row height starts the next station directly below.
				anchorPoint.translate(0, maxHeight);
			}
		}
		// Airmets are drawn in every mode, matching their inclusion in every size tested above.
		for (Iterator iter = airmets.iterator(); iter.hasNext(); ) {
			toolTipData = (ToolTipData)iter.next();
			graphics.setColor(background);
			graphics.draw3DRect(anchorPoint.x - 1, anchorPoint.y - 1, maxWidthAirmet + 1,
					toolTipData.rectangle.height + 1, true);

			toolTipData.toolTipInfo.getToolTipRenderer().
					renderToolTip(toolTipData.toolTipInfo.getPOI(), anchorPoint,
					new Dimension(maxWidthAirmet, toolTipData.rectangle.height), graphics,
					toolTipData.toolTipInfo.getDataLayerView());

			anchorPoint.translate(0, toolTipData.rectangle.height);
		}
		if (drawPireps) {
			for (Iterator iter1 = pireps.iterator(); iter1.hasNext(); ) {
				toolTipData = (ToolTipData)iter1.next();
				graphics.setColor(background);
				graphics.draw3DRect(anchorPoint.x - 1, anchorPoint.y - 1, maxWidthPirep + 1,
						toolTipData.rectangle.height + 1, true);

				toolTipData.toolTipInfo.getToolTipRenderer().
						renderToolTip(toolTipData.toolTipInfo.getPOI(), anchorPoint,
						new Dimension(maxWidthPirep, toolTipData.rectangle.height), graphics,
						toolTipData.toolTipInfo.getDataLayerView());

				anchorPoint.translate(0, toolTipData.rectangle.height);
			}
		}
		if (drawOther) {
			for (Iterator iter1 = others.iterator(); iter1.hasNext(); ) {
				toolTipData = (ToolTipData)iter1.next();
				graphics.setColor(background);

				toolTipData.toolTipInfo.getToolTipRenderer().
						renderToolTip(toolTipData.toolTipInfo.getPOI(), anchorPoint,
						new Dimension(maxWidthOther, toolTipData.rectangle.height), graphics,
						toolTipData.toolTipInfo.getDataLayerView());

				anchorPoint.translate(0, toolTipData.rectangle.height);
			}
		}
	}

	//-----------------------------------------------------------------------------------------------------------------
	// Utility methods
	//-----------------------------------------------------------------------------------------------------------------

	/**
	* Gets the point where to position the tooltip based off the current dataframe point.
	*/
	public Point getRenderPoint(Point preferredPoint, Dimension dimensions,
			Rectangle renderableArea)
	{
		int topSpace=25;

		// The box is centred horizontally on the point and clamped to [0, area width - box width].
		// The left edge wins when the box is wider than the area. Example: point x 100 and a box
		// 80 wide give x 60.
		Point renderingPoint = new Point(preferredPoint.x-dimensions.width/2, preferredPoint.y);
		if (renderingPoint.x < 0)
		{
			renderingPoint.x = 0;
		}
		else if ((renderingPoint.x + dimensions.width) > renderableArea.width)
		{
			renderingPoint.x = renderableArea.width - dimensions.width;
			if (renderingPoint.x < 0)
			{
				renderingPoint.x = 0;
			}
		}

		// The box normally sits topSpace (25) pixels below the point. If that would pass the
		// bottom, its bottom edge sits on the point instead, clamped at 0. Example: point y 50,
		// box 30 high, area 300 high gives y 75.
		if ((renderingPoint.y + dimensions.height + topSpace) > renderableArea.height)
		{
			renderingPoint.y  = renderingPoint.y - dimensions.height;
			if (renderingPoint.y < 0)
				renderingPoint.y = 0;
		}
		else
		{
			renderingPoint.y = renderingPoint.y + topSpace;
		}

		return renderingPoint;
	}

	//-----------------------------------------------------------------------------------------------------------------
	// JadeXMLizable interface methods
	//-----------------------------------------------------------------------------------------------------------------

	/**
	* Returns the name of the Element subclasses become once they are converted
	* to/from XML by JadeXMLUtils.
	*
	* @return the name of the Element subclasses become once they are converted
	* to/from XML by JadeXMLUtils.
	*/	
	@Override
	public String getXMLElementName()
	{
		return "ToolTipInfoRenderStrategy";
	}
}
//=====================================================================================================================
