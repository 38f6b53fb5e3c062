/*
 * Shows a modal dialog that lists every time zone ID from TimeZone.getAvailableIDs, with one entry
 * preselected, and records which button closed it. The constructor builds the widgets, lays them
 * out in initView, then fills and selects the list in initList. Because the dialog is modal, the
 * caller's setVisible(true) blocks until the dialog is hidden. The caller then reads
 * getExitCommand and getSelectedTimeZone. The exit command stays null if the window was closed
 * without pressing a button.
 */
package edu.lorvalix.rap.util.time;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.TimeZone;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

public class TimeZoneSelectorDialog extends JDialog {
			
	public final static String OK_ACTION_COMMAND = "OK";
	public final static String CANCEL_ACTION_COMMAND = "Cancel";
	
	private JPanel mainPanel;
	private JPanel tzPanel;
	private JPanel buttonPanel;

	private JButton okButton;
	private JButton cancelButton;

	private JList tzList;
  private DefaultListModel tzListModel;

	/**
	 * Null until a button is pressed; ButtonListener then sets it to OK_ACTION_COMMAND or
	 * CANCEL_ACTION_COMMAND.
	 */
	private String _exitCommand;

	public TimeZoneSelectorDialog(Frame parent) {
		this(parent, null);
	}

	public TimeZoneSelectorDialog(Frame parent, String selectedTimeZone) {
		super(parent, true); // is modal
		
		mainPanel = new JPanel(new BorderLayout());
		tzPanel = new JPanel(new GridLayout(1,1));
		buttonPanel = new JPanel();
	
		okButton = new JButton(OK_ACTION_COMMAND);
		cancelButton = new JButton(CANCEL_ACTION_COMMAND);

		tzList = new JList();
		tzListModel = new DefaultListModel();
		_exitCommand = null;

		initView();
		initList(selectedTimeZone);
	}

	/*
	 * Build the GUI.
	 */
	private void initView() {
		// Add a grid containing the list
		tzList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tzPanel.setBorder(new TitledBorder("Time Zones"));
		tzPanel.add(new JScrollPane(tzList));
		
		// Add the buttons
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		
		// Add the subpanels to the main panel
		mainPanel.add(tzPanel, BorderLayout.CENTER);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		
		// Add the main pane to the dialog
		getContentPane().add(mainPanel);
		
		// Add listeners
		okButton.addActionListener(new ButtonListener());
		cancelButton.addActionListener(new ButtonListener());
	}

	/*
	 * Load the list.
	 */
	private void initList(String selectedTimeZone) {
		String[] timeZones = TimeZone.getAvailableIDs();

		// Load the timezones into the listModel
    tzListModel.clear();
    for (int i = 0; i < timeZones.length; i++)
      tzListModel.addElement(timeZones[i]);
    tzList.setModel(tzListModel);
				
    // With no requested zone, the first available ID is selected, so the list never opens with
    // nothing chosen.
    if (selectedTimeZone == null)
  		tzList.setSelectedIndex(0);
    else {
    	// if the given timeZoneString doesn't have an entry in the listModel,
    	// we add one.
    	int selectedIndex = tzListModel.indexOf(selectedTimeZone);
    	// A requested ID that is not among the available ones, such as "Foo/Bar", is appended at
    	// the end and selected there, so pressing OK returns it unchanged.
    	if (selectedIndex < 0) {
    		tzListModel.addElement(selectedTimeZone);
    		selectedIndex = tzListModel.indexOf(selectedTimeZone);
    	}
    	tzList.setSelectedIndex(selectedIndex);
    }
	}

	public String getExitCommand() {
		return _exitCommand;
	}

	public String getSelectedTimeZone() {
		// Returns null if nothing is selected; the cast holds because initList only puts Strings
		// into the model.
		return (String) tzList.getSelectedValue();
	}

	/*
	 * Use this for testing.
	 */	
	public static void main(String[] args) {
		JFrame parent = new JFrame();
		TimeZoneSelectorDialog dialog = new TimeZoneSelectorDialog(parent, "America/New_York");
		dialog.setSize(300, 400);
		// Blocks here until a button, or closing the window, hides the modal dialog.
		dialog.setVisible(true);
		
		// exit command is null when the dialog was closed without a button
		if (OK_ACTION_COMMAND.equals(dialog.getExitCommand()))
			System.out.println(dialog.getSelectedTimeZone());
		else if (CANCEL_ACTION_COMMAND.equals(dialog.getExitCommand()))
			System.out.println("Cancel was pressed");
		
		// The undisposed frame and dialog keep the AWT event thread running, so the program is
		// ended explicitly.
		System.exit(0);
	}

	class ButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			String actionCommand = e.getActionCommand();

			// The button's action command defaults to its label text, so one listener class can
			// tell the two buttons apart by text.
			if (actionCommand.equals(OK_ACTION_COMMAND)) {
				_exitCommand = OK_ACTION_COMMAND;
				// Hiding the dialog returns control to the caller blocked in setVisible(true).
				TimeZoneSelectorDialog.this.setVisible(false);
			} else if (actionCommand.equals(CANCEL_ACTION_COMMAND)){
				_exitCommand = CANCEL_ACTION_COMMAND;
				TimeZoneSelectorDialog.this.setVisible(false);
			}
		}
	}
}
