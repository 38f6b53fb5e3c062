package edu.lorvalix.rap.util.viewConfig.swing;

import edu.lorvalix.rap.util.viewConfig.ListConfigRestriction;
import edu.lorvalix.rap.util.viewConfig.ListConfigSetting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JList;
import javax.swing.ListSelectionModel;

/**
 * <code>ConfigSettingJList</code> implements the
 * <code>ConfigSettingComponentIF</code> interface.
 *
 */
public class ConfigSettingJList
    extends JList
        implements ConfigSettingComponentIF {

    private static final Logger _log = Logger.getLogger(ConfigSettingJList.class.getName());

    private ListConfigSetting _configSetting;
    /**
     * Creates a <code>JList</code> representation of
     * <code>ListConfigSetting</code> <code>cs</code>.
     */
    public ConfigSettingJList(ListConfigSetting cs) {
        setConfigSetting(cs);

        //
        // Map the selection restriction to the list's selection mode
        //
        ListConfigRestriction res = (ListConfigRestriction) cs.getRestriction();
        // Any other restriction keeps JList's default mode, MULTIPLE_INTERVAL_SELECTION.
        if ( res.getSelectionRestriction().equals(ListConfigRestriction.SINGLE_SELECT) ) {
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }
        else if ( res.getSelectionRestriction().equals(ListConfigRestriction.SEQUENTIAL_SELECT) ) {
            setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        }
        else if ( res.getSelectionRestriction().equals(ListConfigRestriction.MULTI_SELECT) ) {
            setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        }

        //
        // Add all elements to the JList
        //
        setListData( cs.getDisplayedValueLabels() );

        //
        // Find the sets of selected elements and their indices
        //
        String[] itemIds = cs.getDisplayedValues();
        
        // Sized for the case where every item is selected; only the first s entries are used, and
        // copyOf trims the rest. For example, items a, b, c with b and c selected give {1, 2}.
        int[] selectedIndices = new int[itemIds.length];
        
        // Selected values that are not among the displayed values are ignored.
        List selectedIds = Arrays.asList(cs.getSelectedValues());
        int s = 0;
        // The list shows labels but matches on ids, so displayed labels and displayed values must
        // be parallel arrays.
        for (int i = 0; i < itemIds.length; i++) {
            if ( selectedIds.contains(itemIds[i]) ) {
                selectedIndices[s] = i;
                s++;
            }
        }

        //
        // Set the selected elements of the widget
        //
        setSelectedIndices(Arrays.copyOf(selectedIndices, s));
    }

    private void setConfigSetting(ListConfigSetting cs) {
        _configSetting = cs;
    }
    
    //
    // Implementation of ConfigSettingComponentIF interface
    //
    
    /**
     * @see ConfigSettingComponentIF#getId()
     */
    public String getId() {
        return _configSetting.getId();
    }

    /**
     * @see ConfigSettingComponentIF#getLabel()
     */
    public String getLabel() {
        return _configSetting.getLabel();
    }

    /**
     * Get the values selected in this component.
     * @return array containing the values selected
     */
    public String[] getSelValues() {
        String[] itemIds            = _configSetting.getDisplayedValues();
        int[]    selectedIndices    = getSelectedIndices();

        List selectedIdList             = new ArrayList();

        // getSelectedIndices returns positions in ascending order; an empty selection gives an
        // empty result.
        for (int i = 0; i < selectedIndices.length; i++) {
            selectedIdList.add( itemIds[selectedIndices[i]] );
        }

        return (String[]) selectedIdList.toArray(new String[0]);
    }

}
