package edu.lorvalix.rap.jadeite.appcore;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.legend.ColorScale;
import edu.lorvalix.rap.jade.view.legend.ColorScaleImporter;
import edu.lorvalix.rap.jade.view.legend.ColorScaleMap;
import edu.lorvalix.rap.util.graphics.ColorParser;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.misc.URLUtils;
import edu.lorvalix.rap.util.unit.ConversionException;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitConverter;
import edu.lorvalix.rap.util.unit.UnitManager;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.ConfigSetting;

import java.awt.Dimension;
import java.awt.Insets;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.StringTokenizer;
import java.util.logging.Logger;
import java.util.regex.MatchResult;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Static helpers for handlers that read configuration elements. Bad or missing input is reported
 * as a HandlerException, usually with the offending element echoed as XML so the user can find it.
 */
public class HandlerUtils
{
    private static final String JADE_COLORSCALE_SUFFIX = ".xml";
    private static final String CIDD_COLORSCALE_SUFFIX = ".colors";
    
    private static final Logger _log = Logger.getLogger( HandlerUtils.class.getName() );
    
    /*
     * Here are some members that allow us to parse string-cased booleans
     * while specifying whether or not null is an acceptable value
     */
    public static final String TRUE_STR = "true";
    public static final String FALSE_STR = "false";
    /**
     * STRING performs no format check; it only enforces presence when the attribute is required.
     */
    private enum ParseType
    {
        DOUBLE,
        INTEGER,
        BOOLEAN,
        COLOR,
        STRING
    }
    /**
     * Returns the raw attribute text after validating it, not a converted value, so callers parse
     * it again. Returns null only when the attribute is absent and not required.
     */
    private static String getValidAttributeValue(Element element, String attributeName, ParseType type, boolean isRequired) 
                throws HandlerException
    {
        final String value = element.getAttributeValue(attributeName);
        if (value == null)
        {
            if (isRequired)
                throw new HandlerException("\nIn element:\n\n"+new XMLOutputter().outputString(element)+"\n\nRequired attribute \""+attributeName+"\" is undefined.\n");
            return null;
        }
        // message is set before each check so the catch below can say what was expected. For
        // STRING it stays empty.
        String message="";
        try
        {
            switch (type)
            {
            // Case-insensitive, so "TRUE" passes, while "yes" or "1" is rejected.
            case BOOLEAN:
                message = "Expecting either \""+TRUE_STR+"\" or \""+FALSE_STR+"\".";
                if (!value.equalsIgnoreCase(TRUE_STR) && !value.equalsIgnoreCase(FALSE_STR))
                    throw new Exception(); //will be gooped up by below catch
                break;
            // Rejects "1.0", values with surrounding spaces, and values outside int range, such as
            // "3000000000".
            case INTEGER:
                message = "Expecting an integer value.";
                Integer.parseInt(value);
                break;
            // parseDouble trims surrounding whitespace and accepts forms such as "1e3", "NaN" and
            // "Infinity".
            case DOUBLE:
                message = "Expecting a floating point value.";
                Double.parseDouble(value);
                break;
            case COLOR:
                message = "Could not parse color.";
                ColorParser.parseColor(value); //will throw exception
                break;
            }
        }
        catch (Exception e)
        {
            // Every failure, including unchecked exceptions from ColorParser, is reported as the
            // same HandlerException.
            throw new HandlerException(
                "\nProblem with "+attributeName+" attribute in element:\n\n"
                    +new XMLOutputter().outputString(element)+"\n\nUnrecognized value: \""+value+"\". " + message + "\n");
        }
        return value;
        
    }
    public static String getBooleanAttributeString(Element element, String attributeName, boolean isRequired) throws HandlerException
    {
        return getValidAttributeValue(element, attributeName, ParseType.BOOLEAN, isRequired);
    }
    public static String getColorAttributeString(Element element, String attributeName, boolean isRequired) throws HandlerException
    {
        return getValidAttributeValue(element, attributeName, ParseType.COLOR, isRequired);
    }
    public static String getDoubleAttributeString(Element element, String attributeName, boolean isRequired) throws HandlerException
    {
        return getValidAttributeValue(element, attributeName, ParseType.DOUBLE, isRequired);
    }
    public static String getIntegerAttributeString(Element element, String attributeName, boolean isRequired) throws HandlerException
    {
        return getValidAttributeValue(element, attributeName, ParseType.INTEGER, isRequired);
    }
    public static String getRequiredAttributeString(Element element, String attributeName) throws HandlerException
    {
        return getValidAttributeValue(element, attributeName, ParseType.STRING, true);
    }
    /**
     * Unlike the other getters this never validates or throws. It returns null when the attribute
     * is absent.
     */
    public static String getOptionalAttributeString(Element element, String attributeName)
    {
        return element.getAttributeValue(attributeName);
    }
            
    /**
     * Returns the scale cached in the JAM's ColorScaleMap under the resource string. On first use
     * it imports the scale and caches it. Any failure to obtain the JAM is wrapped in a
     * HandlerException.
     */
    public static ColorScale getColorScale(String resource, JadeiteConfig config) throws HandlerException
    {
        JAM jam = null;
        try 
        {
            jam = JAMLocator.getJAMLocator().getJAM(config.getJAMId());
        }
        catch ( Exception e )
        {
            throw new HandlerException("Major error: HandlerUtils could not get JAM from JAMLocator: "+e);
        }
        
        ColorScale colorscale = null;
        ColorScaleMap csm = jam.getColorScaleMap();
        
        // see if this colorscale is known already...
        colorscale = csm.getColorScale(resource);
        
        // if we have not yet imported this colorscale, we need to 
        // fetch the URL the pointed towards as a string and parse
        // that.
        if (colorscale == null)
        {
            URL colorscaleURL = null;
            
            try
            {
                colorscaleURL = URLUtils.getURL(resource);
            } 
            catch (MalformedURLException e)
            {
                throw new HandlerException("Could not create a well-formed URL from the colorscale name: "+resource);
            } 
            catch (FileNotFoundException e)
            {
                throw new HandlerException("File not found for the colorscale name: "+resource);
            }
            // URLUtils can yield null without throwing, and that case is also treated as an error.
            if (colorscaleURL == null)
            {
                throw new HandlerException("Could not create URL for the colorscale name: "+resource);
            }
            
            // An importer is chosen per URL. Having none is an unchecked IllegalStateException,
            // not a HandlerException.
            ColorScaleImporter importer = csm.getImporter(jam, colorscaleURL);
            if (importer !=null)
            {
                try 
                {
                    colorscale = importer.importColorScale(colorscaleURL, jam);
                } 
                catch (IOException ex) 
                {
                    LoggerUtils.logStackTrace(_log, ex);
                    throw new HandlerException("Problem loading referenced colorscale: "+resource+
                                               ". Resolved this to URL: "+colorscaleURL+".");
                }
                
                // A null import result is returned as-is and not cached, so the next call tries
                // the import again.
                if (colorscale != null)
                {
                    // whenever a color scale is created we must back it with its id and the jam id
                    colorscale.setId(resource); //resource is the lookup key
                    colorscale.setJAMId(config.getJAMId());
                    
                    // now that it is lovingly crafted, let's put it in the jam Colorscale Map
                    jam.getColorScaleMap().addColorScale(resource, colorscale);
                }
            }
            else
                throw new IllegalStateException("No importer found for URL " + colorscaleURL + ".  This should NEVER happen!");
        }

        return colorscale;
    }
    
    /**
     * Obtains the DataLayerView that is designated by the given name.
     * 
     * @param layerName
     * @param config
     * @param errorMsg - a developer-oriented error message that will appear in the 
     * HandlerException if the named layer could not be found in the configuration.
     * @return
     * @throws HandlerException
     */
    public static DataLayerView getRequiredView(String layerName, JadeiteConfig config, String errorMsg) throws HandlerException
    {
        DataLayer layer = config.getDLContainerView().getDLContainer().getDataLayer(layerName);
        
        if (layer == null)
        {
            throw new HandlerException(errorMsg);
        }
        else // there is a layer, but is there a view?
        {
            // A layer that exists but has no view gets a fixed message, not errorMsg.
            DataLayerView view = config.getDLContainerView().getDataLayerView(layer);
            if (view == null)
            {
                throw new HandlerException("An automatically-created DataLayerView was not available for layer named '"+
                        layer.getDisplayName()+"'.  This usually means the JADE configuration is incomplete");
            }
            else
            {
                return view;
            }
        }
    }
    
    /**
     * Obtains the DataLayer that is designated by the given name.
     * 
     * @param layerName
     * @param config
     * @param errorMsg - a developer-oriented error message that will appear in the 
     * HandlerException if the named layer could not be found in the configuration.
     * @return
     * @throws HandlerException
     */
    @SuppressWarnings("unchecked")
    public static <T extends DataLayer> T getRequiredLayer(String layerName, 
            Class<T> expectedLayerClass, JadeiteConfig config, String errorMsg) throws HandlerException
    {
        DataLayer layer = config.getDLContainerView().getDLContainer().getDataLayer(layerName);
        
        if (layer == null)
        {
            throw new HandlerException(errorMsg);
        }
        else
        {
            // The cast is unchecked. A layer of another type is not caught here; it fails with
            // ClassCastException where the caller uses it as T.
            return (T) layer;
        }
    }
    
    
    /**
     * Parses a string to determine a numeric-unit pair, and then converts that to 
     * the required unit.
     * 
     * @param unitManager
     * @param valueStr
     * @param requiredUnit
     * @return
     * @throws HandlerException
     */
    public static double getValueInRequiredUnit(UnitManager unitManager, String valueStr, 
            Unit requiredUnit) throws HandlerException
    {
        // parse the provided string into its number and unit parts.
        Scanner s = new Scanner(valueStr);
        // findInLine searches, so text before the match is skipped. "10km" and "10 km" both give
        // ("10", "km"). The number part is any run of digits, dots and signs, so "1e5 m" splits
        // into "1" and "e5", and "1.2.3 m" fails later in parseDouble.
        if (s.findInLine("([\\d\\.\\+\\-]+)\\s*(\\w+)") == null)
        {
            s.close();
            throw new HandlerException("Problem parsing value of string '"+valueStr+"'");
        }
        MatchResult result = s.match();
        s.close();
        
        if (result.groupCount()!=2)
            throw new HandlerException("Problem parsing value of string '"+valueStr+"'");

        final String numberStr = result.group(1);
        final String unitStr = result.group(2);
        
        try
        {
            double inValue = Double.parseDouble(numberStr);
            Unit providedUnit = unitManager.getUnit(unitStr);
            
            return UnitConverter.createConverter(providedUnit, requiredUnit).
                convert(inValue);
        }
        catch (ConversionException ce)
        {
            throw new HandlerException("Problem with unit string '"+unitStr+"'");
        }
        catch (NullPointerException npe)
        {
            throw new HandlerException("Problem with unit string '"+unitStr+"'");
        }
        catch (NumberFormatException ne)
        {
            throw new HandlerException("Problem with numeric string '"+numberStr+"'");
        }

    }
    
    
    /**
     * Tokens are split on any run of commas or spaces, so "10,20", "10 20" and "10, 20" all give
     * {10, 20}. Tokens after the second are ignored ("1,2,3" gives {1, 2}). A missing token throws
     * and is wrapped.
     */
    public static int[] getOrderedPairInt(String pair) throws HandlerException
    {
        int[] position = new int[2];

        StringTokenizer tokenizer =new StringTokenizer(pair, ", ");
        try
        {
            position[0] = Integer.parseInt(tokenizer.nextToken());
            position[1] = Integer.parseInt(tokenizer.nextToken());
        }
        catch (Exception e)
        {
            throw new HandlerException("Could not parse ordered pair string '" 
                    + pair + "'",e);
        }
        return position;
    }
    
    /**
     * Splits on commas only. parseDouble trims spaces, so "1.5, 2" works. Extra tokens are
     * ignored.
     */
    public static double[] getOrderedPairDouble(String pair) throws HandlerException
    {
        double[] position = new double[2];
        
        StringTokenizer tokenizer =new StringTokenizer(pair, ",");
        try
        {
            position[0] = Double.parseDouble(tokenizer.nextToken());
            position[1] = Double.parseDouble(tokenizer.nextToken());            
        }
        catch (Exception e)
        {
            throw new HandlerException("Could not parse ordered pair string '" 
                    + pair + "'",e);
        }
        return position;
    }
    
    /**
     * "800x600,640X480" gives two Dimensions, and 'X' works because of lowercasing. A space after
     * a comma makes parseInt fail (" 640"). An empty string gives an empty list. Parts after a
     * second 'x' are ignored.
     */
    public static List<Dimension> getDimensionsList(String list) throws HandlerException
    {
        List<Dimension> dimensions = new ArrayList<Dimension>();
        
        StringTokenizer listTok = new StringTokenizer(list,",");
        while (listTok.hasMoreTokens())
        {
            String dimStr = listTok.nextToken();
            dimStr = dimStr.toLowerCase();
            StringTokenizer dimTok = new StringTokenizer(dimStr, "x");
            
            Dimension dim;
            try
            {
                dim = new Dimension(Integer.parseInt(dimTok.nextToken()),
                        Integer.parseInt(dimTok.nextToken()));
            }
            catch (Exception e)
            {
                throw new HandlerException("Could not parse dimension list '" +
                        list + "'",e);
            }
            
            dimensions.add(dim);
        }
        
        return dimensions;
    }
    
    /**
     * Determines the margins required, in pixels, to achieve a specific square
     * size for an image. If the image is smaller than the target size, the 
     * returned Insets object will hold the padding needed to reach it; if the image is 
     * at least as wide and as tall as the target size, the returned Inset values
     * will all be zero; NO Inset value will be negative.
     */
    public static Insets getMargin(int imageWidth, int imageHeight, int targetSize)
    {
        // Example: a 90x120 image with target 100 gives width margin 10 (left 5, right 5) and
        // height margin 0. An odd margin of 7 gives left 3, right 4, with the extra pixel on the
        // right or bottom.
        int marginWidth = targetSize - imageWidth;
        if (marginWidth < 0)
            marginWidth = 0;
        int marginHeight = targetSize - imageHeight;
        if (marginHeight < 0)
            marginHeight = 0;
        
        int left = marginWidth / 2;
        int right = marginWidth - left;
        
        int top = marginHeight / 2;
        int bottom = marginHeight - top;
        
        // The Insets constructor takes top, left, bottom, right in that order.
        return new Insets(top, left, bottom, right);
    }
    
    
    /**
     * Returns true only if the commit succeeded. Null or empty selectedValues leaves the values as
     * they are but still commits. Problems are logged as developer warnings rather than thrown.
     */
    public static boolean updateConfigSetting( String configSettingId, String[] selectedValues, CSGroup templateCSG )
    {
        boolean csReplaced = false;

        if ( null == configSettingId )
        {
            _log.log( RapLogLevel.DVLPR_WARNING, "HandlerUtils.updateConfigSetting(): CustomConfigSetting '"
                    + configSettingId + "' requires a non-null config setting id" );

            return false;
        }

        // make sure we have this config setting in the template config
        ConfigSetting existingConfigSetting = templateCSG.getConfigSetting( configSettingId );
        if ( null == existingConfigSetting )
        {
            _log.log( RapLogLevel.DVLPR_WARNING, "HandlerUtils.updateConfigSetting(): CustomConfigSetting '"
                    + configSettingId + "' is not associated with an existing ConfigSetting" );

            return false;
        }

        // ok, we are ready to process. Update the values
        if ( selectedValues != null && selectedValues.length > 0 )
        {
            existingConfigSetting.setSelectedValues( selectedValues );
        }

        // now we need to commit the changes to be effective
        try
        {
            templateCSG.commit( configSettingId );
            csReplaced = true;
        } 
        catch ( ConfigException ce )
        {
            _log.log( RapLogLevel.DVLPR_WARNING, "ConfigXMLizableUtils.resolveCustomXmlCSGroup: invalid CustomConfigSetting '"
                            + configSettingId + "': " + ce );
        }

        if ( csReplaced )
        {
            return true;
        }

        return false;
    }
}
