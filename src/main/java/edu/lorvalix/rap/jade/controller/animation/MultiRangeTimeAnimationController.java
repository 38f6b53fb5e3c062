/*
 * Builds animation frames from the time ranges of a MultiRangeTimeController and merges them into
 * one sorted sequence without duplicates. Setting range ids queues a frame recalculation through
 * the JAM, wrapped in an HourGlassCommand. The recalculation falls back to the parent's
 * window-based logic when the time controller is not multi-range.
 */
package edu.lorvalix.rap.jade.controller.animation;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.controller.MultiRangeTimeController;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.controller.command.HourGlassCommand;
import edu.lorvalix.rap.jade.controller.command.JadeCommand;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Logger;

/**
 * Version of TimeAnimationController that can deal with multiple disjoint
 * time ranges.
 */

public class MultiRangeTimeAnimationController extends TimeAnimationController {
   public static final Logger _log =
      Logger.getLogger(MultiRangeTimeAnimationController.class.getName());

   /**
    * An empty list selects all of the time controller's range intervals. The setter stores the
    * list it is given as is, without copying it.
    */
   private List<String> _rangeIds = new ArrayList<String>();

   public void setAnimationTimeRanges(List<String> rangeIds) {
      _rangeIds = rangeIds;

      JadeCommand command = new RecalcTimeFramesCommand();
      try {
         JAMLocator.getJAMLocator().getJAM(getJAMId()).
            executeCommand(new HourGlassCommand(command));
      } catch (Exception ex) {
         _log.warning(
            "TimeAnimationController.setTimeWindow(): " +
            "Exception while getting JAM from JAMLocator:" +
            ex);
      }
   }


   protected void recalcTimeFrames() {

      TimeController tc = getTimeController();
      if (!(tc instanceof MultiRangeTimeController)) {
         super.recalcTimeFrames();
         return;
      }

      MultiRangeTimeController timeController = (MultiRangeTimeController)tc;
      // This stays null when no frame interval is set, and null is then passed to the time
      // controller.
      Long intervalLength = null;
      if (_animFrameInterval != null) {
         intervalLength = _animFrameInterval.getMillisecondsValue();
      }

      // With no range ids set, take the time controller's range intervals.
      SortedSet<Date> animFrames = new TreeSet<Date>();
      if (_rangeIds.isEmpty()) {
         animFrames.addAll(timeController.getRangeIntervals(intervalLength, false));
      } else {
         // Add in range intervals for each of the specified range ids.
         for (String id : _rangeIds) {
            List<Date> intervals = timeController.getRangeIntervals(id, intervalLength, false);
            // An id that returns null or no intervals adds nothing. Unlike the parent, these
            // frames are not limited to the time window.
            if (intervals != null && !intervals.isEmpty()) {
               animFrames.addAll(intervals);
            }
         }
      }

      pause();
      updateAnimationFrames( animFrames.toArray() );
      resume();
   }
}
