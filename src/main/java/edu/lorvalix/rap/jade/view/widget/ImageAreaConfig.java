package edu.lorvalix.rap.jade.view.widget;

import edu.lorvalix.rap.util.log.RapLogLevel;

import java.awt.Dimension;
import java.awt.Point;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * This class reads in the description of an image map and its
 * "hot spots".  This consists in parsing through an instance
 * of <code>InputStream</code> and interpretting the HTML-like
 * text it contains.
 */
public class ImageAreaConfig
{
    /**
     * Standard logger.
     */
    private static Logger _log = Logger.getLogger(ImageAreaConfig.class.getName());
                           
    /**
     * Target of every area parsed by configure(). It is set there before any tag is processed.
     */
    ImageMap map;

    /**
     * Reads from the source InputStream and populates the image map.
     * The format of the source stream is that of an HTML map:
     * <pre>
     * &lt;MAP&gt;
     *    &lt;AREA SHAPE=RECT or POLY NAME="..." COORDS="..."&gt;
     *	 &lt;AREA SHAPE=RECT or POLY NAME="..." COORDS="..."&gt;
     *    &lt;AREA SHAPE=RECT or POLY NAME="..." COORDS="..."&gt;
     * &lt;/MAP&gt;
     * </pre>
     * All <code>AREA</code> tags not matching the format are ignored.
     * This method both pawns off the actual work to <code>tokenizeTag</code>
     * to tie up this data, and updates the datamembers to save it for future
     * use.
     * @param map where the hot spots area to be used.
     * @param stream the input stream to read from.
     */
    public void configure(ImageMap map, InputStream stream)
    {
        // Must be assigned before parsing, because processAREA adds areas to it.
        this.map = map;
        int token = 0;
        try
        {
            BufferedReader in = new BufferedReader(new InputStreamReader(stream));
            StreamTokenizer tokenizer = new StreamTokenizer(in);
            // After this every character is ordinary. The next calls make everything a word
            // character except newline, and make '<' and '>' separators. So "<AREA SHAPE=RECT>"
            // arrives as the single word "AREA SHAPE=RECT", spaces included.
            tokenizer.resetSyntax(); // turns them all off
            tokenizer.eolIsSignificant(false);// don't want to scan line
                                               // by line
            tokenizer.wordChars(0, 255); // handle alphanumerics
            // A newline ends a word. A tag that spans lines therefore reaches tokenizeTag in
            // pieces, and only the piece starting with AREA is used.
            tokenizer.ordinaryChar('\n'); // handle discrete elements
            tokenizer.whitespaceChars('<', '<');
            tokenizer.whitespaceChars('>', '>');

            // Text between tags also arrives as words. Blank ones are skipped and others are
            // logged as unrecognized tags.
            token = tokenizer.nextToken(); // read in next token
            // walk through tokens in file
            while (token != StreamTokenizer.TT_EOF)
            {
                // we've got a tok-HTML tag (handles <...> notation)
                if (token == StreamTokenizer.TT_WORD && tokenizer.sval.trim().length() != 0)
                    tokenizeTag(tokenizer.sval);
                // otherwise something that's not treated above here
                else if (token != '\n' && token != StreamTokenizer.TT_WORD)
                    _log.log(RapLogLevel.DVLPR_WARNING, "Unidentified token in config file=" + token + "\n");
                token = tokenizer.nextToken();
            }
            // Reached only when reading succeeds. Areas added before an IOException stay in the
            // map.
            in.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * This is the parsing method.  It is passed each HTML tag that
     * is encountered and processes it consistent with HTML map tags.
     * @param fullTag the tag contents without the angle-bracket delimiters.
     */
    private void tokenizeTag(String fullTag)
    {
        
        
        
        // Case-insensitive prefix test. MAP and /MAP end up in the warning branch. substring(4)
        // drops the four letters of AREA.
        if (fullTag.trim().toUpperCase().startsWith("AREA"))
            processAREA(fullTag.trim().substring(4)); // skip beginning
        // tokenize <AREA ...>
        else
            _log.log(RapLogLevel.DVLPR_WARNING, "Unrecognized tag: " + fullTag);
        
        
    } // parse method

    /**
     * Processes the contents of a <code>AREA</code> tag and
     * adds the encoded hot spot to the map.
     * @param tag the contents of the <code>AREA</code> tag.
     */
    private void processAREA(String tag)
    {
        int token = 0;
        // "bad" remains when SHAPE is absent or comes after COORDS; the coordinates are then
        // rejected as an invalid shape. A missing NAME yields an area named "bad".
        String shape = new String("bad");
        String name = new String("bad");

        try
        {
            // Default tokenizer syntax here. Quoted values come back without quotes, numbers are
            // parsed (including a leading '-'), and '=' and ',' are single-character tokens that
            // are passed over.
            StringReader reader = new StringReader(tag); // tokenize just AREA
            // stuff
            StreamTokenizer tokenizer = new StreamTokenizer(reader);
            token = tokenizer.nextToken(); // read in next token
            // walk through tokens in file
            while (token != StreamTokenizer.TT_EOF)
            {
                if (token == StreamTokenizer.TT_WORD && tokenizer.sval.trim().length() != 0)
                {
                    String type = tokenizer.sval.trim().toUpperCase();
                    if (type.equals("SHAPE"))
                        shape = getStringVal(tokenizer);
                    else if (type.equals("NAME"))
                        name = getStringVal(tokenizer);
                    else if (type.equals("COORDS"))
                    {
                        if ((shape.toUpperCase()).trim().equals("RECT"))
                        {
                            // The four numbers are taken as x, y, width and height, not as two
                            // corners.
                            Double x = getNumVal(tokenizer);
                            Double y = getNumVal(tokenizer);
                            Double width = getNumVal(tokenizer);
                            Double height = getNumVal(tokenizer);
                            if (x != null && y != null && width != null && height != null)
                                map.addArea(name, new Point(x.intValue(), y.intValue()), new Dimension(width.intValue(), height
                                    .intValue()));
                        }
                        else if ((shape.toUpperCase()).trim().equals("POLY"))
                        {
                            // Reads x,y pairs until no number remains; a trailing odd number is
                            // dropped. Any attribute words after COORDS are consumed here, so
                            // COORDS must come last.
                            Vector pointVector = new Vector();
                            Double x;
                            Double y;
                            while (true)
                            {
                                x = getNumVal(tokenizer);
                                if (x == null)
                                    break;
                                y = getNumVal(tokenizer);
                                if (y == null)
                                    break;
                                pointVector.addElement(new Point(x.intValue(), y.intValue()));
                            }
                            Point[] pointArray = new Point[pointVector.size()];
                            pointVector.copyInto(pointArray);
                            // The return value is ignored; a repeated NAME replaces the earlier
                            // area.
                            map.addArea(name, pointArray);
                        }
                        else
                            _log.log(RapLogLevel.DVLPR_WARNING, "Invalid SHAPE attribute in AREA tag=" + shape + "\n");
                    }
                    else
                        _log.log(RapLogLevel.DVLPR_WARNING, "Unidentified token in AREA tag=" + token);
                }
                token = tokenizer.nextToken(); // read in next token
            }
            reader.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

    } // processArea method

    /**
     * Assuming the next field is a string gets it...also strips it
     * of the leading and following quotes.
     * @param tokenizer to get string out of.
     * @throws IOException if the tokenizer can't make use of the stream.
     */
    private String getStringVal(StreamTokenizer tokenizer) throws IOException
    {
        // Skips tokens until a quote token or a non-blank word, so both NAME="a b" and SHAPE=RECT
        // work.
        String result;
        int token;
        do
        {
            token = tokenizer.nextToken();
        }
        while (token != '"' && token != '\'' && token != StreamTokenizer.TT_EOF
                && !(token == StreamTokenizer.TT_WORD && tokenizer.sval.trim().length() != 0));
        result = (token == StreamTokenizer.TT_EOF) ? "" : tokenizer.sval.trim();
        return result;
    }

    /**
     * Looks through the tokenizer for digits and returns either
     * the next found digit or null.
     * @param tokenizer to search
     * @return the double found or null
     * @throws IOException if the tokenizer can't make use of the stream
     */
    private Double getNumVal(StreamTokenizer tokenizer) throws IOException
    {
        // Skips '=' and ',' and any words until a number; returns null once the tag is exhausted.
        int token;

        // stop at first digit or end
        do
        {
            token = tokenizer.nextToken();
        }
        while (token != StreamTokenizer.TT_NUMBER && token != StreamTokenizer.TT_EOF);

        // didn't find a digit (int or float) in remaining tokens
        if (token == StreamTokenizer.TT_EOF)
            return null;
        // found a valid floating point #
        return new Double(tokenizer.nval);
    }
} // end class ImageAreaConfig
