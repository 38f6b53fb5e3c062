package edu.lorvalix.rap.jade.extensions.netcdfGeoGrid;

import edu.lorvalix.rap.jade.model.DataLayerEvent;
import edu.lorvalix.rap.jade.model.DataLayerListener;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.config.SimpleDLConfigPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A panel that can be used for configuration of NetcdfDataLayers.
 */
public class NetcdfDataLayerConfigPanel extends SimpleDLConfigPanel {
    /**
     * DataDict: LogHandle
     * <p></p>
     * Logger for NetcdfDataLayerConfigPanel
     */
    private static final Logger _log = Logger.getLogger(NetcdfDataLayerConfigPanel.class.getName());

    /**
     * DataDict: Message
     * <p></p>
     * Message to be displayed to the user in the combo box in case of invalid data
     */
    private static final String INVALID_DDESCS = "Invalid DDescs or null VO";

    // Attributes

    /**
     * DataDict: ComboBox
     * <p></p>
     * Combo box used for selecting NetcdfGeoGridDataDescs
     */
    private JComboBox _fieldsComboBox = null;

    /**
     * DataDict: URL
     * <p></p>
     * The URL of the dataset
     */
    private JTextField _urlTextfield = null;

    /**
     * DataDict: Button
     * <p></p>
     * Button used for browsing the local file system
     */
    private JButton _browseButton = null;

    /**
     * DataDict: FileChooser
     * <p></p>
     * The file chooser used with the _browseButton
     */
    private JFileChooser _fileChooser = null;

    /**
     * True while the combo box items are being rebuilt, so selection events from that are ignored
     */
    private boolean _updatingCombo = false;

    // Constructor

    /**
     * Constructs a panel for configuring NetcdfDataLayers.
     *
     * @param  dlView the data layer view that this panel is configuring;
     *                       must not be null
     */
    public NetcdfDataLayerConfigPanel( DataLayerView dlView ) {
        super( dlView );
        // The listener is registered before the first build, so any later change to the available
        // or current descs rebuilds this panel through reinit.
        dlView.getDataLayer().addDataLayerListener( new OurDataLayerListener() );
        initFromContext();
    }

    // Overridden protected methods

    protected void reinit() {
        // Clear the box first; initFromContext adds the URL row and the combo box again on every
        // call.
        removeAllFromBox();
        super.reinit();
        initFromContext();
    }

    private void initFromContext() {
        JPanel textAndBrowsePanel = new JPanel();

        // The widgets are created once and reused across reinit calls, so each one gets its
        // listener only once. The row panel that holds them is new on each call.
        if ( _urlTextfield == null ) {
            _urlTextfield = new JTextField();
            _urlTextfield.addActionListener( new UrlTextFieldActionListener() );
        }

        // This assumes the layer's finder is a NetcdfGeoGridDataDescFinder. Any other finder type
        // throws ClassCastException here.
        NetcdfGeoGridDataDescFinder finder = (NetcdfGeoGridDataDescFinder) getDataLayerView().getDataLayer().getDataDescFinder();
        _urlTextfield.setText( finder.getDataSetURLString() );

        // add url text field
        textAndBrowsePanel.add( _urlTextfield );

        // add browse button
        if ( _browseButton == null ) {
            _browseButton = new JButton( "Browse..." );
            _browseButton.addActionListener( new BrowseButtonActionListener() );
        }

        textAndBrowsePanel.add( _browseButton );

        addToBox( textAndBrowsePanel );

        // combo box
        if ( _fieldsComboBox == null ) {
            _fieldsComboBox = new JComboBox();
            _fieldsComboBox.addActionListener( new FieldSelectionActionListener() );
        }

        // remove all previous items from combo box
        _updatingCombo = true;
        _fieldsComboBox.removeAllItems();

        // add combo box to panel
        addToBox( _fieldsComboBox );

        // A layer of another type, or an empty desc list, leaves the single INVALID_DDESCS entry.
        // FieldSelectionActionListener ignores that entry.
        if ( getDataLayerView() != null && getDataLayerView().getDataLayer() instanceof NetcdfGeoGridDataLayer ) {
            NetcdfGeoGridDataDesc currentDesc = (NetcdfGeoGridDataDesc) getDataLayerView().getDataLayer().getCurrentDataDesc();
            List ddescs = getDataLayerView().getDataLayer().getAvailDataDescs();

            if ( ddescs.isEmpty() ) {
                _fieldsComboBox.addItem( INVALID_DDESCS );
            } else {
                Iterator ddescIter = ddescs.iterator();

                while ( ddescIter.hasNext() ) {
                    NetcdfGeoGridDataDesc netcdfDDesc = (NetcdfGeoGridDataDesc) ddescIter.next();
                    _fieldsComboBox.addItem( netcdfDDesc.getGeoGridName() );

                    // The match is by geo-grid name only. If two descs share a name, the last one
                    // added stays selected.
                    if ( currentDesc != null &&
                         currentDesc.getGeoGridName().equals( netcdfDDesc.getGeoGridName() ) ) {
                        _fieldsComboBox.setSelectedItem( netcdfDDesc.getGeoGridName() );
                    }
                }
            }
        } else {
            _fieldsComboBox.addItem( INVALID_DDESCS );
        }
        _updatingCombo = false;
    }

    /**
     * This action listener listens to the URL text field and propagates the
     * changes to the finder
     */
    private class UrlTextFieldActionListener implements ActionListener {
        public void actionPerformed( ActionEvent e ) {
            String urlText = _urlTextfield.getText();

            // Empty text is dropped here because setDataSetURLString throws on a null or empty
            // string.
            if ( urlText == null || urlText.equals( "" ) ) {
                return;
            }

            NetcdfGeoGridDataDescFinder finder =
                    (NetcdfGeoGridDataDescFinder) getDataLayerView().getDataLayer().getDataDescFinder();
            // The finder revalidates its available descs on this call.
            finder.setDataSetURLString( urlText );
            return;
        }
    }

    private class BrowseButtonActionListener implements ActionListener {
        public void actionPerformed( ActionEvent e ) {
            // The chooser is kept after first use, so it reopens in the directory last browsed.
            if ( _fileChooser == null ) {
                _fileChooser = new JFileChooser();
            }

            int returnVal = _fileChooser.showOpenDialog( NetcdfDataLayerConfigPanel.this );

            if ( returnVal == JFileChooser.APPROVE_OPTION ) {
                // The absolute local path is passed as the dataset URL string.
                String path = _fileChooser.getSelectedFile().getAbsolutePath();
                NetcdfGeoGridDataDescFinder finder =
                        (NetcdfGeoGridDataDescFinder) getDataLayerView().getDataLayer().getDataDescFinder();
                finder.setDataSetURLString( path );
            }
        }
    }

    private class FieldSelectionActionListener implements ActionListener {
        public void actionPerformed( ActionEvent e ) {
            // An index of -1 means nothing is selected, for example right after removeAllItems.
            // The placeholder text is not a grid name.
            if ( _updatingCombo || _fieldsComboBox.getSelectedIndex() == -1 ||
                _fieldsComboBox.getSelectedItem().toString().equals( INVALID_DDESCS ) ) {
                return;
            }

            String selectedFieldName = _fieldsComboBox.getSelectedItem().toString();
            List availDescs = getDataLayerView().getDataLayer().getAvailDataDescs();
            Iterator availDescsIter = availDescs.iterator();

            // The first desc whose name matches is applied. If setCurrentDataDesc fails, the trace
            // is printed and the current desc is left as it was.
            while ( availDescsIter.hasNext() ) {
                NetcdfGeoGridDataDesc ddesc = (NetcdfGeoGridDataDesc) availDescsIter.next();
                if ( ddesc.getGeoGridName().equals( selectedFieldName ) ) {

                    // got us one
                    try {
                        getDataLayerView().getDataLayer().setCurrentDataDesc( ddesc );
                    } catch ( Exception ex ) {
                        ex.printStackTrace();
                    }

                    return;
                }
            }
        }
    }

    private class OurDataLayerListener implements DataLayerListener {
        public void availDataDescsChanged( DataLayerEvent e ) {
            // Both kinds of change rebuild the whole panel, including the URL text and the combo
            // contents.
            reinit();
        }

        public void currentDataDescChanged( DataLayerEvent e ) {
            reinit();
        }

        public void dataChanged( DataLayerEvent e ) {
        }

        public void statusChanged( DataLayerEvent e ) {
        }

        public void dataLayerVisibilityChanged( DataLayerEvent e ) {
        }
    }
}
