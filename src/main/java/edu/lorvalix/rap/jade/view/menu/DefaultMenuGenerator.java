package edu.lorvalix.rap.jade.view.menu;

import edu.lorvalix.rap.jade.view.ComponentDLVGrpControl;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewGroup;
import edu.lorvalix.rap.jade.view.ExclusiveDLVGrpControl;
import edu.lorvalix.rap.jade.view.widget.DataLayerViewVisibilityCheckBoxMenuItem;
import edu.lorvalix.rap.jade.view.widget.DataLayerViewVisibilityRadioButtonMenuItem;

import java.awt.Toolkit;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Generic built-in DataLayerViewGroup menu generator.
 */
public class DefaultMenuGenerator implements MenuGenerator {

    /**
     * Top-level groups in the order given; each one's items go straight into the target menu.
     */
    private DataLayerViewGroup[] _groups;

    /**
     * Populates the given menu with all given top level groups and their
     * sub-groups.
     */
    public DefaultMenuGenerator(DataLayerViewGroup ... groups) {
        // The array is stored as passed, not copied. With no arguments it is empty and
        // populateMenu(JMenu) adds nothing.
        _groups = groups;
    }

    /**
     * From the interface MenuGenerator
     */
    @Override
    public void populateMenu(JMenu menu) {
        // Groups are added one after another into the same menu, with no separator between them.
        for (DataLayerViewGroup group : _groups) {
            populateMenu(menu, group);
        }
    }

    /**
     * Fills the given menu (and submenus, as needed) with relevant
     * DataLayerViews for the given group.  If the group is controlled with
     * a ComponentDLVGrpControl, then the menu is populated
     * with a DataLayerViewVisibilityCheckBoxMenuItem for the "all" DLV, followed
     * by a DataLayerViewVisibilityCheckBoxMenuItem for each other DLV.  If
     * the DataLayerViewGroup is not controlled by one of these controls, a
     * DataLayerViewVisibilityCheckBoxMenuItem or DataLayerViewVisibilityRadioButtonMenuItem
     * is created for each enclosed DataLayerView.  If the number of DLVs is too great
     * to show on this screen, then the remaining DLVs are added as sub-menus
     */
    public void populateMenu(JMenu menu, DataLayerViewGroup group) {

        // add DataLayerViewVisibilityCheckBoxMenuItem's
        boolean isComponentControlled = group.getControl() != null &&
            group.getControl() instanceof ComponentDLVGrpControl;
        // Component-controlled groups list the "all" view first, then a separator, then every
        // other view. This branch skips the selectability check and the screen-height split done
        // by the list overload.
        if (isComponentControlled) {
            ComponentDLVGrpControl control = (ComponentDLVGrpControl)group.getControl();
            DataLayerView allView = control.getAllView();
            DataLayerViewVisibilityCheckBoxMenuItem allViewMenuItem = new DataLayerViewVisibilityCheckBoxMenuItem(allView);
            menu.add(allViewMenuItem);
            menu.addSeparator();
            for (DataLayerView view : group.getDataLayerViews()) {
                // Identity comparison, so the "all" view appears once even though it is also in
                // the group's view list.
                if (view == allView) {continue;}
                DataLayerViewVisibilityCheckBoxMenuItem viewMenuItem = new DataLayerViewVisibilityCheckBoxMenuItem(view);
                menu.add(viewMenuItem);
            }
        } else {
            // Passing the group as topGroup hides views that also belong to any sub-group, so
            // those views appear only in that sub-group's submenu.
            populateMenu(menu, group, group.getDataLayerViews());
        } // if

        // Each returned sub-group gets its own submenu, filled by recursing into this method.
        for (DataLayerViewGroup subGroup : group.getDataLayerViewGroups(false)) {
            String submenuLabel = subGroup.getSubmenuLabel();
            // An empty submenu label falls back to the group name.
            if (submenuLabel.equals("")) {
                submenuLabel = subGroup.getName();
            }
            JMenu subMenu = new JMenu(submenuLabel);
            menu.add(subMenu);
            populateMenu(subMenu, subGroup);
        }
    } // populateMenu(menu, DLVG)

    /**
     * Adds the DataLayerViewVisibilityCheckBoxMenuItem|DataLayerViewVisibilityRadioButtonMenuItem
     * to the given menu for each DataLayerView in the given List.  The topGroup paramater
     * is used to hide any DataLayerViews from this list which would appear in the given top level
     * group's sub-groups.  If topGroup is null, then this check is skipped.  Also, if necessary
     * this method will populate sub-menus with more menu items than can be feasibly displayed on
     * this screen.
     */
    public void populateMenu(JMenu menu, DataLayerViewGroup topGroup, List<DataLayerView> views){
        // bite off chunk, sized by number of items screen can show
        JMenuItem testItem = new JMenuItem("TestHeight");
        // A throwaway item is measured to get the height of one menu row in the current look and
        // feel.
        int sampleItemHeight = testItem.getPreferredSize().height;
        // Uses integer division before subtracting. For example, 1080 px / 20 px = 54, minus 2
        // gives 52. The test below is "greater than", so 53 items fit before "more...".
        double maxViews = Toolkit.getDefaultToolkit().getScreenSize().height/
            sampleItemHeight - 2;
        // Counts only items actually added; skipped views do not advance it.
        int currView = 0;
        int listIndex = -1;

        for (DataLayerView view : views) {
            listIndex++;
            // skip view's assoc'd with sub groups
            if (topGroup != null && isViewInSubgroups(view, topGroup)) {
                continue;
            }

            // skip DataLayers that aren't user selectable
            if (! view.getDataLayer().isSelectable()) {
                continue;
            }

            // populate submenu, if necessary
            if (currView > maxViews) {
                // Overflow goes into a nested "more..." submenu, which can overflow again. The
                // nested call passes null, so it skips the sub-group check and always uses check
                // boxes.
                JMenu submenu = new JMenu("more...");
                // populates submenu recursively
                populateMenu(submenu, null, views.subList(listIndex, views.size()));
                menu.add(submenu);
                // The submenu is this menu's last entry; the remaining views are handled by the
                // nested call.
                return;
            }

            // now create and add menu item
            if (topGroup != null && topGroup.getControl() instanceof ExclusiveDLVGrpControl) {
                // Radio buttons only when the top group has exclusive control; otherwise, and in
                // every "more..." level, check boxes.
                menu.add(new DataLayerViewVisibilityRadioButtonMenuItem(view));
            } else {
                menu.add(new DataLayerViewVisibilityCheckBoxMenuItem(view));
            } // if

            currView++;

        } // for
    } // populateMenu(menu, views)

    /**
     * Determines whether the given DataLayerView is assoc'd with a sub-group of
     * the given group
     * @return true if view is associated with a sub-group of the given group
     */
    public boolean isViewInSubgroups(DataLayerView view, DataLayerViewGroup group) {

        // True as soon as any returned sub-group holds this exact instance (identity, not equals).
        // No sub-groups gives false.
        for (DataLayerViewGroup subGroup : group.getDataLayerViewGroups(true)) {
            List<DataLayerView> subViews = subGroup.getDataLayerViews();
            for (DataLayerView subView : subViews) {
                if (subView == view) {
                    return true;
                }
            } // for view
        } // for group
        return false;
    } // isViewInSubgroups

}
