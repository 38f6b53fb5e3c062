/*
 * Loads a ColorScale from an XML file through JadeXMLFactory, passing the JAM's bucket to the
 * read.
 */
package edu.lorvalix.rap.jade.view.legend;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JadeXMLFactory;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.io.IOException;
import java.net.URL;
import java.util.logging.Logger;

public class JadeXMLColorScaleImporter 
        implements ColorScaleImporter
{
	private static final Logger _log = Logger.getLogger(JadeXMLColorScaleImporter.class.getName());

    
	public ColorScale importColorScale(URL url, JAM jam) throws IOException
	{
		ColorScale scale = null;
		
        try {
        	// A read error, or a loaded object that is not a ColorScale (ClassCastException), is
        	// caught below. Either way it is logged and null is returned rather than thrown.
        	Object loadedObj = JadeXMLFactory.getInstance().readFile(url, false, jam.getBucket(), null);
        	
        	ColorScale colorScale = (ColorScale)loadedObj;
        	
        	scale = colorScale;
        }
        catch (Exception e)
        {
        	_log.log(RapLogLevel.DVLPR_WARNING, "Error reading color scale file: " + url);
		}

		return scale;

	}// end importColorScale   

	/**
	 * Listed without a leading dot.
	 */
	public String[] getFileExtensions() {
		return new String[] {"xml"};
	}

}
