/*
 * Holds one band of a color scale: its value range, the paint used for it, and optional start and
 * end labels, exposed as public fields.
 */
package edu.lorvalix.rap.jade.view.legend;

import edu.lorvalix.rap.util.dataWrapper.DoubleRange;

import java.awt.Paint;

public class ColorScaleElement {
    
    public DoubleRange range;
    public Paint paint;
    
    /**
     * Formatted label describing the start value of a ColorScale range.
     */
    public String startLabel = null;
    
    /**
     * Formatted label describing the end value of a ColorScale range;
     * may be null.
     */
    public String endLabel = null;
    
    public ColorScaleElement(){}
    
    /**
     * The range is rebuilt with new DoubleRange(orig.range), while the paint is the same object
     * shared with orig.
     */
    public ColorScaleElement(ColorScaleElement orig){
        this.range = new DoubleRange(orig.range);
        this.paint = orig.paint;
        if (orig.startLabel != null)
            this.startLabel = new String(orig.startLabel);
        if (orig.endLabel != null)
            this.endLabel = new String(orig.endLabel);
    }
    
    public ColorScaleElement(DoubleRange range, Paint paint, String label){
        this.range = range;
        this.paint = paint;
        this.startLabel = label;
    }
    
    public ColorScaleElement(DoubleRange range, Paint paint, String startLabel, String endLabel){
        this.range = range;
        this.paint = paint;
        this.startLabel = startLabel;
        this.endLabel = endLabel;
    }
    
}
