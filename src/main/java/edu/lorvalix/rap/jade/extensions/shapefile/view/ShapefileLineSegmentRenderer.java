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
import edu.lorvalix.rap.jade.xform.VscUtil;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.swing.Formatter;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.viewConfig.CSGroup;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

/**
 *
 * Renders the records of a shapefile as connected line segments, optionally
 * labeled with the selected attributes.
 */
public class ShapefileLineSegmentRenderer extends ShapefileDataLayerRendererBase
{
    private static final Logger _log = Logger.getLogger( ShapefileLineSegmentRenderer.class.getName() );

    //-- Publics ----------------------------------------------------------------

    /**
     * Make a clone of this ShapefileLineSegmentRenderer.
     */
    public Object copy(CopySettings copySettings) throws Exception {
        return (ShapefileLineSegmentRenderer) super.copy(copySettings);
    }
    
    public void render( DataLayerView dlView, DataLayer layerToRender, Graphics g )
        throws RendererException
    {
        ShapefileDataLayer shapeLayer = null;
        if( layerToRender instanceof ShapefileDataLayer )
        {
            shapeLayer = (ShapefileDataLayer) layerToRender;
        }
        else
        {
            throw new RendererException( "Cannot render a " +
                                         layerToRender.getClass().getName() +
                                         " when expecting a ShapefileDataLayer in ShapefileLineSegmentRenderer.render(). " );
        }

        ShapefileWrapper shapeVO = ( ShapefileWrapper )layerToRender.getValueObject();
        if( null == shapeVO )
        { 
            _log.log( RapLogLevel.DVLPR_WARNING, "Could not render the layer " + layerToRender.getDisplayName() + " in ShapefileLineSegmentRenderer.render() because the VO is null.");
            return;
        }

        Graphics2D graphics = (Graphics2D)g;
        // The width text is parsed on every render; text that is not a number throws
        // NumberFormatException here.
        graphics.setStroke( new BasicStroke( Float.parseFloat(getDrawingWidth()) ) );
        FontMetrics metrics = graphics.getFontMetrics( getFont() );
        // Stacked labels are placed lineHeight pixels apart, the first one a full line below the
        // rotation center.
        int lineHeight = metrics.getHeight();

        // Get the coordinate transform system from world to view coordinates.
        ViewSpaceCoordinator vsc = dlView.getViewSpaceCoordinator();
        Xform worldToScreen =
                XformFactory.getInstance().createXform
                (vsc,
                 new XformSpaceSpan(SpaceType.WORLD, SpaceType.SCREEN));
        if (null == worldToScreen)
        {
            _log.log( RapLogLevel.DVLPR_WARNING, "ShapefileLineSegmentRenderer.render: Xform is null");
            return;
        }

        // Get lon center and convert the viewport bounds to world coordinates.
        OrientedLonLatArea vp = vsc.getViewportAreaInWorldCoords(16);

        Rectangle2D.Double vpBounds_world = vp.getBounds();
        // Each vertex longitude is normalized around this center before transforming, so shapes
        // near the view wrap to the visible side.
        double viewPortCenterLon = vpBounds_world.getCenterX();

        // Retrieve the attributes the user chose to show as labels
        CSGroup shapefileCSG = dlView.getCSGroup().getCSGroup( ShapefileDataLayerRendererBase.SHAPEFILE_CSG_ID );
        if( null == shapefileCSG )
        {
            _log.log( RapLogLevel.WARNING, "ShapefileLineSegmentRenderer.render: received a null Shapefile CSGroup.");
            return;
        }
        List<String> visAttrs = Arrays.asList(shapefileCSG.getConfigSetting( SHAPEFILE_ATTRIBUTES_CS_ID ).getSelectedValues());
        GriddedDensityControlStrategy labelControl = null;
        // labelControl stays null when no attributes are selected. The label test below checks
        // visAttrs.size() first, so isFilled is never reached on null.
        if (visAttrs != null && visAttrs.size() != 0 )
        {
            labelControl = createLabelDensityControl( dlView, dlView.getCSGroup() );
        }

        // Positions of the vertices and of the label
        Point2D.Double prevWP = new Point2D.Double(); // world position of previous vertex
        // These points are reused for every vertex and record, and xform writes into the second
        // argument.
        Point2D.Double nextWP = new Point2D.Double(); // world position of next vertex
        Point2D.Double prevSP = new Point2D.Double(); // screen position of previous vertex
        Point2D.Double nextSP = new Point2D.Double(); // screen position of next vertex

        Point2D.Double labelStartSP = new Point2D.Double();
        Point2D.Double labelEndSP   = new Point2D.Double();

        // Grab the records and process each one.
        List shapefileRecords = shapeVO.getRecords();
        Iterator recordIter = shapefileRecords.iterator();
        while ( recordIter.hasNext() ) {

            // Get the coordinates for this record and get lat and lon in world coordinates.
            JADEShapefileRecord nextRecord = ( JADEShapefileRecord ) recordIter.next();
            Coordinate[] coordinates = nextRecord.getCoordinates();
            int numCoords = coordinates.length;

            // Initialize the label data
            int startLabelVertIndex = 0;
            int endLabelVertIndex = 0;
            if ( numCoords > 1 )
            {
                // The label anchors on a middle segment: 5 vertices give indices 1 and 2, 2
                // vertices give 0 and 1. A single vertex keeps both indices at 0.
                startLabelVertIndex = (numCoords/2) - 1;
                endLabelVertIndex = startLabelVertIndex + 1;
            }

            // Only thing left to do is process and draw each of the vertices and respective labels.
            Coordinate prevCoord = null; Coordinate nextCoord = null;
            graphics.setColor( getColor() );

            for( int i = 0; i < coordinates.length; i++ ) 
            {
                if( i == 0 ) 
                {
                    prevCoord = coordinates[i];
                    prevWP.setLocation( 
                        VscUtil.lonNormalCenter( prevCoord.x, viewPortCenterLon), 
                        prevCoord.y ); 
                    prevSP = worldToScreen.xform( prevWP, prevSP );

                    // Just in case there's only one vertex -- set this label point and the last one equal to this one.
                    if ( startLabelVertIndex == 0 ) { labelStartSP.x = prevSP.x; labelStartSP.y = prevSP.y; }
                    if ( endLabelVertIndex == 0 ) { labelEndSP.x = prevSP.x; labelEndSP.y = prevSP.y; }
                }
                else 
                {
                    nextCoord = coordinates[i];
                    nextWP.setLocation(
                        VscUtil.lonNormalCenter( nextCoord.x, viewPortCenterLon),
                        nextCoord.y );
                    nextSP = worldToScreen.xform( nextWP, nextSP );

                    // If the next vertex is more than 90 degrees of longitude away from the previous one, skip
                    //  the segment to that vertex so that no line is drawn across the screen.
                    if (  (Math.abs(nextWP.getX() - prevWP.getX())) > 90.0 )
                    {
                        prevWP.x = nextWP.x;
                        prevWP.y = nextWP.y;
                        prevSP.x = nextSP.x;
                        prevSP.y = nextSP.y;
                    }
                    else
                    {
                        // Draw the segment from the previous vertex.
                        g.drawLine( (int)prevSP.getX(), (int)prevSP.getY(), (int)nextSP.getX(), (int)nextSP.getY() );

                        // Update label start and end screen positions as we get nextSP if label data is set
                        if ( startLabelVertIndex == i ) { labelStartSP.x = nextSP.x; labelStartSP.y = nextSP.y; }
                        if ( endLabelVertIndex == i ) { labelEndSP.x = nextSP.x; labelEndSP.y = nextSP.y; }

                        // Fields are copied, not references assigned, because prevSP and nextSP
                        // are reused buffers; aliasing them would make each segment collapse to a
                        // point.
                        prevWP.x = nextWP.x;
                        prevWP.y = nextWP.y;
                        prevSP.x = nextSP.x;
                        prevSP.y = nextSP.y;
                    }
                }

            }

            // Draw the labels for this record.

            if ( ((visAttrs.size() != 0) &&  ((vsc.isOnScreen(labelStartSP)) || (vsc.isOnScreen(labelEndSP))) && (dlView.getViewSpaceCoordinator().isOnScreen( labelStartSP ) ))
                    && (!(labelControl.isFilled((int) labelStartSP.x, (int) labelStartSP.y))) )
            {
                // Any failure while labeling one record is printed, and the loop goes on to the
                // next record.
                try {

                // Set this dynamically based on user changing the color.
                graphics.setColor( getAttrColor() );

                int lineNumber = 0;
                Vector <String> labels = new Vector <String> ();
                double rotationAngle = 0;

                for (String visAttr : visAttrs) {

                    ShapefileAttribute attr = shapeVO.getAttribute( visAttr );
                    // Selected names that this shapefile lacks, and empty values, produce no label
                    // line.
                    if (attr == null) {
                        continue;
                    }
                    Object attrValue = nextRecord.getAttributeValue( attr.getIndex() );

                    String label = "";
                    if( attrValue != null ) { label = attrValue.toString(); }
                    if (label.equals("")) {
                        continue;
                    }

                    if( !label.equals("") )
                    {
                        // The cell is filled on the first non-empty label, blocking later records
                        // that start in the same cell.
                        labelControl.fillGridCell( (int) labelStartSP.x, (int) labelStartSP.y );
                        // The direction of rotation:
                        rotationAngle = Math.atan((labelEndSP.y - labelStartSP.y)/(labelEndSP.x - labelStartSP.x));

                        labels.addElement(label);
                    }

                    if (labelStartSP.equals(labelEndSP)) {
                        rotationAngle = 0;
                    }

                    lineNumber++;
                }


                // Need to apply new Affine transform to Graphics 2D in order to rotate:

                Point2D.Double rotateCenter = labelStartSP;
                // The text is rotated about the leftmost end so that it reads from left to right
                // along the segment.
                if (labelEndSP.x < labelStartSP.x) {
                    rotateCenter = labelEndSP;
                }

                // make a copy of the original transform:
                AffineTransform origAffine = graphics.getTransform();
                AffineTransform rotateAffine = new AffineTransform();
                rotateAffine.concatenate( origAffine );
                rotateAffine.rotate(rotationAngle, rotateCenter.x, rotateCenter.y);
                // apply the rotation to the graphics object
                graphics.setTransform( rotateAffine );

                // Now that graphics has new affine transform, render the labels in the rotated direction:
                lineNumber = 0;
                for ( String label : labels) {
                    // With lineHeight 12, labels are drawn 12, 24, 36... pixels below the rotation
                    // center in the rotated frame.
                    Formatter.drawFloatingString(label, graphics, this.getFont(), (int) rotateCenter.x, ((int) rotateCenter.y)+(lineHeight*(lineNumber + 1)), 0.0, this.getAttrColor(), Color.black, 1);
                    lineNumber++;
                }

                // Now reset the affine transform to the default so the rest renders properly:
                graphics.setTransform( origAffine );

                } catch (Throwable t) { t.printStackTrace(); }
            }

        }

    }

}
