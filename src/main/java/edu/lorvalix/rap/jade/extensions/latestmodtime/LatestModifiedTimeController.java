/*
 * Holds the incident time and spreads it to the rest of the program. Each real change is pushed to
 * targets through ChangeLatestModifiedTimeVisitor instances and then announced to
 * LatestModifiedTimeListener registrants, and the announcement is deferred while events are
 * delayed. A null time means the mode is off. A copy shares the visitor constructor and the time.
 */
package edu.lorvalix.rap.jade.extensions.latestmodtime;

import edu.lorvalix.rap.jade.controller.Controller;
import edu.lorvalix.rap.jade.controller.ControllerEvent;
import edu.lorvalix.rap.jade.controller.ControllerListener;
import edu.lorvalix.rap.jade.controller.visitor.Visitor;
import edu.lorvalix.rap.util.misc.EqualsUtil;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.Copyable;

import java.util.Date;

public class LatestModifiedTimeController extends Controller implements Copyable{
  // ========================== Constants ========================================
  public static final String INCIDENT_RECONSTRUCTION_CONTROLLER_NAME = "LatestModifiedTimeController";

  // ========================== Instance Variables ==============================
  private Date _incidentTime = null;

  // =========================== Constructors ===================================
  public LatestModifiedTimeController() {
    this.setVisitor(new ChangeLatestModifiedTimeVisitor());
  }

  /**
   * Copy Constructor. Creates a new LatestModifiedTimeController that has the same settings
   * as the original.
   */
  public LatestModifiedTimeController(LatestModifiedTimeController orig){
    // The new object starts with a null time, so copying a non-null time visits targets and fires
    // a change event here.
    this.setAllAttributes(orig);
  }

  public void setAllAttributes(LatestModifiedTimeController orig){
    this._visitorConstructor = orig._visitorConstructor;
    this.setIncidentTime(orig._incidentTime);
  }

  // =========================== Event Methods ==============================
  public void addIncidentReconstructionListener(LatestModifiedTimeListener listener){
    this.addControllerListener(listener);
  }
  public void removeIncidentReconstructionListener(LatestModifiedTimeListener listener){
    this.removeControllerListener(listener);
  }

  // ================== Accessors and mutators ===============================
  public Date getIncidentTime(){
    return _incidentTime;
  }
  public void setIncidentTime(Date incidentTime){

    // Equal times, including both null, return early, so a no-op set causes no visit and no event.
    if (EqualsUtil.nullEquals(incidentTime, _incidentTime)) {
      return;
    }
    _incidentTime = incidentTime;

    // Targets are visited before listeners are notified.
    this.visitTargets();
    this.notifyIncidentTimeChanged(new ControllerEvent(this));
  }

  // ================== Methods from Controller ===============================
  protected Visitor makeVisitor(){
    // The base visitor is cast, so it must be a ChangeLatestModifiedTimeVisitor; a null from the
    // base is passed through.
    ChangeLatestModifiedTimeVisitor visitor = (ChangeLatestModifiedTimeVisitor)super.makeVisitor();
    if (visitor == null) {
      return null;
    }

    // Each new visitor gets the current time, so a visit applies whatever value is set at that
    // moment.
    visitor.setIncidentTime(_incidentTime);

    return visitor;
  }

  // =================== Other Methods ===========================================
  protected void notifyIncidentTimeChanged(ControllerEvent event)
  {
    if (this.eventsDelayed()) {
      // While events are delayed, the event is queued under this method's name and nothing is sent
      // now.
      delayEvent("notifyIncidentTimeChanged", event);
      return;
    }

    for (ControllerListener controllerListener : this.getControllerListeners()) {
      // Listeners added through addIncidentReconstructionListener satisfy this cast.
      LatestModifiedTimeListener lister  = (LatestModifiedTimeListener) controllerListener;
      lister.incidentTimeChanged(event);
    }
  }

  // ==================== Methods From Copyable Interface ======================
  public Object copy(CopySettings settings) throws Exception{
    return new LatestModifiedTimeController(this);
  }

  public boolean isCopyable(){
    return true;
  }

  public String getXMLElementName(){
    return INCIDENT_RECONSTRUCTION_CONTROLLER_NAME;
  }
}
