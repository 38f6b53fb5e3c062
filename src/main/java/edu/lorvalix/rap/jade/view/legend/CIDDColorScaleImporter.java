package edu.lorvalix.rap.jade.view.legend;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.util.dataWrapper.DoubleRange;
import edu.lorvalix.rap.util.graphics.XColors;
import edu.lorvalix.rap.util.log.LoggerUtils;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Logger;

/**
 * Imports CIDD color scale files with lines like this:
 * 20.0 30.0 lightgreen
 * 10.0 20.0 green
 * 0.0 10.0 darkgreen
 * -20.0 0.0 darkorchid1 !<-20.0 -10.0 -20.0
 *
 */

public class CIDDColorScaleImporter implements ColorScaleImporter {
	private static final Logger _log = Logger.getLogger(CIDDColorScaleImporter.class.getName());
	/**
	 * @see edu.lorvalix.rap.jade.view.legend.ColorScaleImporter#importColorScale(java.net.URL, edu.lorvalix.rap.jade.appcore.JAM)
	 */
	@Override
	public ColorScale importColorScale(URL url, JAM jam) throws IOException {
		// The axis name is the URL's file part without its last extension. For example,
		// "/maps/dbz.colors" gives "/maps/dbz".
		String csName = trimExtension(url.getFile());
	
		ColorScale scale = importColorScale(url, csName, jam);
		return scale;
	}
	
	public ColorScale importColorScale(URL url, String colorScaleAxisName, JAM jam) throws IOException {

		Map rgbMap = getColorNameToRGBMap();

	 	InputStream stream = null;
	 	ColorScale colorScale=null;
        try {
            stream = url.openStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            String line = null;
			List elements = new ArrayList();	//of ColorScaleElements
			int numLines = 0;
			int numEmptyLines = 0;
			int numInvalidLines = 0;
			int numValidLines = 0;
			//Each line has three whitespace-delimited fields
			String delimiters = "\t ";
			while ((line = reader.readLine()) != null) {
				numLines++;
				// Trimming makes charAt(0) the first visible character, so indented "#" lines
				// count as comments too. Blank lines are skipped before tokenizing, so nextToken
				// always finds a token.
				line = line.trim();
				if (line.equals("")) {
					numEmptyLines++;
					continue;
				}
				StringTokenizer tok = new StringTokenizer(line, delimiters);
				String curToken = tok.nextToken();
				
				if ((curToken == null) || (curToken.equals("")) || line.charAt(0) == '#') {
					numInvalidLines++;
				} else {
					
					numValidLines++;
					//Handle lines of the form:   x y z
					//where x= minVal of interval, y is max val of interval,
					//and z = label, which may be a color string or an RGB string. 
					//Lines starting with # are comments.
					
					//Pull out the next token to get the interval start value
					float minValue, maxValue;
					// The rethrown exception keeps only the message and adds the line number and
					// URL. A line with too few fields throws NoSuchElementException, which is not
					// caught here.
					try {
						minValue = Float.parseFloat(curToken);
						
						//Get the interval end value
						maxValue = Float.parseFloat(tok.nextToken());
					} catch (NumberFormatException nfe) {
						//Add something about what line number & filename this occurred on 
						throw new NumberFormatException(nfe.getMessage()+" on line "+numLines+" in "+url);
						
					}
					
					//Get the RGB label
					String colorKey = tok.nextToken();
					
					/** Check to see if an optional label has been added to the color definition */
					int index = line.indexOf(colorKey);  //reset index to the color definition string
					// Scans from the colour key to the first '!' or the end of the line. For
					// "-20.0 0.0 darkorchid1 !<-20.0 -10.0 -20.0" the key is "darkorchid1" and the
					// label keeps the text after the '!'.
					int i;
					for(i=index; i< line.length(); i++){
						if(line.charAt(i) == '!') {
							break;
						}
					}
						
					// trim off the label line if we found one
					colorKey = line.substring(index,i).trim();
						
					String label;
					// Without a '!' the label is null.
					if (i==line.length()) label = null;
						else label = line.substring(i);
						
					if (label != null) label.trim();
							
					// eliminate the leading ! if present
					if (label != null && !label.equals("")) if (label.charAt(0) == '!') {
						label = label.substring(1, label.length());
					}

					Color color;
					// A leading '#' means hex RGB, so "#00ff00" gives opaque green. Other keys are
					// looked up lowercased in the X colour name map.
					if((colorKey != null) && (colorKey.charAt(0) == '#')){
						//If the token starts with # then treat it as an RGB string
					    colorKey = colorKey.substring(1);
							color = new Color(Integer.parseInt(colorKey, 16));
					} else {
						//If not, treat it as a named X color.
						
						color = (Color)rgbMap.get(colorKey.toLowerCase());
					}
					// One unknown colour name aborts the whole import.
					if (color == null) {
						throw new IOException("No color found for color key '"+colorKey+"' on line "+numLines+" in "+url );
					}

						
					//Create an interval
					ColorScaleElement element = new ColorScaleElement( new DoubleRange(minValue, maxValue), color, label);
					elements.add(element);
				}
			}
			reader.close();
			_log.fine("Input file had "+numValidLines+" color scale lines, "+numEmptyLines+" empty lines, and "+numInvalidLines+" commented or unparseable lines");
			_log.fine("Found "+elements.size()+" elements");
			
			//Create an array of ColorScaleElements from the List of elements.
			ColorScaleElement[] elementsArray = new ColorScaleElement[0];
			// The elements stay in file order and are not sorted here.
			elementsArray = (ColorScaleElement[]) elements.toArray(elementsArray); 
			//Create a ColorScale from an array of ColorScaleElements.
			colorScale = new ColorScale(elementsArray);
			
			// create an id for the colorScale based on the file name we are reading from
			// check if the id is unique if not create a unique one
			String id = colorScaleAxisName + "_colorscale";
			// An id already in use is replaced with a generated one. If generation fails, the
			// existing id is kept and the error is only logged.
			if(jam.getColorScaleMap().getColorScale(id) != null) {
				try {
					id = JadeXMLUtils.generateUniqueId(jam.getBucket());
				} catch (Exception ex) {
					LoggerUtils.logStackTrace(_log, ex);
				}
			}
			colorScale.setId(id);
			colorScale.setAxisLabel(colorScaleAxisName);
			
        } finally {
            // Close the file if it was left open due to an exception
            if(stream != null){
            	// The reader was already closed on success, so this covers early exits, and any
            	// close error is dropped.
            	try{ stream.close(); }
                catch(IOException ioe){} // If closing it causes another exception, ignore it.
            }
        }
		return colorScale;
	}
	
	protected Map getColorNameToRGBMap() {
		Map map  = XColors.getColorNameToColorMap();
		return map;
	}
	
	protected String trimExtension(String fileName) {
		//Generate our name based on the input file

		//Get rid of the trailing .extension
		int indexOfLastPeriod = fileName.lastIndexOf(".");
		// The name must contain a period; otherwise lastIndexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException.
		return fileName.substring(0, indexOfLastPeriod);
	}	
	
	/**
	 * @param line the line to check if comment or not 
	 * @return true if line is a comment, false if not
	 */
	public boolean isComment(String line){
		// True only when the first token is exactly "#", so "#foo" does not count. The line is
		// also printed to stdout.
		StringTokenizer lineTokenizer = new StringTokenizer(line);
		if(lineTokenizer.hasMoreTokens() && lineTokenizer.nextToken().equals("#")){
			System.out.println(line);
			//found a comment so return true
			return true;
		}
		return false;
	}
    
    /* Check to see if the string is just whitespace
	 * @param line the line read from the file
     * @return true if line is blank, false if it has content
     */
    public boolean isBlank(String line){
        // True for an empty line or one holding only spaces, tabs, newlines, carriage returns or
        // form feeds.
        StringTokenizer lineTokenizer = new StringTokenizer(line);
        if(!lineTokenizer.hasMoreTokens() ){
            //nothing there so blank white line
            return true;
        }
        return false;
    }	

	/**
	 * @see edu.lorvalix.rap.jade.view.legend.ColorScaleImporter#getFileExtensions()
	 */
	@Override
	public String[] getFileExtensions() {
		String[] extensions = {"colors"};
		return extensions;
	}
	
	public static void main(String[] args) {
		// Takes a count, a start value and an end value, then prints each element as "start end
		// #rrggbb", with red as "#ff0000". Every paint must be a Color.
		ColorScale colorscale = ColorScale.makePMKMP(Integer.parseInt(args[0]), Double.parseDouble(args[1]), Double.parseDouble(args[2]));
		
		for(ColorScaleElement element : colorscale.getElements()) {
			System.out.println(element.range.getStart()+" "+element.range.getEnd()+" "+ String.format("#%02x%02x%02x", ((Color)element.paint).getRed(),((Color)element.paint).getGreen(),((Color)element.paint).getBlue()));
		}
		
		
	}

}
