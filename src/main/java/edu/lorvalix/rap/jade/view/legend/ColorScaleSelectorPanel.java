package edu.lorvalix.rap.jade.view.legend;

import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DLContainerViewEvent;
import edu.lorvalix.rap.jade.view.DLContainerViewListener;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewEvent;
import edu.lorvalix.rap.jade.view.DataLayerViewListener;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * The combo box lists DataLayerViews, not ColorScales. This panel listens to every view it finds
 * and forwards selection and scale changes to ColorScaleSelectionListeners.
 */
public class ColorScaleSelectorPanel extends JPanel implements DataLayerViewListener
{
    /** Default width for the box that lists which ColorScales to choose from */
    public static final int DEFAULT_COMBO_BOX_WIDTH = 40;

    /** Component that the user selects ColorScales from */
    private JComboBox _colorScalesCombo;

    /** Used to show the currently selected ColorScale */
    private ColorScaleGUIHoriz _colorScaleGUI;

    /** Listeners for the class */
    private List _listeners = new ArrayList();

    /** currently managed views *********************************/
    private DLContainerView[] _dlcvs;
    /**
     * This one instance is added to and removed from each DLContainerView in setDLContainerViews.
     */
    private DLCViewListener _dlContainerViewListener = new DLCViewListener();

    /**
     * Creates a new selector panel that holds
     * the combo box showing which ColorScales to choose from, and a ColorScaleGUI
     * which shows the colors and value range info for the currently selected scale.
     *
     * @param dlcvs existing dlcvs to use to start off with
     * @param colorScaleGUI the GUI element used to show the currently selected ColorScale
     */
    public ColorScaleSelectorPanel(DLContainerView[] dlcvs, ColorScaleGUIHoriz colorScaleGUI)
    {
        this(dlcvs, colorScaleGUI, new JComboBox());
    }

    /**
     * Creates a new selector panel that holds
     * the combo box showing which ColorScales to choose from, and a ColorScaleGUI
     * which shows the colors and value range info for the currently selected scale.
     *
     * @param dlcvs existing dlcvs to use to start off with
     * @param colorScaleGUI the GUI element used to show the currently selected ColorScale
     * @param colorScalesCombo combo box to use
     */
    public ColorScaleSelectorPanel(DLContainerView[] dlcvs,
            ColorScaleGUIHoriz colorScaleGUI, JComboBox colorScalesCombo)
    {
        // This must run before populateColorScales, which iterates _dlcvs. dlcvs must be non-null
        // with no null elements, since each one is dereferenced.
        setDLContainerViews(dlcvs);

        _colorScaleGUI = colorScaleGUI;

        _colorScalesCombo = colorScalesCombo;
        _colorScalesCombo.setEditable(false);
        // The listener is registered before populateColorScales, so selection changes made while
        // filling the combo also reach listeners.
        _colorScalesCombo.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                fireCurrentColorScaleChanged((DataLayerView)_colorScalesCombo.getSelectedItem());
            }
        });
        populateColorScales();

        GridBagLayout colorScaleGridBag = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        setLayout(colorScaleGridBag);

        // add the ColorScale combo box
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridx = 0; gbc.gridy = 0;
        colorScaleGridBag.setConstraints(_colorScalesCombo, gbc);
        add(_colorScalesCombo);


        // add the ColorScaleGUI
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.gridx = 1; gbc.gridy = 0;
        colorScaleGridBag.setConstraints(_colorScaleGUI, gbc);
        add(_colorScaleGUI);
    }


    //===========================================================================
    // Event handling: modeled after AWT event handling approach
    //===========================================================================
    /**
     * Adds the specified listener to get events from this object.
     *
     * @param l the listener
     */
    public void addColorScaleSelectionListener(ColorScaleSelectionListener l)
    {
        if (l == null)
        {
            // Null is rejected here so the fire loop never meets a null listener.
            throw new NullPointerException();
        }

        // _listeners is guarded by its own lock. fireCurrentColorScaleChanged copies it under the
        // same lock.
        synchronized(_listeners)
        {
            _listeners.add(l);
        }
    }

    /**
     * Removes the specified listener from getting events from this object.
     *
     * @param l the listener
     */
    public void removeColorScaleSelectionListener(ColorScaleSelectionListener l)
    {
        if (l == null)
            return;

        synchronized(_listeners)
        {
            _listeners.remove(l);
        }
    }


    //===========================================================================
    // Class interface
    //===========================================================================
    /**
     * If the underlying DLContainer is changed, then this could alter what
     * ColorScales are available.
     * <p>
     * This will fetch the new DLContainer, and take in all of the ColorScales it
     * contains, and it will replace the drop-down list within the selector panel.
     */
    public void populateColorScales()
    {
        // The list is rebuilt from scratch on every call.
        _colorScalesCombo.removeAllItems();

        //add listeners from all the dlcvs.
        for (int i=0;i<_dlcvs.length;i++)
        {
        	DLContainerView dlcv = _dlcvs[i];
        	if (dlcv == null || dlcv.getDLContainer() == null) continue;

        	Iterator viewIter = dlcv.getDataLayerViews().iterator();
        	while (viewIter.hasNext())
        	{
        		DataLayerView thisView = (DataLayerView)viewIter.next();
        		// Listen to each view
        		thisView.addDataLayerViewListener(this);

        		// Only visible views with a non-null current scale appear in the combo.
        		if (!thisView.isVisible())
        			continue;

        		ColorScale colorScale = thisView.getCurrentColorScale();
        		if (colorScale != null)
        			_colorScalesCombo.addItem(thisView);
        	}

            // Set the selected ColorScale
            DataLayerView selectedView = 
            	(DataLayerView)_colorScalesCombo.getSelectedItem();
            // The GUI is updated only when something is selected. With an empty combo it keeps
            // showing the previous scale.
            if (null != selectedView)
                _colorScaleGUI.setColorScale(selectedView.getCurrentColorScale(), true);
        }

    	// Fires even when the combo is empty, with a null view and a null scale.
    	fireCurrentColorScaleChanged((DataLayerView)_colorScalesCombo.getSelectedItem());
    }

    /**
     * Selects the given view in the combo box, adding it first if it is not
     * listed and has a ColorScale, and fires a change event.
     */
    public void setCurrentColorScale(DataLayerView view)
    {
        int foundIndex = -1;
        for (int i = 0; i < _colorScalesCombo.getItemCount(); i++)
        {
            // Views are compared by identity, not equals.
            if (_colorScalesCombo.getItemAt(i) == view)
            {
                foundIndex = i;
                break;
            }
        }

        if (foundIndex >= 0)
        {
            _colorScalesCombo.setSelectedItem(view);
            fireCurrentColorScaleChanged(view);
        }
        else
        {
            // No event is fired when the view is skipped.
            if (view.getCurrentColorScale() == null) // don't add views that don't have a colorscale
        		return;
            _colorScalesCombo.addItem(view);
            _colorScalesCombo.setSelectedItem(view);
            fireCurrentColorScaleChanged(view);
        }

    }

    /**
     * Removes a DataLayerView from the list and fires a change event for the
     * newly selected view.
     */
    public void removeColorScale(DataLayerView view)
    {
        // The event carries whatever the combo now has selected, which may be null.
        _colorScalesCombo.removeItem(view);
    	fireCurrentColorScaleChanged((DataLayerView)_colorScalesCombo.getSelectedItem());

    }

    /**
     * Changes the DLContainerViews associated with this combo box.
     */
    public void setDLContainerViews(DLContainerView[] dlcvs)
    {
    	// Detaches from the old containers before attaching to the new ones, so the old ones stop
    	// notifying this panel. The combo is not repopulated here.
    	if (_dlcvs != null)
    	{
    		for (int i=0;i<_dlcvs.length;i++)
    		{
    			_dlcvs[i].removeDLCViewListener(_dlContainerViewListener);
    			if (_dlcvs[i].getDLContainer() == null)
    				continue;
    			Iterator viewIter = _dlcvs[i].getDataLayerViews().iterator();
    			while (viewIter.hasNext())
    				((DataLayerView)viewIter.next()).removeDataLayerViewListener(this);
    		}
    	}
    	_dlcvs = dlcvs;
    	for (int i=0;i<_dlcvs.length;i++)
    	{
    		_dlcvs[i].addDLCViewListener(_dlContainerViewListener);
    	}
    }

    //===========================================================================
    // Event handling: Event firing
    //===========================================================================
    /**
     * Function used to fire off colorScaleChanged() events so that all of the
     * rendering could occur and that the GUI could use its new colors.
     *
     * @param view the DataLayerView that is the source of the event
     */
    protected void fireCurrentColorScaleChanged(DataLayerView view)
    {
        /* Fire off an event to any interested ColorScaleSelectionListeners to let
         * them know that a new color scale has been selected!
         */
        ColorScale colorScale = null;

        if (view != null)
        	colorScale = view.getCurrentColorScale();

        // Snapshot the listeners so we don't have synchronization issues
        List copy;
        synchronized (_listeners)
        {
            // Listeners are called outside the lock on a copy, so a callback may add or remove
            // listeners without disturbing the iteration.
            copy = new ArrayList(_listeners);
        }

        for (Iterator iter = copy.iterator(); iter.hasNext();)
        {
            ((ColorScaleSelectionListener)iter.next()).colorScaleChanged(view, colorScale);
        }
    }

    //===========================================================================
    // DataLayerViewListener implementation
    //===========================================================================
    public void displayNameChanged(DataLayerViewEvent e)
    {
        // A name change causes a full rebuild of the combo and a change event.
        populateColorScales();
    }

    public void menuNameChanged(DataLayerViewEvent e) {}

    public void dataLayerViewVisibilityChanged(DataLayerViewEvent e)
    {

    	DataLayerView view = e.getDataLayerView();
		// Visible views are added and selected; hidden views are removed from the list.
		if (view.isVisible())
	    	setCurrentColorScale(view);
		else
			removeColorScale(view);

    }

    public void dataLayerViewAlphaChanged(DataLayerViewEvent e) {}

    public void dataLayerViewImageChanged(DataLayerViewEvent e) {}

    public void optionChanged(DataLayerViewEvent e) {}

    public void currentColorScaleChanged(DataLayerViewEvent e)
    {
        // Forwarded even when the view is not the one selected in the combo.
        fireCurrentColorScaleChanged(e.getDataLayerView());
    }


    //===========================================================================
    // Class DLCViewListener
    //===========================================================================
    private class DLCViewListener implements DLContainerViewListener
    {
    	public void dataLayerViewAdded(DLContainerViewEvent e)
    	{
    		// New views only gain this panel as a listener. They enter the combo on a later
    		// visibility event or rebuild.
    		if (null != e.getDataLayerView())
    			e.getDataLayerView().addDataLayerViewListener(ColorScaleSelectorPanel.this);

    	}
    	public void dataLayerViewRemoved(DLContainerViewEvent e)
		{
    		// This removes only this panel from that view's listeners.
    		if (null != e.getDataLayerView())
				e.getDataLayerView().removeDataLayerViewListener(ColorScaleSelectorPanel.this);

    		populateColorScales();
		}

    	public void dataLayerViewsReorganized(DLContainerViewEvent e) {}
    	public void groupChanged(DLContainerViewEvent e) {}
    	public void groupAdded(DLContainerViewEvent e) {}
    	public void groupsReorganized(DLContainerViewEvent e) {}
    	public void groupRemoved(DLContainerViewEvent e) {}
    }
}
