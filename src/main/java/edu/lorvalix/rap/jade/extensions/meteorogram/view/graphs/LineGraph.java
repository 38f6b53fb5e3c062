/*
 * Holds a MeteorogramVO plus text and data styling for a graph on the given axes, but its three
 * paint hooks draw nothing here. The data, colors, font, icon, title and strokes are protected or
 * package-visible, so code extending it can read them when painting.
 */
package edu.lorvalix.rap.jade.extensions.meteorogram.view.graphs;

import edu.lorvalix.rap.graphs.Axis;
import edu.lorvalix.rap.graphs.Graph;
import edu.lorvalix.rap.jade.extensions.meteorogram.model.MeteorogramVO;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.util.logging.Logger;

import javax.swing.Icon;

public class LineGraph extends Graph {
    
    private static Logger log = Logger.getLogger(LineGraph.class.getName());

    protected MeteorogramVO _data;

    protected Color _dataColor = Color.BLACK;
    protected Icon _icon = null;
    protected String _title1 = null;
    protected Font _textFont;
    protected Color _textColor = Color.BLACK;

    /**
     * Static, so every instance shares these three stroke widths.
     */
    static final BasicStroke heavyStroke = new BasicStroke(2F);
    static final BasicStroke mediumStroke = new BasicStroke(1.5F);
    static final BasicStroke lightStroke = new BasicStroke(1.0F);
    
    public LineGraph(Axis xAxis, Axis yAxis) {
        super(xAxis, yAxis);
    }
    
    public void setData(MeteorogramVO data) {
        _data = data;
    }
    
    @Override
    public void paintBackground(Graphics g) {
        
    }
    
    @Override
    public void paintData( Graphics g ) {
        
    }
    
    @Override
    public void paintOverlay( Graphics g ) {
        
    }
    
    /**
     * A null font is ignored, so the previous font stays; _textFont remains null until a non-null
     * font is passed.
     */
    public void setTextFont(Font f) {
        if (f == null) {
            return;
        }
        
        _textFont = f;
        
    }
    
    public void setTextColor(Color color) {
        _textColor = color;
    }
    
    public void setDataColor(Color color) {
        _dataColor = color;
    }
}
