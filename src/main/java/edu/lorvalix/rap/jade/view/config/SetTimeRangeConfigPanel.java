package edu.lorvalix.rap.jade.view.config;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.controller.SetClimoTimeRangeController;
import edu.lorvalix.rap.jade.controller.command.SetClimoTimeRangeCommand;
import edu.lorvalix.rap.jade.model.IClimatology;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.propertyEditor.CalendarEditPanel;
import edu.lorvalix.rap.util.propertyEditor.IPropertyEditorListener;
import edu.lorvalix.rap.util.propertyEditor.PropertyEditorWithDialog;
import edu.lorvalix.rap.util.time.CalendarWrapper;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Displays a pair of date pickers and allows the user to select the
 * start and end of the time range that a climatology layer will use.
 * The DataLayerViews that use this panel must have a DataLayer that is
 * an instance of IClimatology.
 */
public class SetTimeRangeConfigPanel extends SimpleDLConfigPanel
{
	private static final Logger _log =
		Logger.getLogger(SetTimeRangeConfigPanel.class.getName());
    private static final String START_TIME = " Start Time: ";
    private static final String END_TIME = " End Time: ";

    private JPanel  _configPanel;
    private PropertyEditorWithDialog _startDatePropertyEditor,
    	_endDatePropertyEditor;
    	
    private CalendarWrapper _startDate = CalendarWrapper.now();
    private CalendarWrapper _endDate = CalendarWrapper.now();
    private SetClimoTimeRangeCommand _command = null;
    
    
	/**
	 * The superclass constructor has already built the checkbox and slider before this runs.
	 */
	public SetTimeRangeConfigPanel(DataLayerView dlView)
	{
		super(dlView);
		
		// A non-IClimatology layer only gets a warning. The return leaves _command null and adds
		// no date editors. A null layer returns the same way, without a warning.
		if (dlView.getDataLayer() == null)
		{
			return;
		}
		if (!(dlView.getDataLayer() instanceof IClimatology))
		{
			_log.log(RapLogLevel.DVLPR_WARNING,
				"Cannot use a layer of type " +
				dlView.getDataLayer().getClass().getName() +
				" when expecting a IClimatology in SetTimeRangeConfigPanel " +
				"constructor.");
			return;
		}

    	// The controller starts from the layer's current valid range. The command wraps a
    	// one-element controller list.
    	JadeTimeRange timeRange =
    		((IClimatology)dlView.getDataLayer()).getValidTimeRange();
    	
        SetClimoTimeRangeController controller =
        	new SetClimoTimeRangeController();
        controller.setTimeRange(timeRange);
        controller.addTarget(dlView.getDataLayer());
        List controllerList = new ArrayList();
        controllerList.add(controller);
        _command = new SetClimoTimeRangeCommand(controllerList);

        // The dates are updated in place, so the field objects keep their identity. The date
        // listeners hold references to these same objects.
        _startDate.set(new CalendarWrapper(timeRange.getStartTime()));
        _endDate.set(new CalendarWrapper(timeRange.getEndTime()));
		
		// The superclass's initFromContext is private and is not overridden. This call therefore
		// runs here, after the dates have been filled in.
		initFromContext();
	}
 
   /**
    * Reinitializes the panel.
    */
    protected void reinit()
    {
		// The superclass rebuilds the checkbox and slider first, so the date panel is appended
		// below them in the vertical box.
		super.reinit();
       initFromContext();
    }

    /**
     * Intializes the view to match the current start and end dates.
     */
    private void initFromContext()
    {
        // Builds a new panel on each call. optionChanged in the superclass empties the box before
        // calling reinit, so old panels do not accumulate.
        _configPanel = new JPanel(
            new BorderLayout());

        // The editors get copies of the dates. _startDate and _endDate change only through the
        // listeners below.
        _startDatePropertyEditor = getPropertyEditorWithDialog(
            new CalendarWrapper(_startDate), "Start Date-Time");

        _endDatePropertyEditor = getPropertyEditorWithDialog(
            new CalendarWrapper(_endDate), "End Date-Time");

        // keep _startDate and _endDate in sync with the changes made
        // in the editors
        _startDatePropertyEditor.addListener(
            new TimeRangeDateListener(_startDate, _startDatePropertyEditor));

        _endDatePropertyEditor.addListener(
            new TimeRangeDateListener(_endDate, _endDatePropertyEditor));

        JPanel temporaryPanel = new JPanel(new FlowLayout());
        temporaryPanel.add(new JLabel(START_TIME));
        temporaryPanel.add(_startDatePropertyEditor);
        _configPanel.add(temporaryPanel, BorderLayout.NORTH);

        temporaryPanel = new JPanel(new FlowLayout());
        temporaryPanel.add(new JLabel(END_TIME));
        temporaryPanel.add(_endDatePropertyEditor);
        _configPanel.add(temporaryPanel, BorderLayout.CENTER);

        addToBox(_configPanel);
    }

	/**
	 * Sends the time range selected in the date editors, then lets the
	 * parent class commit its settings.
	 */
    protected void commitAndSendCommands()
    {
		try
		{
			// The factor of 1000 converts getTime's value to Date's milliseconds. For example,
			// 1,000 becomes 1,000,000 ms.
			Date start = new Date(_startDate.getTime() * 1000L);
			Date end = new Date(_endDate.getTime() * 1000L);
			// If the constructor returned early, _command is null. The exception is then caught
			// below.
			_command.setTimeRange(new JadeTimeRange(start, end));		

            // send command via JAM
			JAMLocator.getJAMLocator().getJAM(getJAMId()).executeCommand(
				_command);
        }
        catch (Exception e)
        {
            _log.log(RapLogLevel.WARNING,
                "Could not set time range on _command in " +
                "SetTimeRangeConfigPanel.commitAndSendCommands() " + e);
            // The superclass commit still runs, so visibility and transparency changes are sent.
        }

        super.commitAndSendCommands();
    }
    
    /**
     * Returns a PropertyEditorWithDialog that can edit all aspects
     * of a CalendarWrapper.
     */
    private PropertyEditorWithDialog getPropertyEditorWithDialog(
        CalendarWrapper theDate, String title)
    {
        final boolean showTime = true;
        final boolean allowsEdits = true;
        final int rowNumber = 0;

        // Time is shown and editing is allowed. The editor's first cancel value is the same object
        // it edits; the listener later replaces it with copies.
        CalendarEditPanel widget = new CalendarEditPanel(theDate, showTime,
            "00:00:00", allowsEdits);
        Object cancelValue = theDate;
        PropertyEditorWithDialog editor = new PropertyEditorWithDialog(
            theDate, widget, title, cancelValue, allowsEdits, rowNumber);
        // Routes the widget's changes to the editor, whose listeners then update the dates.
        widget.addListener(editor);
        return editor;
    }

    /**
     * When the start and end time property editors are changed, an instance of
     * this class updates one of the private dates and then sets the editor's
     * cancelValue to a copy of it, so the values stay in sync.
     */
    private static class TimeRangeDateListener
        implements IPropertyEditorListener
    {
        private CalendarWrapper _editable;
        private PropertyEditorWithDialog _editor;

        /**
         * Constructor: the editable will be the main date that will be changed
         * and the editor will be sent the new date for it's cancel value so
         * it can accept the latest value that was just comitted in the calendar
         * editor panel.
         */
        public TimeRangeDateListener(CalendarWrapper editable,
            PropertyEditorWithDialog editor)
        {
            _editable = editable;
            _editor = editor;
        }

        public void propertyChange(Object newValue)
        {
            // A change without flags is treated as committed, at row 0.
            propertyChange(newValue, true, 0);
        }

        /**
         * Will set the editable to the newValue and update the cancelValue
         * of the _editor if commitingChange is true.
         * The newValue is interpreted as new CalendarWrapper or a String
         * that can be used to instantiate a new CalendarWrapper.
         */
        public void propertyChange(Object newValue, boolean commitingChange,
            int rowNumber)
        {
            // Values that are neither a CalendarWrapper nor a String, including null, leave the
            // date unchanged and skip the cancel update.
            boolean goodValue = false;

            if (newValue instanceof CalendarWrapper)
            {
                CalendarWrapper newCal = (CalendarWrapper)newValue;
                _editable.set(newCal);
                goodValue = true;
            }
            if (newValue instanceof String)
            {
                // A blank string is ignored rather than parsed.
                if (((String)newValue).trim().length() == 0)
                {
                    return;
                }

                CalendarWrapper newCal =
                    CalendarWrapper.valueOf((String)newValue);
                _editable.set(newCal);
                goodValue = true;
            }
            if (goodValue && commitingChange)
            {
                // A separate copy is used so later edits to _editable do not move the value that
                // cancel reverts to.
                CalendarWrapper cancelCal = new CalendarWrapper();
                cancelCal.set(_editable);
                _editor.setCancelValue(cancelCal);
            }
        }
    }
}
