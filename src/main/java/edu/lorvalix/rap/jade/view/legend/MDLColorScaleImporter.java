package edu.lorvalix.rap.jade.view.legend;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.util.dataWrapper.DoubleRange;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.misc.URLUtils;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Reads a whitespace-delimited colortable whose header fields are found by physical line number.
 * Every later row becomes one color range, plus an open-ended range added after the last row.
 */
public class MDLColorScaleImporter implements ColorScaleImporter {

    private static final double A_MODERATELY_SMALL_NUMBER = 0.00001;
    private static final String COMMENT_CHAR = "#";
    private static final Logger _log = Logger.getLogger( MDLColorScaleImporter.class.getName() );

    public ColorScale importColorScale( URL url, JAM jam ) throws IOException {
        // This runs before the try, so a failure in trimExtension reaches the caller unwrapped,
        // without the file name and line number.
        final String fileNameNoExt = trimExtension( URLUtils.getFileName( url ) );
        InputStream stream = null;
        int numLines = 0;
        int numEmptyLines = 0;
        int numInvalidLines = 0;
        int numValidLines = 0;
        Color missingValueColor = null;

        try {
            stream = url.openStream();
            BufferedReader reader = new BufferedReader( new InputStreamReader( stream ) );
            List<DoubleRange> ranges = new ArrayList<DoubleRange>();
            List<Color> colors = new ArrayList<Color>();
            List<String> labels = new ArrayList<String>();
            String line;
            Double mostRecentValue = null;
            // Stays 0 until line 7 is read. A color row parsed before then gets a zero-width
            // range.
            double stepSize = 0.0d;
            while ( ( line = reader.readLine() ) != null ) {
                numLines++;

                // Remove leading/trailing whitespace from the full line.
                line = line.trim();

                // Count and skip empty lines.
                if ( line.equals( "" ) ) {
                    numEmptyLines++;
                    continue;
                }

                String[] lineTokens = line.split( "\\s" );

                // Remove empty tokens and tokens after a comment char,
                // and count and skip lines which begin with the comment char.
                lineTokens = removeEmptyTokensAndComments( lineTokens );
                // A line whose first token starts with the comment char yields an empty array from
                // the filter. It is counted as invalid here.
                if ( lineTokens == null || lineTokens.length <= 0 ||
                        lineTokens[0].startsWith( COMMENT_CHAR ) ) {
                    numInvalidLines++;
                }
                else {
                    numValidLines++;

                    // numLines counts every physical line, including empty and commented ones, so
                    // these header positions are absolute line numbers in the file.
                    if ( numLines == 2 ) {
                        // Skip the 2nd line, where you would find a value for
                        // the number of colors.  We don't need it.  We can
                        // figure this out for ourselves as we process the file.
                        continue;
                    }
                    else if ( numLines == 3 ) {
                        // This is the Missing Value line, which holds the RGB color value
                        // for missing data, so treat it as a regular color declaration.
                        missingValueColor = parseColor( lineTokens );
                        continue;
                    }
                    else if ( numLines == 4 || numLines == 5 || numLines == 6 ) {
                        // These are the RF1, R, and RF2 lines.  We don't need any of these.
                        continue;
                    }
                    else if ( numLines == 7 ) {
                        // This is the Data Interval line.
                        stepSize = Double.parseDouble( lineTokens[ 0 ] );
                    }
                    else if ( numLines == 8 || numLines == 9 ) {
                        // Skip the Data Min/Max and Display Min/Max lines.
                        continue;
                    }
                    else {
                        //  Otherwise, treat the line as a color mapping.
                        mostRecentValue =
                                parseColorMappingTokens( lineTokens, colors, ranges, labels,
                                        stepSize, mostRecentValue );
                    }
                }
            }
            // If no color rows were read, the get(size - 1) calls below throw, and the catch
            // reports that as an IOException.
            reader.close();

            // Add a default level of something more than the Max value.

            // For the ranges list, take the last valid range and add a new one which
            // begins at the end of the last one and goes out to MAX_VALUE
            ranges.add( new DoubleRange( ranges.get( ranges.size() - 1 ).getEnd(), Double.MAX_VALUE ) );
            // For the colors list, duplicate the last color
            colors.add( colors.get( colors.size() - 1 ) );
            // For the labels list, duplicate the last label, but only
            // when its size is within one of the size of the ranges list.
            if ( Math.abs( labels.size() - ranges.size() ) <= 1 ) {
                // ranges already holds the added top range, so it has at least 2 entries and
                // passing the check means labels is non-empty. For example, 10 labelled rows give
                // 10 labels against 11 ranges, so one more label is added.
                labels.add( labels.get( labels.size() - 1 ) );
            }

            _log.fine( fileNameNoExt + ": Input file had " + numValidLines +
                    " color scale lines, " + numEmptyLines + " empty lines, and " +
                    numInvalidLines + " commented or unparseable lines" );
            _log.fine( fileNameNoExt + ": Found " + colors.size() + " colors, " +
                    ranges.size() + " ranges, and " + labels.size() + " labels" );

            // Convert the lists into arrays.
            DoubleRange[] rangesArray = new DoubleRange[0];
            rangesArray = ranges.toArray( rangesArray );
            Color[] colorsArray = new Color[0];
            colorsArray = colors.toArray( colorsArray );
            String[] labelsArray = new String[0];
            labelsArray = labels.toArray( labelsArray );

            _log.info( "Creating ColorScale from MDL colortable with " +
                    colorsArray.length + " colors, " + rangesArray.length +
                    " ranges, and " + labelsArray.length + " labels" );
            ColorScale colorScale = new ColorScale( colorsArray, rangesArray );
            colorScale.setMissingValueColor( missingValueColor );
            // Both colors are the line 3 value. They stay null when line 3 is blank or commented,
            // because that line never reaches the parse branch.
            colorScale.setBadValueColor( missingValueColor );

            // Set the id of the colorscale.  First try <filename>_colorscale
            String id = fileNameNoExt + "_colorscale";
            // The file-based id is replaced only when a scale with that id already exists. If
            // generating a unique id fails, the duplicate id is still used after logging.
            if ( jam.getColorScaleMap().getColorScale( id ) != null ) {
                try {
                    id = JadeXMLUtils.generateUniqueId( jam.getBucket() );
                }
                catch ( Exception ex ) {
                    LoggerUtils.logStackTrace( _log, ex );
                }
            }
            colorScale.setId( id );

            // Labels are set only when at least one row had one. Their count can still differ from
            // the number of ranges.
            if ( labelsArray.length > 0 ) {
                // Add the labels to the new ColorScale.
                colorScale.setRangeLabels( labelsArray );
            }
            return colorScale;
        }
        catch ( Exception e ) {
            // Any failure, including number format or index errors from a short row, is wrapped
            // with the physical line reached.
            throw new IOException( "Problem while parsing " + url.toString() +
                    " on line " + numLines, e );
        }
        finally {
            // The stream is closed here as well, because reader.close() is skipped when parsing
            // throws.
            if ( stream != null ) {
                try {
                    stream.close();
                }
                catch ( IOException e ) {
                    // Do nothing.
                }
            }
        }
    }

    /**
     * Removes any empty and comment tokens.
     */
    private String[] removeEmptyTokensAndComments( String[] lineTokens ) {
        // Never returns null. A line that begins with a comment gives an empty array.
        List<String> filteredTokens = new ArrayList<String>( lineTokens.length );
        for ( String token : lineTokens ) {
            token = token.trim();

            // Tokens after the first comment token are dropped. The comment char must start a
            // token, so "12#x" is kept whole.
            if ( token.startsWith( COMMENT_CHAR ) ) {
                break;
            }
            // Splitting on a single whitespace char leaves empty tokens for runs of spaces, e.g.
            // "1  2" gives "1", "", "2".
            if ( !token.equals( "" ) ) {
                filteredTokens.add( token );
            }
        }
        return filteredTokens.toArray( new String [ 0 ] );
    }

    /**
     * Parses a row "value r g b [shortLabel] [longLabel]" and returns the value. Fewer than 4
     * tokens throws an index error. Value 10 with step 5 gives the range 10 to 15.
     */
    private Double parseColorMappingTokens( String[] lineTokens, List<Color> colors,
        List<DoubleRange> ranges, List<String> labels, double stepSize, Double lastValue )
        throws IOException
    {
        double thisValue = Double.parseDouble( lineTokens[ 0 ] );

        // Add a range starting at this value and spanning one step.
        ranges.add( new DoubleRange( thisValue, thisValue + stepSize ) );

        // Add a color
        Color color = parseColor( new String[] {
                lineTokens[ 1 ], lineTokens[ 2 ], lineTokens[ 3 ] } );
        colors.add( color );

        // Now check for a shortLabel.
        String shortLabel = null;
        if ( lineTokens.length > 4 ) {
            shortLabel = lineTokens[ 4 ];
        }

        // Check for a longLabel
        String longLabel = null;
        if ( lineTokens.length > 5 ) {
            longLabel = lineTokens[ 5 ];
        }

        // Ok.  Now, given the existing shortLabel and longLabel
        // info, pick which one to use.  First choice is the shortLabel.
        // Second choice is the longLabel.  If neither is present,
        // then skip adding a label.  Also, if the "shortLabel" is
        // just a comment (ie "#something"), then don't count it.
        String label = null;
        // Underscores stand for spaces, since tokens are split on whitespace: "Light_Rain" becomes
        // "Light Rain".
        if ( shortLabel != null && !shortLabel.startsWith( COMMENT_CHAR ) ) {
            label = shortLabel.replace( "_", " " ).trim();
        }
        else if ( longLabel != null && !longLabel.startsWith( COMMENT_CHAR ) ) {
            label = longLabel.replace( "_", " " ).trim();
        }
        // A row without a usable label adds nothing, so labels match ranges by index only when
        // every row has one.
        if ( label != null && !label.equals( "" ) ) {
            labels.add( label );
        }
        return thisValue;
    }

    /**
     * Returns a Color based on the given tokens.
     */
    private Color parseColor( String[] tokens ) throws IOException {
        // Tokens beyond the third are ignored. Components outside 0-255 make the Color constructor
        // throw IllegalArgumentException.
        if ( tokens.length < 3 ) {
            throw new IOException( "Invalid number of tokens.  Expected: at least 3.  Received: " + tokens.length );
        }
        int r = Integer.parseInt( tokens[ 0 ] );
        int g = Integer.parseInt( tokens[ 1 ] );
        int b = Integer.parseInt( tokens[ 2 ] );
        return new Color( r, g, b);
    }

    public String[] getFileExtensions() {
        // Note that we return an extension w/o a period.
        return new String[] { "colortable" };
    }

    /**
     * Returns fileName with its extension removed (ie, trims off the
     * piece after the last period).
     */
    protected String trimExtension( String fileName ) {
        // "a.b.colortable" gives "a.b". A name with no period gives -1 here, and substring throws.
        int indexOfLastPeriod = fileName.lastIndexOf( "." );
        return fileName.substring( 0, indexOfLastPeriod );
    }
}
