/*
 * Provides WFS 1.0.0 data descriptions bound to a time window that follows a TimeController. The
 * settings come from XML through resolveXMLObjectRefs, which needs a start-time filter property
 * name, a time controller and a period before the selected time; the end-time property name and
 * the period after are optional. Setters for the periods and the time range, and every
 * time-controller callback except modeChanged, call revalidateAvailDataDescs so the available
 * descriptions are rebuilt. getCompatibleDataDescClass ties the results to WfsTemporalDataDesc.
 */
package edu.lorvalix.rap.jade.extensions.opengis.wfs.v1_0_0;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.appcore.ResourcePool;
import edu.lorvalix.rap.jade.controller.ControllerEvent;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.controller.TimeControllerListener;
import edu.lorvalix.rap.jade.extensions.opengis.model.OgcTemporalDataDescFinderIF;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.jade.util.StatusCode;
import edu.lorvalix.rap.jade.util.StatusMessage;
import edu.lorvalix.rap.jade.util.VariableUnitTime;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Basic implementation of OgcTemporalDataDescFinderIF for WFS protocol version 1.0.0.
 *
 */
public class WfsTemporalDataDescFinder extends WfsDataDescFinder
        implements OgcTemporalDataDescFinderIF, TimeControllerListener {

    /**
     * Both defaults are in seconds and are multiplied by 1000 in makeDefaultTimeRange, giving one
     * hour each side of the current time.
     */
    private static long DEFAULT_SECONDS_BEFORE_NOW = 3600;
    private static long DEFAULT_SECONDS_AFTER_NOW = 3600;

    public static final String TIME_CONTROLLER_ID_XML_ATTRIBUTE = "timeControllerId";
    /**
     * XML attribute for the period before the selected time
     */
    public static final String PERIOD_BEFORE_SELECTED_TIME_ATTR = "periodBeforeSelectedTimeId";

    /**
     * XML attribute for the period after the selected time
     */
    public static final String PERIOD_AFTER_SELECTED_TIME_ATTR = "periodAfterSelectedTimeId";

    /**
     * XML attribute for the time mode
     */
    public static final String USING_MOST_RECENT = "usingMostRecent";

    private static final String START_TIME_FILTER_PROPERTY_NAME = "startTimeFilterPropertyName";
    private static final String END_TIME_FILTER_PROPERTY_NAME = "endTimeFilterPropertyName";

    private VariableUnitTime _periodBeforeSelectedTime;
    private VariableUnitTime _periodAfterSelectedTime;
    private String _startTimeFilterPropertyName;
    private String _endTimeFilterPropertyName;
    private TimeController _timeController;

    private JadeTimeRange _timeRange;
    private boolean _isUsingMostRecent;

    /**
     * Default class constructor.
     */
    public WfsTemporalDataDescFinder() {
        // The period after starts at zero minutes, so it can stay optional in XML; the period
        // before has no default and stays null until it is set.
        _periodAfterSelectedTime = new VariableUnitTime(0, VariableUnitTime.MINUTES_UNITS);

        _timeRange = makeDefaultTimeRange();
        _isUsingMostRecent = false;
        // The status is cleared after validation and then set to a single OK message, so the
        // object starts in an OK state whatever validation reported.
        validateAvailDataDescs();
        getStatus().clear();
        getStatus().addStatusMessage(
                new StatusMessage(ResourcePool.STATIC_DATA, "", "", StatusCode.OK));
    }

    /**
     * @see edu.lorvalix.rap.jade.extensions.opengis.wfs.v1_0_0.WfsDataDescFinder#copy(edu.lorvalix.rap.util.transfer.CopySettings)
     */
    public Object copy(CopySettings settings) throws Exception {
        return super.copy(settings);
    }

    public String getEndTimeFilterPropertyName() {
        return _endTimeFilterPropertyName;
    }

    public String getStartTimeFilterPropertyName() {
        return _startTimeFilterPropertyName;
    }

    public boolean isUsingMostRecent() {
        return _isUsingMostRecent;
    }

    public VariableUnitTime getPeriodBeforeSelectedTime() {
        return _periodBeforeSelectedTime;
    }

    public VariableUnitTime getPeriodAfterSelectedTime() {
        return _periodAfterSelectedTime;
    }

    public TimeController getTimeController() {
        return _timeController;
    }

    public void setEndTimeFilterPropertyName(String name) {
        _endTimeFilterPropertyName = name;
    }

    public void setStartTimeFilterPropertyName(String name) {
        _startTimeFilterPropertyName = name;
    }

    public void setIsUsingMostRecent(boolean isUsing) {
        _isUsingMostRecent = isUsing;
    }

    public void setTimeController(TimeController timeController) {
        _timeController = timeController;
    }

    public void setPeriodBeforeSelectedTime(VariableUnitTime periodBeforeSelectedTime) {
        _periodBeforeSelectedTime = periodBeforeSelectedTime;
        // Changing either period moves the requested window, so the available descriptions are
        // rebuilt at once.
        revalidateAvailDataDescs();
    }

    public void setPeriodAfterSelectedTime(VariableUnitTime periodAfterSelectedTime) {
        _periodAfterSelectedTime = periodAfterSelectedTime;
        revalidateAvailDataDescs();
    }

    // ------------ XML OBJECT REFERENCE RESOLUTION ---------------------------
    /**
     * @see edu.lorvalix.rap.jade.extensions.opengis.wfs.v1_0_0.WfsDataDescFinder#resolveXMLObjectRefs(org.jdom.Element, java.util.Map)
     */
    public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception {
        super.resolveXMLObjectRefs(element, bucket);

        // Each exit from this method calls revertLoadingState, both before the throws and at the
        // end, so the ignore-load flag set here never stays on after resolution.
        setIgnoreLoad(true);

        // The start-time property name is required, while the end-time name below is read only
        // when the attribute is present.
        Attribute startTimeFilterName = JadeXMLUtils.getReqdAttribute(element,
                START_TIME_FILTER_PROPERTY_NAME);
        setStartTimeFilterPropertyName(startTimeFilterName.getValue());

        Attribute endTimeFilterName = element.getAttribute(END_TIME_FILTER_PROPERTY_NAME);
        if (endTimeFilterName != null) {
            setEndTimeFilterPropertyName(endTimeFilterName.getValue());
        }

        // Both the controller and the period before must resolve from the bucket of referenced
        // objects; a null result is reported as invalid XML.
        TimeController timeController = (TimeController) ReferencedObjectUtils.resolveReferencedObject(
                element, TIME_CONTROLLER_ID_XML_ATTRIBUTE, bucket);
        if (null == timeController) {
            revertLoadingState();
            throw new InvalidXMLException("No TimeController available for "
                    + "SelectedTimeFinderImpl " + getId());
        } else {
            setTimeController(timeController);
        }
        //this is not optional
        VariableUnitTime periodBeforeSelectedTime = (VariableUnitTime) ReferencedObjectUtils.resolveReferencedObject(
                element, PERIOD_BEFORE_SELECTED_TIME_ATTR, bucket);
        if (null == periodBeforeSelectedTime) {
            revertLoadingState();
            throw new InvalidXMLException(
                    "No period before selected time available for SelectedTimeFinderImpl "
                            + getId());
        } else {
            setPeriodBeforeSelectedTime(periodBeforeSelectedTime);
        }

        //this is optional
        VariableUnitTime periodAfterSelectedTime = (VariableUnitTime) ReferencedObjectUtils.resolveReferencedObject(
                element, PERIOD_AFTER_SELECTED_TIME_ATTR, bucket);
        if (null != periodAfterSelectedTime) {
            setPeriodAfterSelectedTime(periodAfterSelectedTime);
        }

        revertLoadingState();
    }

    @Override
    protected Class getCompatibleDataDescClass() {
        return WfsTemporalDataDesc.class;
    }

    @Override
    protected List loadAvailDataDescs() {
        return super.loadAvailDataDescs();
    }

    public void setTimeRange(JadeTimeRange timeRange) {
        // A non-null range equal to the current one returns early and skips revalidation; a null
        // argument is always stored and always triggers revalidation.
        if (timeRange != null && timeRange.equals(getTimeRange())) {
            return;
        }
        _timeRange = timeRange;
        revalidateAvailDataDescs();
    }

    public JadeTimeRange getTimeRange() {

        return _timeRange;
    }

    /**
     * Example: if now is 10:00:00, the result runs from 09:00:00 to 11:00:00.
     */
    protected static JadeTimeRange makeDefaultTimeRange() {
        Date now = new Date();
        JadeTimeRange defaultTimeRange = new JadeTimeRange(new Date(
                now.getTime() - DEFAULT_SECONDS_BEFORE_NOW * 1000),
                new Date(now.getTime() + DEFAULT_SECONDS_AFTER_NOW * 1000));
        return defaultTimeRange;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * edu.lorvalix.rap.jade.controller.TimeControllerListener#currentTimeRangeChanged
     * (edu.lorvalix.rap.jade.controller.ControllerEvent)
     */
    public void currentTimeRangeChanged(ControllerEvent e) {
        // A shift of the controller's current range moves the derived query window, so the
        // descriptions are rebuilt.
        revalidateAvailDataDescs();
    }

    /**
     * inherited from TimeControllerListener.
     *
     * Revalidates the available data descs whenever the min/max time range
     * changes.
     */
    public void minMaxTimeRangeChanged(ControllerEvent e) {
        revalidateAvailDataDescs();
    }

    /**
     * A mode change does not affect the window, so nothing is rebuilt.
     */
    public void modeChanged(ControllerEvent event) {
    }

    public void displayTimeZoneChanged(ControllerEvent event) {
        revalidateAvailDataDescs();
    }
}
