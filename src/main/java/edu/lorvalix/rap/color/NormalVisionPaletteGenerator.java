/*
 * Builds a Palette with a requested number of colors by cycling through a list of hues and
 * lowering brightness each time the list wraps around. The hues come from the caller or, when none
 * are given, from twelve built-in primary, secondary and tertiary colors. A black excluded color
 * puts white at the front of the list, and a white one puts black there. Hued entries keep only
 * their hue, at full saturation. White and black entries become grays that move away from their
 * own shade on each later pass.
 */
package edu.lorvalix.rap.color;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class NormalVisionPaletteGenerator
{
    private static Color[] PRIMARY_COLORS =
        new Color[] { Color.RED, Color.GREEN, Color.BLUE };
    private static Color[] SECONDARY_COLORS =
        new Color[] { Color.YELLOW, Color.CYAN, Color.MAGENTA };
    private static Color[] TERTIARY_COLORS =
        new Color[] {
            new Color( 0, 127, 255 ),
            new Color( 143, 0, 255 ),
            new Color( 255, 0, 127 ),
            Color.ORANGE,
            new Color( 127, 255, 0 ),
            new Color( 0, 255, 127 ) };

    public Palette generatePalette( Color   excludedColor,
                                    Collection<Color> desiredHues,
                                    int numDesiredColorsInPalette )
    {
        // A null collection is allowed and selects the built-in colors, but an empty one is
        // rejected.
        if ( desiredHues != null && desiredHues.size() < 1 )
        {
            throw new IllegalArgumentException( "At least one hue is required.  hues.size() is " + desiredHues.size() );
        }
        List<Color> colors = new ArrayList<Color>();

        List<Color> actualHues = new ArrayList<Color>();
        // Any excluded color other than pure black or pure white leaves the hue list unchanged.
        if( excludedColor != null )
        {
            if( excludedColor.equals( Color.BLACK ) )
            {
                actualHues.add( Color.WHITE );
            }
            else if( excludedColor.equals( Color.WHITE ) )
            {
                actualHues.add( Color.BLACK );
            }
        }

        if( desiredHues != null )
        {
            actualHues.addAll( desiredHues );
        }
        else
        {
            actualHues.addAll( initDefaultColors() );
        }

        int numHues = actualHues.size();

        float brightness = 1F;
        // Example: 10 colors over 4 hues gives ceil(2.5) = 3 groups and a delta of 0.25, so the
        // passes use brightness 1, 0.75 and 0.5. The last pass always stays above 0.25.
        float numBrightnessGroups = (float)numDesiredColorsInPalette / (float)numHues;
        numBrightnessGroups = (float)Math.ceil( numBrightnessGroups );
        float brightnessDelta = 0.75F / numBrightnessGroups;
        for( int i = 0; i < numDesiredColorsInPalette; i++ )
        {
            // The first wrap happens at i == numHues, so each full pass through the hues shares
            // one brightness.
            if( i != 0 && i % numHues == 0 )
            {
                brightness -= brightnessDelta;
            }

            // Example: with 4 hues, i = 5 selects index 1.
            int colorIndex = i;
            if( i >= numHues )
            {
                colorIndex = i % numHues;
            }

            Color theHue = actualHues.get( colorIndex );

            Color generatedColor;
            if( theHue.equals( Color.WHITE ) )
            {
                generatedColor = new Color( brightness, brightness, brightness );
            }
            else if( theHue.equals( Color.BLACK ) )
            {
                // Black entries start as black and get lighter, for example 0, 0.25 and 0.5 for
                // the brightness values above.
                generatedColor = new Color( 1 - brightness, 1 - brightness, 1 - brightness );
            }
            else
            {
                // Only the hue is taken from the HSB conversion. Saturation is forced to 1, and
                // brightness comes from the current pass.
                float hue = Color.RGBtoHSB( theHue.getRed(),
                                            theHue.getGreen(),
                                            theHue.getBlue(),
                                            new float[3] )[0];
                generatedColor = Color.getHSBColor( hue, 1F, brightness );
            }

            colors.add( generatedColor );
        }

        return new Palette( colors );
    }

    /**
     * Each call returns a new mutable list of twelve colors: primaries first, then secondaries,
     * then tertiaries.
     */
    public static List<Color> initDefaultColors()
    {
        int numColors = PRIMARY_COLORS.length +
                        SECONDARY_COLORS.length +
                        TERTIARY_COLORS.length;
        List<Color> colorList = new ArrayList<Color>( numColors );
        colorList.addAll(Arrays.asList( PRIMARY_COLORS ));
        colorList.addAll(Arrays.asList( SECONDARY_COLORS ));
        colorList.addAll(Arrays.asList( TERTIARY_COLORS ));

        return colorList;
    }
}
