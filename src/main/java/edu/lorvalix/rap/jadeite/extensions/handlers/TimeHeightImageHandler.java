package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.view.tool.DataDrivenFrameMouseTool;
import edu.lorvalix.rap.jadeite.appcore.HandlerException;
import edu.lorvalix.rap.jadeite.appcore.HandlerUtils;
import edu.lorvalix.rap.jadeite.appcore.ImageWriter;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.appcore.JadeiteHandler;
import edu.lorvalix.rap.jadeite.extensions.imagegenerators.ImageWriterImpl;
import edu.lorvalix.rap.jadeite.extensions.imagegenerators.TimeHeightImageGenerator;

import java.util.List;
import java.util.logging.Logger;

import org.jdom.Element;

/**
 * Builds a TimeHeightImageGenerator from the "layers" and "clickPoint" attributes and registers it
 * with the config. The common planview attributes (output file, image type, ldata) come from the
 * parent class.
 */
public class TimeHeightImageHandler extends PlanviewImageHandler
										   implements JadeiteHandler
{
	
		private static final String HELP_TEXT = 
					"    TIMEHEIGHT:" + "\n" +
					"      " + "This is the source for images generated from the TimeHeight window" + "\n" +
					"\n" +
					"      " + "Attributes:" + "\n" +
					"        " + "layers          = A list of 3D Layers that the TimeHeight image will slice" + "\n" +
					"        " + "clickPoint   =  A lat/lon ordered pair where the TimeHeight should be viewed from" + "\n" +
					"             " + "Example:  \"25.44,121.6\"" + "\n" +
					"\n" +
					"      " + "Notes:" + "\n" +
					"        " + "- lists are comprised of Layer names, separated by commas." + "\n" +
					"        " + "- an image will be generated for EACH Layer defined" + "\n";
	
    public final static Logger _log = Logger.getLogger(TimeHeightImageHandler.class.getName());
	
	
	private static final String CLICKPOINT_ATTR = "clickPoint";
	

	private double _lat;
	private double _lon;


	public String getHelpText() { return HELP_TEXT; }

	/**
	 * Handle the TimeHeight image generation stuff.
	 */
	public void handleElement(Element imageSourceElem, JAM jam, JadeiteConfig jadeiteConfig)
		throws HandlerException
	{
		// first make sure that we need to build an image based on the current TimeHeight,
		// which is only done if we have an instantiated tool
		DataDrivenFrameMouseTool tool = (DataDrivenFrameMouseTool)jadeiteConfig.getToolConfig().getTool("TimeHeightTool");
		
		// Checked before any attribute is read, so a missing tool fails fast even when the element
		// is otherwise valid.
		if (tool == null) {
			throw new HandlerException("Couldn't find a TimeHeightTool element, or there " +
									   " was a problem configuring the element.");
		}
		
		// Get the common attributes
		getCommonAttributes(imageSourceElem);
		
		// get the click point to view the TimeHeight from
		String positionStr = HandlerUtils.getRequiredAttributeString(imageSourceElem, CLICKPOINT_ATTR);
		
		// now get everything converted to a lat lon position
		double[] position = HandlerUtils.getOrderedPairDouble(positionStr);
		
		// The pair is read as lat first, then lon, matching the help example "25.44,121.6" (lat
		// 25.44, lon 121.6).
		_lat = position[0];
		_lon = position[1];
		
		// first get the list of layers to slice
		String layersStr = HandlerUtils.getRequiredAttributeString(imageSourceElem, "layers");
		
		// now get the list of DataLayers
		List<DataLayer> layers = getLayers(layersStr, jadeiteConfig);
		
		// Initialize the image writer based on whether we are allowed to write an ldata or not
		ImageWriter imgWriter = new ImageWriterImpl(_outputFilename, _imageType, _ldataURL, allowWriteLdataInfo(), allowMgrContact());
		
		// Generate time height images
		TimeHeightImageGenerator thig =  new TimeHeightImageGenerator(imgWriter, jadeiteConfig, tool, _lat, _lon, layers);
		thig.setImageDimensions(_imageSizes);
		
		// No image is written here; the generator is only queued on the config for later use.
		jadeiteConfig.addImageGenerator(thig);
	}
}
