/*
 * Keeps one CommandExecutor per id in a lazily created singleton and creates an executor the first
 * time its id is requested; getExecutor with no argument uses a default id. Every read and change
 * of the map happens while holding the map's monitor. resume swaps in new executor instances, and
 * shutdown stops one executor or all of them.
 */
package edu.lorvalix.rap.util.concurrent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class CommandExecutorFactory {

  private static final Logger _log = Logger.getLogger(CommandExecutorFactory.class.getName());

  private static final String DEFAULT_POOL = "DEFAULT_POOL";

  private static CommandExecutorFactory _instance;
  private Map<String, CommandExecutor> _id2Executor = new HashMap<String, CommandExecutor>();

  private CommandExecutorFactory() {}

  /**
   * Synchronized so that concurrent first calls all get the same instance.
   */
  private static synchronized CommandExecutorFactory getInstance() {
    if (_instance == null)
      _instance = new CommandExecutorFactory();
    return _instance;
  }

  public static CommandExecutor getExecutor(String executorId) {
    return getInstance().get(executorId);
  }

  public static CommandExecutor getExecutor() {
    return getExecutor(DEFAULT_POOL);
  }

  public static void resume() {
    getInstance().resumeAll();
  }

  public static void resume(String executorId) {
    getInstance().resumeOne(executorId);
  }

  public static void shutdown(long waitTimeMs) {
    getInstance().shutdownAll(waitTimeMs);
  }

  public static void shutdown(String executorId, long waitTimeMs) {
    getInstance().shutdownOne(executorId, waitTimeMs);
  }

  private CommandExecutor get(String executorId) {

    CommandExecutor executor = null;
    synchronized (_id2Executor) {
      executor = instantiate(executorId);
    }
    return executor;
  }

  private CommandExecutor instantiate(String executorId) {
    CommandExecutor executor = _id2Executor.get(executorId);
    if (executor == null) {
      executor = new CommandExecutor(executorId);
      _id2Executor.put(executorId, executor);
    }
    return executor;
  }

  /**
   * Replaces the entry with a newly created executor; references obtained earlier still point to
   * the previous instance.
   */
  private void resumeOne(String executorId) {
    synchronized (_id2Executor) {
      _id2Executor.remove(executorId);
      instantiate(executorId);
    }
  }

  private void resumeAll() {
    synchronized (_id2Executor) {
      // put only replaces values for keys already present, which is not a structural change, so
      // doing it while iterating the key set does not fail.
      Set executorIds = _id2Executor.keySet();
      String thisId = null;
      for (Iterator<String> i = executorIds.iterator(); i.hasNext(); ) {
        thisId = i.next();
        _id2Executor.put(thisId, new CommandExecutor(thisId));
      }
    }
  }

  /**
   * An id with no executor gets one created just to be shut down.
   */
  private void shutdownOne(String executorId, long waitTimeMs) {

    synchronized (_id2Executor) {
      CommandExecutor executor = instantiate(executorId);
      executor.shutdown(waitTimeMs);
    }
  }

  /**
   * The default pool is shut down last, and get creates it if it does not exist. Each executor
   * gets the full waitTimeMs, so with three executors the call may take about three times that.
   */
  private void shutdownAll(long waitTimeMs) {
    synchronized (_id2Executor) {
      Map.Entry<String, CommandExecutor> entry = null;
      for (Iterator i = _id2Executor.entrySet().iterator(); i.hasNext(); ) {
        entry = (Map.Entry) i.next();
        if (entry.getKey().equals(DEFAULT_POOL))
          continue;
        entry.getValue().shutdown(waitTimeMs);
      }
      this.get(DEFAULT_POOL).shutdown(waitTimeMs);
    }
  }
}
