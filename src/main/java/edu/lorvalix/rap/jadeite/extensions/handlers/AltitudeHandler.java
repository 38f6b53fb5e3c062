/*
 * Applies an Altitude element to the configuration's altitude controller in one of two modes, and
 * can later write the applied settings back out as an Altitude element. In fixed mode it requires
 * units, bottom, top and interval, and sets the controller's units, intervals and a single-value
 * current range. In data-driven mode it reads only an optional evenTicks flag and wraps the
 * controller in a data-driven decorator. handleElement must run before getStateXml, because it
 * stores the controller and the mode flags that getStateXml reads. Both modes end by adding the
 * container view's DLContainer as a controller target.
 */
package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.controller.AltitudeController;
import edu.lorvalix.rap.jade.controller.AltitudeControllerImpl;
import edu.lorvalix.rap.jade.controller.AltitudeControllerIntervalImpl;
import edu.lorvalix.rap.jade.extensions.mdv.controller.AltitudeControllerMdvDataDrivenDecorator;
import edu.lorvalix.rap.jade.view.controller.NewAltitudeControllerGUI;
import edu.lorvalix.rap.jadeite.appcore.HandlerException;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.appcore.StateAwareJadeiteHandler;
import edu.lorvalix.rap.util.dataWrapper.DoubleRange;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class AltitudeHandler extends JadeXMLizableImpl implements StateAwareJadeiteHandler {
	
	private static final String HELP_TEXT =
		"<Altitude> element (optional, only one of these allowed):\n\n" +
		"   units    = the units for the vertical scale (km, m, ft, FL, or mb)\n" +
		"   bottom   = lowest altitude of range, in the same units defined above (if in mb, may be greater numerically than top)\n" +
		"   top      = highest altitude of range, in the same units defined above (if in mb, may be lesser numerically than bottom)\n" +
		"   interval = the interval to use for dividing up the distance between bottom and top\n" +
		"   default  = optional initial altitude, in the same units defined above (defaults to same value as \"bottom\")\n" +
		"\n" +
		"   or\n" +
		"\n" +
		"   dataDrivenProperties = optional. Overrides other attributes. If true, altitude's range and levels will be\n" +
		"                          dynamically set according to selected/on layer.\n" +
		"   evenTicks = optional. When using dataDrivenProperties, setting to true will render altitude tick marks evenly-spaced, even if the\n" +
		"               vertical intervals have varying sizes (such as pressure levels). The default lays ticks out based on the their values,\n" +
		"               so pressure levels would be more tightly spaced near the ground than higher in the atmosphere.";

	private static final Logger _log = Logger.getLogger(AltitudeHandler.class.getName());
	
	/**
	 * Holds only "Altitude", added by the constructor; the getter returns this same list, not a
	 * copy.
	 */
	private List<String> _handledElementNames = new ArrayList<String>();
	
	public static final String ALTITUDE_ELEM = "Altitude";
	private static final String UNITS_ATTRIBUTE = "units";
	private static final String BOTTOM_ATTR = "bottom";
	private static final String TOP_ATTR = "top";
	private static final String INTERVAL_ATTR = "interval";
	private static final String DEFAULT_ATTR = "default";
	private static final String DATA_DRIVEN_PROPERTIES_ATTR = "dataDrivenProperties";
	private static final String EVEN_TICKS_ATTR = "evenTicks";
	
	/**
	 * Set by handleElement and read by getStateXml, so an instance reflects the last element it
	 * handled.
	 */
	private JAM _jam = null;
	private AltitudeControllerIntervalImpl _altController = null;
	/**
	 * Becomes true only after a data-driven element, and it selects which attributes getStateXml
	 * writes.
	 */
	private boolean _isDataDriven = false;
	/**
	 * Stays null when no evenTicks attribute was given, which makes getStateXml leave it out;
	 * otherwise it holds the parsed value.
	 */
	private Boolean _evenTicks = null;
	
	public AltitudeHandler() {
		super();
		_handledElementNames.add(ALTITUDE_ELEM);
	}
	
	public List<String> getHandledElementNames() {
		return _handledElementNames;
	}

	public String getHelpText() {
		return HELP_TEXT;
	}

	public String getXMLElementName() {
		return "Handler";
	}

	public void handleElement(Element element, JAM jam, JadeiteConfig config) throws HandlerException {
		_jam = jam;
		
		AltitudeController ac = config.getAltitudeController();
		
		// The instanceof test also rejects a null controller, in which case the message reports
		// the class as null.
		if (!(ac instanceof AltitudeControllerIntervalImpl)) {
			throw new HandlerException(getClass().getName() + " requires a AltitudeControllerIntervalImpl " +
					"from the JAM, but received a " +
					(ac == null ? null : ac.getClass().getName()) + " instead.");
		}

		_altController = (AltitudeControllerIntervalImpl)ac;
		
		// An absent attribute keeps fixed mode; text that JDOM cannot read as a boolean fails the
		// whole element.
		Attribute dataDrivenPropsAttr = element.getAttribute(DATA_DRIVEN_PROPERTIES_ATTR);
		boolean useDataDrivenProps = false;
		
		if (dataDrivenPropsAttr != null) {
			try {
				useDataDrivenProps = dataDrivenPropsAttr.getBooleanValue();
			}catch(DataConversionException e) {
				throw new HandlerException("Altitude could not parse \"" + DATA_DRIVEN_PROPERTIES_ATTR + "\" attribute.");
			}
		}
		
		if (!useDataDrivenProps) {
			UnitManager unitMgr = jam.getUnitManager();
			
			Attribute currUnitsAttr = element.getAttribute(UNITS_ATTRIBUTE);
			if (currUnitsAttr == null) { throw new HandlerException("Altitude requires a \"" + UNITS_ATTRIBUTE + "\" attribute."); }
			String unitSymbol = currUnitsAttr.getValue();
			Unit xmlUnit = unitMgr.getUnit(unitSymbol);
			
			// A null unit is rejected here, before setUnits, so the controller's units are left as
			// they were when the symbol is bad.
			if (xmlUnit == null) { throw new HandlerException("Altitude has an invalid \"" + UNITS_ATTRIBUTE + "\" attribute: \"" + unitSymbol + "\". Legal values are km, m, ft, fl, mb."); }
				
			_altController.setUnits(xmlUnit);
			
			double min = Double.NaN;
			double max = Double.NaN;
			double interval = Double.NaN;
			
			Attribute bottomAttr = element.getAttribute(BOTTOM_ATTR);
			Attribute topAttr = element.getAttribute(TOP_ATTR);
			Attribute intervalAttr = element.getAttribute(INTERVAL_ATTR);
			
			// All three are required and have no defaults. Units have already been applied by this
			// point, so a failure here or in parsing leaves the new units in place.
			if (bottomAttr == null || topAttr == null || intervalAttr == null) {
				throw new HandlerException("Altitude requires \"" + BOTTOM_ATTR + "\", \"" + TOP_ATTR + "\" and \"" + 
											INTERVAL_ATTR + "\" attributes.");
			}
					
			// Any parse failure becomes a single HandlerException that does not say which of the
			// three attributes failed.
			try {
				min = Double.parseDouble(bottomAttr.getValue());
				max = Double.parseDouble(topAttr.getValue());
				interval = Double.parseDouble(intervalAttr.getValue());
			} catch(Exception exc) {
				throw new HandlerException("Altitude could not parse one of \"" + BOTTOM_ATTR + "\", \"" + TOP_ATTR +
											"\" or \"" + INTERVAL_ATTR + "\" attributes.");
			}

			// Set the intervals computed from the bottom/top range.
			double intervals[] = AltitudeControllerImpl.calcIntervals(interval, new DoubleRange(min, max));
			// Example: bottom 0, top 10 and interval 2 pass step 2 and range (0, 10) to
			// calcIntervals, and the resulting array replaces the controller's intervals.
			_altController.setIntervals(intervals);
			
			// Without a default attribute, the current altitude is the bottom value; for example,
			// bottom="0" gives a current range of (0.0, 0.0).
			double currentAlt = min;
			
			Attribute currentAltAttr = element.getAttribute(DEFAULT_ATTR);
			if (currentAltAttr != null) {
				try {
					currentAlt = Double.parseDouble(currentAltAttr.getValue());
				} catch(Exception e) {
					throw new HandlerException("Altitude could not parse the \"" + DEFAULT_ATTR + "\" attribute.");
				}
			}
				
			// The current altitude is stored as a range whose two ends are equal, so a single
			// level is selected.
			_altController.setCurrentAltitudeRange(new DoubleRange(currentAlt, currentAlt));
		}
		else {
			Attribute evenTicksAttr = element.getAttribute(EVEN_TICKS_ATTR);
			
			if (evenTicksAttr != null) {
				try {
					boolean evenTicksValue = evenTicksAttr.getBooleanValue();
					_evenTicks = evenTicksValue;
					
					if (_altController instanceof AltitudeControllerIntervalImpl) {
						// Called on the GUI class itself rather than on an instance.
						NewAltitudeControllerGUI.setEvenlySpacedTicks(evenTicksValue);
					}
				}catch(DataConversionException e) {
					throw new HandlerException("Altitude could not parse \"" + EVEN_TICKS_ATTR + "\" attribute.");
				}
			}
			
			// Decorate our altitude controller with a version that manages the vertical view and altitude
			// tick marks dynamically based on data values:
			new AltitudeControllerMdvDataDrivenDecorator(_altController, config.getDLContainerView());
			// Recorded so getStateXml writes dataDrivenProperties, and evenTicks when given, instead of units and range.
			_isDataDriven = true;
		}

		// Runs in both modes, after the fixed settings or the decorator are in place.
		_altController.addTarget( config.getDLContainerView().getDLContainer() );
	}
	
	/**
	 * Standalone run: builds a bare JAM with an empty bucket, registers it with the JAMLocator
	 * under its id, and applies the root element of an XML file to a new JadeiteConfigImpl.
	 */
	public static void main(String args[]) throws Exception {
		SAXBuilder builder = new SAXBuilder(false);
		
		Document doc = builder.build(new File("/home/user/dev/java/src/edu/lorvalix/rap/jadeite/alt.xml"));
		Element root = doc.getRootElement();
		AltitudeHandler handler = new AltitudeHandler();
		JAM jam = new JAM();
		jam.setBucket(new HashMap<String, Object>());
		jam.setId("jam");
		JAMLocator.getJAMLocator().addJAM(jam, jam.getId());
		JadeiteConfigImpl config = new JadeiteConfigImpl();
		handler.handleElement(root, jam, config);
		
		int i = 0;
	}

	/**
	 * Produces one self-closing Altitude element followed by a newline, shaped like <Altitude
	 * units="km" bottom="0.0" top="10.0" interval="2.0" default="0.0" />.
	 */
	public String getStateXml() {
		StringBuilder builder = new StringBuilder();
		builder.append("<Altitude ");
		
		if (_isDataDriven) {
			builder.append(DATA_DRIVEN_PROPERTIES_ATTR + "=\"true\" ");
			if (_evenTicks != null) {
				builder.append(EVEN_TICKS_ATTR + "=\"" + _evenTicks + "\" ");
			}
		}
		else {
			// Fixed mode reads every value back from the controller stored by handleElement, so
			// the output reflects the controller's current state rather than the original
			// attribute text.
			String units = _altController.getUnits().getSymbol();
			String bottom = _altController.getMinMaxAltitudeRange().getMinValue() + "";
			String top = _altController.getMinMaxAltitudeRange().getMaxValue() + "";
			// The interval is recovered as the gap between the first two interval entries, so at
			// least two are needed; for example, entries 0, 2, 4 give 2.0.
			String interval = (_altController.getIntervals()[1] - _altController.getIntervals()[0]) + "";
			// handleElement stores the default as a range with equal ends, and that range's
			// centroid is written back as the default.
			String deflt = _altController.getCurrentAltitudeRange().getCentroid() + "";
			
			builder.append(UNITS_ATTRIBUTE + "=\"" + units + "\" ");
			builder.append(BOTTOM_ATTR + "=\"" + bottom + "\" ");
			builder.append(TOP_ATTR + "=\"" + top + "\" ");
			builder.append(INTERVAL_ATTR + "=\"" + interval + "\" ");
			builder.append(DEFAULT_ATTR + "=\"" + deflt + "\" ");
		}
		
		builder.append("/>\n");
		
		return builder.toString();
	}
}
