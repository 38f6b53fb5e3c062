package edu.lorvalix.rap.jade.view.metar;

import edu.lorvalix.rap.datatype.Metar;
import edu.lorvalix.rap.datatype.StationReport;
import edu.lorvalix.rap.datatype.WeatherConditions;
import edu.lorvalix.rap.datatype.WeatherConditionsStringImpl;
import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.logging.Logger;

/**
 * Plots the icon of the worst current weather condition of a station report.
 * 
 * Does not include wind barb.
 */
public class MetarWeatherOptionRenderer extends MetarOptionRenderer 
{
  private static final Logger _log = Logger.getLogger(MetarWeatherOptionRenderer.class.getName());
  
  /**
   * Returns a copy of this MetarWeatherOptionRenderer.
   * 
   * @return A copy of this renderer.
   */
  @Override
  public Object copy(CopySettings settings) throws Exception 
  {
    return (MetarWeatherOptionRenderer) super.copy(settings);
  }
  
  @Override
  public void render(DataLayerView dlView, Object objectToRender, boolean selected,
      Point screenPoint, Rectangle screenBounds, Graphics graphics) throws RendererException 
  {
    // Anything that is not a StationReport, including null, fails with a RendererException rather
    // than being skipped.
    if (!(objectToRender instanceof StationReport)) 
    {
      throw new RendererException(MetarWeatherOptionRenderer.class.getName() + " cannot render object: " +
          objectToRender + " which is not a " + StationReport.class.getName());
    }

    StationReport report = (StationReport) objectToRender;
    Image img = getWeatherImage(report);
    if (img != null) 
    {
      // The image's top-left corner is placed at the screen point, so the icon hangs below and
      // right of the station.
      graphics.drawImage(img, screenPoint.x, screenPoint.y, null);
    }
  }
  
  
  
  /**
   * Returns null when the report has no conditions, the image lookup throws, or the dictionary has
   * no image for the code; render then draws nothing.
   */
  private Image getWeatherImage(StationReport report) 
  {
    WeatherConditions conditions = report.getWeatherConditions();
    // This null check applies to METARs too, even though their code is taken from the raw wx
    // string below.
    if (conditions == null) 
    {
      return null;
    }

    // preswx is the worst weather condition code for this report.
    String preswx = null;

    // Get the "most significant" weather condition from this report's conditions.
    // For metars it is derived from the raw wx string, for other station
    // reports from their weather conditions.
    if (report instanceof Metar) 
    {           
      // The METAR wxString is the "raw" WX remark from the metar report.       
      String rawmetarWxString = ((Metar) report).getWxString();
      // For a METAR, the worst code comes from the raw wx string, not from the conditions object.
      preswx = WeatherConditionsStringImpl.getWorst(rawmetarWxString );
    } 
    else 
    {
      preswx = conditions.getWorst();
    }

    // Use the worst condition to select the correct symbol from the repository.
    Image weatherImage = null;
    try 
    {
      // Any failure in finding the JAM or its image dictionary is logged and treated as no image.
      JAM jam = JAMLocator.getJAMLocator().getJAM(getJAMId());
      weatherImage = jam.getImageDictionary().getImage(preswx);
    } 
    catch (Exception e) 
    {
      LoggerUtils.logStackTrace(_log, e);
      return null;
    }

    if (weatherImage == null) {
      _log.warning("Problem loading weather image " + preswx + " from " +
                   "ImageDictionary in MetarWeatherOptionRenderer.render()");
    }

    return weatherImage;
  }


}
