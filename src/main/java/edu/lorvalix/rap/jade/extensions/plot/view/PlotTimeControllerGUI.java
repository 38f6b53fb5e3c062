package edu.lorvalix.rap.jade.extensions.plot.view;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.controller.command.CurrentTimeCommand;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.jade.util.StatusMessage;
import edu.lorvalix.rap.jade.view.DataLayerViewGroup;
import edu.lorvalix.rap.jade.view.controller.DLTimeControllerGUI;

import java.awt.Component;
import java.util.Date;
import java.util.TimerTask;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JTable;

/**
 * Time controller GUI for plots. Snapping is always off, group rows show a status message, and the
 * current time is reset to now on a timer.
 */
public class PlotTimeControllerGUI extends DLTimeControllerGUI {

    private static final Logger _log = Logger.getLogger(PlotTimeControllerGUI.class.getName());

    private int _updateNowIntervalSeconds = 60;

    /**
     * Constructor - set the optional GUI components show/hide status here
     */
    public PlotTimeControllerGUI() {
        this(false, false);
    }

    /**
     * Constructor - set the optional GUI components show/hide status here
     * @param showAnimControllerGUI indicates whether or not the animation controls should be shown
     * @param showTimeControllerGUI indicates whether or not the time controls should be shown
     */
    public PlotTimeControllerGUI(boolean showAnimControllerGUI, boolean showTimeControllerGUI) {
        super(showAnimControllerGUI, showTimeControllerGUI, true, true);
        // This replaces the state chosen by the superclass constructor, so table cells use the
        // plot renderer below.
        _currentState = new PlotNormalState();
        _layersJTreeTableModel.setDataChangeResponsive(true);
        // 60 seconds becomes 60000 ms. The first reset runs after one interval and then repeats
        // every interval.
        int interval = _updateNowIntervalSeconds*1000;
        try {
            // If the JAM or its timer can't be reached, the stack trace is printed and no periodic
            // reset is scheduled.
            JAMLocator.getJAMLocator().getJAM(getJAMId()).getTimer().schedule(new UpdateNowRunner(), interval, interval);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Constructor - the optional GUI components are hidden.
     * @param timeController
     */
    public PlotTimeControllerGUI(TimeController timeController) {
        this(timeController, false, false);
    }
    
    /**
     * Constructor - set the optional GUI components show/hide status here.
     * @param timeController
     * @param showAnimControllerGUI
     * @param showTimeControllerGUI
     */
    public PlotTimeControllerGUI(TimeController timeController,
                                 boolean showAnimControllerGUI,
                                 boolean showTimeControllerGUI) {
        this(showAnimControllerGUI, showTimeControllerGUI);
        setTimeController(timeController);
    }

    /**
     * t must not be null. Snapping is turned off before the superclass takes the controller.
     */
    public void setTimeController(TimeController t) {
        // plot time controllers never snap
        t.setSnapping(false);
        super.setTimeController(t);
    }

   
    private class PlotNormalState extends DLTimeControllerGUI.NormalState {
        public PlotNormalState() {
            super();
        }

        public java.awt.Component getTableCellRendererComponent(javax.swing.JTable table,
                                                                Object value,
                                                                boolean isSelected,
                                                                boolean hasFocus,
                                                                int row,
                                                                int column) {
            Component retComponent = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // return immediately if it's not a JLabel
            if (!(retComponent instanceof JLabel)) return retComponent;
            JLabel labelToReturn = (JLabel) retComponent;
            // for the group, if there is not yet text in the label, show the group's first status message (if any)
            if ((null == labelToReturn.getText() || labelToReturn.getText().length() ==0) && (value instanceof DataLayerViewGroup)) {
                DataLayerViewGroup group = (DataLayerViewGroup)value;
                StatusMessage[] messages = group.getStatus().getStatusMessages();
                if (messages.length > 0) {
                    labelToReturn.setText(messages[0].getUserMessage());
                }
            }
            return labelToReturn;
        }
    }

    private class UpdateNowRunner extends TimerTask {
        public void run() {
            // reset the time to "now"
            try {
                Date now = new Date();
                // The time range starts and ends at the same instant, now.
                CurrentTimeCommand cmd = new CurrentTimeCommand(getTimeController(), new JadeTimeRange(now,now));
                // The command is flagged as not cache-invalidating.
                cmd.setIsCacheInvalidatingCommand(false);
                JAMLocator.getJAMLocator().getJAM(getJAMId()).executeCommand(cmd);
            }
            catch (Exception ex) {
                _log.warning("PlotTimeControllerGUI.UpdateNowRunner.run(): Exception while updating current time:" + ex);
            }
        }
    }
}
