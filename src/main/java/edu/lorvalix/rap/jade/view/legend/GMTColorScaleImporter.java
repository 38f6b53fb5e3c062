/*
 * Turns a whitespace-separated text palette read from a URL into a ColorScale. importColorScale
 * reads it line by line, skipping lines that isComment or isBlank accept, and hands every other
 * line to readColor. readColor parses a min value, red, green, blue and max value, with getRGB
 * converting the three color fields, and appends one entry to each of two parallel lists: colors
 * and ranges. The lists then become one ColorScale whose ID is built from the file name and made
 * unique against the JAM's ColorScaleMap.
 */
package edu.lorvalix.rap.jade.view.legend;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.util.dataWrapper.DoubleRange;
import edu.lorvalix.rap.util.log.Log;
import edu.lorvalix.rap.util.misc.URLUtils;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class GMTColorScaleImporter
        implements ColorScaleImporter
{
    /**
     * Performs the import of the ColorScale from the provided URL.
     * <p>
     * The JAM is used to check for an existing ColorScale with the same ID,
     * in which case a unique ID is generated.
     *
     * @param url the URL from which the ColorScale is being imported
     * @param jam the JAM in whose context this ColorScale is acting
     */
    public ColorScale importColorScale(URL url, JAM jam)
    {
        List colorList = new ArrayList();
        List rangesList = new ArrayList();
        Color[] colors = null;
        String _scaleId = null;
        BufferedReader br = null;
        try
        {
            br = new BufferedReader(new InputStreamReader(url.openStream()));
            String line = null;
            while ((line = br.readLine()) != null)
            {
                if (isComment(line))
                    continue;

                if (isBlank(line))
                    continue;

                // Each data line adds exactly one color and one range, so the two lists stay
                // index-aligned; for example "0 255 0 0 10" adds Color(255,0,0) paired with the
                // range 0 to 10.
                readColor(line, colorList, rangesList);
            }
            Color[] tempColors = (Color[] )colorList.toArray(new Color[colorList.size()]);
            DoubleRange[] tempRanges = (DoubleRange[] )rangesList.toArray(new DoubleRange[rangesList.size()]);
            ColorScale scale = new ColorScale(tempColors, tempRanges);
            String theFileName = URLUtils.getFileName(url);
            String id = theFileName;
            // For a file named "ocean" the ID becomes "ocean_colorscale"; if the JAM's map already
            // holds that key, a generated unique ID replaces it. The plain file name is still used
            // as the axis label.
            _scaleId = theFileName + "_" + "colorscale";
            if (jam.getColorScaleMap().getColorScale(_scaleId) != null)
                _scaleId = JadeXMLUtils.generateUniqueId(jam.getId());
            scale.setId(_scaleId);
            scale.setAxisLabel(theFileName);
            return scale;
        }
        catch (Throwable t)
        {
            // Any Throwable, including a parse error from a single malformed line, aborts the
            // whole import and yields null instead of a partial scale.
            Log.error("Can not open file " + url.toString(), t);
            return null;
        }
        finally
        {
            // The reader is closed on both the success and failure paths; an error while closing
            // is ignored so that it cannot replace the result.
            if (br != null)
            {
                try
                {
                    br.close();
                }
                catch (IOException e)
                {
                    // nothing more can be done here
                }
            }
        }

    }// end importColorScale

    public boolean isComment (String line)
    {
        StringTokenizer lineTokenizer = new StringTokenizer(line);
        // A line counts as a comment only when its first whitespace-delimited token is exactly
        // "#", so "#x" is not a comment and goes on to readColor.
        if (lineTokenizer.hasMoreTokens () && lineTokenizer.nextToken().equals("#"))
        {
            System.out.println(line);
            return true;
        }
        else
            return false;

    }

    public boolean isBlank (String line)
    {
        StringTokenizer lineTokenizer = new StringTokenizer(line);
        if ( !lineTokenizer.hasMoreTokens() )
            return true;
        else
            return false;
    }

    public void readColor (String line, List colorList, List rangesList)
    {
        StringTokenizer lineTokenizer = new StringTokenizer(line);
        String minValue = null;
        String maxValue = null;
        String red = null;
        String blue = null;
        String green = null;

        // Tokens after the fifth are ignored. A line with fewer than five tokens leaves the later
        // fields null, which makes the parsing below throw.
        minValue = lineTokenizer.nextToken();
        if (lineTokenizer.hasMoreTokens())
            red = lineTokenizer.nextToken();
        if (lineTokenizer.hasMoreTokens())
            green = lineTokenizer.nextToken();
        if (lineTokenizer.hasMoreTokens())
            blue = lineTokenizer.nextToken();
        if (lineTokenizer.hasMoreTokens())
            maxValue = lineTokenizer.nextToken();

        double minValueDouble = Double.parseDouble(minValue);
        double maxValueDouble= Double.parseDouble(maxValue);
        int[] rgb = getRGB(red, green, blue);
        // The Color constructor throws IllegalArgumentException for a component outside 0 to 255.
        colorList.add(new Color(rgb[0], rgb[1], rgb[2]));
        rangesList.add(new DoubleRange(minValueDouble, maxValueDouble));
    }

    public int[] getRGB(String red, String green, String blue)
    {
        String hexColor = null;
        int[] rgb = new int[3];

        // Each component must be a decimal integer; anything else throws NumberFormatException.
        rgb[0] = Integer.parseInt(red);
        rgb[1] = Integer.parseInt(green);
        rgb[2] = Integer.parseInt( blue);

        return rgb;
    }


    /**
     * Returns the available suffixes of file names which this colorscale accepts.
     */
    public String[] getFileExtensions()
    {
        // Listed without a leading dot.
        return new String[] {"cpt"};
    }


}// end GMTColorScaleImporter
