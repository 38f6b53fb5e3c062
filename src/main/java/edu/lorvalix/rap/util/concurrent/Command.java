/*
 * Base for units of work run as a Runnable: subclasses implement execute, and run calls it only if
 * the command has not been cancelled, logging any exception instead of passing it on. Each command
 * carries a priority, clamped to the LOW to HIGH range, which compareTo orders by. It also carries
 * a list of target objects that subclasses add and remove.
 */
package edu.lorvalix.rap.util.concurrent;

import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.time.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

public abstract class Command implements Runnable, Comparable {

  private static final Logger _log = Logger.getLogger(Command.class.getName());

  public static final int LOW = 1;
  public static final int NORMAL = 2;
  public static final int HIGH = 3;

  private List _targets = new ArrayList();
  private int _priority = NORMAL;
  /**
   * Volatile so that a cancel from another thread is seen by run, which checks the flag only once,
   * before calling execute.
   */
  private volatile boolean _cancelled = false;

  public Command() {
  }

  /**
   * A non-null list is kept as given, not copied, so later addTarget and removeTarget calls change
   * the caller's list; null keeps the empty default.
   */
  public Command(List targets) {
    if (targets != null)
      _targets = targets;
  }

  protected void addTarget(Object target) {
    if (target != null)
      _targets.add(target);
  }

  public abstract void execute();

  protected List getTargets() {
    return Collections.unmodifiableList(_targets);
  }

  public void cancel() {
    _cancelled = true;
  }

  public boolean isCancelled() {
    return _cancelled;
  }

  public int getPriority() {
    return _priority;
  }

  /**
   * Out-of-range values are clamped with a warning: 0 becomes LOW (1) and 7 becomes HIGH (3).
   */
  public void setPriority(int p) {
    if (p < LOW) {
      _log.log(RapLogLevel.DVLPR_WARNING, "Priority '" + p + "' is less than the lowest priority '" + LOW + "'; setting priority to '" + LOW + "'");
      p = LOW;
    }
    else if (p > HIGH) {
      _log.log(RapLogLevel.DVLPR_WARNING, "Priority '" + p + "' is greater than the highest priority '" + HIGH + "'; setting priority to '" + HIGH + "'");
      p = HIGH;
    }
    _priority = p;
  }

  protected boolean removeTarget(Object target) {
    if (target != null)
      return _targets.remove(target);
    return false;
  }

  public void removeAllTargets() {
    _targets.clear();
  }

  public final void run() {

    try {
      if (!isCancelled()) {
        execute();
      }
    }
    catch (Exception exc) {
      if (exc instanceof InterruptedException) {
        _log.warning("Command " + getClass().getName() + " interrupted at " + DateUtil.formatDate(System.currentTimeMillis()));
      }
      else {
        LoggerUtils.logStackTrace(_log, new Exception("Command " + getClass().getName() + " failed to run: " + exc.getMessage()));
      }
    }
  }

  /**
   * Orders by priority alone, so LOW against HIGH gives -1; an object that is not a Command always
   * compares as equal.
   */
  public int compareTo(Object o) {

    if (!(o instanceof Command))
      return 0;
    Command other = (Command) o;

    if (getPriority() < other.getPriority())
      return -1;
    else if (getPriority() > other.getPriority())
      return 1;
    else
      return 0;
  }
}
