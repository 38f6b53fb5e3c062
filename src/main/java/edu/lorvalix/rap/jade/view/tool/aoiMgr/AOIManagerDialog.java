/*
 * Modal dialog that lists the names of the user's AOIs held by an AOIManager, with buttons to
 * import from an XML file, export to one, remove the selected entries and close. The list is
 * rebuilt from the manager's getUserAOIs after construction, after setAOIManager, after an import
 * and after a removal. With no manager set, the list is empty. The Import, Export and Remove
 * listeners call the manager directly, so setAOIManager must come before those buttons are used.
 * Import and export each keep their own JFileChooser, which is reused across presses.
 */
package edu.lorvalix.rap.jade.view.tool.aoiMgr;

import edu.lorvalix.rap.jade.xform.AreaOfInterest;
import edu.lorvalix.rap.util.io.SimpleFileFilter;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

public class AOIManagerDialog extends JDialog {

    private AOIManager aoiManager = null;

    private JList areaList = null;

    private JButton importButton = null;
    private JButton exportButton = null;
    private JButton removeButton = null;
    private JButton closeButton = null;

    private JPanel areaPanel = null;
    private JPanel buttonPanel = null;

    /**
     * Creates new AOIManagerDialog instance
     * @param owner Frame to which this is a dialog.
     */
    public AOIManagerDialog( Frame owner ) {
        // The final true makes the dialog modal, so it blocks input to the owner frame while it is
        // shown.
        super( owner, "AOI Manager", true );
        initView();

    }

    private void initView() {
        getContentPane().setLayout( new BorderLayout() );

        // A 1x1 GridLayout makes the single scroll pane fill the titled panel.
        areaPanel = new JPanel( new GridLayout( 1, 1 ) );
        buttonPanel = new JPanel();

        importButton = new JButton( "Import" );
        exportButton = new JButton( "Export" );
        removeButton = new JButton( "Remove" );
        closeButton = new JButton( "Close" );

        areaList = new JList();

        areaPanel.setBorder( new TitledBorder( "AOI List" ) );
        areaPanel.add( new JScrollPane(areaList) );

        buttonPanel.add( importButton );
        buttonPanel.add( exportButton );
        buttonPanel.add( removeButton );
        buttonPanel.add( closeButton );

        getContentPane().add( areaPanel, BorderLayout.CENTER );
        getContentPane().add( buttonPanel, BorderLayout.SOUTH );

        importButton.addActionListener( new ImportListener() );
        exportButton.addActionListener( new ExportListener() );
        removeButton.addActionListener( new RemoveListener() );
        closeButton.addActionListener( new CloseListener() );

        // No manager is set during construction, so this installs an empty model; setAOIManager
        // fills it later.
        updateTableData();

        // Set the size of the dialog:
        setSize( getPreferredSize().width + 20,
                 getPreferredSize().height + 50 );
    }

    /**
     * Replaces the model with a fresh one on every call, so list positions follow the order of
     * getUserAOIs; RemoveListener relies on this to map selected indices back to AOIs.
     */
    private void updateTableData() {
        Vector data = getDataVector();
        DefaultListModel listModel = new DefaultListModel();
        for( int i=0; i<data.size(); i++ ) {
            listModel.addElement( data.elementAt( i ) );

        }
         areaList.setModel( listModel );
    }

    private Vector getDataVector() {
        // Without a manager, an empty vector is returned, which gives an empty list.
        if( aoiManager == null ) return new Vector();
        List aoiList = aoiManager.getUserAOIs();
        Vector data = new Vector();
        Iterator i = aoiList.iterator();
        while( i.hasNext() ) {
            AreaOfInterest aoi = (AreaOfInterest)i.next();
            // Each entry shown is the name of the AOI's world polygon; removal later works by this
            // name.
            data.addElement( aoi.getWorldPolygon().getName() );
        }
        return data;
    }

    /**
     * Sets the AOIManager containing the user's AOI list.
     * @param aoiManager
     */
    public void setAOIManager( AOIManager aoiManager ) {
        this.aoiManager = aoiManager;
        updateTableData();
    }

    //--------------------------------------------------------------------------------
    // The following classes are the ActionListeners for the buttons on the GUI.
    //--------------------------------------------------------------------------------

    class ImportListener implements ActionListener {

        private JFileChooser fileChooser = new JFileChooser();

        public ImportListener() {
            fileChooser.setFileFilter( new SimpleFileFilter( 
                      new String[] {".xml"},
                       "AOI Files" ) );
        }

        @Override
        public void actionPerformed( ActionEvent e ) {
            boolean success = true;
            File selectedFile = selectFile();
            String failMessage = "";
            // Cancelling the chooser returns before any import or list refresh.
            if( selectedFile == null ) return;
            try {
                // importAOIs reports its own failures as false without detail, so failMessage
                // stays empty in that case; the catch covers exceptions raised here, such as from
                // toURL or a null manager.
                success = aoiManager.importAOIs( selectedFile.toURL() );
            } catch( Throwable t ) {
                success = false;
                failMessage = t.toString() + ": " + t.getMessage();
            }
            if( ! success ) {
                JOptionPane.showMessageDialog( AOIManagerDialog.this,
                "Could not import AOIs from " +
                selectedFile.getAbsolutePath() + ".  " +
                failMessage,
                "Error",
                JOptionPane.ERROR_MESSAGE );
            }
            // Refreshes even after a failure, because an import that fails partway may already
            // have added some AOIs.
            updateTableData();
        }

        private File selectFile() {
            int buttonPressed = fileChooser.showOpenDialog( AOIManagerDialog.this );
            if( buttonPressed == JFileChooser.CANCEL_OPTION ) {
                return null;
            }

            File file = fileChooser.getSelectedFile();
            // Adds the extension when it is missing; for example, a chosen name of areas becomes
            // areas.xml in the same directory.
            if( ! file.getName().endsWith( ".xml" )) {
                file = new File( file.getAbsolutePath() + ".xml" );
            }

            return file;
        }



    }

    class ExportListener implements ActionListener {

        private JFileChooser fileChooser = new JFileChooser();

        public ExportListener() {
            fileChooser.setFileFilter( new SimpleFileFilter( 
                      new String[] {".xml"},
                      "AOI Files" ) );
        }

        @Override
        public void actionPerformed( ActionEvent e ) {
            boolean confirmed = false;
            File saveFile = null;
            // Asks again until the user picks a file that does not exist or agrees to overwrite
            // one; cancelling the chooser leaves without exporting.
            do {
                saveFile = selectFile();
                if( saveFile == null ) return;
                if( saveFile.exists() ) {
                    confirmed = doConfirmOverwrite( saveFile );
                } else {
                    confirmed = true;
                }
            } while( ! confirmed );
            aoiManager.exportAOIs( saveFile );
        }

        private File selectFile() {
            int buttonPressed = fileChooser.showSaveDialog( AOIManagerDialog.this );
            if( buttonPressed == JFileChooser.CANCEL_OPTION ) {
                return null;
            }

            File file = fileChooser.getSelectedFile();
            // Same extension rule as import, so an existing areas.xml is found even when the user
            // typed only areas.
            if( ! file.getName().endsWith( ".xml" )) {
                file = new File( file.getAbsolutePath() + ".xml" );
            }

            return file;
        }

        /**
         * Returning false sends the export loop back to the file chooser.
         */
        private boolean doConfirmOverwrite( File saveFile ) {
            int result = JOptionPane.showConfirmDialog(
            AOIManagerDialog.this,
            "The file " +
            saveFile +
            " exists.  Do you want to overwrite it?",
            "File exists",
            JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE );
            // Only Yes consents. No and closing the prompt both decline the overwrite.
            if( result != JOptionPane.YES_OPTION ) {
                return false;
            } else {
                return true;
            }
        }
    }

    class RemoveListener implements ActionListener {

        @Override
        public void actionPerformed( ActionEvent e ) {

            boolean success = true;
            String failMessage = "";
            try {
                // JList returns the selected indices in ascending order, which the offset
                // arithmetic below depends on.
                int[] selectedRows = areaList.getSelectedIndices();
                List aoiList = aoiManager.getUserAOIs();

                // With nothing selected, the user is told so and the list is left as it is.
                if( selectedRows.length == 0 ) {
                    JOptionPane.showMessageDialog(
                        AOIManagerDialog.this,
                        "One or more AOIs must be selected to remove them.",
                        "Error",
                        JOptionPane.ERROR_MESSAGE );
                    return;
                }

                // Counts only successful removals; for example, with rows 1 and 3 selected and
                // both removals succeeding, the list is read at positions 1 and then 3-1=2.
                int removed = 0;
                for( int i=0; i<selectedRows.length; i++ ) {
                    // Earlier removals shift the remaining entries down by one each
                    AreaOfInterest aoi =
                        (AreaOfInterest)aoiList.get( selectedRows[i] - removed );
                    // A false return marks the whole operation as failed, but the loop goes on
                    // with the remaining selections, and removed is not increased, so later
                    // offsets stay correct.
                    if( aoiManager.removeAOI( aoi.getWorldPolygon().getName() ) ) {
                        removed++;
                    } else {
                        success = false;
                    }
                }
            } catch( Throwable t ) {
                success = false;
                failMessage = t.toString() + ": " + t.getMessage();
            }

            // Refreshes before any error message, so the list already reflects the removals that
            // did succeed.
            updateTableData();
            if( ! success ) {
                JOptionPane.showMessageDialog(
                    AOIManagerDialog.this,
                    "Could not remove AOIs.  " + failMessage,
                    "Error",
                    JOptionPane.ERROR_MESSAGE );
            }
        }
    }

    class CloseListener implements ActionListener {
        @Override
        public void actionPerformed( ActionEvent e ) {
            // Hides the dialog without disposing it, so it can be shown again with the same
            // manager and choosers.
            AOIManagerDialog.this.hide();
        }
    }


}
