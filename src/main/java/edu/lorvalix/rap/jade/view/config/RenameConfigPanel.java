package edu.lorvalix.rap.jade.view.config;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.controller.command.HourGlassCommand;
import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewGroup;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.viewConfig.swing.SwingConfigSettingUtils;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * A panel that changes the name of a DataLayerView or DataLayerViewGroup.
 * It maintains a reference to the object and the old and new names.
 * The constructor accepts either a DataLayerView or a
 * DataLayerViewGroup.
 * <p>
 * The panel has a label ("New name: "), a JTextField for the new name,
 * and an "Apply" button which causes the new name to be set if it is
 * valid.  A check is made that the new name is not null or blank and is
 * not equal to the old name, and an error dialog is displayed if one of
 * these is not the case.
 */
public class RenameConfigPanel extends JPanel
{
	/**
	 * Logger shared by the panel and its inner rename command.
	 */
	private static final Logger    _log =
			Logger.getLogger(RenameConfigPanel.class.getName());
	
	private DataLayerView _dlView;
	private DataLayerViewGroup _group;

	private String _oldName, _newName;
	private JTextField _textField = new JTextField();

	/**
	 * Accepts only a DataLayerView or a DataLayerViewGroup. For any other object init is never
	 * called, so the panel stays empty with no field or button.
	 */
	public RenameConfigPanel(Object objToRename)
	{
		if (objToRename instanceof DataLayerView)
		{
			_dlView = (DataLayerView)objToRename;
			init(_dlView.getDisplayName());
		}
		else if (objToRename instanceof DataLayerViewGroup)
		{
			_group = (DataLayerViewGroup)objToRename;
			init(_group.getName());
		}
	}

	
	/**
	 * The old name is kept so Apply can reject an unchanged name. It is captured once here and
	 * never refreshed after a rename.
	 */
	private void init(String oldName)
	{
		_oldName = oldName;

		_textField.setText(_oldName);
		_textField.setColumns(10);
		add(new JLabel("New name: "));
		add(_textField);

		JButton applyButton = new JButton("Apply");
		applyButton.addActionListener(new OurApplyListener());
		applyButton.setBackground(Color.LIGHT_GRAY);
		applyButton.setHorizontalAlignment(SwingConstants.CENTER);
		add(applyButton);
	}


    private class OurApplyListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
			if (e != null)
			{
				_newName = _textField.getText();
				
				// Rejects blank text after trimming and text equal to the old name. The equality
				// test uses the untrimmed text, so " abc" differs from "abc".
				if (null == _newName || _newName.trim().length() == 0 ||
					_newName.equals(_oldName))
				{
					SwingConfigSettingUtils.showErrorDialog(
						"Please enter a new name");
						return;
				}
				
				sendRenameCommand();
			}
        }
    }

	private void sendRenameCommand()
	{
		// Only reachable with neither set if the constructor got an unsupported type.
		if (null == _dlView && null == _group)
		{				
			return;
		}
			
		JadeCommand command = null;
		String jamId = null;

		// The constructor sets at most one of the two, so this branch order never hides a group.
		if (null != _dlView)
		{
			command = new RenameCommand(_dlView, _newName);
			jamId = _dlView.getJAMId();
		}
		else // a group
		{
			command = new RenameCommand(_group, _newName);
			jamId = _group.getJAMId();
		}

		// A failure to find the JAM or run the command is only printed; the user sees no dialog.
		try
		{
			JAMLocator.getJAMLocator().getJAM(jamId).executeCommand(
				new HourGlassCommand(command));
		}
		catch (Exception ex)
		{
			System.out.println(
				"Exception when trying to get JAM from JAMLocator:" + ex);
			ex.printStackTrace();
		}
	}
	
	/**
	 * Command that renames its targets. Its own _newName shadows the panel's field and is fixed at
	 * construction, so later edits in the text field do not change it.
	 */
	private class RenameCommand extends JadeCommand
	{
		private String _newName;

		public RenameCommand(DataLayerView dlView, String newName)
		{
			addTarget(dlView);
			_newName = newName;
		}
		
		public RenameCommand(DataLayerViewGroup group, String newName)
		{
			addTarget(group);
			_newName = newName;
		}
		

		/**
		 * Renames the given DataLayer objects with the new given name.
		 * If the _newName is null, no change is made.
		 */
		public void execute()
		{
			// A null name leaves every target untouched.
			if (_newName == null)
			{
				_log.log(RapLogLevel.DVLPR_WARNING,
					"RenameCommand.execute: new name is null");
				return;
			}

			Object objectToRename = null;
			DataLayerView view = null;
			DataLayerViewGroup group = null;
			
			// Loop over targets
			Iterator iter = getTargets().iterator();

			// Each target is renamed only when the name actually differs. Targets that are neither
			// views nor groups are skipped.
			while (iter.hasNext())
			{
				objectToRename = iter.next();

				if (objectToRename instanceof DataLayerView)
				{
					view = (DataLayerView)objectToRename;
					if (!_newName.equals(view.getDisplayName()))
					{
						// Only rename when the name differs from the
						// current name.
						view.setDisplayName(_newName);
					}
				}
				else if (objectToRename instanceof DataLayerViewGroup)
				{
					group = (DataLayerViewGroup)objectToRename;
					if (!_newName.equals(group.getName()))
					{
						// Only rename when the name differs from the
						// current name.
						group.setName(_newName);
					}
				}
			} // end while loop over each target
		}
	}
}
