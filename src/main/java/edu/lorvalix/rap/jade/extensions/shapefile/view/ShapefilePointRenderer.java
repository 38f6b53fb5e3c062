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
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.misc.URLUtils;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigException;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Point2D;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * Straightfoward implementation of a JADERenderStrategy to render a POINT
 * Shapefile ShapefileDataLayer.
 */
public class ShapefilePointRenderer extends ShapefileDataLayerRendererBase {

	/**
	 * Shared by all instances; render() only logs here and never throws for a null value object or
	 * transform.
	 */
	private static final Logger _log = Logger.getLogger(ShapefilePointRenderer.class.getName());

	/* (non-Javadoc)
	 * @see edu.lorvalix.rap.util.transfer.Copyable#copy(edu.lorvalix.rap.util.transfer.CopySettings)
	 */
	public Object copy(CopySettings settings) throws Exception {
		ShapefilePointRenderer newSPR = (ShapefilePointRenderer) super.copy(settings);
		return newSPR;
	}
	
	//
	// JADERenderStrategy interface implementation method(s)
	//

	public void render(DataLayerView dlView, DataLayer layerToRender, Graphics g) throws RendererException {
		
		// First make sure the DataLayer is a Shapefile
		// DataLayer
		
		if (! (layerToRender instanceof ShapefileDataLayer)) {
			throw new RendererException("Cannot render a "
					+ layerToRender.getClass().getName()
					+ " when expecting a ShapefileDataLayer in ShapefilePointRenderer.render(). ");
		}
		
		ShapefileDataLayer shapeLayer = (ShapefileDataLayer)layerToRender;
		ShapefileWrapper shapeVO = (ShapefileWrapper) layerToRender.getValueObject();
		if (shapeVO == null) {
			_log.log(RapLogLevel.DVLPR_WARNING, "Could not render the layer "
					+ layerToRender.getDisplayName() + " in "
					+ "ShapefilePointRenderer.render() because the VO is null.");
			return;
		}
		
		Graphics2D graphics = (Graphics2D) g;
			
		// The configured width is doubled for points: "1" gives a 2.0 stroke and a 2x2 oval. A
		// non-numeric setting makes parseFloat throw out of render().
		float drawWidth = 2 *  Float.parseFloat(getDrawingWidth());
		graphics.setStroke(new BasicStroke(drawWidth));
		
		ViewSpaceCoordinator vsc = dlView.getViewSpaceCoordinator();
		Xform xformToUse = XformFactory.getInstance()
									.createXform(vsc, 
									             new XformSpaceSpan(SpaceType.WORLD, SpaceType.SCREEN) );
		
		if (null == xformToUse ) {
			_log.log(RapLogLevel.DVLPR_WARNING, "ShapefilePointRenderer.render: Xform is null");
			return;
		}
		
		// retrieve the selected attributes to display
        CSGroup shapefileCSG = dlView.getCSGroup().getCSGroup("csg_shapefile");
        if(null == shapefileCSG) {
            _log.log(RapLogLevel.WARNING, "ShapefilePointRenderer.render: received a null Shapefile CSGroup.");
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
        
        /** MASTER LIST OF LINE NUMBERS TO DRAW LABELS */
        List labelLineNumbers = new LinkedList();
        
		// These two points are reused for every coordinate to avoid allocating per point. Anything
		// kept past one iteration must therefore be a clone.
		Point2D.Double tempSP = new Point2D.Double();
		Point2D.Double nextSP = new Point2D.Double();

		/*
		 *  Now retrieve shapesfile records and render them
		 */

		List shapefileRecords =  shapeVO.getRecords();
		
		Iterator recordIter = shapefileRecords.iterator();
		while (recordIter.hasNext()) {
			JADEShapefileRecord nextRecord = (JADEShapefileRecord) recordIter.next();
									 										
			Coordinate[] coordinates = nextRecord.getCoordinates();
			List labelSPCoords = new LinkedList();
			
			graphics.setColor(getColor()); // set outer border color here? Use label color to fill point? 
			
			for (int i=0; i<coordinates.length; i++) {
				tempSP.setLocation(coordinates[i].x, coordinates[i].y);
				// The transform may fill nextSP or return a new point, so its return value is
				// kept.
				nextSP = xformToUse.xform(tempSP, nextSP);// Only convert world->screen space once
				// Off-screen points get neither a symbol nor a label origin.
				if (vsc.isOnScreen(nextSP) ) {// only draw it if it appears on the view screen
					
					try
					{
						// The symbol setting is read again for each visible point. An empty or
						// missing value falls back to the oval.
						String symbolFileString = shapefileCSG.getConfigSetting("cs_shapefileSymbolLocation").getSelectedValue();
						if(symbolFileString != null && symbolFileString.length() > 0)
						{
							Image symbol= new ImageIcon(URLUtils.getURL(symbolFileString)).getImage();
							// The image's top-left corner is placed 2 pixels up and left of the
							// point, whatever the image size.
							graphics.drawImage(symbol, (int)nextSP.getX() - 2, (int)nextSP.getY() - 2, null);

							// A clone is needed because nextSP is overwritten by the next
							// coordinate.
							labelSPCoords.add(nextSP.clone()); // save origin to possibly use for label below
	                               			      
						}
						else
						{
							graphics.drawOval((int)nextSP.getX() - 2, (int)nextSP.getY() - 2, (int)drawWidth, (int)drawWidth);
							labelSPCoords.add(nextSP.clone()); // save origin to possibly use for label below
						}
					}
					catch (ConfigException e)
					 {
						e.printStackTrace();
						graphics.drawOval((int)nextSP.getX() - 2, (int)nextSP.getY() - 2, (int)drawWidth, (int)drawWidth);
						labelSPCoords.add(nextSP.clone()); // save origin to possibly use for label below
					} catch (MalformedURLException e) {
						e.printStackTrace();
						graphics.drawOval((int)nextSP.getX() - 2, (int)nextSP.getY() - 2, (int)drawWidth, (int)drawWidth);
						labelSPCoords.add(nextSP.clone()); // save origin to possibly use for label below
					} catch (FileNotFoundException e) {
						// A missing symbol file shows a dialog and ends the whole render. No label
						// collected so far is drawn.
						JOptionPane.showMessageDialog(null, "Unknown symbol file name or location", "ERROR", JOptionPane.PLAIN_MESSAGE);
						return;
					}
				}
			}
           

            // Render text label(s)
            if(visAttrs.size() != 0)
            {
                graphics.setColor(getAttrColor());
                Iterator labelOriginIter = labelSPCoords.iterator();
                while(labelOriginIter.hasNext()) {
                    Point2D.Double labelOrigin = (Point2D.Double)labelOriginIter.next();
                    // The density grid is checked once per point, before its attributes. All
                    // labels of one point are therefore kept together or dropped together.
                    if(dlView.getViewSpaceCoordinator().isOnScreen(labelOrigin) &&
                       !labelControl.isFilled((int)labelOrigin.x, (int)labelOrigin.y)) {

                        // Any failure stops the remaining attributes of this point only. Labels
                        // already added for it stay in the lists.
                        try {
                            int lineNumber = 0;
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
                                    labelControl.fillGridCell((int)labelOrigin.x, (int)labelOrigin.y);
                                }

                                
                                labels.add(label);
                                labelOrigins.add(labelOrigin.clone());
                                labelLineNumbers.add(Integer.valueOf(lineNumber));
                                // The line number advances only for labels actually added, so
                                // skipped or empty attributes leave no blank line.
                                lineNumber++;
                            }
                        } catch (Throwable t) {
                    		t.printStackTrace();
                    	}                 

            		}
                }
            } // end render text label(s)
            
        } // end do for each Shapefile Record


		
		// Now render the strings from above
		// TODO: What is the best color to use?
		graphics.setColor(getAttrColor());
		// Labels are drawn after every record's symbols so that no later symbol covers them. The
		// three lists stay index-aligned.
		for(int i = 0; i < labels.size(); i++)
		{
			int lineSize = graphics.getFontMetrics().getHeight();
			String label = (String)labels.get(i);
			Point2D.Double origin = (Point2D.Double)labelOrigins.get(i);
			// Each attribute sits one font height below the previous one. With a height of 14,
			// line 2 is drawn at origin y + 28.
			graphics.drawString( label, 
									  (int)origin.x, 
									  (int)origin.y + (lineSize * ((Integer)labelLineNumbers.get(i)).intValue()) 
			);

		}
		
	} // end public void render() method

} // end public class ShapefilePointRenderer
