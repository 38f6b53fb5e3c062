/*
 * Swing panel for editing a LatestModifiedTimeController: a checkbox switches incident
 * reconstruction on, and a date editor shown in UTC holds the incident time. Edits stay in the
 * panel until applyChangesToController, which also recenters the TimeController on that time.
 * Cancel and controller change events reload the panel from the controller, and a flag stops that
 * reload while the panel's own apply is running. The panel listens to its controller and registers
 * with the state and cursor managers of the controller's JAM.
 */
package edu.lorvalix.rap.jade.extensions.latestmodtime;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.controller.ControllerEvent;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.propertyEditor.DateEditPanel;
import edu.lorvalix.rap.util.time.CalendarWrapper;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Date;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 *
 * <p>Description: Panel that can be used to configure a LatestModifiedTimeController
 */
public class LatestModifiedTimeControllerConfigPanel extends JPanel
    implements
        LatestModifiedTimeListener,
        ItemListener {
  private static final Logger _log = Logger.getLogger(
      LatestModifiedTimeControllerConfigPanel.class.
      getName());
  private static final String ENABLED_CHECKBOX_TEXT = "Incident reconstruction mode enabled";
  private LatestModifiedTimeController _latestModTimeController = null;
  private JCheckBox _enabledCheckBox = new JCheckBox();
  private JPanel _incidentTimePanel = new JPanel();
  private DateEditPanel _incidentTimeEditPanel = new DateEditPanel(new
      CalendarWrapper(), "Incident Time");
  /**
   * True only during applyChangesToController; reinit skips reloading while it is set.
   */
  private boolean _inTheMiddleOfApplyingChanges = false;
  private TimeController _timeController = null;

  private LatestModifiedTimeControllerConfigPanel() {

    this.setLayout(new BorderLayout());

    _enabledCheckBox.setSelected(false);
    _enabledCheckBox.setText(ENABLED_CHECKBOX_TEXT);
    _enabledCheckBox.setHorizontalAlignment(SwingConstants.LEFT);
    this.add(_enabledCheckBox, BorderLayout.NORTH);

    // Stays disabled until a controller with a non-null time, or a checked box, enables it.
    this._incidentTimeEditPanel.setEnabled(false);
    this._incidentTimeEditPanel.setDisplayTimeZone("UTC");
    _incidentTimePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.
        createEtchedBorder(),
        "Incident Time"));
    _incidentTimePanel.setLayout(new BorderLayout());
    _incidentTimePanel.add(_incidentTimeEditPanel);

    this.add(_incidentTimePanel, BorderLayout.CENTER);

    // No controller is set yet, so this returns at once, and the checkbox listener is not attached
    // until a controller arrives.
    this.updateFromController();

  }

  public LatestModifiedTimeControllerConfigPanel(LatestModifiedTimeController
      lmtc, TimeController tc) {
    this();
    this.setLatestModifiedTimeController(lmtc);

    // A null time controller throws, unlike a null modified-time controller, which is only logged.
    this.setTimeController(tc);
  }

  /**
   * Initializes the panel fields according to the values in the controller.
   * Does nothing if no controller has been set.
   */
  private void updateFromController() {
    if (_latestModTimeController == null) {
      return;
    }

    Date incidentTime = this._latestModTimeController.getIncidentTime();
    // A null time is how the controller signals that the mode is off.
    boolean enabled = (incidentTime != null);

    // The listener is detached while code sets the checkbox, so itemStateChanged does not run for
    // it; removing and then adding also keeps a single registration across repeated calls.
    this._enabledCheckBox.removeItemListener(this);

    // Runs against the old checkbox state; the branches below then set the editor's enabled state
    // and date anew.
    this.updateIncidentTimePanel();

    if (enabled) {
      this._enabledCheckBox.setSelected(true);
      this._incidentTimeEditPanel.setEnabled(true);
      this._incidentTimeEditPanel.setDate(new CalendarWrapper(incidentTime));
    }
    else {
      this._enabledCheckBox.setSelected(false);
      this._incidentTimeEditPanel.setEnabled(false);
      this._incidentTimeEditPanel.setDate(null);
    }

    this._enabledCheckBox.addItemListener(this);
  }

  public void applyChangesToController() {
    // Set first, so the incidentTimeChanged callback fired by setIncidentTime below does not
    // reload the panel mid-apply.
    this._inTheMiddleOfApplyingChanges = true;

    boolean enabled = _enabledCheckBox.isSelected();

    if (enabled) {
      // When the box was checked through itemStateChanged or loaded from a non-null controller
      // time, the editor already holds a date.
      Date incidentTime = this._incidentTimeEditPanel.getDate().getDate();

      // Builds a zero-width range: an incident at 12:00 gives 12:00 to 12:00, so the current time
      // is the incident instant itself.
      JadeTimeRange newCurrentTime = new JadeTimeRange(incidentTime,
          incidentTime);

      // The min/max bounds are recentered around the incident before the current range is moved to
      // it.
      this._timeController.centerMinMaxTimeRangeAround(newCurrentTime);

      this._timeController.setCurrentTimeRange(newCurrentTime);

      // Set last; this visits targets and notifies listeners, including this panel.
      this._latestModTimeController.setIncidentTime(incidentTime);
    }
    else {
      // Null switches the mode off; if the time was already null, nothing fires.
      this._latestModTimeController.setIncidentTime(null);
    }

    this._inTheMiddleOfApplyingChanges = false;

    // With the flag clear, the panel reloads to show what the controller actually holds.
    this.reinit();
  }

  public void cancel() {
    // Drops unapplied edits by reloading from the controller.
    this.reinit();
  }

  protected void updateIncidentTimePanel() {
    boolean enabled = _enabledCheckBox.isSelected();
    this._incidentTimeEditPanel.setEnabled(enabled);

    if (enabled) {
      // Enabling keeps any existing date and fills only an empty editor, using a new
      // CalendarWrapper.
      if (this._incidentTimeEditPanel.getDate() == null) {
        this._incidentTimeEditPanel.setDate(new CalendarWrapper());
      }
    }

  }

  public void reinit() {
    if (!_inTheMiddleOfApplyingChanges) {
      this.updateFromController();
    }
  }

  public void setLatestModifiedTimeController(
      LatestModifiedTimeController control) {
    // Null is logged and ignored, leaving the current controller in place.
    if (control == null) {
      _log.log(RapLogLevel.DVLPR_WARNING,
               "Controller passed to IncidentReconstructionConfigPanel.setLatestModifiedTimeController() is null. Ignoring.");
      return;
    }

    // The same controller again changes no listener or manager.
    if (control == _latestModTimeController) {
      return;
    }

    // Stops hearing from the old controller before listening to the new one.
    if (_latestModTimeController != null) {
      _latestModTimeController.removeIncidentReconstructionListener(this);
    }

    _latestModTimeController = control;
    _latestModTimeController.addIncidentReconstructionListener(this);

    try {
      // Removing and then adding on both managers keeps this panel from being registered twice
      // with the JAM of the controller's id.
      JAMLocator.getJAMLocator().getJAM(control.getJAMId()).getStateManager().
          removeManagedComponent(this);
      JAMLocator.getJAMLocator().getJAM(control.getJAMId()).getCursorManager().
          removeManagedComponent(this);
      JAMLocator.getJAMLocator().getJAM(control.getJAMId()).getStateManager().
          addManagedComponent(this);
      JAMLocator.getJAMLocator().getJAM(control.getJAMId()).getCursorManager().
          addManagedComponent(this);
    }
    catch (Exception ex) {
      // Manager failures are only logged; the new controller stays set and the panel still
      // refreshes.
      LoggerUtils.logStackTrace(_log, ex);
    }

    this.updateFromController();
  }

  public void setTimeController(TimeController control) {
    if (control == null) {
      throw new NullPointerException();
    }

    if (control == this._timeController) {
      return;
    }

    this._timeController = control;
  }

  // =========================== Listener Implementations ============================
  public void itemStateChanged(ItemEvent e) {
    // Toggling the box changes only the editor; the controller is untouched until
    // applyChangesToController.
    this.updateIncidentTimePanel();
  }

  public void incidentTimeChanged(ControllerEvent e) {
    // Outside time changes refresh the panel, except during this panel's own apply.
    this.reinit();
  }
}
