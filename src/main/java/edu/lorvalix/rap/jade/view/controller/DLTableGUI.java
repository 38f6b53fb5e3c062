package edu.lorvalix.rap.jade.view.controller;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DataLayerViewGroup;
import edu.lorvalix.rap.jade.view.widget.DataLayerListModel;
import edu.lorvalix.rap.util.log.LoggerUtils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import org.jdom.Element;

/**
 * DLTableGUI is a GUI for controlling Data Layer visibility. For each
 * displayable DataLayerViewGroup it shows a titled panel holding a list of
 * the group's data layers, followed by the panels of its subgroups.
 */
public class DLTableGUI extends JPanel implements JadeXMLizable  {
  private static final Logger _log = Logger.getLogger(DLTableGUI.class.getName());

  public static final String DL_TABLE_GUI_ELEMENT = "DLTableGUI";

  public static final String DLC_VIEW_ID_ATTRIBUTE = "dlcViewId";

  /**
   * The ID of this object.
   */
  private String _id = "";

  private String _jamId = null;

  private boolean _createOnLoad = true;

  private javax.swing.JScrollPane _scrollPane = null;

  private DLContainerView _dlcView = null;

  private List<String> _ignoreGroups = new ArrayList<String>();

  /**
   * Creates a new data layer chooser.
   */
  public DLTableGUI() {

    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

    // Register myself with the state and cursor managers
    try {
      // _jamId is still null during construction, so this lookup uses a null JAM id; any failure
      // is logged and construction carries on.
      JAMLocator.getJAMLocator().getJAM(getJAMId()).getStateManager().addManagedComponent(this);
      JAMLocator.getJAMLocator().getJAM(getJAMId()).getCursorManager().addManagedComponent(this);
    } catch (Exception ex) {
      LoggerUtils.logStackTrace(_log, ex);
    }

    // Set initial dimension
    setPreferredSize(new Dimension(600, 180));

    // _dlcView is null here, so this only clears the panel; content appears once setDLCView() is
    // called.
    reinitComponents();
  }


  protected void reinitComponents() {
    // Clearing first keeps each rebuild from stacking a second scroll pane or stale group panels.
    removeAll();

    if (_dlcView == null) {
      return;
    }

    JPanel panel = createRootPanel();
    // The scroll pane is created once and reused; later rebuilds only swap its viewport view.
    if (_scrollPane == null) {
      _scrollPane = new JScrollPane(panel,
        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
        JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      // Scroll 10 pixels per arrow click or wheel step rather than the default of 1.
      _scrollPane.getVerticalScrollBar().setUnitIncrement(10);
    }
    else {
      _scrollPane.setViewportView(panel);
    }
    add(_scrollPane);

    // Children were removed and re-added after the panel may already be shown, so layout must be
    // redone.
    revalidate();
  }


  private JPanel createRootPanel() {
    // Create the root panel, which is a box layout holding one panel per
    // top-level DataLayerViewGroup.
    Border pane_edge = BorderFactory.createEmptyBorder(0,10,10,10);
    JPanel panel = new JPanel();
    panel.setBorder(pane_edge);

    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

	panel.add(Box.createRigidArea(new Dimension(0, 10)));

    // Add a panel for each displayable group that is not ignored
    List groups = _dlcView.getDataLayerViewGroups();
    Iterator group_iter = groups.iterator();
    while (group_iter.hasNext()) {
      DataLayerViewGroup group = (DataLayerViewGroup)group_iter.next();
      // Ignored names filter top-level groups only; subgroups are filtered solely by
      // isDisplayable() in createGroupPanel().
      if (_ignoreGroups.contains(group.getName())
          || !group.isDisplayable()) {
        continue;
      }
      panel.add(createGroupPanel(group));
    }
    return panel;
  }


  /**
   * Builds one titled panel for a group: its layers as a list, then one nested panel per
   * displayable subgroup, recursing down the group tree.
   */
  private JPanel createGroupPanel(DataLayerViewGroup group) {

    JPanel panel;

    TitledBorder border = BorderFactory.createTitledBorder(group.getSubmenuLabel()); // just put label, not full path
    border.setTitleJustification(TitledBorder.LEFT);
    border.setTitlePosition(TitledBorder.DEFAULT_POSITION);

    panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.setBorder(border);

    // Add layers belonging to group
    if (group.getDataLayerViews().size() > 0) {

      JPanel view_panel = new JPanel();
      view_panel.setLayout(new GridLayout(1, 1));

      DataLayerListModel list_model = new DataLayerListModel();
      list_model.setDLVGroup(group);

      JList list = new JList(list_model);
      // Only the face and style are fixed; the size follows this panel's font.
      list.setFont(new Font("Arial", Font.PLAIN, getFont().getSize()));
      list.setBackground(panel.getBackground());
      list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      // HORIZONTAL_WRAP with a visible row count of -1 lays cells out across the available width
      // and wraps them onto as many rows as needed.
      list.setLayoutOrientation(JList.HORIZONTAL_WRAP);
      list.setVisibleRowCount(-1);

      // The model is handed the list's own selection model and listens to it, so selection changes
      // in the list reach the model; setting the same instance back leaves the list unchanged.
      ListSelectionModel lsm = list.getSelectionModel();
      list_model.setSelectionModel(lsm);
      lsm.addListSelectionListener(list_model);
      list.setSelectionModel(lsm);
      view_panel.add(list);
      panel.add(view_panel);
    }

    // Add each subgroup's panel
    Iterator group_iter = group.getDataLayerViewGroups().iterator();
    while (group_iter.hasNext()) {
      DataLayerViewGroup subgroup = (DataLayerViewGroup)group_iter.next();
      if (!subgroup.isDisplayable()) {
        continue;
      }
      panel.add(createGroupPanel(subgroup));
    }

    return panel;
  }


  /**
   * Returns whether this component can be created when the XML is loaded.
   */
  public boolean canCreateOnLoad() {
    return _createOnLoad;
  }


  /**
   * Sets whether or not this component can be created when the XML is loaded.
   */
  public void setCreateOnLoad(boolean createOnLoad) {
    _createOnLoad = createOnLoad;
  }


  /**
   * Returns the ID of this object.
   */
  public String getId() {
    return _id;
  }


  /**
   * Returns the ID of the JAM to which this object belongs.
   */
  public String getJAMId() {
     return _jamId;
   }


  /**
   * Returns an XML element name for this object.
   */
  public final String getXMLElementName() {
    return DL_TABLE_GUI_ELEMENT;
  }


  /**
   * Initializes this object and its child objects from the specified element.
   */
  public void initFromXML(Element element, Map bucket)
    throws Exception {

    // An InvalidXMLException from ID setup is ignored so child objects are still initialized; any
    // other exception propagates.
    try {
      JadeXMLUtils.doIdInitializationForMe(this, element, bucket);
    }
    catch (InvalidXMLException ex) {
    }

    // initialize child objects
    JadeXMLUtils.initChildObjects(element, bucket);
  }


  /**
   * Resolve all external object references for the specified object element.
   */
  public void resolveXMLObjectRefs(Element element, Map bucket)
    throws Exception {

    JadeXMLUtils.resolveXMLObjectRefs(element, bucket);

    DLContainerView dlc_view = (DLContainerView)ReferencedObjectUtils.resolveReferencedObject(element,
        DLC_VIEW_ID_ATTRIBUTE, bucket);
    // A missing or unresolvable dlcViewId reference aborts loading.
    if (dlc_view == null) {
      throw new InvalidXMLException("No DLContainerView available for DLTableGUI " + getId());
    }
    setDLCView(dlc_view);
  }


  /**
   * Returns an XML document element representing a DLTableGUI.
   */
  public Element toXML(Map bucket) {

    Element element = JadeXMLUtils.toXML(this, getXMLElementName(),
      getClass().getName(), getId(), getJAMId());
    if (element == null) {
      return null;
    }

    // The attribute is written only when a view is set; an element without it fails in
    // resolveXMLObjectRefs() when loaded again.
    if (_dlcView != null) {
      element = JadeXMLUtils.setAttributeOrContent(element, _dlcView, DLC_VIEW_ID_ATTRIBUTE,
        getJAMId());
    }

    return element;
  }


  /**
   * Sets the DLContainerView of this DLTableGUI to the specified DLC view.
   */
  public void setDLCView(DLContainerView dlc_view) {
    if (dlc_view == null) {
      throw new NullPointerException("Cannot set null DLContainerView on DLTableGUI.setDLCView().");
    }

    // Each new view rebuilds the whole display.
    _dlcView = dlc_view;
    reinitComponents();
  }


  /*
   * Returns the DLContainerView associated with this GUI.
   */
   public DLContainerView getDLCView() {
     return _dlcView;
   }


  /**
   * Sets the ID of this object.
   */
  public void setId(String id) {
    // A null id is stored as the empty string.
    if (id == null) {
      _id = "";
    } else {
      _id = id;
    }
  }


  /**
   * Sets the ID of the JAM that owns this object.
   */
  public void setJAMId(String id) {
     _jamId = id;
   }

   /**
    * Names are matched against top-level group names only and may repeat; they take effect at the
    * next rebuild, not immediately.
    */
   public void addIgnoreGroup(String group_name) {
     _ignoreGroups.add(group_name);
   }
}
