/*
 * Draws a PIREP as a map point of interest by passing it, or the worst sky, turbulence or icing
 * condition taken from it, to a fixed set of child renderers, each switched on by a boolean
 * setting in the view's CSGroup. render checks its input, stamps this renderer's JAMId onto the
 * children, then draws weather, turbulence, icing, heights and UUA layers in that order, with
 * flags from earlier layers deciding placement and whether later parts draw. The text helpers
 * build a header plus the raw text broken after '/' characters; getMaxTextWidth measures that text
 * the way drawText lays it out. copy replaces each child with the child's own copy.
 */
package edu.lorvalix.rap.jade.view.pirep;

import edu.lorvalix.rap.datatype.IcingCondition;
import edu.lorvalix.rap.datatype.Pirep;
import edu.lorvalix.rap.datatype.PirepSkyCondition;
import edu.lorvalix.rap.datatype.TurbulenceCondition;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.CompositePOIRenderer;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.swing.Formatter;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.viewConfig.BooleanConfigSetting;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigSetting;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.logging.Logger;

/**
 * Renderer for JADE PIREP datatype (edu.lorvalix.rap.datatype.Pirep) renderers.
 * 
 */
public class PirepDatatypeRenderer extends CompositePOIRenderer {
    /**
     * Used only to log the stack trace of an IOException raised while reading the built text in
     * drawText or getMaxTextWidth.
     */
    private static final Logger _log = Logger.getLogger(PirepDatatypeRenderer.class.getName());

    /**
     * Background of the first line (the display header) in drawText; every later line uses
     * PirepOptionRenderer's text background color instead.
     */
    static public Color HEADER_COLOR = new Color(204, 255, 255);

    /**
     * Pixel indent for every line after the header, added both to the x offset in drawText and to
     * the measured width in getMaxTextWidth, so the two stay in step.
     */
    static public int TEXT_INDENT = 20;

    public static final int LLWS = 3;

    /**
     * render takes its FontMetrics from this font; only its ascent is used, to offset the
     * visibility text vertically.
     */
    public static final Font DRAWING_FONT = new Font("Arial", Font.PLAIN, 8);

    /**
     * Option renderers draw the turbulence and icing icons; render reads their drew...Image()
     * flags right after each call to decide what follows.
     */
    private PirepDatatypeIcingOptionRenderer _icingOptionRenderer = new PirepDatatypeIcingOptionRenderer();
    private PirepDatatypeTurbulenceOptionRenderer _turbulenceOptionRenderer = new PirepDatatypeTurbulenceOptionRenderer();
    
    /**
     * Each child here and above must appear in copy and in ensureJAMIdsSetOnRenderers; a child
     * left out of copy keeps whatever super.copy gave it, and one left out of the JAMId setup
     * never receives an id.
     */
    private PirepBorderedBoxDetailRenderer _borderedBoxDetailRenderer = new PirepBorderedBoxDetailRenderer();
    private PirepUUADetailRenderer _uuaDetailRenderer = new PirepUUADetailRenderer();
    private PirepDatatypeIcingHeightsDetailRenderer _icingHeightsDetailRenderer = new PirepDatatypeIcingHeightsDetailRenderer();
    private PirepDatatypeTurbulenceHeightsDetailRenderer _turbulenceHeightsDetailRenderer = new PirepDatatypeTurbulenceHeightsDetailRenderer();
    private PirepDatatypeFlightLevelHeightsDetailRenderer _flightLevelHeightsDetailRenderer = new PirepDatatypeFlightLevelHeightsDetailRenderer();
    private PirepDatatypeSkyCoverageHeightsDetailRenderer _skyCoverageHeightsDetailRenderer = new PirepDatatypeSkyCoverageHeightsDetailRenderer();
	private PirepDatatypeSkyImageDetailRenderer _skyImageDetailRenderer = new PirepDatatypeSkyImageDetailRenderer();
    private PirepDatatypeWeatherImageDetailRenderer   _weatherImageDetailRenderer      = new PirepDatatypeWeatherImageDetailRenderer();
	private PirepDatatypeWeatherTempDetailRenderer _weatherTempDetailRenderer = new PirepDatatypeWeatherTempDetailRenderer() ;
    private PirepDatatypeWeatherVisibilityDetailRenderer _weatherVisibilityDetailRenderer = new PirepDatatypeWeatherVisibilityDetailRenderer();
    private PirepDatatypeWindBarbDetailRenderer _windBarbDetailRenderer = new PirepDatatypeWindBarbDetailRenderer();
        
    /**
     * @return generic copy of this PirepRenderer.
     */
    @Override
    public Object copy(CopySettings settings) throws Exception {
        // The cast relies on super.copy returning an instance of this class; the calls below then
        // swap in each child's own copy(settings) result.
        PirepDatatypeRenderer copy = (PirepDatatypeRenderer) super.copy(settings);
        
        copy.setBorderedBoxDetailRenderer((PirepBorderedBoxDetailRenderer)getBorderedBoxDetailRenderer().copy(settings));
        copy.setFlightLevelHeightsDetailRenderer((PirepDatatypeFlightLevelHeightsDetailRenderer)getFlightLevelHeightsDetailRenderer().copy(settings));
        copy.setIcingHeightsDetailRenderer((PirepDatatypeIcingHeightsDetailRenderer)getIcingHeightsDetailRenderer().copy(settings));
        copy.setIcingOptionRenderer((PirepDatatypeIcingOptionRenderer)getIcingOptionRenderer().copy(settings));
        copy.setSkyCoverageHeightsDetailRenderer((PirepDatatypeSkyCoverageHeightsDetailRenderer)getSkyCoverageHeightsDetailRenderer().copy(settings));
        copy.setSkyImageDetailRenderer((PirepDatatypeSkyImageDetailRenderer)getSkyImageDetailRenderer().copy(settings));
        copy.setTurbulenceHeightsDetailRenderer((PirepDatatypeTurbulenceHeightsDetailRenderer)getTurbulenceHeightsDetailRenderer().copy(settings));
        copy.setTurbulenceOptionRenderer((PirepDatatypeTurbulenceOptionRenderer)getTurbulenceOptionRenderer().copy(settings));
        copy.setUuaDetailRenderer((PirepUUADetailRenderer)getUuaDetailRenderer().copy(settings));
        copy.setWeatherImageDetailRenderer((PirepDatatypeWeatherImageDetailRenderer)getWeatherImageDetailRenderer().copy(settings));
        copy.setWeatherTempDetailRenderer((PirepDatatypeWeatherTempDetailRenderer)getWeatherTempDetailRenderer().copy(settings));
        copy.setWeatherVisibilityDetailRenderer((PirepDatatypeWeatherVisibilityDetailRenderer)getWeatherVisibilityDetailRenderer().copy(settings));
        copy.setWindBarbDetailRenderer((PirepDatatypeWindBarbDetailRenderer)getWindBarbDetailRenderer().copy(settings));
        
        return copy;
    }
    
    /**
     * Builds the header plus wrapped raw text, counts its lines in a first pass, moves point so
     * the text box fits, then paints each line in a second pass. multipleDisplayers selects
     * above-or-below placement instead of centring and clipping, and maxTextWidth is expected from
     * getMaxTextWidth.
     */
    public void drawText(Pirep pirep, Graphics g, Point point, Font font, boolean multipleDisplayers, int maxTextWidth) {                            
        FontMetrics fm = g.getFontMetrics(font);
        
        String rep = pirep.getRawText();
        String smsg = insertNewLine(rep);
        // The trailing '\n' adds no extra line, since readLine returns null at end of input. For
        // example, header "H" and text "A/B" give "H\nA/B\n", which counts as 2 lines.
        String str = pirep.getDisplayHeader() + '\n' + smsg + '\n';
        StringReader sr = new StringReader(str);
        BufferedReader reader = new BufferedReader(sr);
	    int yOffset = 0;
	    int xOffset = 0;
	    Color bgColor = PirepOptionRenderer.getTextBackgroundColor();
			        
        try {
	        // The mark lets the second pass rewind after up to 4000 characters; for longer text
	        // reset may throw IOException, which is caught and logged, and drawing stops.
	        reader.mark(4000);
	        boolean header = true;
	        String line;
	        int numLines = 0;
	        //First pass counts the lines in the text
	        while ((line = reader.readLine()) != null) {  
                numLines++;
            }

	        // The clip rectangle is read only when multipleDisplayers is false, so that path needs
	        // g to have a clip set.
	        Rectangle clipRect = g.getClipBounds();
	        if (!multipleDisplayers) {
                // Centres the box on point, then pulls it left so its right edge stays inside the
                // clip. Example: x 500, width 200, clip width 550 gives 400; 400 + 200 > 550, so x
                // becomes 350.
                point.setLocation(point.x - maxTextWidth/2, point.y);                   
                if ((point.x + maxTextWidth) > clipRect.width) {
                    point.x = clipRect.width - maxTextWidth;
                } 		       
            }
	        // Applies in both modes, so the left edge never goes below 0 even if the box is wider
	        // than the clip.
	        if (point.x < 0) {
                point.x = 0;
            } 
	        
	        // Example: 3 lines with a line height of 12 give a box height of 36.
	        int maxHeight = numLines * fm.getHeight();                 
	        // With several displayers the box sits one box height above point if that stays below
	        // y = 0, else one box height below. Example: y 30, height 36 gives 30 - 36 < 0, so y
	        // becomes 66.
	        if (multipleDisplayers) {
	            if ((point.y - maxHeight) > 0) { 
	                point.y = point.y - maxHeight;
	            } else {
	                point.y = point.y + maxHeight;
	            }
	        } else {
	            // With one displayer the box is raised so its bottom stays inside the clip, but
	            // never above y = 0.
	            if ((point.y + maxHeight) > clipRect.height) {
	                point.y = clipRect.height - maxHeight;
	                if (point.y < 0) {
	                    point.y = 0;
                    }
                }
            }
	        // Rewinds to the mark so the second pass reads the same lines the first pass counted.
	        reader.reset(); 
	        header = true;                         
	        //Second pass actually draws the text
            while ((line = reader.readLine()) != null) {	      
                // The offset grows before each draw, so the first line is placed one line height
                // below point.y.
                yOffset += fm.getHeight();
                // Only the first line read is the header; it gets HEADER_COLOR and no indent, and
                // every later line gets the shared background and TEXT_INDENT.
                if (header) {	
                    header = false;
                    bgColor = HEADER_COLOR;
                    xOffset = 0;
                } else {
                    bgColor = PirepOptionRenderer.getTextBackgroundColor();
                    xOffset = TEXT_INDENT;
                }
                // place info at icon
                if (point.y == 0) {
                        Formatter.drawCleanString( line, g, font, point.x + xOffset, point.y + yOffset, 0, Color.black, bgColor);
                } else {
                    Formatter.drawCleanString( line, g, font, point.x + xOffset, point.y + yOffset, 0, Color.black, bgColor);                    
                }
            }
        }
	    catch ( IOException e )
	    {
	        LoggerUtils.logStackTrace( _log, e );
	    }
        // point was changed in place above, so after return the caller's Point holds the adjusted
        // top-left of the text box.
        point.setLocation(point.x, point.y);
    }

    /**
     * Same text as drawText builds but without the trailing newline.
     */
    public String getDisplayText(Pirep pirep) {
        return pirep.getDisplayHeader() + "\n" + insertNewLine(pirep.getRawText());
    }
    
    /**
     * Returns the same string as getDisplayText.
     */
    public String getDisplayTextInfo(Pirep pirep, Color bgcolor, Color textColor) {
        return pirep.getDisplayHeader() + "\n" + insertNewLine(pirep.getRawText());
    }

    public int getMaxTextWidth(Pirep pirep, Graphics g, Font font) {
    	
    	int maxWidth = 0;
    	
        FontMetrics fm = g.getFontMetrics(font);
        
        String rep = pirep.getRawText();
        String smsg = insertNewLine(rep);
        String str = pirep.getDisplayHeader() + '\n' + smsg + '\n';
        StringReader sr = new StringReader(str);
        BufferedReader reader = new BufferedReader(sr);

        try {
            reader.mark(4000);
            String line;
            int numLines = 0;
            //Counts the lines in the text and finds the maximum string length
        	maxWidth = 0;
            int width;  
            boolean header = true;
            while ((line = reader.readLine()) != null) {  
                width = fm.stringWidth(line);
                if (header) {
                    header = false;
                } else {
                    width += TEXT_INDENT;
                }
                if (width > maxWidth) {
                	maxWidth = width;
                }
                numLines++;
            }

        } catch ( IOException e )
        {
            LoggerUtils.logStackTrace( _log, e );
        }
		return maxWidth;
    }

    /**
     * Steps through the string in 64-character strides; at each stride it finds the last '/' at or
     * before that index and puts "\n" right after it. Strings of 64 characters or fewer come back
     * unchanged, and a stride with no new slash inserts nothing but still advances.
     */
    private String insertNewLine(String str) {
        String returnString = str;
        int currLoc = 0;
        int lastPos = 0;
        // currLoc counts positions in the string as already grown by earlier inserts, so each
        // insert moves later text one place right.
        int remainder = returnString.length() - currLoc;
        // Example: 100 characters with slashes at 30 and 70. Stride 64 finds the slash at 30 and
        // inserts after it, making the length 101; 101 - 64 = 37 ends the loop, so the second line
        // runs to 69 characters.
        while (remainder > 64) {
            currLoc += 64;
            int pos = returnString.lastIndexOf('/', currLoc);
            // Breaking only when the slash found lies past the last break keeps the same slash
            // from being broken twice when a stride holds no new one; a slash at index 0 is never
            // broken.
            if (pos > lastPos) {
                lastPos = pos;
                returnString = returnString.substring(0,pos+1) + "\n" + returnString.substring(pos + 1);
            }       
            remainder =  returnString.length() - currLoc;
        }
        return returnString;
    }

    /**
     * Draws one Pirep at point. The shared text background is reset to white, then each layer runs
     * only when its setting is selected, and later layers use the drew... flags of earlier ones.
     * Throws NullPointerException or IllegalArgumentException for a null or non-Pirep object, and
     * RendererException if the view has no CSGroup.
     */
    @Override
    public void render(DataLayerView dlv, Object objectToRender, boolean selected, Point point, Rectangle screenBounds, Graphics g) throws edu.lorvalix.rap.jade.view.renderer.RendererException  {

        if ( null == objectToRender )
        {
            throw new NullPointerException( "Cannot render a null objectToRender in PirepRenderer.render() " );
        }
        if ( !( objectToRender instanceof Pirep ) )
        {
            throw new IllegalArgumentException( "Cannot render a " + objectToRender.getClass().getName() + " when expecting an instance of a " + "Pirep." );
        }

        // Must run before any child renders so the children hold this renderer's JAMId.
        ensureJAMIdsSetOnRenderers();
        
        CSGroup csg = dlv.getCSGroup();
        if ( null == csg )
        {
            throw new RendererException( "PirepRenderer.render: no CSGroup found for " + "DataLayerView " + dlv.getId() );
        }
        
        Pirep pirep = (Pirep)objectToRender;
        // Children get a fresh Point built from point, not the caller's point; drawingPoint holds
        // the offset positions for particular children.
        Point drawingPoint = new Point( 0, 0 );
        Point screenPoint = new Point( point );
        
        String smsg = pirep.getRawText();
        String uuaString = "UUA";
        // fma is the font's ascent; half of it is added to y when placing visibility.
        FontMetrics fm = g.getFontMetrics( DRAWING_FONT );
        int fma = fm.getAscent();
        
        // Set the text box background color to the default.
        PirepOptionRenderer.setTextBackgroundColor(Color.WHITE);
        
        // Check text of FAA representation.
        boolean isUUA = false;
        // Counts as UUA only if "UUA" appears and no "UA " follows it. The search starts 3 past
        // the match, so the match's own "UA " is skipped. Example: "... UUA /OV ..." is UUA, while
        // "UUA ... UA /OV" is not.
        int uuaLoc = smsg.indexOf("UUA", 0);
        if (uuaLoc != -1) {  // found UUA
            uuaLoc = smsg.indexOf("UA ", uuaLoc + 3);  // look for UA
            if (uuaLoc == -1) { // not found hence UUA
                isUUA = true;
            }
        }
        
        // These flags, with the turbulence and icing ones below, decide the placeholder box, the
        // height details and the UUA bordered box.
        boolean drewWxImage      = false;
        boolean drewSkyImage      = false;
        /////////////////////////////////////////////////
        // Weather data related.
                
        ConfigSetting weatherCS = csg.getConfigSetting( "cs_pirepsWeather" );
        // A missing setting means off; a present setting must be a BooleanConfigSetting or the
        // cast throws ClassCastException. The same holds for the turbulence, icing and heights
        // settings.
        boolean showWeather = null != weatherCS && ( (BooleanConfigSetting) weatherCS ).isSelected();
        if (showWeather ) {
            boolean drewTemp = false;
            boolean drewVisib = false;
            boolean drewWind = false;
            
    		// Only the worst coverage among all of the PIREP's sky conditions is drawn, as a sky
    		// image at screenPoint itself.
    		PirepSkyCondition skyCondition = PirepSkyCondition.SkyConditionType.getWorstSkyCoverage(pirep.getPirepSkyConditions());
			
			_skyImageDetailRenderer.render(dlv, skyCondition, selected, screenPoint, screenBounds, g);
            if ( _skyImageDetailRenderer.drewSkyImage() ) {
                drewSkyImage = true;
            }

            // The weather image goes 11 px left of the icon point.
            drawingPoint = new Point( screenPoint.x -11, screenPoint.y);
            
    		_weatherImageDetailRenderer.render( dlv, objectToRender, selected, drawingPoint, screenBounds, g );
    		if ( _weatherImageDetailRenderer.drewWeatherImage() ) {
    			drewWxImage = true;
    		}

    		// draw temp
            if ((pirep.getTemp() != null) &&
            		(pirep.getTemp() > -90.0f) &&
            		(pirep.getTemp() < 50.0f)) {
            	// Drawn only for a temperature strictly between -90 and 50, placed 9 px above the
            	// icon point.
            	drawingPoint = new Point( screenPoint.x, screenPoint.y - 9);
            	_weatherTempDetailRenderer.render( dlv, objectToRender, selected, drawingPoint, screenBounds, g );
            	drewTemp = true;
            }
            
			// draw vis  
            if (pirep.getVisibility() != null &&
                pirep.getVisibility().intValue() > 0) {
				// Visibility moves further left, 13 px instead of 6, when a weather image was
				// drawn. Example: ascent 8 puts it 4 px below the point.
				if (drewWxImage) {
		            drawingPoint = new Point( screenPoint.x - 13, screenPoint.y + fma /2);
				} else {
		            drawingPoint = new Point( screenPoint.x - 6, screenPoint.y + fma /2);
				}
	            _weatherVisibilityDetailRenderer.render( dlv, objectToRender, selected, drawingPoint, screenBounds, g );
	            drewVisib = true;
            }
            
            // draw the wind
            if (pirep.getWindSpeed() != null ) {
            	// The speed is compared after intValue(), so any speed that converts to 0 draws no
            	// barb but still reaches the placeholder check below.
            	double wspd = pirep.getWindSpeed().intValue();
            	if (wspd > 0.0) {
            		drewWind = true;
            	} 
            	   
        		// The placeholder square and circle are drawn only inside the non-null wind speed
        		// branch. With a null wind speed none is drawn, even when the weather, temperature
        		// or visibility parts drew.
        		if (!drewSkyImage && (drewWxImage || drewTemp || drewVisib || drewWind)) {
    				// no sky image was drawn, so draw a background box with a circle
	        		g.setColor(PirepOptionRenderer.getTextBackgroundColor());
	        		// A 10x10 square of the text background centred on the point, then an 8x8 blue
	        		// circle inside it; the color is left black afterwards.
	        		g.fillRect(screenPoint.x - 5, screenPoint.y - 5, 10, 10);
	        		
	        		g.setColor(Color.blue);
	        		g.drawOval(screenPoint.x - 4, screenPoint.y - 4, 8, 8);
	        		g.setColor(Color.black);
        		} 

        		if (wspd > 0.0) {
            		// The barb is anchored at the icon point, drawn after the placeholder so it
            		// lies on top.
            		_windBarbDetailRenderer.render( dlv, objectToRender, selected, screenPoint, screenBounds, g );
            	}
            }
        }
        
        ////////////////////////////////////////////////
        // Turbulence data related.
        
        boolean drewTurbImage = false;
        // The worst turbulence is computed even with the setting off, because the UUA section
        // reads its type for LLWS.
        ConfigSetting turbulenceCS = csg.getConfigSetting( "cs_pirepsTurbulence" );
        boolean showTurbulence = null != turbulenceCS && ( (BooleanConfigSetting) turbulenceCS ).isSelected();
        // Does icon have a turbulence data? And choose worst value from PIREP set. 
        TurbulenceCondition turbCondition = TurbulenceCondition.TurbulenceIntensity.getWorstTurbulence(pirep.getTurbulenceConditions());
        if (showTurbulence) {
        	// Only the worst condition in the PIREP's turbulence set is passed to the child.
        	_turbulenceOptionRenderer.render( dlv,  turbCondition, selected, screenPoint, screenBounds, g );
    		if ( _turbulenceOptionRenderer.drewTurbulenceImage() ) {
    			drewTurbImage = true;
    		}
        }
        
        ////////////////////////////////////////////////
        // Icing data related.
        
        boolean drewIcingImage = false;
        // As with turbulence, the worst icing is passed on both to the icon renderer and to the
        // icing heights detail.
        ConfigSetting icingCS = csg.getConfigSetting( "cs_pirepsIcing" );
        boolean showIcing = null != icingCS && ( (BooleanConfigSetting) icingCS ).isSelected();
        // Does icon have a icing data. And choose worst value from PIREP set.
        IcingCondition icingCondition = IcingCondition.IcingIntensity.getWorstIcing(pirep.getIcingConditions());
        if (showIcing) {
        	_icingOptionRenderer.render( dlv,  icingCondition, selected, screenPoint, screenBounds, g );
    		if ( _icingOptionRenderer.drewIcingImage() ) {
    			drewIcingImage = true;
    		}
        }
        
        ////////////////////////////////////////////////
        // Heights data related
        
        ConfigSetting heightsCS = csg.getConfigSetting( "cs_pirepsHeights" );
        // Each height detail draws only when its matching icon drew and its own setting is on.
        if (null != heightsCS && ( (BooleanConfigSetting) heightsCS ).isSelected()) {
        	if (drewIcingImage && showIcing) {
        		_icingHeightsDetailRenderer.render( dlv,  icingCondition, selected, screenPoint, screenBounds, g );
            }
            // A weather or sky image triggers both the flight level heights and the sky coverage
            // heights; the worst sky condition is recomputed because the earlier one is out of
            // scope.
            if ((drewWxImage || drewSkyImage) && showWeather) {
	            _flightLevelHeightsDetailRenderer.render( dlv, objectToRender, selected, screenPoint, screenBounds, g );
	            PirepSkyCondition skyCondition = PirepSkyCondition.SkyConditionType.getWorstSkyCoverage(pirep.getPirepSkyConditions());
	            _skyCoverageHeightsDetailRenderer.render( dlv, skyCondition, selected, screenPoint, screenBounds, g );
            }
            if (drewTurbImage && showTurbulence) {
            	_turbulenceHeightsDetailRenderer.render(dlv, turbCondition, selected, screenPoint, screenBounds, g);
            }
        }
        
        ////////////////////////////////////////////////
        // UUA icon related.

                
		if (isUUA) {
			
			// The bordered box is drawn only when no sky, weather, turbulence or icing image drew;
			// temperature, visibility and wind are not counted.
			boolean drewSomething = drewSkyImage || drewWxImage || drewTurbImage;
			drewSomething = drewSomething || drewIcingImage;
    		if (!drewSomething ) {    	    			
				_borderedBoxDetailRenderer.render( dlv, objectToRender, selected, screenPoint, screenBounds, g );
    		} 
        	
    		// The label becomes "LLWS" instead of "UUA" when the worst turbulence has type LLWS;
    		// with no turbulence conditions it stays "UUA".
    		if (turbCondition != null) {
    			// check for LLWS
    			TurbulenceCondition.TurbulenceType turbType = turbCondition.getTurbulenceType();
    			if (turbType == TurbulenceCondition.TurbulenceType.LLWS) {
    				uuaString = "LLWS";       				
    			}
        	}
    		
    		// The label is stored on the child before its render call, so it must be set on every
    		// UUA draw.
    		_uuaDetailRenderer.setUUAString(uuaString);
            _uuaDetailRenderer.render( dlv, objectToRender, selected, screenPoint, screenBounds, g );

        } // End of UUA check/draw.

    } // public void render(...)


    /**
     * Uses the bordered box child's JAMId as a marker: once it is non-null the children are taken
     * as already stamped. If this renderer's JAMId is null the stamping repeats on every call, and
     * a child set later through a setter gets no id while the marker is non-null.
     */
    private void ensureJAMIdsSetOnRenderers() {
        if ( null != _borderedBoxDetailRenderer.getJAMId() )
        {  // any renderer (same JAMId); return
            return;
        }
        else
        {           
            // All thirteen children get the same id as this renderer.
            _borderedBoxDetailRenderer.setJAMId(getJAMId());
            _flightLevelHeightsDetailRenderer.setJAMId(getJAMId());
            _icingHeightsDetailRenderer.setJAMId(getJAMId());
            _icingOptionRenderer.setJAMId(getJAMId());
            _skyCoverageHeightsDetailRenderer.setJAMId(getJAMId());
            _skyImageDetailRenderer.setJAMId(getJAMId());
            _turbulenceHeightsDetailRenderer.setJAMId(getJAMId());
            _turbulenceOptionRenderer.setJAMId(getJAMId());
            _uuaDetailRenderer.setJAMId(getJAMId());
            _weatherImageDetailRenderer.setJAMId(getJAMId());
            _weatherTempDetailRenderer.setJAMId(getJAMId());
            _weatherVisibilityDetailRenderer.setJAMId(getJAMId());
            _windBarbDetailRenderer.setJAMId(getJAMId());
        }
    }
    
    /**
	 * @return the _borderedBoxDetailRenderer
	 */
	public PirepBorderedBoxDetailRenderer getBorderedBoxDetailRenderer() {
		return _borderedBoxDetailRenderer;
	}

	/**
	 * @return the _flightLevelHeightsDetailRenderer
	 */
	public PirepDatatypeFlightLevelHeightsDetailRenderer getFlightLevelHeightsDetailRenderer() {
		return _flightLevelHeightsDetailRenderer;
	}

	/**
	 * @return the _icingHeightsDetailRenderer
	 */
	public PirepDatatypeIcingHeightsDetailRenderer getIcingHeightsDetailRenderer() {
		return _icingHeightsDetailRenderer;
	}

	/**
	 * @return the _icingOptionRenderer
	 */
	public PirepDatatypeIcingOptionRenderer getIcingOptionRenderer() {
		return _icingOptionRenderer;
	}

	/**
	 * @return the _skyCoverageHeightsDetailRenderer
	 */
	public PirepDatatypeSkyCoverageHeightsDetailRenderer getSkyCoverageHeightsDetailRenderer() {
		return _skyCoverageHeightsDetailRenderer;
	}

	/**
	 * @return the _skyImageDetailRenderer
	 */
	public PirepDatatypeSkyImageDetailRenderer getSkyImageDetailRenderer() {
		return _skyImageDetailRenderer;
	}

	/**
	 * @return the _turbulenceHeightsDetailRenderer
	 */
	public PirepDatatypeTurbulenceHeightsDetailRenderer getTurbulenceHeightsDetailRenderer() {
		return _turbulenceHeightsDetailRenderer;
	}

	/**
	 * @return the _turbulenceOptionRenderer
	 */
	public PirepDatatypeTurbulenceOptionRenderer getTurbulenceOptionRenderer() {
		return _turbulenceOptionRenderer;
	}

	/**
	 * @return the _uuaDetailRenderer
	 */
	public PirepUUADetailRenderer getUuaDetailRenderer() {
		return _uuaDetailRenderer;
	}

	/**
	 * @return the _weatherImageDetailRenderer
	 */
	public PirepDatatypeWeatherImageDetailRenderer getWeatherImageDetailRenderer() {
		return _weatherImageDetailRenderer;
	}

	/**
	 * @return the _weatherTempDetailRenderer
	 */
	public PirepDatatypeWeatherTempDetailRenderer getWeatherTempDetailRenderer() {
		return _weatherTempDetailRenderer;
	}

	/**
	 * @return the _weatherVisibilityDetailRenderer
	 */
	public PirepDatatypeWeatherVisibilityDetailRenderer getWeatherVisibilityDetailRenderer() {
		return _weatherVisibilityDetailRenderer;
	}

	/**
	 * @return the _windBarbDetailRenderer
	 */
	public PirepDatatypeWindBarbDetailRenderer getWindBarbDetailRenderer() {
		return _windBarbDetailRenderer;
	}

	/**
	 * @param _borderedBoxDetailRenderer the _borderedBoxDetailRenderer to set
	 */
	public void setBorderedBoxDetailRenderer(
			PirepBorderedBoxDetailRenderer _borderedBoxDetailRenderer) {
		this._borderedBoxDetailRenderer = _borderedBoxDetailRenderer;
	}

	/**
	 * @param _flightLevelHeightsDetailRenderer the _flightLevelHeightsDetailRenderer to set
	 */
	public void setFlightLevelHeightsDetailRenderer(
			PirepDatatypeFlightLevelHeightsDetailRenderer _flightLevelHeightsDetailRenderer) {
		this._flightLevelHeightsDetailRenderer = _flightLevelHeightsDetailRenderer;
	}

	/**
	 * @param _icingHeightsDetailRenderer the _icingHeightsDetailRenderer to set
	 */
	public void setIcingHeightsDetailRenderer(
			PirepDatatypeIcingHeightsDetailRenderer _icingHeightsDetailRenderer) {
		this._icingHeightsDetailRenderer = _icingHeightsDetailRenderer;
	}

	/**
	 * @param _icingOptionRenderer the _icingOptionRenderer to set
	 */
	public void setIcingOptionRenderer(
			PirepDatatypeIcingOptionRenderer _icingOptionRenderer) {
		this._icingOptionRenderer = _icingOptionRenderer;
	}

	/**
	 * @param _skyCoverageHeightsDetailRenderer the _skyCoverageHeightsDetailRenderer to set
	 */
	public void setSkyCoverageHeightsDetailRenderer(
			PirepDatatypeSkyCoverageHeightsDetailRenderer _skyCoverageHeightsDetailRenderer) {
		this._skyCoverageHeightsDetailRenderer = _skyCoverageHeightsDetailRenderer;
	}

	/**
	 * @param _skyImageDetailRenderer the _skyImageDetailRenderer to set
	 */
	public void setSkyImageDetailRenderer(
			PirepDatatypeSkyImageDetailRenderer _skyImageDetailRenderer) {
		this._skyImageDetailRenderer = _skyImageDetailRenderer;
	}

	/**
	 * @param _turbulenceHeightsDetailRenderer the _turbulenceHeightsDetailRenderer to set
	 */
	public void setTurbulenceHeightsDetailRenderer(
			PirepDatatypeTurbulenceHeightsDetailRenderer _turbulenceHeightsDetailRenderer) {
		this._turbulenceHeightsDetailRenderer = _turbulenceHeightsDetailRenderer;
	}

	/**
	 * @param _turbulenceOptionRenderer the _turbulenceOptionRenderer to set
	 */
	public void setTurbulenceOptionRenderer(
			PirepDatatypeTurbulenceOptionRenderer _turbulenceOptionRenderer) {
		this._turbulenceOptionRenderer = _turbulenceOptionRenderer;
	}

	/**
	 * @param _uuaDetailRenderer the _uuaDetailRenderer to set
	 */
	public void setUuaDetailRenderer(PirepUUADetailRenderer _uuaDetailRenderer) {
		this._uuaDetailRenderer = _uuaDetailRenderer;
	}

	/**
	 * @param _weatherImageDetailRenderer the _weatherImageDetailRenderer to set
	 */
	public void setWeatherImageDetailRenderer(
			PirepDatatypeWeatherImageDetailRenderer _weatherImageDetailRenderer) {
		this._weatherImageDetailRenderer = _weatherImageDetailRenderer;
	}

	/**
	 * @param _weatherTempDetailRenderer the _weatherTempDetailRenderer to set
	 */
	public void setWeatherTempDetailRenderer(
			PirepDatatypeWeatherTempDetailRenderer _weatherTempDetailRenderer) {
		this._weatherTempDetailRenderer = _weatherTempDetailRenderer;
	}

	/**
	 * @param _weatherVisibilityDetailRenderer the _weatherVisibilityDetailRenderer to set
	 */
	public void setWeatherVisibilityDetailRenderer(
			PirepDatatypeWeatherVisibilityDetailRenderer _weatherVisibilityDetailRenderer) {
		this._weatherVisibilityDetailRenderer = _weatherVisibilityDetailRenderer;
	}

	/**
	 * @param _windBarbDetailRenderer the _windBarbDetailRenderer to set
	 */
	public void setWindBarbDetailRenderer(
			PirepDatatypeWindBarbDetailRenderer _windBarbDetailRenderer) {
		this._windBarbDetailRenderer = _windBarbDetailRenderer;
	}

} // public class PirepDatatypeRenderer extends CompositePOIRenderer
