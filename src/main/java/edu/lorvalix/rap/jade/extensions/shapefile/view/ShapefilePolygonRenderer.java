package edu.lorvalix.rap.jade.extensions.shapefile.view;

import com.vividsolutions.jts.geom.Coordinate;

import edu.lorvalix.rap.jade.extensions.shapefile.model.JADEShapefileRecord;
import edu.lorvalix.rap.jade.extensions.shapefile.model.ShapefileAttribute;
import edu.lorvalix.rap.jade.extensions.shapefile.model.ShapefileDataLayer;
import edu.lorvalix.rap.jade.extensions.shapefile.model.ShapefileWrapper;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.GriddedDensityControlStrategy;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.xform.ScreenSpace;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigSetting;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Straightfoward implementation of a JADERenderStrategy to render a POLYGON
 * Shapefile ShapefileDataLayer.
 */
public class ShapefilePolygonRenderer extends ShapefileDataLayerRendererBase {

	/**
	 * Shared by all instances; render() only logs here and never throws for a null value object or
	 * transform.
	 */
	private static final Logger _log = Logger.getLogger(ShapefilePolygonRenderer.class.getName());

	/* (non-Javadoc)
	 * @see edu.lorvalix.rap.util.transfer.Copyable#copy(edu.lorvalix.rap.util.transfer.CopySettings)
	 */
	public Object copy(CopySettings settings) throws Exception {
		ShapefilePolygonRenderer newSPR = (ShapefilePolygonRenderer) super.copy(settings);
		return newSPR;
	}

	public void render(DataLayerView dlView, DataLayer layerToRender, Graphics g) throws RendererException {
		
		// First make sure the DataLayer is a Shapefile
		// DataLayer
		
		if (! (layerToRender instanceof ShapefileDataLayer)) {
			throw new RendererException("Cannot render a "
					+ layerToRender.getClass().getName()
					+ " when expecting a ShapefileDataLayer in ShapefilePolygonRenderer.render(). ");
		}
		
		ShapefileDataLayer shapeLayer = (ShapefileDataLayer)layerToRender;
		ShapefileWrapper shapeVO = (ShapefileWrapper) layerToRender.getValueObject();
		if (shapeVO == null) {
			_log.log(RapLogLevel.DVLPR_WARNING, "Could not render the layer "
					+ layerToRender.getDisplayName() + " in "
					+ "ShapefilePolygonRenderer.render() because the VO is null.");
			return;
		}
		
		Graphics2D graphics = (Graphics2D) g;
			
		// Unlike the point renderer, the configured width is used as-is for the outline stroke.
		float drawWidth = Float.parseFloat(getDrawingWidth());
		graphics.setStroke(new BasicStroke(drawWidth));

		ViewSpaceCoordinator vsc = dlView.getViewSpaceCoordinator();
		Xform xformToUse = XformFactory.getInstance()
									.createXform(vsc, 
									             new XformSpaceSpan(SpaceType.WORLD, SpaceType.SCREEN) );
		
		if (null == xformToUse ) {
			_log.log(RapLogLevel.DVLPR_WARNING, "ShapefilePolygonRenderer.render: Xform is null");
			return;
		}
		
		// retrieve the selected attributes to display
        CSGroup shapefileCSG = dlView.getCSGroup().getCSGroup("csg_shapefile");
        if(null == shapefileCSG) {
            _log.log(RapLogLevel.WARNING, "ShapefilePolygonRenderer.render: received a null Shapefile CSGroup.");
            return;
        }
        // An empty selection turns labelling off, and then labelControl stays null. Every use of
        // labelControl below is guarded by the same size check.
        List<String> visAttrs = Arrays.asList(shapefileCSG.getConfigSetting("cs_shapefileAttributes").getSelectedValues());
		
        /** BUFFER FOR ALREADY-DRAWN LABELS */
        GriddedDensityControlStrategy labelControl = null;
        
        if(visAttrs.size() != 0) {
            labelControl = createLabelDensityControl(dlView, dlView.getCSGroup());
        }
        
        /** MASTER LIST OF LABELS TO BE DRAWN FOR THIS RENDERING */
        List labels = new LinkedList();
        
        /** MASTER LIST OF LOCATIONS TO DRAW LABELS */
        List labelOrigins = new LinkedList();
        
		// Find the current ScreenSpace in order to determine a 
		// bounding rectangle in screen coords.
		Rectangle screenRectangle = new Rectangle();
		ScreenSpace space = vsc.getCurrentScreenSpace(); // needed to determine size of screen
		screenRectangle.x = (int)space.getOrigin().x;
		screenRectangle.y = (int)space.getOrigin().y;
		screenRectangle.width = (int)space.getXExtent();
		screenRectangle.height = (int)space.getYExtent();
		Polygon poly; 

		// These points are reused for every vertex. The label origin is cloned before it is
		// stored.
		Point2D.Double prevSP = new Point2D.Double();
		Point2D.Double tempSP = new Point2D.Double();
		Point2D.Double nextSP = new Point2D.Double();
        Point2D.Double labelOriginSP = new Point2D.Double();

        ConfigSetting labelSpacingCS = shapefileCSG.getConfigSetting("cs_shapefileLabelSpacing");
        int labelSpacing = 0;

        // A missing or non-integer spacing value ends render() before any polygon is drawn.
        try {
            labelSpacing = Integer.parseInt(labelSpacingCS.getSelectedValue());
        } catch(Exception e) {
            _log.log(RapLogLevel.WARNING, "ShapefileDataLayerRendererBase.createInitializedLabelGrid: could not retrieve label spacing from ConfigSetting:\n" + e);
            return;
        }

		/*
		 *  Now retrieve shapesfile records and render them
		 */

		List shapefileRecords =  shapeVO.getRecords();
		
		Iterator recordIter = shapefileRecords.iterator();
		while (recordIter.hasNext()) {
			JADEShapefileRecord nextRecord = (JADEShapefileRecord) recordIter.next();
									 										
			Coordinate[] coordinates = nextRecord.getCoordinates();
			
			// Records without coordinates are skipped. This also keeps the averages below from
			// dividing by zero.
			if (null == coordinates || coordinates.length == 0) {
				// Shapefile has no coordinates in this record?
				continue;
			}
			
			poly = new Polygon();
			boolean polyIsOnScreen = false;
            double sumX = 0, sumY = 0;
			
			graphics.setColor(getColor());
			
			Coordinate prevCoord = null;
			Coordinate nextCoord = null;
			
			// The first vertex seeds prevSP, and each later vertex is copied into it after being
			// added. Vertices are truncated to int for the Polygon, while the sums keep the
			// unrounded doubles.
			for (int i=0; i<coordinates.length; i++) {
				if (i == 0) { 
					prevCoord = coordinates[i];
					tempSP.setLocation(prevCoord.x, prevCoord.y);
					prevSP = xformToUse.xform(tempSP, prevSP);// convert world->screen space
					poly.addPoint((int)prevSP.x, (int)prevSP.y);
                    sumX += prevSP.x;
                    sumY += prevSP.y;
					if (!polyIsOnScreen && vsc.isOnScreen(prevSP) ) {
						polyIsOnScreen = true; // at least one point is on the screen
					}
					continue;
				}
				
				nextCoord = coordinates[i];
				tempSP.setLocation(nextCoord.x, nextCoord.y);
				nextSP = xformToUse.xform(tempSP, nextSP);// convert world->screen space
				poly.addPoint((int)nextSP.x, (int)nextSP.y);
                sumX += nextSP.x;
                sumY += nextSP.y;
				if (!polyIsOnScreen && vsc.isOnScreen(nextSP) ) {
					polyIsOnScreen = true; // at least one point is on the screen
				}
				prevSP.x = nextSP.x;
				prevSP.y = nextSP.y;
				
			} // end do for each Coordinate of this record
			
			// The polygon is drawn only if at least one vertex lands on screen. A polygon whose
			// vertices all lie off screen is skipped even if its edges cross the view.
			if (!polyIsOnScreen) {
				// Do not bother rendering the polygon since
				// this polygon is not on screen.
				continue;
			}
			
			// Drawing a Polygon always closes the outline back to the first vertex.
			graphics.draw(poly);

            if(visAttrs.size() != 0) {

                // Compute origin = avg of all polygon's screen space points.
                labelOriginSP.x = sumX / coordinates.length;
                labelOriginSP.y = sumY / coordinates.length;

                // A partly visible polygon whose mean point is off screen, or falls in an occupied
                // grid cell, gets no labels.
                if(dlView.getViewSpaceCoordinator().isOnScreen(labelOriginSP) &&
                   !labelControl.isFilled((int)labelOriginSP.x, (int)labelOriginSP.y)) {

                    // Any failure stops the remaining attributes of this polygon only. Labels
                    // already added for it stay in the lists.
                    try {
                        Iterator it = visAttrs.iterator();
                        while (it.hasNext()) {
                            String visAttr = (String)it.next();

                            ShapefileAttribute attr = shapeVO.getAttribute(visAttr);
                            // Shapefiles can probably be shared across views. If certain
                            // attributes being displayed in that shapefile in one view are not
                            // available in the shapefile display prefs of the other view then do
                            // not display.
                            if(attr == null) {
                                continue;
                            }

                            Object attrValue = nextRecord.getAttributeValue(attr.getIndex());

                            String label = "";
                            if (attrValue != null) {
                            	label = attrValue.toString();
                            }
                            
                            if(label.equals("")) {
                                continue;
                            }


                            if (!label.equals("")) {
                                labelControl.fillGridCell((int)labelOriginSP.x, (int)labelOriginSP.y);
                            }

                            
                            labels.add(label);
                            // All attributes of one polygon share one origin and no line offset,
                            // so they are drawn at the same point.
                            labelOrigins.add(labelOriginSP.clone());
                        }
                    } catch (Throwable t) {
                		t.printStackTrace();
                	}                 

        		}
            }
		} // end do for each Shapefile Record

		
		// Now render the strings from above
		// TODO: What is the best color to use?
		graphics.setColor(getAttrColor());
		// Labels are drawn after every outline so that no later polygon covers them. Both lists
		// stay index-aligned.
		for(int i = 0; i < labels.size(); i++) {
			String label = (String)labels.get(i);
			Point2D.Double origin = (Point2D.Double)labelOrigins.get(i);
			graphics.drawString(label, (int)origin.x, (int)origin.y);
		}
		
	} // end public void render() method

} // end public class ShapefilePolygonRenderer
