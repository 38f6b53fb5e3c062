package edu.lorvalix.rap.jade.view.opengis.wms;

import edu.lorvalix.rap.jade.model.opengis.wms.WMSDataDesc;
import edu.lorvalix.rap.jade.model.opengis.wms.WMSDataDescFinder;
import edu.lorvalix.rap.jade.model.opengis.wms.WMSDataLayer;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Modal dialog that lists the layer's available WMS data descs. Add and Remove change the layer's
 * finder directly, then refresh the list.
 */
public class EditServerListDialog
    extends JDialog
{

    private static final Logger _log = Logger.getLogger(EditServerListDialog.class.getName());

    private WMSDataLayer _wmsLayer = null;

    private JPanel          contentPane          = new JPanel();
    private BorderLayout    borderLayout1        = new BorderLayout();
    private JPanel          _buttonPanel         = new JPanel();
    private JButton         _addButton           = new JButton();
    private JButton         _removeButton        = new JButton();
    private JPanel          _serverListPanel     = new JPanel();
    private JList           _serverList          = new JList();
    private JPanel          _okPanel             = new JPanel();
    private JButton         _okButton            = new JButton();

    /**
     *
     * @param layer WMSDataLayer
     * @param owner Frame
     * @param title String 
     * @param modal boolean 
     */
    public EditServerListDialog(WMSDataLayer layer, Frame owner, String title, boolean modal) {

        // The dialog is always modal, whatever value is passed for modal.
        super(owner, title, true);

        // Checked before any component is built. This exception escapes the constructor, while
        // failures in jbInit, updateData or pack are only printed.
        if (layer == null) {
            throw new NullPointerException("Cannot create EditServerListDialog with a null WMSDataLayer");
        }

        this._wmsLayer = layer;

        try {
            // Order matters: updateData needs the list and Remove button set up, and pack sizes
            // the dialog after the list is filled.
            jbInit();
            updateData();
            pack();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 
     * @param layer WMSDataLayer
     */
    public EditServerListDialog(WMSDataLayer layer) {
        // No owner frame and an empty title; jbInit sets the real title.
        this(layer, null, "", true);
    }

    /**
     * Builds the dialog's components and listeners.
     * @throws Exception
     */
    private void jbInit()
	throws Exception
    {

        this.contentPane.setLayout(this.borderLayout1);

        this._addButton.setText("Add");
        this._addButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {

                    // pop up a dialog with an text field to input url.
                    showAddServerUrlDialog();
                }
            });

        this._removeButton.setText("Remove");
        this._removeButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    WMSDataDesc selectedDesc = 
			(WMSDataDesc) EditServerListDialog.this._serverList.getSelectedValue();
		    // Nothing is selected, so nothing is removed.
		    if (selectedDesc == null) {
			return;
		    }
		    selectedDesc.getUrlString();

		    EditServerListDialog.this._wmsLayer.getDataDescFinder().removeAvailDataDesc(selectedDesc);
		    // Refreshes so the list and the Remove button's enabled state match the finder.
		    EditServerListDialog.this.updateData();
                }
            });

        this._okButton.setText("OK");
        this._okButton.addActionListener(new ActionListener() {

		public void actionPerformed(ActionEvent e) {
		    // Only hides the dialog, so the same instance can be shown again.
		    EditServerListDialog.this.closeDialog(e);
		}
	    });

        this.setModal(true);
        this.setTitle("Edit Server List");

        // build button panel
        this._buttonPanel.setBorder(BorderFactory.createEtchedBorder());
	// Layout: server list at the top, Add/Remove buttons in the center, OK at the bottom.
	this.getContentPane().add(this.contentPane);
	this.contentPane.add(this._buttonPanel, BorderLayout.CENTER);
        this._buttonPanel.add(this._addButton);
        this._buttonPanel.add(this._removeButton);

        // build server list panel
	this.contentPane.add(this._serverListPanel, BorderLayout.NORTH);
        this._serverListPanel.add(this._serverList);

        // build OK button panel
	this.contentPane.add(this._okPanel, BorderLayout.SOUTH);
        this._okPanel.add(this._okButton);
                                             
    }

    /**
     * Asks the user for a server url and adds it if it is valid.
     */
    protected void showAddServerUrlDialog() {

        // pop up a dialog and get a url text.
        String inputValue = JOptionPane.showInputDialog("Server url:");

        // nothing to do if the user cancelled.
        if (inputValue == null) {
            return;
        }

        // validate url.
        try {
            // Used only to check the URL syntax. A string without a known protocol throws
            // MalformedURLException, and no connection is made here.
            new URL(inputValue);

            // add the text if it's a valid url.
            this.addServerUrl(inputValue);
        } catch (MalformedURLException me) {
            JOptionPane.showMessageDialog(this,
                    "Invalid server URL",
                    "Invalid server URL",
                    JOptionPane.ERROR_MESSAGE);
        }

    }

    /**
     * Refreshes the server list from the layer's data desc finder.
     */
    protected void updateData() {
        // Copies the finder's descs into a new Vector, so the list shows a snapshot taken at this
        // call.
        Vector data = new Vector();
	data.addAll(this._wmsLayer.getDataDescFinder().getAvailDataDescs());
        this._serverList.setListData(data);
        // Remove is disabled when there is nothing to remove.
        if (data.size() < 1) {
            this._removeButton.setEnabled(false);
        } else {
            this._removeButton.setEnabled(true);
        }
    }

    /**
     * closeDialog
     *
     * @param e ActionEvent
     */
    void closeDialog(ActionEvent e) 
    {
	this.setVisible(false);
    }

    // /////////////////
    //
    // Private Methods
    //
    // /////////////////

    /**
     * addServerUrl
     *
     * @param serverUrl String
     */
    private void addServerUrl(String serverUrl) {

	// The new server has no capabilities yet.
	WMSDataDesc descToUse = new WMSDataDesc(serverUrl, null);

	// ask the finder to add supplied desc
	WMSDataDescFinder finder = (WMSDataDescFinder) this._wmsLayer.getDataDescFinder();
	// The finder must be a WMSDataDescFinder, or the cast above throws ClassCastException.
	finder.addAvailDataDesc(descToUse);

        // update the model and display.
        this.updateData();

	// rebuild dialog
	this.pack();
    }

}
