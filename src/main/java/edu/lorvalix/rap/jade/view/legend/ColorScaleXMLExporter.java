/*
 * Writes each ColorScale in the given array as XML to a file, using the bucket held since
 * construction for toXML. A null file argument falls back to the constructor's file.
 */
package edu.lorvalix.rap.jade.view.legend;

import edu.lorvalix.rap.jade.appcore.JadeXMLFactory;
import edu.lorvalix.rap.util.log.LoggerUtils;

import java.io.File;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

public class ColorScaleXMLExporter extends ColorScaleExporter {

	private static final Logger _log = Logger.getLogger(ColorScaleXMLExporter.class.getName());
	private Map _bucket = null;

	private ColorScale[] _scales = null;
	private File _file = null;
	
	public ColorScaleXMLExporter(Map bucket, File file)
	{
		_bucket = bucket;
		_file = file;
	}
	
	public void exportColorScales(File file, ColorScale[] colorScale) 
	{
		for (int i=0;i<colorScale.length;i++)
		{
			// Once the fallback replaces a null file, later iterations keep using it.
			if (file == null)
				file = _file;
			
			Element rootElement = colorScale[i].toXML(_bucket);
			// A failed write is only logged, so the remaining scales are still attempted.
			try {
				JadeXMLFactory.getInstance().writeFile(file.toString(), rootElement);
			}				
			catch (Throwable t) 
			{
				LoggerUtils.logStackTrace(_log,t);
			}


		}
	}
}
