/*
 * Turns a SOUNDINGTEXT image request into an image generator for the sounding text table tool at a
 * clicked latitude/longitude. It builds no tool of its own; it fetches the one
 * SoundingTextTableHandler registered under SOUNDING_TEXT_TABLE_ID, so that element must be
 * handled first. It then reads the common image attributes and the clickPoint. It passes writer,
 * tool and point to a DataDrivenFrameMouseToolImageGenerator and adds that generator to the
 * config.
 */
package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.view.tool.DataDrivenFrameMouseTool;
import edu.lorvalix.rap.jadeite.appcore.HandlerException;
import edu.lorvalix.rap.jadeite.appcore.HandlerUtils;
import edu.lorvalix.rap.jadeite.appcore.ImageWriter;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.appcore.JadeiteHandler;
import edu.lorvalix.rap.jadeite.extensions.imagegenerators.DataDrivenFrameMouseToolImageGenerator;
import edu.lorvalix.rap.jadeite.extensions.imagegenerators.ImageWriterImpl;

import java.util.logging.Logger;

import org.jdom.Element;

public class SoundingTextTableImageHandler
extends ImageHandler 
implements JadeiteHandler
{
  private static final String HELP_TEXT = 
  "    SOUNDINGTEXT:\n" + 
  "      This is the source for images generated from the Sounding Text Table window\n" + 
  "\n" + 
  "      Attributes:\n" + 
  "        clickPoint   =  A lat/lon ordered pair where the closest sounding should be taken from\n" +
  "             Example:  \"25.44,121.6\"\n";

  public static final Logger _log =
    Logger.getLogger(SoundingTextTableImageHandler.class.getName());

  private static final String CLICKPOINT_ATTR = "clickPoint";
  private static final String SOURCE_TYPE = "Sounding Text Table";

  private double _lat;
  private double _lon;

  public String getHelpText() {
    return HELP_TEXT;
  }

  public void handleElement(Element element, JAM jam, JadeiteConfig config)
  throws HandlerException {
	  
    // The cast expects a DataDrivenFrameMouseTool. A null result means the SoundingTextTable
    // element was absent or failed before its tool was registered.
    DataDrivenFrameMouseTool tool = 
    	(DataDrivenFrameMouseTool)
    	config.getToolConfig().
    	getTool(SoundingTextTableHandler.SOUNDING_TEXT_TABLE_ID);

    if (tool == null) {
      throw new HandlerException(
        "Couldn't find a " + SoundingTextTableHandler.SOUNDING_TEXT_TABLE_ID +
        " element, or there " + " was a problem configuring the element.");
    }

    // Get common attributes including image size
    getCommonAttributes(element);

    String positionStr = 
      HandlerUtils.getRequiredAttributeString(element, CLICKPOINT_ATTR);
    // For "25.44,121.6" the latitude is 25.44 and the longitude 121.6.
    double[] position = HandlerUtils.getOrderedPairDouble(positionStr);
    _lat = position[0];
    _lon = position[1];

    ImageWriter writer = new ImageWriterImpl(_outputFilename,
        _imageType, _ldataURL, allowWriteLdataInfo(), allowMgrContact());

    DataDrivenFrameMouseToolImageGenerator dig = 
      new DataDrivenFrameMouseToolImageGenerator(writer, config,
        tool, _lat, _lon, SOURCE_TYPE);
    // No container views are added, unlike the Skew T handler; the generator gets only the tool,
    // the point and the image sizes.
    dig.setImageDimensions(_imageSizes);
    
    config.addImageGenerator(dig);
  }

}
