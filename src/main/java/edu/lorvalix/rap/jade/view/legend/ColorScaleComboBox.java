package edu.lorvalix.rap.jade.view.legend;

import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DLContainerViewEvent;
import edu.lorvalix.rap.jade.view.DLContainerViewListener;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewEvent;
import edu.lorvalix.rap.jade.view.DataLayerViewListener;

import java.awt.Dimension;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.MutableComboBoxModel;

/**
 * ColorScaleComboBox is an extension of the JComboBox class customized for use
 * with ColorScaleGUIHoriz objects. It maintains an association between the
 * DataLayerView objects of a single DLContainerView and the ColorScaleGUIHoriz
 * objects created for them. When a DataLayerView's visibility or current
 * ColorScale is changed, the combo box is modified as necessary to reflect
 * the change.
 * <p>
 * Color scales with empty ColorScale settings are not added to this combo box.
 */
public class ColorScaleComboBox extends JComboBox
  implements DLContainerViewListener, DataLayerViewListener {

    // Class Methods and Constants

    public static final Logger _log = Logger.getLogger(ColorScaleComboBox.class.getName());

    static private final int BUTTON_SIZE = 20;

    // Fields

    private LinkedHashMap<DataLayerView,ColorScaleGUIHoriz> _viewToScaleMap; 
              // Key is the DataLayerView for which the associated ColorScaleGUIHoriz was created
    
    
    //Constructors

    public ColorScaleComboBox()
    {
        // Insertion order records the order in which views were first seen. addColorScale relies
        // on that order to decide where each scale goes in the list.
        _viewToScaleMap = new LinkedHashMap<DataLayerView,ColorScaleGUIHoriz>();
    }
    

    /**
     * Construct combo box and register as a listener with the specified
     * DLContainerView. Each of its existing DataLayerViews is listened to,
     * and the color scales of the visible ones are added to this combo box.
     */
    public ColorScaleComboBox(DLContainerView dlContainerView) {
        // This must run first so the map exists before the loop below calls the visibility
        // handler.
        this();

        // We do our own special rendering of color scales in the popup list.
        this.setRenderer(new ColorScaleListCellRenderer());
        
        // Container events only attach or detach the per-view listener. Scales reach the list
        // through the view events.
        dlContainerView.addDLCViewListener(this);

        List<DataLayerView> views = dlContainerView.getDataLayerViews();
        for (DataLayerView view : views){
            view.addDataLayerViewListener(this);
            if(view.isVisible()){
                // Only visible views are passed through the handler here. Hidden views get no map
                // entry until their first visibility or color-scale event.
                this.dataLayerViewVisibilityChanged(new DataLayerViewEvent(view));
            }
        }
    }

    // Instance Methods

    public void setModel(ComboBoxModel model) throws IllegalArgumentException
    {
        // addColorScale and removeColorScale cast the model to MutableComboBoxModel. The
        // DefaultComboBoxModel that JComboBox installs by default passes this check.
        if(model instanceof MutableComboBoxModel){
            super.setModel(model);
        }
        else {
            // Elements are added and removed through the MutableComboBoxModel interface
            throw new IllegalArgumentException(ColorScaleComboBox.class.getName() + ".setModel() may only be passed a MutableComboBoxModel such as a DefaultComboBoxModel.");
        }
    }


    /**
     * Only starts listening. The view's scale appears on its next visibility or color-scale event.
     */
    public void dataLayerViewAdded(DLContainerViewEvent e) {
        DataLayerView dataLayerView = e.getDataLayerView();
        dataLayerView.addDataLayerViewListener(this);
    }


    /**
     * Only stops listening. The map entry and any list item stay; removeDataLayerView does the
     * full removal.
     */
    public void dataLayerViewRemoved(DLContainerViewEvent e) {
        DataLayerView dataLayerView = e.getDataLayerView();
        dataLayerView.removeDataLayerViewListener(this);
    }


    public void dataLayerViewsReorganized(DLContainerViewEvent e) {
        // Do nothing.
    }


    public void groupChanged(DLContainerViewEvent e) {
        // Do nothing.
    }


    public void groupAdded(DLContainerViewEvent e) {
        // Do nothing.
    }


    public void groupsReorganized(DLContainerViewEvent e) {
        // Do nothing.
    }


    public void groupRemoved(DLContainerViewEvent e) {
        // Do nothing.
    }


    /**
     * This method presently does nothing.
     */
    public void dataLayerViewAlphaChanged(DataLayerViewEvent e) {
    }


    /**
     * This method presently does nothing.
     */
    public void dataLayerViewImageChanged(DataLayerViewEvent e) {
        // Do nothing.
    }


    /**
     * A view first seen here gets its ColorScaleGUIHoriz created and mapped whatever its
     * visibility. A layer that ignores loading is treated like a hidden one.
     */
    public void dataLayerViewVisibilityChanged(DataLayerViewEvent event) {
        DataLayerView view = event.getDataLayerView();
        ColorScaleGUIHoriz colorscale = _viewToScaleMap.get(view);
        if(colorscale == null){
            _log.fine("dataLayerViewVisibilityChanged() event received for unkown DataLayerView: " + view);
            colorscale = createColorScaleGUI(view);
        }
        if(colorscale != null){
            if (view.isVisible() && ! view.getDataLayer().isIgnoringLoading()){
                this.addColorScale(colorscale);
                this.setSelectedItem(colorscale);
            }
            else {
                // The item stays in the list if another visible, loading view maps to the same
                // scale.
                removeColorScale(colorscale, view);
            }
        }
    }


    /**
     * This method presently does nothing.
     */
    public void displayNameChanged(DataLayerViewEvent e) {
    }


    /**
     * This method presently does nothing.
     */
    public void menuNameChanged(DataLayerViewEvent e) {
    }


    /**
     * This method presently does nothing.
     */
    public void optionChanged(DataLayerViewEvent e) {
    }


    /**
     * Remove the color scale associated with the event's DataLayerView from
     * this combo box if it is safe to do so, then handle the view as on a
     * visibility change.
     */
    public void currentColorScaleChanged(DataLayerViewEvent e) {
        // The view's map entry gets a new ColorScaleGUIHoriz built from its current scale, keeping
        // its map-order position. If the view is now hidden or ignoring loading, the item stays out.
        removeColorScale(_viewToScaleMap.get(e.getDataLayerView()), e.getDataLayerView());
        createColorScaleGUI(e.getDataLayerView());
        this.dataLayerViewVisibilityChanged(e);
    }

    
    
    /**
     * Side effect: the view's map position is fixed by its first call here.
     */
    private ColorScaleGUIHoriz createColorScaleGUI(DataLayerView dataLayerView){
        ColorScaleGUIHoriz csGUIHoriz = new ColorScaleGUIHoriz(dataLayerView.getCurrentColorScale(),100);
        Dimension minColorscaleSize = new Dimension(100, 10);
        csGUIHoriz.setSize(minColorscaleSize);
        csGUIHoriz.setMinimumSize(minColorscaleSize);
        csGUIHoriz.setDrawIntermediateAxisLabels(true);
        csGUIHoriz.setAxisLabelsOnTop(true);
        csGUIHoriz.setBarThickness(15);
        csGUIHoriz.setTitleOnTop(true);
        csGUIHoriz.setFont(this.getFont());
        // The view must be mapped before the scale is returned, because addColorScale never places
        // a scale missing from the map.
        _viewToScaleMap.put(dataLayerView, csGUIHoriz);
        return csGUIHoriz;
    }    

    
    /**
     * Remove DataLayerView from this combo box, both the actual DataLayerView
     * object and its mapping to an associated ColorScale.
     */
    public void removeDataLayerView(DataLayerView view) {
        // Hidden views skip this removal; their item is removed when they become hidden.
        if(view.isVisible()){
            ColorScaleGUIHoriz colorscale = _viewToScaleMap.get(view);
            removeColorScale(colorscale, view);
        }
        view.removeDataLayerViewListener(this);
        _viewToScaleMap.remove(view);
    }

    
    /**
     * See if the specified color scale already exists in this combo box, and
     * if not, add it at a position following the order of the
     * DataLayerView-to-ColorScale association map.
     * 
     * @param colorscale the color scale to add
     *
     */
    private void addColorScale(ColorScaleGUIHoriz colorscale ){
        // An empty scale is left out; a later visibility or color-scale event tries again.
        if(colorscale.getColorScaleSettings().isEmpty()){
            // Nothing to show yet for this colorscale.
            return;
        }

        MutableComboBoxModel model = (MutableComboBoxModel)this.getModel();
        int listSize = model.getSize();
        // Don't add the ColorScale if it's already an element of this combo box.
        for(int i = 0; i < listSize; i++){
            if(colorscale.equals(model.getElementAt(i)) ){
                return;
            }
        }

        // For each list slot, walk the map in order. If the new scale is met before the slot's
        // scale, insert there. Example: map order A,B,C and list [A,C]. Adding B: slot 0 meets A
        // first and breaks; slot 1 meets B before C, so B is inserted at 1, giving [A,B,C].
        for(int i = 0; i < listSize; i++){
            // Every element in the list must be a ColorScaleGUIHoriz.
            ColorScaleGUIHoriz currColorScale = (ColorScaleGUIHoriz)model.getElementAt(i);
            // Insert before the current element if the new colorscale comes first in the map order.
            for(ColorScaleGUIHoriz existingColorscale: _viewToScaleMap.values()){
                if(existingColorscale == colorscale){
                    model.insertElementAt(colorscale, i);
                    return;
                }
                if(existingColorscale == currColorScale){
                    break;
                }
            }
        }
        // We could not find a better place for this ColorScale, put it at the end
        // of the combo box model as long as we know about it.
        if(_viewToScaleMap.values().contains(colorscale)){
        	model.addElement(colorscale);
        }
    }
    
    
    /**
     * Remove the specified ColorScale from this ColorScaleComboBox,
     * if it is deemed safe to do so.
     * 
     * It is safe to remove a ColorScale only when no currently visible,
     * loading DataLayerViews, other than the given one, maintain an
     * association with this ColorScale in the _viewToScaleMap object.
     * 
     * @param colorScale the ColorScale to attempt removing
     * @param view the DataLayerView whose association is ignored
     */
    private void removeColorScale(ColorScaleGUIHoriz colorScale, DataLayerView view) {
        // Several views may map to one scale. The item is kept while any other view that maps to
        // it is visible and loading.
        for(Map.Entry<DataLayerView,ColorScaleGUIHoriz> entry: _viewToScaleMap.entrySet()){
            if(entry.getKey() != view &&
                    entry.getValue().equals(colorScale) &&
                    entry.getKey().isVisible() &&
                    ! entry.getKey().getDataLayer().isIgnoringLoading()){
                return;
            }
        }
        ((MutableComboBoxModel)this.getModel()).removeElement(colorScale);
    }

}
