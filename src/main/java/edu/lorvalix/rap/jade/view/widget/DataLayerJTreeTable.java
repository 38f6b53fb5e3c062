/*
 * Shows a tree table whose left-hand tree draws data layer view groups as labels and data layer
 * views as checkboxes, and turns a click on a checkbox into a visibility command run by the JAM
 * that owns the view. The constructor installs the renderer and editor, hides the root and
 * registers the table with the JAM's state and cursor managers. The editor reuses one checkbox and
 * stores the view id and JAM id on it as client properties, so its action listener can find the
 * view in the JAM bucket later. Editing is stopped after a click, when focus is lost or when the
 * mouse leaves, on both the tree editor and the table's cell editor. Status colours and tooltips
 * are drawn only while the status flag is set.
 */
package edu.lorvalix.rap.jade.view.widget;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.controller.command.DLViewVisibilityCommand;
import edu.lorvalix.rap.jade.controller.command.HourGlassCommand;
import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.jade.util.StatusCode;
import edu.lorvalix.rap.jade.util.StatusMessage;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewGroup;
import edu.lorvalix.rap.util.log.LoggerUtils;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.table.JTableHeader;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

/**
 * <b>Description: </b>A subclass of {@link JTreeTable} which wraps data layer views
 * in JCheckBoxes attached to the tree elements on the left.
 */
public class DataLayerJTreeTable extends JTreeTable {

    private static final Logger _log = Logger.getLogger(DataLayerJTreeTable.class.getName());

    /**
     * Client property keys that carry the view and JAM ids from getTreeCellEditorComponent to the
     * checkbox action listener.
     */
    private static final String DL_VIEW_ID = "DLViewID";
    private static final String JAM_ID = "JamID";

    /**
     * The tree model of this tree table
     */
    private DataLayerJTreeTableModel _model;

    /**
     * Read by the renderer on every paint; the setter only assigns it and does not repaint by
     * itself.
     */
    private boolean _showDataLayerStatusInformation = false;    // Default is not to show it.

    /**
     * Creates a new instance of DataLayerJTreeTable
     */
    public DataLayerJTreeTable(DataLayerJTreeTableModel treeTableModel) {
        super(treeTableModel);
        _model = treeTableModel;
        JTableHeader header = getTableHeader();
        if (header != null) {
            // Keeps the column order fixed.
            header.setReorderingAllowed(false);
        }
        // The tree must be editable or OurEditor is never asked for a component when a view is
        // clicked.
        setTreeEditable(true);
        setTreeCellRenderer(new OurRenderer());
        setTreeCellEditor(new OurEditor());

        // With the root hidden, the root's children fill rows from 0 upward, which
        // collapseAllTreeNodesExcept relies on.
        getTree().setRootVisible(false);

        // Listen for the state and the cursor
        try {
            // Any failure, including a missing JAM, is logged and construction goes on without
            // registration.
            JAMLocator.getJAMLocator().getJAM(treeTableModel.getJAMId()).getStateManager().addManagedComponent(this);
            JAMLocator.getJAMLocator().getJAM(treeTableModel.getJAMId()).getCursorManager().addManagedComponent(this);
        }
        catch (Exception ex) {
            LoggerUtils.logStackTrace(_log,ex);
        }
    }


    /** Expands all the tree nodes in the view */
    public void expandAllTreeNodes() {
        // The row count is read again on each pass, so rows added by expanding are visited too.
        // With two groups of three views, expanding row 0 raises the count from 2 to 5, and the
        // loop reaches the second group at row 4.
        for (int row = 0; row < getTree().getRowCount(); row++) {
            getTree().expandRow(row);
        }
    }


    /**
     * Collapses all the tree nodes in the view.
     */
    public void collapseAllTreeNodes() {
        // Collapsing row 0 hides its children, so the next sibling moves up to row 1, and the loop
        // walks the top-level nodes.
        for (int row = 0; row < getTree().getRowCount(); row++) {
            getTree().collapseRow(row);
        }
    }



    /**
     * Collapses all of the tree nodes except for the specified {@link DataLayerViewGroup}.
     * @param doNotCollapse The group whose node to not collapse
     */
    public void collapseAllTreeNodesExcept(DataLayerViewGroup doNotCollapse) {
        // Walk the top-level children and expand or collapse them by row index.

        DataLayerJTreeTableModel model     = (DataLayerJTreeTableModel)getTree().getModel();
        Object[]                 children = model.getChildren("");

        int keepRow = -1;
        // The index i is used as the row number. This holds because every earlier top-level node
        // is already collapsed, so children[i] sits at row i when it is reached.
        for (int i = 0; i < children.length; i++) {
            // Matches by identity. If nothing matches, or null is passed, every top-level node
            // stays collapsed.
            if ((children[i] instanceof DataLayerViewGroup) &&
                    (children[i] == doNotCollapse)) {
                keepRow = i;
            }
            getTree().collapseRow(i);
        }
        // Expanding after the loop keeps the row numbers of later siblings from shifting while
        // they are being collapsed.
        if (keepRow >= 0) {
            getTree().expandRow(keepRow);
        }
    }


    /**
     * @return The model for this tree table
     */
    public DataLayerJTreeTableModel getTreeTableModel() {
        return _model;
    }


    /**
     * @param showDLStatus Whether to show the data layer status information
     */
    public void setShowDataLayerStatusInformation(boolean showDLStatus) {
        _showDataLayerStatusInformation = showDLStatus;
    }


    /**
     * Renders nodes in the tree
     */
    private class OurRenderer extends DefaultTreeCellRenderer {

        /**
         * One checkbox is shared by every DataLayerView cell, so every property it shows is set
         * again on each call.
         */
        private JCheckBox _checkBox = new JCheckBox();

        public OurRenderer() {
        }


        @Override
        public Component getTreeCellRendererComponent(JTree tree,
                Object value, boolean sel, boolean expanded, boolean leaf,
                int row, boolean hasFocus) {
            if (value == null) {
                return new JLabel("");
            }
            else if (value instanceof String) {
                return new JLabel(value.toString());
            }
            else if (value instanceof DataLayerViewGroup) {
                DataLayerViewGroup group = (DataLayerViewGroup)value;
                String label = group.getSubmenuLabel();
                // Falls back to the group name when the submenu label is null or empty.
                if (label == null || label.equals("")) {
                    label = group.getName();
                }

                return new JLabel(label);
            }
            else if (value instanceof DataLayerView) {
                DataLayerView view = (DataLayerView)value;

                _checkBox.setText(view.getMenuName());
                _checkBox.setFont(tree.getFont());
                _checkBox.setBackground(tree.getBackground());
                if (_showDataLayerStatusInformation) {
                    setColorForStatus(view, _checkBox);
                    setTooltipForStatus(view, _checkBox);
                }
                else {
                    // Resets the colour because the shared checkbox may still carry a status
                    // colour from an earlier paint.
                    _checkBox.setForeground(tree.getForeground());
                }
                _checkBox.setSelected(view.isVisible());
                return _checkBox;
            }
            else {
                return new JLabel("");
            }
        }

        protected void setColorForStatus(DataLayerView view, JCheckBox checkBox) {
            // The colour comes from the data layer's current status code.
            checkBox.setForeground(view.getDataLayer().getStatus().getStatusCode().getColor());
        }

        protected void setTooltipForStatus(DataLayerView view, JCheckBox checkBox) {
            // The tooltip stays empty when the overall status is OK.
            String toolTipText = "";
            if (view.getDataLayer().getStatus().getStatusCode() != StatusCode.OK) {
                // Each non-OK message adds one line: its type, or the code's text when the type is
                // empty, then ": user message" and ": details" when those are not empty. A message
                // with type IO, user message "Load failed" and no details gives "IO: Load failed"
                // plus a newline.
                for (int i=0; i < view.getDataLayer().getStatus().getStatusMessages().length; i++) {

                    StatusMessage curMessage = view.getDataLayer().getStatus().getStatusMessages()[i];

                    if (curMessage.getStatusCode() != StatusCode.OK) {
                        String msgType = curMessage.getMessageType();
                        if (msgType == null || msgType.equals("")) {
                            msgType = curMessage.getStatusCode().getCode().toString();
                        }
                        toolTipText += msgType;
                        String userMessage = curMessage.getUserMessage();
                        if (userMessage == null) {
                            userMessage = "";
                        }

                       if (!userMessage.equals("")) {
                            toolTipText += ": " + userMessage;
                        }

                        String detailMessage = curMessage.getDetails();
                        if (detailMessage != null && !detailMessage.equals("")) {
                            toolTipText += ": " + detailMessage;
                        }
                       toolTipText += "\n";
                    }
                }
            }
            _checkBox.setToolTipText(toolTipText);
        }


        public JCheckBox getCheckBox() {
            return _checkBox;
        }
    }

    /**
     * Puts JCheckBoxes in nodes
     */
    public class OurEditor extends AbstractCellEditor
            implements TreeCellEditor {

        /**
         * A separate renderer instance gives the editor its own checkbox, apart from the one the
         * table's renderer paints with.
         */
        OurRenderer ourRenderer = new OurRenderer();

        // The panel and strut indent the checkbox to line up with the
        // tree nodes.
        JPanel panel = new JPanel();
        /**
         * Holds 30 pixels only until the first edit, when it is replaced by a strut sized to the
         * node's indent.
         */
        Component strut = Box.createHorizontalStrut(30);

        public OurEditor() {
            JCheckBox checkBox = ourRenderer.getCheckBox();
            checkBox.setBorder(null);
            checkBox.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent ie) {
                    JCheckBox checkBox = (JCheckBox)ie.getSource();
                    // Both ids are put on the checkbox by getTreeCellEditorComponent. Without a
                    // view id no command runs, but editing still stops.
                    String viewId = (String)checkBox.getClientProperty(DL_VIEW_ID);
                    String jamId = (String)checkBox.getClientProperty(JAM_ID);
                    
                    if (viewId != null) {
                        try {
                            JAM jam = JAMLocator.getJAMLocator().getJAM(jamId);
                            // Looks up the view by id in the JAM's bucket. A missing entry is
                            // turned into an exception and logged below.
                            DataLayerView thisView = (DataLayerView)jam.getBucket().get(viewId);
                            if (thisView == null) {
                                throw new Exception("DataLayerView " + viewId + " was not found in the JAM bucket.");
                            }
                            // The new visibility is the checkbox state after the click. The
                            // command is wrapped in an HourGlassCommand and run by the view's JAM.
                            JadeCommand visCommand = new DLViewVisibilityCommand(thisView, checkBox.isSelected());
                            jam.executeCommand(new HourGlassCommand(visCommand));
                        }
                        catch (Exception ex) {
                            _log.warning("Exception while getting JAM from JAMLocator:"+ex);
                            _log.throwing(OurEditor.class.getName(),"mouseReleased",ex);
                        }
                    }

                    // Stops both the tree's editor and, when it is an AbstractCellEditor, the
                    // table's cell editor, so the table also leaves editing mode.
                    fireEditingStopped();
                    if (getCellEditor() instanceof AbstractCellEditor) {
                        AbstractCellEditor tableEditor = (AbstractCellEditor)getCellEditor();
                        tableEditor.fireEditingStopped();
                    }
                }
            });

            checkBox.addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent e) {
                    // Losing focus ends the edit the same way a click does.
                    fireEditingStopped();
                    if (getCellEditor() instanceof AbstractCellEditor) {
                        AbstractCellEditor tableEditor = (AbstractCellEditor)getCellEditor();
                        tableEditor.fireEditingStopped();
                    }
                }
            });
            // Stop editing when the mouse leaves the checkbox.
            checkBox.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseExited(MouseEvent e) {
                    fireEditingStopped();
                    if (getCellEditor() instanceof AbstractCellEditor) {
                        AbstractCellEditor tableEditor = (AbstractCellEditor)getCellEditor();
                        tableEditor.fireEditingStopped();
                    }
                }
            });

            // A left-aligned FlowLayout with no horizontal gap, so the strut width alone sets the
            // checkbox indent.
            panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 1));
            panel.add(strut);
            panel.add(checkBox);
        }


        @Override
        public Component getTreeCellEditorComponent(JTree tree, Object value,
                boolean isSelected, boolean expanded, boolean leaf, int row) {
            // Non-view nodes get an empty label, though isCellEditable only lets views reach here.
            if (!(value instanceof DataLayerView)) {
                return new JLabel("");
            }

            DataLayerView view = (DataLayerView)value;

            JCheckBox checkBox = ourRenderer.getCheckBox();
            checkBox.setText(view.getMenuName());
            // These ids let the action listener find the view again when the checkbox fires.
            checkBox.putClientProperty(DL_VIEW_ID, view.getId());
            checkBox.putClientProperty(JAM_ID, view.getJAMId());
            checkBox.setFont(getTree().getFont());
            checkBox.setBackground(getTree().getBackground());
            checkBox.setForeground(getTree().getForeground());
            checkBox.setSelected(view.isVisible());

            panel.setBackground(getTree().getBackground());
            // The old strut and checkbox are removed and added again so the strut can be swapped
            // for one of the right width.
            panel.remove(strut);
            panel.remove(checkBox);

            TreePath path = tree.getPathForRow(row);
            Rectangle pathBounds = tree.getPathBounds(path);
            // The strut width is the node's x offset in the tree. A node drawn at x = 40 gets a
            // 40-pixel strut, so the checkbox sits where the renderer drew it.
            strut = Box.createHorizontalStrut((int)pathBounds.getX());
            panel.add(strut);
            panel.add(checkBox);

            return panel;
        }


        // Only data layer views under a mouse click are editable.
        @Override
        public boolean isCellEditable(EventObject e) {
            // Only mouse events can start editing; any other event returns false.
            if (e instanceof MouseEvent) {
                MouseEvent me = (MouseEvent)e;

                // Find result under mouse. It will be null if the mouse click
                // was in the white area to the right of the tree.
                TreePath clickedPath = getTree().getPathForLocation(me.getX(), me.getY());
                if (clickedPath == null) {
                    return false;
                }

                // The last component of the clicked path is the node itself, so a click on a group
                // label returns false.
                Object node = clickedPath.getLastPathComponent();
                if (node instanceof DataLayerView) {
                    return true;
                }

            }
            return false;
        }

        public JCheckBox getCheckBox() {
            return ourRenderer.getCheckBox();
        }
    }
}
