package edu.lorvalix.rap.jade.view.controller;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.controller.AltitudeController;
import edu.lorvalix.rap.jade.controller.AltitudeControllerListener;
import edu.lorvalix.rap.jade.controller.ControllerEvent;
import edu.lorvalix.rap.jade.controller.command.ChangeAltitudeSnappingCommand;
import edu.lorvalix.rap.jade.controller.command.ChangeAltitudeUnitsCommand;
import edu.lorvalix.rap.jade.controller.command.ChangeSlaveModeCommand;
import edu.lorvalix.rap.jade.controller.command.HourGlassCommand;
import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitCategory;
import edu.lorvalix.rap.util.unit.UnitManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * A control panel used to configure a <CODE>AltitudeController</CODE> object.
 * Allows the altitude display units to be chosen and the snapping to be
 * toggled, and resets the altitude controller's properties based on 
 * those settings.  
 */
public class AltitudeConfigPanel extends JPanel implements
        AltitudeControllerListener {
    /**
     * Unit radio buttons are registered in _components, so setEnabledAll only enables or disables
     * them, never the snapping or slave-mode checkboxes.
     */
    private static final Logger _log = Logger.getLogger(AltitudeConfigPanel.class.getName());

    private AltitudeController _altController = null;
    private JCheckBox _slaveModeCheckBox;
    private JCheckBox _isSnappingBox = new JCheckBox("Snap to Tick");
    private Map _altUnitToButton = new HashMap();
    //need it as a list for resetting their enabled state the same way.
    List _components = new ArrayList();

    /**
     * Creates an altitude config panel tied to a particular 
     * altitude controller.
     * @param controller the controller the panel is associated with. 
     */
    public AltitudeConfigPanel(final AltitudeController controller) {
        this(controller, false);
    }    
    
    /**
     * Creates an altitude config panel tied to a particular
     * altitude controller.
     *
     * @param controller the controller the panel is associated with. 
     * @param allowToggleSlaveMode display the 'sync with main Map' checkbox
     *    if true. Allows a user to toggle whether to synchronize the altitude configuration 
     *    with that for the main map or not.
     */
    public AltitudeConfigPanel(final AltitudeController controller, boolean allowToggleSlaveMode) {

    	// With a null controller the panel returns before adding any child or registering
    	// anywhere, so it stays an empty, untitled panel.
    	if ( controller == null ) {
    		_log.log(RapLogLevel.DVLPR_WARNING, "The AltitudeConfigPanel() received a null AltitudeController.");
    		return;
    	}
    	// This also adds the panel as a listener, so controller range and interval events call
    	// reinit().
    	setAltitudeController( controller );    	
        UnitManager unitMgr = null;
        if ( null != _altController ) {    	
	        try {
	        	// If the lookup fails, unitMgr stays null and no unit radio buttons are built; the
	        	// panel then shows only the checkboxes.
	        	unitMgr = JAMLocator.getJAMLocator().getJAM( _altController.getJAMId() ).getUnitManager();
	        }
	        catch( Exception exc ) {
	    		_log.severe( "AltitudeConfigPanel.ctor - could not get UnitManager: " + exc );
	    	}
        }

        setBorder( BorderFactory.createTitledBorder( "Units" ));
        setLayout( new BoxLayout( this, BoxLayout.PAGE_AXIS ));
        
        // The slave-mode checkbox exists only when requested; code elsewhere must null-check
        // _slaveModeCheckBox.
        if (allowToggleSlaveMode) {
        	_slaveModeCheckBox = new JCheckBox( "Sync with main Map" );
        	_slaveModeCheckBox.addActionListener(new SlaveModeBoxListener());
        	add(_slaveModeCheckBox);
        }
        _isSnappingBox.setAlignmentX( JComponent.LEFT_ALIGNMENT );
        _isSnappingBox.addActionListener( new SnappingBoxListener() );
        add(_isSnappingBox);
        
        if(null != unitMgr) {
	        // The group keeps at most one altitude unit button selected at a time.
	        ButtonGroup group = new ButtonGroup();
	
	        JRadioButton thisAltButton = null;
	        Unit[] altUnits = unitMgr.getUnits( UnitCategory.ALTITUDE );
	        for ( int index = 0; index < altUnits.length; index++ ) {
	        	thisAltButton = new JRadioButton(altUnits[index].getName());
	        	thisAltButton.setAlignmentX( JComponent.LEFT_ALIGNMENT );
	        	group.add( thisAltButton );	        	
	        	thisAltButton.addActionListener( new RadioButtonListener() );
	        	register( thisAltButton );
	            add( thisAltButton );
	        	// Entries are read back from a HashMap, so later passes over the buttons do not
	        	// follow the order they were added to the panel.
	        	_altUnitToButton.put( altUnits[index], thisAltButton );
	        }
        }
        // This must run after the buttons exist, so the initial selection reflects the
        // controller's current units, snapping and slave state.
        initFromContext();

        try {
        	JAMLocator.getJAMLocator().getJAM( controller.getJAMId() ).getStateManager().addManagedComponent( this );
        	JAMLocator.getJAMLocator().getJAM( controller.getJAMId() ).getCursorManager().addManagedComponent( this );
        }
        catch( Exception ex ){
        	LoggerUtils.logStackTrace( _log, ex );
        }    
    }
    
    /*
     * initialize the states of the buttons and checkboxes from the AltitudeController context
     */
    private void initFromContext() {
    	if ( getAltitudeController() == null ) {
            _isSnappingBox.setSelected( true );
            Map.Entry entry = null;
            for( Iterator iterator = _altUnitToButton.entrySet().iterator(); iterator.hasNext(); ) {
            	entry = (Map.Entry) iterator.next();
            	((JRadioButton)entry.getValue()).setEnabled( false );
            }
    	}
    	else {
            _isSnappingBox.setSelected( getAltitudeController().isSnapping() );
            Unit controllerUnit = getAltitudeController().getUnits();
            Map.Entry entry = null;
            Unit thisUnit;
            JRadioButton altButton;
            for( Iterator iterator = _altUnitToButton.entrySet().iterator(); iterator.hasNext(); ) {
            	entry = (Map.Entry) iterator.next();
            	thisUnit = (Unit) entry.getKey();
            	altButton = (JRadioButton) entry.getValue();
            	altButton.setEnabled( true );
                // Units are matched by symbol rather than by object identity.
                if( thisUnit.getSymbol().equals( controllerUnit.getSymbol() )) {
                	altButton.setSelected( true );
                }
            }
            if ( null != _slaveModeCheckBox ) {
            	_slaveModeCheckBox.setSelected( getAltitudeController().isSlave() );
            	// In slave mode the unit buttons are disabled, because units then follow the main
            	// map.
            	setEnabledAll( !getAltitudeController().isSlave() );
            }
    	}
    }
    
    private void register( JComponent component ) {
    	_components.add( component );
    }
    
    /**
     * call this method after the state of the AltitudeController object has
     * changed in order to reload its property settings into the UI component.
     */
    protected void reinit() {
    	initFromContext();
    }
    
    /**
     * Gets the altitude controller this panel is associated with.
     * @return the controller this panel is associated with. 
     */
    public AltitudeController getAltitudeController() {
        return _altController;
    }

    /**
     * Sets the altitude controller this panel is associated with.
     * @param controller the controller the panel is associated with. 
     */
    private void setAltitudeController( final AltitudeController controller ) {
    	
    	if ( controller == null ) {
    		_log.log(RapLogLevel.DVLPR_WARNING, "The AltitudeConfigPanel.setAltitudeController received a null AltitudeController.");
    		return;
    	}
    	
        // Re-setting the same controller returns here, so the panel is never registered twice as
        // its listener.
        if (controller == _altController) {
            return;
        }

        // Detach from the previous controller so its events no longer reload this panel.
        if (_altController != null) {
            _altController.removeAltitudeControllerListener(this);
        }
        _altController = controller;
        _altController.addAltitudeControllerListener(this);
    }

    public void setEnabledAll( boolean enable )
    {
    	Iterator iterator = _components.iterator();
    	while( iterator.hasNext() )
    	{
    		((JComponent)iterator.next()).setEnabled( enable );
    	}
    }
    
    /**
     * Listens for slave mode checkbox events. 
     */
    private class SlaveModeBoxListener implements ActionListener {
        /**
         * Handles slave mode checkbox events. 
         * @param e describes the event that occurred.
         */
        public void actionPerformed(final ActionEvent e) {
            if (e == null || e.getSource() == null) {
                return;
            }
            final JCheckBox slaveModeCheckBox = (JCheckBox)e.getSource();
            boolean isSlave = slaveModeCheckBox.isSelected();
            // The buttons are enabled or disabled at once, even if the command below fails or is
            // skipped.
            setEnabledAll( !isSlave );
            // check that we actually need to issue a command 
            if ( isSlave != _altController.isSlave() ) {
                try {
                        final JadeCommand command = new ChangeSlaveModeCommand(getAltitudeController(), isSlave);
                        // If the command cannot be run, the exception is logged and the checkbox
                        // keeps its new state while the controller is unchanged.
                        JAMLocator.getJAMLocator().getJAM( 
                            getAltitudeController().getJAMId() ).executeCommand(new HourGlassCommand(command));
                }
                catch (final Exception ex) {
                    _log.warning("Exception in AltitudeConfigPanel.SlaveModeBoxListener while getting JAM from JAMLocator:" + ex);
                }
            }
        }
    }
    
    /**
     * Listens for snapping checkbox events. 
     */
    private class SnappingBoxListener implements ActionListener {
        /**
         * Handles snapping checkbox events. 
         * @param e describes the event that occurred.
         */
        public void actionPerformed(final ActionEvent e) {
            if (e == null || e.getSource() == null) {
                return;
            }
            final boolean isSnapping = ((JCheckBox)e.getSource()).isSelected();
            // check that we actually need to issue a command 
            if ( isSnapping != _altController.isSnapping() ) {
                try {
                        final JadeCommand command = new ChangeAltitudeSnappingCommand(getAltitudeController(), isSnapping);
                        JAMLocator.getJAMLocator().getJAM( 
                            getAltitudeController().getJAMId() ).executeCommand(new HourGlassCommand(command));
                }
                catch (final Exception ex) {
                    _log.warning("Exception in AltitudeConfigPanel.SnappingBoxListener while getting JAM from JAMLocator:" + ex);
                }
            }
        }
    }

    /**
     * Listens for radio button events. 
     */
    private class RadioButtonListener implements ActionListener {
        /**
         * Handles radio button events. 
         * @param e describes the event that occurred.
         */
        public void actionPerformed(final ActionEvent e) {
            if (e == null || e.getSource() == null) {
                return;
            }
            if ( null == getAltitudeController() ) {
                return;
            }
            JadeCommand command = null;
    		Map.Entry entry = null;
    		Unit thisUnit;
    		JRadioButton altButton;
    		for( Iterator iterator = _altUnitToButton.entrySet().iterator(); iterator.hasNext(); ) {
    			entry = (Map.Entry) iterator.next();
    			thisUnit = (Unit) entry.getKey();
    			altButton = (JRadioButton) entry.getValue();
                // Only the clicked button produces a command, and only when it ends up selected.
                if ( e.getSource() == altButton && altButton.isSelected() ) {
                    command = new ChangeAltitudeUnitsCommand(getAltitudeController(), thisUnit);
                    break;
                }
            }
            if ( null != command ) {
	            try {
	                JAMLocator.getJAMLocator().getJAM( 
	                    getAltitudeController().getJAMId() ).executeCommand(new HourGlassCommand(command));
	            }
	            catch (final Exception ex) {
	                _log.warning("Exception in AltitudeConfigPanel.RadioButtonListener while getting JAM from JAMLocator:" + ex);
	            }
            }
        }
    }
    
	/* (non-Javadoc)
	 * @see edu.lorvalix.rap.jade.controller.AltitudeControllerListener#currentAltitudeRangeChanged(edu.lorvalix.rap.jade.controller.ControllerEvent)
	 */
	public void currentAltitudeRangeChanged(ControllerEvent e) {
		// Any range change reloads every control from the controller.
		reinit();
	}

	/* (non-Javadoc)
	 * @see edu.lorvalix.rap.jade.controller.AltitudeControllerListener#altitudeIntervalsChanged(edu.lorvalix.rap.jade.controller.ControllerEvent)
	 */
	public void altitudeIntervalsChanged(ControllerEvent e) {
		reinit();
	}
}
