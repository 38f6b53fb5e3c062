package edu.lorvalix.rap.graphics;

/**
 * A class to hold a data value color mapping for use in a {@link ColorScale}.
 */
public class ColorScaleEntry
{
    public double min_value;
    public double max_value;
    public int color;
    public String label;
    
    public ColorScaleEntry(double min_value, double max_value, int color )
    {
        // Without a label, the text of min_value is used, e.g. 2.5 gives "2.5".
        this(min_value, max_value, color, ""+min_value );
    }

    public ColorScaleEntry(double min_value, double max_value, int color, String label )
    {
        this.min_value = min_value;
        this.max_value = max_value;
        this.color = color;
        this.label = label;
    }
    
}
