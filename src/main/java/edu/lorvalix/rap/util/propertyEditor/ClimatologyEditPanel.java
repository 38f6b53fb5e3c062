/*
 * Builds a Swing form for editing a climatology specification parsed from a string: a period count
 * and increment, a start date with the derived end date shown read-only, whole-period averaging or
 * a breakdown increment with a diurnal option, and all years or a year range. All controls write
 * into one shared ClimatologySpecification. Item listeners queue recalculateValue on the event
 * thread, which copies widget state into the specification, publishes it through the base class
 * setValue, and then calls updateWidgets to rebuild the dependent controls and the summary
 * sentence. The up/down panels are handed reflected setPeriodNumber, setFromYear and setToYear
 * methods, so those must keep their names and their Integer parameter.
 */
package edu.lorvalix.rap.util.propertyEditor;

import edu.lorvalix.rap.util.log.Log;
import edu.lorvalix.rap.util.time.CalendarWrapper;
import edu.lorvalix.rap.util.time.ClimatologyCalendarWrapper;
import edu.lorvalix.rap.util.time.ClimatologySpecification;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.Method;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class ClimatologyEditPanel extends PropertyEditPanel {

    private JRadioButton allRadio = null;
    private JComboBox breakDownCombo = null;
    private JRadioButton brokenDownRadio = null;
    /**
     * The single specification object that every setter and recalculateValue mutates in place, and
     * the object passed to super.setValue each time.
     */
    private ClimatologySpecification climo = null;
    private JCheckBox diurnalCB = null;
    private JLabel endDateLabel = null;
    private JRadioButton entirePeriodRadio = null;
    private UpDownTextPanel fromYearPanel = null;
    private JComboBox periodIncrementCombo = null;
    private JRadioButton someRadio = null;
    private PropertyEditorWithDialog startDateEditor = null;
    private JLabel theSentence = null;	
    private UpDownTextPanel toYearPanel = null;
    /**
     * Arrow size shared by the three up/down panels built in the constructor.
     */
    private int upDownArrowSize = 6;

    /**
     * theValue is parsed by ClimatologySpecification; rowNumber is only forwarded to the
     * start-date PropertyEditorWithDialog.
     */
    public ClimatologyEditPanel(String theValue, int rowNumber){
        super();

        try {
            // (0) Initialize some global information
            climo = new ClimatologySpecification(theValue);
            // Shows the raw input padded with spaces until the first updateWidgets replaces it
            // with the specification's own text.
            theSentence = new JLabel ("  " + theValue + "  ");
            endDateLabel = new JLabel (" ");

            Font font = this.getFont();

            GridBagConstraints gbc;
            GridBagLayout gbl;

            setLayout(new BorderLayout (4, 4));
            JPanel mainPanel = new JPanel();
            this.add(mainPanel, BorderLayout.CENTER);
            gbl = new GridBagLayout();
            mainPanel.setLayout(gbl );
            gbc = new GridBagConstraints();

            // (1) top
            JPanel topPanel;
            topPanel= new JPanel();
            topPanel.setLayout(new GridLayout(3, 1, 4, 2));
            Border border = BorderFactory.createEtchedBorder();
            topPanel.setBorder(border);
            mainPanel.add(topPanel);

            // position
            int y_position = 0;
            gbc.gridx = 0;
            // gridy advances by three per section, so the sections land on rows 0, 3, 6, 8 and 9;
            // the skipped rows hold no component, and GridBagLayout gives such rows no height.
            gbc.gridy = y_position++; y_position++; y_position++; 
            // One GridBagConstraints object is reused for every section; only gridy changes, so
            // gridx 0 and the WEST anchor apply to all sections.
            gbc.anchor = GridBagConstraints.WEST;
            gbl.setConstraints (topPanel, gbc);


            // top first panel
            JPanel row1 = new JPanel();
            row1.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 4));
            topPanel.add(row1);

            JLabel climoForLabel = new JLabel("Climatology for");
            row1.add(climoForLabel);

            UpDownTextPanel periodNumPanel = null;
            // getDeclaredMethod searches only the runtime class itself; a NoSuchMethodException is
            // caught by the outer handler, which aborts construction.
            Method setPeriodNumber = getClass()
                    .getDeclaredMethod("setPeriodNumber", new Class[] { Integer.class });
            // The panel receives the setPeriodNumber method and this object as its target, so
            // edits reach climo through setPeriodNumber rather than through an item listener.
            periodNumPanel = new UpDownTextPanel(setPeriodNumber, this, font,
                    1, 999, 3, upDownArrowSize, true);
            periodNumPanel.setTextAsInt(climo.getPeriodNumber());
            row1.add(periodNumPanel);

            // Both combos start from the same full INCREMENT_LIST; updateWidgets later refills
            // only breakDownCombo, from climo.getBreakDownList().
            periodIncrementCombo = new JComboBox(ClimatologySpecification.INCREMENT_LIST);
            periodIncrementCombo.setSelectedItem(climo.getPeriodIncrement());
            row1.add(periodIncrementCombo);

            row1.add(new JLabel("period"));



            //  top second panel
            JPanel row2 = new JPanel();
            row2.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 4));
            topPanel.add(row2);

            row2.add(new JLabel("Starting at"));

            final CalendarWrapper startDate = climo.getStartDate();
            // The editor's dialog shows time fields only when the breakdown increment is "hour";
            // updateWidgets re-evaluates this after each change.
            startDateEditor = getPropertyEditorWithDialog(startDate, rowNumber);
            row2.add(startDateEditor);

            // top third panel
            String endDateText = climo.getEndDate().toString();
            // The end date is derived by climo and is only displayed; updateWidgets refreshes it
            // after every recalculation.
            endDateLabel.setText(endDateText);

            JPanel row3 = new JPanel();
            row3.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 4));
            topPanel.add(row3);
            row3.add(new JLabel("Ending at"));
            row3.add(endDateLabel);




            // (2) middle panel - initialize the panel
            JPanel breakDownPanel;
            breakDownPanel = new JPanel();
            breakDownPanel.setLayout(new GridLayout(3, 1, 4, 2));
            border = BorderFactory.createEtchedBorder();
            breakDownPanel.setBorder(border);
            mainPanel.add(breakDownPanel);

            // position
            gbc.gridy = y_position++; y_position++; y_position++;
            gbl.setConstraints (breakDownPanel, gbc);

            // middle radio buttons and combo box
            ButtonGroup breakDownGroup = new ButtonGroup();
            // The two radios take opposite initial states from getBrokenDown, and the ButtonGroup
            // keeps exactly one of them selected afterwards.
            entirePeriodRadio = new JRadioButton("Average over the entire period", !climo.getBrokenDown());
            brokenDownRadio = new JRadioButton("Broken down by", climo.getBrokenDown());
            breakDownGroup.add(entirePeriodRadio);
            breakDownGroup.add(brokenDownRadio);


            // Middle first panel
            JPanel row4 = new JPanel();
            row4.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 4));
            breakDownPanel.add(row4);
            row4.add(entirePeriodRadio);

            // middle second panel
            JPanel row5 = new JPanel();
            row5.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 4));
            breakDownPanel.add(row5);
            row5.add(brokenDownRadio);

            breakDownCombo = new JComboBox(ClimatologySpecification.INCREMENT_LIST);
            breakDownCombo.setSelectedItem(climo.getBreakDownIncrement());

            row5.add(breakDownCombo);

            // middle third panel
            JPanel row6 = new JPanel();
            row6.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 4));
            breakDownPanel.add(row6);

            diurnalCB = new JCheckBox("Diurnal analysis");
            diurnalCB.setSelected(climo.getDiurnal());
            row6.add(diurnalCB);


            // bottom third section
            JPanel yearsPanel = new JPanel();
            yearsPanel.setLayout(new GridLayout(2, 1, 4, 2));
            border = BorderFactory.createEtchedBorder();
            yearsPanel.setBorder(border);
            mainPanel.add(yearsPanel);


            // position
            gbc.gridy = y_position++; y_position++;
            gbl.setConstraints (yearsPanel, gbc);


            // bottom third section middle
            ButtonGroup yearsGroup = new ButtonGroup();
            allRadio = new JRadioButton("For all years in the database", climo.getAllYears());
            someRadio = new JRadioButton("For the years from", !climo.getAllYears());
            yearsGroup.add(allRadio);
            yearsGroup.add(someRadio);

            // bottom third section middle first panel
            JPanel row7 = new JPanel();
            row7.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 4));
            yearsPanel.add(row7);
            row7.add(allRadio);

            JPanel row8 = new JPanel();
            row8.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 4));
            yearsPanel.add(row8);
            row8.add(someRadio);

            // Both year panels span 1970 through the year after the current one; for a current
            // year Y, that is 1970..Y+1.
            int currentYear = CalendarWrapper.now().getYear();
            Method setFromYear = getClass()
                    .getDeclaredMethod("setFromYear", new Class[] { Integer.class });
            fromYearPanel = new UpDownTextPanel(setFromYear, this, font,
                    1970, currentYear + 1, 5, upDownArrowSize, true);
            fromYearPanel.setTextAsInt(climo.getFromYear());
            row8.add(fromYearPanel);

            row8.add(new JLabel(" to "));

            Method setToYear = getClass()
                    .getDeclaredMethod("setToYear", new Class[] { Integer.class });
            toYearPanel = new UpDownTextPanel(setToYear, this, font,
                    1970, currentYear + 1, 5, upDownArrowSize, true);
            toYearPanel.setTextAsInt(climo.getToYear());
            row8.add(toYearPanel);

            JPanel row9 = new JPanel();
            row9.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 4));
            // This row holds only a horizontal separator between the years section and the summary
            // sentence.
            mainPanel.add (row9);

            gbc.gridy = y_position++;
            gbl.setConstraints (row9, gbc);

            JSeparator horizontalBar = new JSeparator(JSeparator.HORIZONTAL);
            row9.add(horizontalBar);



            // (4) South
            JPanel southPanel;
            southPanel = new JPanel();
            border = BorderFactory.createEtchedBorder();
            southPanel.setBorder(border);
            southPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 4));
            southPanel.add(theSentence);
            gbc.gridy = y_position++;
            gbl.setConstraints (southPanel, gbc);
            mainPanel.add (southPanel);


            // (5) add action listeners for all of the radio buttons and combo boxes
            allRadio.addItemListener( new ClimatologyEditPanel.OurItemListener());
            someRadio.addItemListener( new ClimatologyEditPanel.OurItemListener());
            entirePeriodRadio.addItemListener( new ClimatologyEditPanel.OurItemListener());
            brokenDownRadio.addItemListener( new ClimatologyEditPanel.OurItemListener());
            // Start-date edits reach recalculateValue through StartDateListener; the combo boxes,
            // radios and checkbox use OurItemListener.
            startDateEditor.addListener(new ClimatologyEditPanel.StartDateListener());

            periodIncrementCombo.addItemListener(new ClimatologyEditPanel.OurItemListener());
            breakDownCombo.addItemListener(new ClimatologyEditPanel.OurItemListener());
            diurnalCB.addItemListener(new ClimatologyEditPanel.OurItemListener());


            // (6) setValue so all of the fields get the correct string
            recalculateValue();

            // (7) repaint
            revalidateLayout();

            // (8) relayout again once the panel has been shown
            try {
                // Any failure in this deferred relayout is swallowed, because it runs after the
                // constructor has returned.
                Runnable runner = new Runnable() {
                        public void run(){
                            try {
                                revalidateLayout();
                            } catch(Throwable entException) {
                        }
                    }
                };
                // Blocks the constructing thread for 100 ms before queueing a second
                // revalidateLayout to run after the events already pending.
                Thread.sleep(100);
                SwingUtilities.invokeLater(runner);
            } catch (Throwable throwable){
                Log.error("ClimatologyEditPanel.OurItemListener",
                          throwable);
            }
        } catch (Throwable t) {
            // Any failure, including a missing reflected setter, is logged and then rethrown, so
            // no partly built panel is returned.
            Log.error("ClimatologyEditPanel ", t);
            throw new IllegalStateException("ClimatologyEditPanel could not be built", t);
        }

    }


    /**
     * Reads the live radio state, not climo; recalculateValue copies it into climo.
     */
    public boolean getAllYears(){
        return allRadio.isSelected();
    }

    public String getBreakDownIncrement(){
        return breakDownCombo.
        getSelectedItem().toString();
    }

    public boolean getBrokenDown(){
        return brokenDownRadio.isSelected();
    }

    /**
     * A checked box counts only while it is enabled; updateWidgets disables it whenever
     * climo.diurnalIsViableOption() is false, so a checked but disabled box yields false.
     */
    public boolean getDiurnalOption(){
        return diurnalCB.isEnabled() && diurnalCB.isSelected();
    }

    public String getPeriodIncrement(){
        return periodIncrementCombo.
        getSelectedItem().toString();
    }

    /**
     * The passed date is both the editor's initial value and its cancel value. The dialog widget
     * edits a ClimatologyCalendarWrapper built from it, and shows time only for an "hour"
     * breakdown.
     */
    private PropertyEditorWithDialog getPropertyEditorWithDialog(CalendarWrapper theDate, int rowNumber){

        boolean showTime = climo.getBreakDownIncrement().equals("hour");

        ClimatologyCalendarWrapper climoDate = new ClimatologyCalendarWrapper(theDate);

        ClimatologyCalendarEditPanel widget =
            new ClimatologyCalendarEditPanel(climoDate, showTime, "");

        Object cancelValue = theDate;

        PropertyEditorWithDialog editor = new PropertyEditorWithDialog(theDate, widget,
                "Climatology Start Date", cancelValue, true, rowNumber);
        return editor;
    }


    /**
     * The editor may hold a String, which is parsed with makeClimatologyCalendarWrapper; any other
     * value is cast straight to CalendarWrapper, and a value of another type fails the cast.
     */
    public CalendarWrapper getStartDate(){
        final Object o = startDateEditor.getValue();
        if (o instanceof String) {
            return ClimatologyCalendarWrapper
            .makeClimatologyCalendarWrapper((String) o);
        }
        else {
            return (CalendarWrapper) o;
        }
    }

    /**
     * Copies widget state into climo, publishes it, then lets updateWidgets adjust dependent
     * widgets, which may change climo further (for example, replacing a breakdown increment no
     * longer offered). Period number and years are not copied here because their setters write
     * climo directly.
     */
    protected void recalculateValue(){
        climo.setAllYears(getAllYears());
        climo.setBrokenDown(getBrokenDown());
        climo.setStartDate(getStartDate());
        climo.setBreakDownIncrement(getBreakDownIncrement());
        climo.setPeriodIncrement(getPeriodIncrement());
        climo.setDiurnal(getDiurnalOption());
        super.setValue(climo);
        updateWidgets();
    }

    /**
     * Rejects a from year after the to year by restoring the previous value. Example with to year
     * T: entering T+2 when the old value was T-3 restores T-3; if the old value also exceeded T,
     * T-1 is used instead. The panel text is reset to match before recalculating.
     */
    protected void setFromYear(Integer year){
        int oldYear = climo.getFromYear();
        climo.setFromYear(year);
        // keep fromYear no larger than toYear
        if (climo.getFromYear() > climo.getToYear()){
            if (oldYear > climo.getToYear()) {
                oldYear = climo.getToYear() - 1;
            }
            climo.setFromYear(oldYear);
            fromYearPanel.setTextAsInt(oldYear);
        }
        recalculateValue();
    }

    /**
     * Invoked reflectively by the period-number up/down panel; writes climo directly before
     * recalculating.
     */
    protected void setPeriodNumber(Integer periodNum){
        climo.setPeriodNumber(periodNum);
        recalculateValue();
    }

    /**
     * Mirror of setFromYear: a to year before the from year F restores the previous to year, or
     * F+1 if that value was also below F.
     */
    protected void setToYear(Integer year){

        int oldYear = climo.getToYear();
        climo.setToYear(year);
        // keep toYear no smaller than fromYear
        if (climo.getFromYear() > climo.getToYear()){
            if (oldYear < climo.getFromYear()) {
                oldYear = climo.getFromYear() + 1;
            }
            climo.setToYear(oldYear);
            toYearPanel.setTextAsInt(oldYear);
        }
        recalculateValue();
    }

    /**
     * Runs at the end of every recalculateValue and brings every dependent widget into line with
     * climo; it must not itself trigger another recalculation.
     */
    private void updateWidgets(){

        // (1) Deal with the breakDownCombo box.
        // Need to determine what its increment options are, and what its current increment is.
        String selectedBreakDown = getBreakDownIncrement();
        String[] breakDownList = climo.getBreakDownList();
        // The current selection must be read above before the model is emptied. Our own item
        // listeners are detached first, because clearing, refilling and selecting fire item
        // events. Each event would queue recalculateValue, which calls back into this method
        // without end. Exactly one OurItemListener is re-attached afterwards.
        ItemListener[] listeners = breakDownCombo.getItemListeners();
        for (int i=0; i<listeners.length; i++)
            if (listeners[i] instanceof OurItemListener)
                breakDownCombo.removeItemListener( listeners[i] );
        ((DefaultComboBoxModel)breakDownCombo.getModel()).removeAllElements();
        // Tracks whether the old selection survives the refill; if it does not, the no-argument
        // setBreakDownIncrement lets climo choose the increment that is selected next.
        boolean currentlySelectedIncrementStillExists = false;
        for (int i=0; i<breakDownList.length; i++){
            ((DefaultComboBoxModel) breakDownCombo.getModel())
            .addElement(breakDownList[i]);
            if (selectedBreakDown.equals(breakDownList[i]))
                currentlySelectedIncrementStillExists = true;
        }
        if (!currentlySelectedIncrementStillExists)
            climo.setBreakDownIncrement();
        ((DefaultComboBoxModel) breakDownCombo.getModel())
        .setSelectedItem(climo.getBreakDownIncrement());
        breakDownCombo.addItemListener( new ClimatologyEditPanel.OurItemListener());
        // The breakdown combo is usable only while "Broken down by" is chosen.
        breakDownCombo.setEnabled(climo.getBrokenDown());

        // (2) Deal with the diurnal variation show/hide
        diurnalCB.setEnabled(climo.diurnalIsViableOption());
        // diurnal stays on when the box is selected and enabled
        if (diurnalCB.isSelected() && diurnalCB.isEnabled())
            climo.setDiurnal(true);

        // (3) Enable/disable the from and to panels
        fromYearPanel.setEnabled(!climo.getAllYears());
        // The year range is editable only while "For the years from" is selected.
        toYearPanel.setEnabled(!climo.getAllYears());

        // (3) set the string at the bottom of the panel
        theSentence.setText(""+climo);

        // (4) update the dialog wrapped around startDateEditor for the startDate component.
        // what increments to show has to take the breakDownIncrement into account
        startDateEditor.setValue(climo.getStartDate());
        // The date is pushed both as the editor value and through propertyChangeNoNotify, whose
        // non-notifying path keeps StartDateListener from starting another recalculateValue from
        // inside this method.
        startDateEditor.propertyChangeNoNotify(climo.getStartDate());
        ClimatologyCalendarEditPanel widget =
            (ClimatologyCalendarEditPanel) startDateEditor.getWidget();
        // Recomputed on every update because the breakdown increment can change, which toggles the
        // time fields in the start-date dialog.
        boolean showTime = climo.getBreakDownIncrement().equals("hour");
        widget.setShowTime(showTime);

        // (5) change the endDate
        endDateLabel.setText(climo.getEndDate().toString());

        // (6) repaint
        try {
            // The relayout is deferred until after the current event so that it sees all the label
            // and model changes above.
            Runnable runner = new Runnable() {
                public void run(){
                    revalidateLayout();
                }
            };
            SwingUtilities.invokeLater(runner);
        } catch (Throwable t){
            Log.error("ClimatologyEditPanel.OurItemListener",
                      t);
        }
    }



    /**
     * Defers recalculateValue with invokeLater so that it runs after the selection change finishes
     * dispatching. updateWidgets finds these listeners by type in order to detach them from
     * breakDownCombo.
     */
    private class OurItemListener implements ItemListener {
        public void itemStateChanged (ItemEvent ie){
            try {
                Runnable runner = new Runnable() {
                        public void run(){
                            recalculateValue();
                        }
                    };
                SwingUtilities.invokeLater(runner);
            } catch (Throwable t){
                Log.error("ClimatologyEditPanel.OurItemListener",
                          t);
            }
        }
    }

    /**
     * The one-argument form always recalculates. The three-argument form recalculates only when
     * the change is committed and ignores the row.
     */
    private class StartDateListener implements IPropertyEditorListener {
        public void propertyChange(Object aNewValue){
            recalculateValue();
        }
        public void propertyChange(Object aNewValue, boolean comittingChange, int aRow){
            if (comittingChange)
                recalculateValue();
        }
    }

}
