/*
 * Base class for the PIREP detail renderers, adding drawHeights: the shared way to print a bottom
 * height below a symbol and a top height above it. The heights renderers turn their values into
 * integer strings and call it from render. It draws only when the view's data layer is a
 * PirepsDataLayer and the view's CSGroup setting "cs_pirepsHeights" is selected.
 */
package edu.lorvalix.rap.jade.view.pirep;

import edu.lorvalix.rap.jade.model.pirep.PirepsDataLayer;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.util.swing.Formatter;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.viewConfig.BooleanConfigSetting;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigSetting;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.util.logging.Logger;

public abstract class PirepDetailRenderer extends PirepOptionRenderer
{
    private static final Logger _log = Logger.getLogger( PirepDetailRenderer.class.getName() );
    
    public Object copy( CopySettings copySettings ) throws Exception
    {
        return super.copy( copySettings );
    }
    
    /**
     * Both strings must hold integer text, since each is parsed with Integer.parseInt, and "0"
     * means no value. location "left" puts right-aligned text 7 pixels left of the point; any
     * other value puts left-aligned text 8 pixels right of it.
     */
    public void drawHeights( String bottoms, String tops, Point oldPoint, DataLayerView dlView,
                             Graphics g, FontMetrics fm, int fmh, String location )
    {
        // Logs and skips rather than throwing, so a misconfigured view loses only its height
        // labels.
        if ( !( dlView.getDataLayer() instanceof PirepsDataLayer ) )
        {
            _log.warning( "PirepDetailRenderer.drawHeights: received a DataLayer of class " +
                          dlView.getDataLayer().getClass().getName() +
                          "; expected a PirepsDataLayer" );
            return;
        }

        CSGroup csg = dlView.getCSGroup();

        if ( null == csg )
        {
            _log.warning( "PirepDetailRenderer.drawHeights: no CSGroup found for DataLayerView " + dlView.getId() );
            return;
        }
        
        double alignment = ( location.equalsIgnoreCase( "left" ) ? 1 : 0 );
        int xAdjustment = ( location.equalsIgnoreCase( "left" ) ? -7 : 8 );
        
        // A non-zero top below the bottom means the two values were given the wrong way round
        if ( Integer.parseInt(tops) < Integer.parseInt(bottoms) && Integer.parseInt(tops) != 0 )
        {
            String temp = tops;
            tops = bottoms;
            bottoms = temp;
        }      
        
        Point newPoint;
        ConfigSetting heightsCS = csg.getConfigSetting( "cs_pirepsHeights" );
        // A missing setting counts as off. The cast assumes the setting found under this key is a
        // BooleanConfigSetting.
        boolean showHeights = ( null != heightsCS && ((BooleanConfigSetting)heightsCS).isSelected() );
             
        // The top is skipped when it equals the bottom, so a single height is drawn once, below.
        // Zero-padding gives a width of three, e.g. "5" becomes "005".
        if ( showHeights && Integer.parseInt(tops) > 0 && Integer.parseInt(tops) != Integer.parseInt(bottoms) )
        {
            while ( tops.length() < 3 )
            {
                tops = "0" + tops;
            }
        
            // The top text goes fmh/2 + 3 above the point; with fmh 14 it sits 10 pixels up.
            newPoint = new Point( oldPoint.x, oldPoint.y - fmh/2 - 3 );
            Formatter.drawFloatingString( tops, g, g.getFont(), newPoint.x + xAdjustment, newPoint.y, alignment, Color.BLACK, Color.WHITE, 2 );
        
        }
        if ( showHeights && Integer.parseInt(bottoms) > 0 )
        {
            while ( bottoms.length() < 3 )
            {
                bottoms = "0" + bottoms;
            }
            // The bottom text goes fmh/2 + ascent + 4 below the point; with fmh 14 and ascent 11
            // it sits 22 pixels down.
            newPoint = new Point( oldPoint.x, oldPoint.y + fmh/2 + fm.getAscent() + 4 );
            Formatter.drawFloatingString( bottoms, g, g.getFont(), newPoint.x + xAdjustment, newPoint.y, alignment, Color.BLACK, Color.WHITE, 2 );
        }
    }
}
