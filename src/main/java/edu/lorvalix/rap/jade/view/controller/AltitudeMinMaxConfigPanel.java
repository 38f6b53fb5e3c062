/*
 * A dialog that edits the user-set minimum and maximum altitude held by an AltitudeController and
 * shows it in a cross-section view. The constructor registers the dialog as a controller listener
 * and with the JAM state and cursor managers, builds the form, and then fills the fields from the
 * controller. The Clear, OK and Apply buttons go through apply(), which validates both fields with
 * getValidValues(), stores the range back in the controller and rezooms the view. Cancel and any
 * controller event call refresh(), which reloads the fields from the controller's current user
 * range.
 */
package edu.lorvalix.rap.jade.view.controller;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.controller.AltitudeController;
import edu.lorvalix.rap.jade.controller.AltitudeControllerListener;
import edu.lorvalix.rap.jade.controller.ControllerEvent;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.util.dataWrapper.DoubleRange;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.text.NumberFormat;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel to configure altitude ranges within AltitudeControllers.
 */
public class AltitudeMinMaxConfigPanel extends JDialog
    implements AltitudeControllerListener
{
    // Logger:
    //
    private static final Logger _log =
        Logger.getLogger( AltitudeMinMaxConfigPanel.class.getName() );


    //////////////////////////////////////////////////////////////////////////
    // Members
    //

    private AltitudeController _altController   = null;
    private DLContainerView    _dlContainerView = null;
    /**
     * Both fields parse with the default locale's number format. The getValue() result is read
     * back as text and parsed again in getValidValues().
     */
    private JFormattedTextField _minField = new JFormattedTextField(
                              NumberFormat.getNumberInstance() );
    private JFormattedTextField _maxField = new JFormattedTextField(
                              NumberFormat.getNumberInstance() );

    
    //////////////////////////////////////////////////////////////////////////
    // Constructor
    //

    /**
     * The AltitudeMinMaxConfigPanel constructor.
     * 
     * @param  controller  the AltitudeController whose association
     *                     is to be displayed and configured.
     * @param  xsect       the xsect DLContainerView.
     */
    public AltitudeMinMaxConfigPanel( AltitudeController controller,
                                DLContainerView  xsect)
    {
        // With either argument null the constructor returns before layout, so the dialog has no
        // content and no controller.
        if ((controller == null) || (xsect == null))
        {
            _log.log( RapLogLevel.DVLPR_WARNING, 
                "The AltitudeConfigPanel() received a null " +
                "AltitudeController and/or xsect DLContainerView.");
            return;
        }
        _altController = controller;
        _altController.addAltitudeControllerListener(this);
        _dlContainerView = xsect;
        
        // Register with the JAM's state and cursor managers:
        //
        try
        {
            // The JAM is looked up by the controller's JAM id. Any failure here or in the cursor
            // registration is only logged, and construction continues.
            JAMLocator.getJAMLocator().getJAM( 
                _altController.getJAMId() ).
                getStateManager().addManagedComponent( this );
            JAMLocator.getJAMLocator().getJAM( 
                _altController.getJAMId() ).
                getCursorManager().addManagedComponent( this );
        }
        catch (Exception ex)
        {
            LoggerUtils.logStackTrace(_log, ex);
        }
        
        // Layout must come before refresh(), which writes values into the fields that layout
        // places.
        layoutGUI();
        
        // Now set the values:
        //
        refresh();
    }

    //////////////////////////////////////////////////////////////////////////
    // Private Methods
    //

    /**
     * Lays out the GUI.
     */
    private void layoutGUI()
    {
        getContentPane().setLayout(
            new BoxLayout( getContentPane(), BoxLayout.Y_AXIS ) );
        
        JPanel altitudeRangePanel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        altitudeRangePanel.setBorder(
            BorderFactory.createTitledBorder("Displayed Altitude Range"));
        getContentPane().add(altitudeRangePanel);
        
        _minField.setColumns(8);
        _maxField.setColumns(8);
        
        constraints.insets = new Insets(5, 5, 5, 5);
        constraints.gridx = 0;
        constraints.gridy = 0;
        // Maximum is placed on row 0 and Minimum on row 1, so the higher value appears on top.
        altitudeRangePanel.add(new JLabel("Maximum"), constraints);
        constraints.gridx = 1;
        altitudeRangePanel.add(_maxField, constraints);
        constraints.gridx = 0;
        constraints.gridy = 1;
        altitudeRangePanel.add(new JLabel("Minimum"), constraints);
        constraints.gridx = 1;
        altitudeRangePanel.add(_minField, constraints);
        
        
        // Set up the buttons:
        //
        JButton clearButton = new JButton( "Clear" );
        clearButton.addActionListener(
            new ActionListener()
            {
                public void actionPerformed( ActionEvent e )
                {
                    // Clear sets both fields to NaN before applying. In getValidValues() "NaN"
                    // parses to NaN, and NaN >= NaN is false, so the NaN pair passes validation
                    // and reaches the controller through apply's else branch.
                    _minField.setValue(Double.NaN);
                    _maxField.setValue(Double.NaN);
                    apply();
                    setVisible(false);
                }
            });
        JButton okButton = new JButton( "OK" );
        okButton.addActionListener(
            new ActionListener()
            {
                public void actionPerformed( ActionEvent e )
                {
                    apply();
                    setVisible(false);
                }
            });
        JButton applyButton = new JButton( "Apply" );
        applyButton.addActionListener(
            new ActionListener()
            {
                public void actionPerformed( ActionEvent e )
                {
                    apply();
                }
            });
        JButton cancelButton = new JButton( "Cancel" );
        cancelButton.addActionListener(
            new ActionListener()
            {
                public void actionPerformed( ActionEvent e )
                {
                    // Cancel reloads the fields from the controller, so any unapplied edits are
                    // discarded.
                    refresh();
                    setVisible(false);
                }
            });
        JPanel buttonPanel =
            new JPanel( new FlowLayout( FlowLayout.CENTER, 5, 5) );
        buttonPanel.add( clearButton );
        buttonPanel.add( okButton );
        buttonPanel.add( applyButton );
        buttonPanel.add( cancelButton );
        
        getContentPane().add(buttonPanel);
        // pack() sizes the dialog to the two panels just added.
        pack();
    }

    /**
    * Refreshes the UI with new values.
     */
    private void refresh()
    {
        // When the controller has no user range, the fields keep whatever they last held.
        DoubleRange userMinMaxAltRange = _altController.getUserMinMaxAltitudeRange();
        if (userMinMaxAltRange != null) {
            _minField.setValue( userMinMaxAltRange.getMinValue() );
            _maxField.setValue( userMinMaxAltRange.getMaxValue() );
        }
    }

    /**
     * Checks the proposed values vs. the minimum and maximum.
     * @return the proposed values, if OK, or null, if not OK.
     */
    private double[] getValidValues()
    {
        double min, max;
        try
        {
            // getValue() can be a Long or a Double from the formatter; String.valueOf turns either
            // into parseable text. An empty field gives null, which becomes "null" and throws
            // NumberFormatException, so null is returned.
            min = Double.parseDouble( String.valueOf( _minField.getValue() ) );
            max = Double.parseDouble( String.valueOf( _maxField.getValue() ) );
            
            // An inverted or equal pair is rejected, for example min 5000 and max 2000. The fields
            // are first reset to the controller's values, and the null result then makes apply()
            // clear the user range.
            if (min >= max) {
                refresh();
                return null;
            }
        }
        catch( NumberFormatException e )
        {
            _log.fine(
              "Invalid MinMax Altitude specified in Altitude Config Panel. Clearing values.");
            return null;
        }
        return new double[]{ min, max };
    }

    /** Apply changes */
    private void apply()
    {
        // A null result means the fields were unparseable or out of order; both cases set the
        // controller's range to NaN, NaN.
        double[] newvals = getValidValues();
        if (newvals == null) {
            // Invalid values, so clear user settings:
            _altController.setUserMinMaxRange(new DoubleRange(Double.NaN, Double.NaN), null);
        }
        else {
            // The second argument to setUserMinMaxRange is always passed as null here.
            _altController.setUserMinMaxRange(new DoubleRange(newvals[0], newvals[1]), null);
            // Zoom to the current horizontal extent with unbounded altitude:
            OrientedLonLatArea visibleArea = _dlContainerView.
              getViewSpaceCoordinator().getScreenAreaInWorldCoords(2);
            // The new zoom area takes its x coordinates from the current visible corners,
            // lower-left, upper-left, upper-right and lower-right in that order. Its y coordinates
            // run from -Double.MAX_VALUE to Double.MAX_VALUE, so the horizontal extent is kept
            // while no vertical limit is imposed.
            _dlContainerView.getViewSpaceCoordinator().zoomToWorldPoly(
              new Point2D.Double(visibleArea.getWorldLL().getX(), -Double.MAX_VALUE),
              new Point2D.Double(visibleArea.getWorldUL().getX(), Double.MAX_VALUE),
              new Point2D.Double(visibleArea.getWorldUR().getX(), Double.MAX_VALUE),
              new Point2D.Double(visibleArea.getWorldLR().getX(), -Double.MAX_VALUE));
        }
    }

    
    //////////////////////////////////////////////////////////////////////////
    // Public API
    //

    /**
    * Handles current range altitude changes in the
    *   AltitudeController; updates accordingly.
     */
    public void currentAltitudeRangeChanged( ControllerEvent e )
    {
        // The fields are reloaded from the controller's user range whenever the current altitude
        // range changes.
        refresh();
    }

    /**
    * Handles altitude interval changes in the
    *   AltitudeController; updates accordingly.
     */
    public void altitudeIntervalsChanged( ControllerEvent e )
    {
        // Interval changes also reload the fields, which keeps them matching the controller after
        // it changes.
        refresh();
    }
}
