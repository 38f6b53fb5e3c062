/*
 * Shows the color scales held in the application's ColorScaleMap as a single-selection list that
 * is kept sorted, each row drawing the scale with a horizontal widget beside its label. The
 * constructor wires the button listeners, then init and initListModel build the layout, and
 * loadColorScales fills the list from the map; a given view's current scale is then preselected.
 * Import previews a scale read through a file chooser and, on OK, stores it in the map under a new
 * id, while Export writes the selected scale to an .xml file. When selection is enabled, OK opens
 * a dialog that offers two variants of the chosen scale for the view; Apply stores the chosen one
 * under a new id, makes it the view's current scale and fires change events. After an import or an
 * apply, the list is reloaded from the map and the new scale is selected.
 */
package edu.lorvalix.rap.jade.view.legend;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.util.ColorScaleJFileChooser;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewEvent;
import edu.lorvalix.rap.util.misc.UniqueIDGenerator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 *
 * A JPanel that can list existing ColorScale objects, allows users to use them
 * as basis for other ColorScale modifications, allows users to import and
 * export color scales
 *
 */

public class ColorScaleManagerPanel extends JPanel
{
    /**
     * Panel width, paired with a fixed height of 400 in init and initListModel.
     */
    public static final int WIDTH = 600;
    public static final int HEIGHT = 500;
    /**
     * Size of every color scale widget: the list rows, the import preview and both variants in the
     * select dialog.
     */
    public static final int GUIWIDTH = 500;
    public static final int GUIDHEIGHT = 70;

    /**
     * Plain 10-point font applied to each widget built by getColorScaleGUI.
     */
    private static final java.awt.Font COLORSCALE_GUI_FONT = new java.awt.Font(null, java.awt.Font.PLAIN, 10);

    private JAM _jam = null;
    private ColorScaleJFileChooser _fileChooser = null;
    private JButton _selectButton = new JButton("OK");
    private JButton _importButton = new JButton("Import");
    private JButton _deleteButton = new JButton("Delete");
    private JButton _editButton = new JButton("Edit");
    private JButton _exportButton = new JButton("Export");
    private JButton _closeButton = new JButton("Close");
    /**
     * Source of every list entry; it is fetched once in the constructor and reread by each
     * loadColorScales call.
     */
    private ColorScaleMap _csMap = null;
    private JPanel _masterPanel = null;
    /**
     * Sorted model that the JList shows; its private no-argument constructor creates the backing
     * ArrayList.
     */
    private ColorScaleListModel _model = new ColorScaleListModel();
    private JList _colorScaleList = new JList();
    /**
     * When true, initListModel adds the OK button and relabels Close as Cancel.
     */
    private boolean _selectEnabled = true;

     /**
      * Sets no JAM, map or file chooser and does not call init, so nothing is laid out; main uses
      * this form.
      */
     public ColorScaleManagerPanel()
     {

     }

    /**
     * Opens in browsing mode: OK disabled and no view to preselect.
     */
    public ColorScaleManagerPanel (JAM jam)
    {
        this (jam, false, null);
    }

    public ColorScaleManagerPanel (JAM jam, boolean selectEnabled, DataLayerView view)
    {
        _jam = jam;
        _fileChooser = new ColorScaleJFileChooser(_jam);

        // Must be set before init runs, because loadColorScales reads the map during
        // initListModel.
        _csMap = jam.getColorScaleMap();

        _selectEnabled = selectEnabled;

        _importButton.addActionListener(new ImportButtonActionListener());
        _selectButton.setEnabled (selectEnabled);
        _selectButton.addActionListener(new SelectButtonActionListener(jam,view, _colorScaleList, this));
        _exportButton.addActionListener(new ExportButtonActionListener(jam,_csMap,_colorScaleList));
        _closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
				// The parent of the panel's root pane is the window holding it, so Close or Cancel
				// disposes that whole dialog or frame.
				Window dialog = (Window)ColorScaleManagerPanel.this.getRootPane().getParent();
                dialog.dispose();
            }
        });
        _deleteButton.addActionListener(new DeleteButtonActionListener(jam,_csMap, _colorScaleList));
        _deleteButton.setEnabled(false);

        // Builds the layout and fills the list; it must come after the listeners and map are set
        // up and before the preselection below.
        init();

        if (view!=null)
            setSelectedColorScale(view);
    }


    /**
     * Creates _masterPanel first, because initListModel adds the scroll pane and buttons to it.
     */
    public void init()
    {
		_masterPanel = new JPanel();
	    _masterPanel.setLayout(new BorderLayout());

        setSize(new Dimension(WIDTH, 400));
		setLayout(new BorderLayout());

        // Only one row can be selected, so each button acts on getSelectedValue.
        _colorScaleList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        initListModel();
    }

    // now load in the color scales

    public void loadColorScales()
    {
		// Rebuilds the model from the map: it empties the model, then adds one ColorScaleChoice
		// per scale.
		Collection  colorScales = _csMap.getColorScales();
        Iterator colorScaleIter = colorScales.iterator();

		_model.removeAllElements();

		while (colorScaleIter.hasNext())
		{
	        ColorScale scale = (ColorScale) colorScaleIter.next();
			// The row label is the axis label, plus the unit in parentheses when the unit is
			// non-blank; for example, "Temperature" with unit "K" gives "Temperature (K)", while a
			// unit of "  " gives just "Temperature".
			String displayName = scale.getAxisLabel();

            if (scale.getUnitLabel() !=null &&
                !scale.getUnitLabel().trim().equals(""))
                displayName+=" ("+scale.getUnitLabel()+")";

            ColorScaleGUIHoriz csg = getColorScaleGUI(scale);
            // Each addElement re-sorts the backing list, so the order follows
            // ColorScaleChoice.compareTo rather than the map's iteration order.
            _model.addElement(new ColorScaleChoice (csg, displayName));
		}
        // Reassigns the same model object, so the JList picks up the rebuilt contents.
        _colorScaleList.setModel(_model);

    }

    /**
     * Builds a new widget for one scale, sized GUIWIDTH by GUIDHEIGHT, with intermediate axis
     * labels and the small font. The widget carries the scale itself, which the listeners later
     * recover through getFirstColorScale.
     */
    protected ColorScaleGUIHoriz getColorScaleGUI (ColorScale scale)
    {
        ColorScaleGUIHoriz csg = new ColorScaleGUIHoriz();

        csg.setPreferredSize(new Dimension(GUIWIDTH, GUIDHEIGHT));

        csg.setDrawIntermediateAxisLabels (true);
        csg.setFont(COLORSCALE_GUI_FONT);
        csg.setSize(new Dimension(GUIWIDTH, GUIDHEIGHT));
        csg.setColorScale(scale, true);

        return csg;

    }



    /**
     * Sets the renderer, loads the scales, and places the scroll pane in the center with the
     * button row south: Import, Export, a spacer, OK when enabled, and Close.
     */
    public void initListModel()
    {

       // Set before loading, so rows are drawn as color scale widgets rather than with the default
       // text rendering.
       _colorScaleList.setCellRenderer( new ColorScaleListRenderer());


	   _colorScaleList.setSize(new Dimension(GUIWIDTH, GUIWIDTH));

       loadColorScales();

       JScrollPane scrollPane = new JScrollPane (_colorScaleList);
       scrollPane.setSize(new Dimension (GUIWIDTH*2, GUIWIDTH*2));

       _masterPanel.add (scrollPane,BorderLayout.CENTER);
       _masterPanel.setName("Color Scale Manager");

       JPanel buttonPanel = new JPanel();

       buttonPanel.add(_importButton);
       buttonPanel.add(_exportButton);

       JSeparator separator = new JSeparator (JSeparator.HORIZONTAL);

       // Gives a 50-pixel (GUIWIDTH/10) gap between Import/Export and the remaining buttons.
       separator.setPreferredSize(new Dimension(GUIWIDTH/10,0));

       buttonPanel.add(separator);

       // Add this only if we asked for it
       if (_selectEnabled)
       {
          buttonPanel.add (_selectButton);
          // In selection mode the same button closes the window without applying.
          _closeButton.setText("Cancel");
       }


       buttonPanel.add(_closeButton);
       _masterPanel.add (buttonPanel, BorderLayout.SOUTH);

       _masterPanel.setSize(new Dimension (WIDTH, 400));

       // Shows six rows at a time before the scroll pane scrolls.
       _colorScaleList.setVisibleRowCount(6);

       add (_masterPanel, BorderLayout.CENTER);

    }


	// testing section!

    public static void main (String [] args)
    {
        // Small demo frame using the no-argument constructor.
        JFrame frame = new JFrame ("Color Scale Manager");
        ColorScaleManagerPanel csmPanel = new ColorScaleManagerPanel();
        frame.getContentPane().add(csmPanel);
        frame.setSize(300,200);
        frame.setVisible(true);
    }

	/**
	 * Selects the row matching the view's current color scale.
	 */
	public void setSelectedColorScale (DataLayerView view)
	{
		ColorScale scale = view.getCurrentColorScale();

		setSelectedColorScale (scale);



	}

	/**
	 * Finds the row by building a temporary choice and using indexOf, which calls
	 * ColorScaleChoice.equals; that compares only the held color scales, so displayName here does
	 * not affect the match. indexOf gives -1 when no row matches.
	 */
	public void setSelectedColorScale (ColorScale colorScale)
	{
		String displayName = colorScale.getAxisLabel();

		ColorScaleGUIHoriz csg = getColorScaleGUI (colorScale);

		int index =_model.indexOf(new ColorScaleChoice (csg, displayName));

		_colorScaleList.setSelectedIndex(index);
		_colorScaleList.ensureIndexIsVisible(index);

	}

    /**
     * Handles OK: it offers two variants of the selected scale for the view and applies the one
     * the user picks to that view.
     */
    private class SelectButtonActionListener implements ActionListener
    {

        private DataLayerView _view = null;
        private JFrame _parentFrame;
        private JList _colorScaleList = null;
        private JAM _jam = null;
        private JDialog _choiceFrame = null;

        private SelectButtonActionListener (final JAM jam, final DataLayerView view, final JList colorScaleList, final JPanel panel)
        {
            _view = view;
            _colorScaleList = colorScaleList;
            _jam = jam;
            // Takes the panel's parent at construction time as the owner of the choice dialog.
            _parentFrame = (JFrame) panel.getParent();
        }

        public void actionPerformed(ActionEvent e)
        {

            // 1. Create the modal choice dialog
            _choiceFrame = new JDialog(_parentFrame, true);

            // The view's current scale is the reference for the identity check and for the range
            // of the second variant.
            final ColorScale currentColorScale = _view.getCurrentColorScale();

			// Both variants get the view's display name as their axis label, not the selected
			// scale's own label.
			String currentAxisLabel = _view.getDisplayName();
			String currentUnitLabel = currentColorScale.getUnitLabel();

            // only one selection please...
            if (_colorScaleList.getSelectedIndices().length>1)
            {
                // Warns in a dialog and stops when more than one row is selected.
                JOptionPane tooManySelectionPane = new JOptionPane("Can't select more than one color scale", JOptionPane.WARNING_MESSAGE);
                JDialog dialog = tooManySelectionPane.createDialog (_choiceFrame, "Too Many Selections");
                dialog.setVisible(true);
                return;
            }

            // 2. Get the ColorScaleGUIHoriz and get the actual colorscale
            ColorScaleChoice choice = (ColorScaleChoice) _colorScaleList.getSelectedValue();
            // With no row selected, the click does nothing.
            if (choice == null)
            {
                return;
            }
            ColorScaleGUIHoriz gui =  choice.getGUI();
            ColorScale scale = gui.getFirstColorScale();

			// Reference identity, not equals: only the very same scale object triggers this
			// warning.
			if (scale==currentColorScale)
			{
				javax.swing.JOptionPane.showMessageDialog (ColorScaleManagerPanel.this, "Selected color scale is already the current color scale", "Error", JOptionPane.WARNING_MESSAGE);
				return;
			}

            // 3. Create two color scales: one with values changed but scale not, and one the opposite
            // First take scale with values changed (and label) but leave scale the same.  This will require
            // a rescale against nothing...

            final ColorScale copiedScale = new ColorScale(scale);

            // The first variant keeps the selected scale's unit, range labels and ranges, and
            // takes only the view's name as its label.
            copiedScale.setAxisLabel (currentAxisLabel);
            copiedScale.setUnitLabel (scale.getUnitLabel());
            copiedScale.setRangeLabels(scale.getRangeLabels());

			// Rescales the copy against the selected scale's own ranges, passing null as the first
			// argument.
			copiedScale.rescale(null, scale.getRanges());

            ColorScaleGUIHoriz copiedGUI = new ColorScaleGUIHoriz(copiedScale, GUIWIDTH);

			copiedGUI.setPreferredSize(new Dimension(GUIWIDTH, GUIDHEIGHT));
			copiedGUI.setDrawIntermediateAxisLabels (true);


            // Take values of old scale but scale of new scale

            final ColorScale previousScale = new ColorScale (scale);

			// The second variant keeps the view's unit label.
			previousScale.setAxisLabel (currentAxisLabel);
			previousScale.setUnitLabel(currentUnitLabel);

			// Stretches the selected colors over the current scale's span; for example, if the
			// current scale runs 0 to 100 and the selected one 10 to 20, this variant spans 0 to
			// 100 while the first stays at 10 to 20.
			previousScale.rescale(previousScale.getColors(), currentColorScale.getMinValueInRanges(), currentColorScale.getMaxValueInRanges());


            final ColorScaleGUIHoriz previousGUI = new ColorScaleGUIHoriz (previousScale,GUIWIDTH);

			previousGUI.setPreferredSize(new Dimension(GUIWIDTH, GUIDHEIGHT));
			previousGUI.setDrawIntermediateAxisLabels (true);




            // Each radio label shows its variant's min-max range; the first variant is
            // preselected, so clicking Apply with no change uses copiedScale.
            final JRadioButton newButton = new JRadioButton ("Use newly selected color scale's value range and units ("+
                                                       copiedScale.getMinValueInRanges()+"-"+copiedScale.getMaxValueInRanges()+")",
                                                       true);

            final JRadioButton previousButton = new JRadioButton ("Use previous color scale's value range and units ("+previousScale.getMinValueInRanges()+"-"+previousScale.getMaxValueInRanges()+")", false);
            // Grouping makes the two choices mutually exclusive, and Apply reads the group's
            // selection.
            final ButtonGroup buttonGroup = new ButtonGroup();


            buttonGroup.add(newButton);
            buttonGroup.add(previousButton);

            JButton applyButton = new JButton("Apply");
            final JButton cancelButton = new JButton("Cancel");
            JPanel buttonPanel = new JPanel (new FlowLayout());

            buttonPanel.add(applyButton);
            buttonPanel.add(cancelButton);

            // Cancel closes the dialog without touching the map or the view.
            cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
					_choiceFrame.dispose();
                }
            });

			applyButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {

					ColorScaleGUIHoriz gui = copiedGUI;

					// Picks the widget by comparing the group's selected model with the
					// previous-range button's model.
					if (buttonGroup.getSelection() == previousButton.getModel())
						gui = previousGUI;

					ColorScale selectedScale = gui.getFirstColorScale();

					// give this color scale a new unique id

					UniqueIDGenerator idGenerator = new UniqueIDGenerator();
					// A new id from the application's bucket keeps the added scale from replacing
					// an existing map entry.
					selectedScale.setId(idGenerator.getNextUniqueId(_jam.getBucket()));
					String selectedScaleId = selectedScale.getId();

                    // Must precede setCurrentColorScaleId, so the view's new id already resolves
                    // in the map.
                    _jam.getColorScaleMap().addColorScale(selectedScaleId, selectedScale);

					// Updates the view first and notifies its listeners, then fires the scale's
					// own change event.
					_view.setCurrentColorScaleId(selectedScaleId);
					_view.fireCurrentColorScaleChangedEvent(new DataLayerViewEvent(_view));

					selectedScale.fireColorScaleChangedEvent( new ColorScaleEvent (selectedScale));

					_choiceFrame.dispose();

					// Reloading after the addition puts the new scale in the list; selecting it
					// afterwards lets indexOf search the rebuilt model.
					loadColorScales();

					setSelectedColorScale (selectedScale);



				}
			});


            // Stacks each radio button above the widget it describes.
            JPanel mainPanel = new JPanel();

            // vertical
            mainPanel.setLayout (new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

            mainPanel.add(newButton);
            mainPanel.add (copiedGUI);
            mainPanel.add(Box.createRigidArea (new Dimension(10,0)));
            mainPanel.add(previousButton);
            mainPanel.add (previousGUI);

            JPanel realMainPanel = new JPanel();

            realMainPanel.setLayout (new BoxLayout (realMainPanel, BoxLayout.Y_AXIS));

            realMainPanel.add(mainPanel);
            realMainPanel.add(buttonPanel);


            _choiceFrame.getContentPane().add(realMainPanel);

            _choiceFrame.pack();
            // The dialog is modal, so this call blocks until Apply or Cancel disposes it.
            _choiceFrame.setVisible(true);
            _choiceFrame.validate();
            _choiceFrame.repaint();

        }

    } // SelectButtonActionListener

    /**
     * Writes the selected scale on its own to a file the user chooses.
     */
    private class ExportButtonActionListener implements ActionListener
    {
        private JAM _jam = null;
        private ColorScaleMap _csMap = null;
        private JList _list = null;
        private ExportButtonActionListener (final JAM jam, final ColorScaleMap csMap, final JList colorScaleList)
        {
            _jam = jam;
            _csMap = csMap;
            _list = colorScaleList;
        }

        public void actionPerformed(ActionEvent e) {

            // Without a selection, there is nothing to export.
            if (_list.getSelectedValue() == null)
            {
                return;
            }

            ColorScale scale = ((ColorScaleChoice) _list.getSelectedValue()).getGUI().getFirstColorScale();

            ColorScaleExporter exporter = _csMap.getExporter(_jam);

            // Uses the panel's shared chooser; a null result means the user cancelled.
            File file = _fileChooser.exportColorScale();

			if (file!=null)
			{
				String fileName = file.toString();
				// Appends .xml when missing; for example, "scales" becomes "scales.xml". The check
				// is case-sensitive, so "a.XML" becomes "a.XML.xml".
				if (!fileName.endsWith(".xml"))
				  fileName += ".xml";

				file = new File (fileName);

				// Passes a one-element array, so the file holds just this scale.
				exporter.exportColorScales(file, new ColorScale [] {scale});
			}

        }
    }

    /**
     * Handles Import: it reads a scale from a file, previews it in a modal dialog, and adds it to
     * the map only if the user confirms.
     */
    private class ImportButtonActionListener implements ActionListener
    {
        /**
         * Assigned before the dialog is shown, so the OK and Cancel handlers always find it set.
         */
        private JDialog _dialog = null;

        private ImportButtonActionListener ()
        {
        }

        /**
         * Shared by every click on Import, because one listener instance is registered; only the
         * OK handler sets it to true.
         */
        private boolean _acceptScale = false;
        public void actionPerformed(ActionEvent e)
        {
            // A fresh chooser for each import, separate from the panel's export chooser.
            ColorScaleJFileChooser chooser = new ColorScaleJFileChooser(_jam);
         	ColorScale colorScale = null;

		    try
            {
                colorScale = chooser.importColorScale();
            }
            catch (IOException ex)
            {
				// A read failure shows the exception message and leaves the map unchanged.
				javax.swing.JOptionPane.showMessageDialog (ColorScaleManagerPanel.this, "Could not import color scale ("+ex.getMessage()+")", "Error importing color scale", JOptionPane.ERROR_MESSAGE);
                return;
            }

			// user did not select anything
            if (chooser.getSelectedFile()==null)
            {
				return;
            }


            // A file was chosen but yielded no scale, so an error is reported instead.
            if (colorScale ==null)
			{
                javax.swing.JOptionPane.showMessageDialog (ColorScaleManagerPanel.this, "Could not import color scale", "Error importing color scale", JOptionPane.ERROR_MESSAGE);
				return;
			}

            // show user what imported color scale looks like and allow user to cancel

            ColorScaleGUIHoriz csg = getColorScaleGUI(colorScale);

            // OK records acceptance before closing; Cancel only closes.
            JButton okButton = new JButton("OK");
            JButton cancelButton = new JButton("Cancel");
            JPanel buttonPanel = new JPanel (new FlowLayout());

            buttonPanel.add(okButton);
            buttonPanel.add(cancelButton);


            cancelButton.addActionListener (new ActionListener() {

                public void actionPerformed (ActionEvent e) {
					_dialog.dispose();
                }
                });

            okButton.addActionListener (new ActionListener() {

                public void actionPerformed (ActionEvent e) {
					_acceptScale = true;
					_dialog.dispose();
                }
                });

            JPanel panel = new JPanel();

            panel.setLayout(new BorderLayout());

            // The preview is owned by the enclosing window when that window is a Frame; otherwise
            // the owner is null.
            Window window = SwingUtilities.getWindowAncestor(ColorScaleManagerPanel.this);

            Frame owner = null;

            if (window instanceof Frame)
                owner = (Frame)window;

            _dialog = new JDialog (owner, true);

            _dialog.setTitle("Import color scale");

            panel.add(new JLabel ("Imported color scale "+colorScale.getAxisLabel()+":"), BorderLayout.NORTH);

            panel.add(csg, BorderLayout.CENTER);
            panel.add(buttonPanel, BorderLayout.SOUTH);
            panel.setSize (GUIWIDTH, 150);

            _dialog.setSize(GUIWIDTH, 150);

            _dialog.getContentPane().add(panel);
            // forget the answer of any earlier import
            _acceptScale = false;
            // Blocks until OK or Cancel disposes the modal dialog, after which _acceptScale holds
            // the answer.
            _dialog.setVisible(true);

            if (_acceptScale)
			{
		       UniqueIDGenerator idGenerator = new UniqueIDGenerator();
		       // The imported scale gets a new id from the bucket before it is stored under that
		       // id.
		       colorScale.setId(idGenerator.getNextUniqueId(_jam.getBucket()));
			   _jam.getColorScaleMap().addColorScale(colorScale.getId(),colorScale);
            }

            // Runs whether the import was accepted or cancelled; only an accepted scale can then
            // be found by setSelectedColorScale.
            loadColorScales();

            setSelectedColorScale (colorScale);

        }

    }


    /**
     * Removes the selected scale's entry from the map by its id.
     */
    private class DeleteButtonActionListener implements ActionListener
    {

        private ColorScaleMap _csMap = null;
        private JList _list = null;
        private JAM _jam = null;

        private DeleteButtonActionListener (final JAM jam, final ColorScaleMap csMap, final JList list)
        {
            _csMap = csMap;
            _list = list;
            _jam = jam;
        }

        public void actionPerformed(ActionEvent e)
        {

            ColorScaleChoice choice = (ColorScaleChoice) _list.getSelectedValue();

            ColorScaleGUIHoriz gui =  choice.getGUI();
            ColorScale scale = gui.getFirstColorScale();
            String id = scale.getId();

			// The list model is not reloaded here, so the row stays until the next
			// loadColorScales.
			_csMap.removeColorScale(id);

        }
    }

    /**
     * Keeps its own ArrayList instead of the superclass storage and re-sorts it after every
     * addition, so the JList always shows entries in compareTo order. Only the overridden methods
     * read or write _model; other DefaultListModel methods act on the superclass's own storage.
     */
    private class ColorScaleListModel extends DefaultListModel
    {
		/**
		 * Kept sorted by the natural order of its elements, which must be ColorScaleChoice objects
		 * for Collections.sort to work.
		 */
		private List _model;


		// build the model from an array of color scales

		public ColorScaleListModel (ColorScaleChoice [] colorScales)
        {

			for (int i = 0; i < colorScales.length; i++)
			{
				addElement(colorScales [i]);
			}
        }

		public int getSize()
        {
			return _model.size();
        }


        public Object getElementAt(int index)
		{
			// Copies the whole list to an array on each call; an out-of-range index throws
			// ArrayIndexOutOfBoundsException.
			return _model.toArray()[index];
        }

        public void add(Object o)
		{
			if (_model.add(o))
			{
				Collections.sort(_model);
				fireContentsChanged(this, 0, getSize());
			}
        }

        /**
         * Appends, sorts, then reports the full range as changed, since sorting may move any
         * element.
         */
        public void addElement(Object o)
		{
			_model.add(o);
			Collections.sort(_model);
			fireContentsChanged(this, 0, getSize());
        }

        public void addAll(Object [] o)
		{
			Collection c = Arrays.asList(o);
			_model.addAll(c);
			Collections.sort(_model);
			fireContentsChanged(this, 0, getSize());
        }

        /**
         * After clearing, getSize is 0, so the change event covers the range 0 to 0.
         */
        public void clear()
        {
			_model.clear();
			fireContentsChanged(this, 0, getSize());
        }

        public boolean contains(Object o)
		{
			return _model.contains(o);
		}

		public int indexOf(Object o)
		{
			return _model.indexOf(o);
		}

		public Object firstElement()
		{
			// Returns null on an empty model, where DefaultListModel would throw
			// NoSuchElementException.
			if (_model.size() < 1)
				return null;
			return _model.get(0);
		}

		public Iterator iterator()
		{

			return _model.iterator();
        }

        /**
         * Routes to the overridden clear, so loadColorScales empties _model rather than the
         * superclass storage.
         */
        public void removeAllElements()
        {
			clear();
        }

        private ColorScaleListModel()
        {
			_model = new ArrayList();
        }

        public ColorScaleListModel(ColorScaleChoice colorScale)
        {
			addElement (colorScale);
        }

        // helper method to cast from Object to ColorScaleChoice

        public ColorScaleChoice getColorScaleChoice (Object object)
        {

            // Unchecked cast; any non-ColorScaleChoice object throws ClassCastException.
            return (ColorScaleChoice) object;
        }

    }


    /*
        Make a ListCellRenderer so we can use the ColorScaleGUIHoriz
     */

    class ColorScaleListRenderer extends JPanel implements ListCellRenderer
    {
	   /**
	    * One widget and label reused for every row; each render call reconfigures them for that
	    * row.
	    */
	   private ColorScaleGUIHoriz _csg = new ColorScaleGUIHoriz(GUIWIDTH);
       private String _displayName = null;
       private JLabel _displayLabel = new JLabel();


       public ColorScaleListRenderer ()
	   {
		   _csg.setPreferredSize(new Dimension(GUIWIDTH, GUIDHEIGHT));

           // The label sits west at 250 pixels (GUIWIDTH/2), the widget in the center, and
           // 10-pixel spacers above and below pad each row.
           setLayout(new BorderLayout());
           add (Box.createRigidArea(new Dimension(0,10)), BorderLayout.NORTH);
           _displayLabel.setPreferredSize(new Dimension(GUIWIDTH/2, 20));
           add (_displayLabel, BorderLayout.WEST);
           add (Box.createHorizontalGlue());
		   add (_csg, BorderLayout.CENTER);
           add (Box.createRigidArea(new Dimension(0,10)), BorderLayout.SOUTH);
       }

    /**
     * Returns this same panel for every row after loading the row's scale and name, as JList
     * renderers usually do; JList only paints the returned component.
     */
    public Component getListCellRendererComponent(JList list,
               Object value,
               int index,
               boolean isSelected,
               boolean cellHasFocus)
    {
        // Assumes the list uses ColorScaleListModel; another model would throw ClassCastException
        // here.
        ColorScaleListModel model = (ColorScaleListModel) list.getModel();

        // Any other value leaves the panel as it was set up for the previous row.
        if (value instanceof ColorScaleChoice)
        {
            ColorScaleChoice choice = model.getColorScaleChoice(value);
            ColorScale scale = choice.getGUI().getFirstColorScale();
			_csg.setDrawIntermediateAxisLabels (true);
            _csg.setSize(new Dimension (GUIWIDTH, GUIDHEIGHT));
            _csg.setPreferredSize(new Dimension (GUIWIDTH, GUIDHEIGHT));
            // Reloads the shared widget with this row's scale, because the widget object is shared
            // across rows.
            _csg.setColorScale(scale, true);
            _displayLabel.setText(choice.getName());

		    Border raisedBevel = BorderFactory.createRaisedBevelBorder();
			Border blackline = BorderFactory.createLineBorder(Color.BLUE);

			Border compound = BorderFactory.createCompoundBorder(raisedBevel,blackline);

			// Selected rows get the widget's background and a bevel plus blue line border; other
			// rows get white and no border.
			if (isSelected)
			{
				setBackground(_csg.getBackground());
                setBorder(compound);
			}
			else
			{
				setBackground(Color.WHITE);
                setBorder (new EmptyBorder (0,0,0,0));
			}
	   }
	   return this;
	} // getListCellRendererComponent






    } // ColorScaleListRenderer

    /*

      Simple data structure to hold a renderable and a UI name for it

    */

    private class ColorScaleChoice extends Component implements Comparable
    {
        /**
         * The widget also carries the scale, so getGUI().getFirstColorScale() is how every caller
         * reaches a row's scale.
         */
        private ColorScaleGUIHoriz _csg = null;
        private String _displayName = null;

        private ColorScaleChoice (ColorScaleGUIHoriz csg, String displayName)
        {
            _csg = csg;
            _displayName = displayName;
        }

        public ColorScaleGUIHoriz getGUI ()
        {
        return _csg;
        }

        public String getName()
        {
        return _displayName;
        }

        public int hashCode()
        {
            return _displayName.hashCode();
        }

        /**
         * Equal when both widgets' first color scales are equal by ColorScale.equals; the display
         * name plays no part, which the indexOf lookup in setSelectedColorScale relies on.
         */
        public boolean equals(Object o)
        {
            if (o instanceof ColorScaleChoice)
			   return ((ColorScaleChoice) o)._csg.getFirstColorScale().equals(_csg.getFirstColorScale());
            else return false;
        }

        public int compareTo (Object o)
        {

            // Any non-choice object counts as equal in ordering.
            if (!(o instanceof ColorScaleChoice))
            {
                return 0;
            }
            ColorScaleChoice otherChoice = (ColorScaleChoice) o;

            // compare by axis label followed by unit label, ignoring case

            ColorScale firstScale = _csg.getFirstColorScale();
            String firstString = getColorScaleString(firstScale);

            ColorScale secondScale = otherChoice._csg.getFirstColorScale();
            String secondString = getColorScaleString (secondScale);

            // Case-insensitive comparison of the axis label concatenated with the unit; for
            // example, "Depth" with "m" gives "Depthm" and "depth" with "ft" gives "depthft", so
            // the "ft" entry sorts first because 'f' comes before 'm'.
            return String.CASE_INSENSITIVE_ORDER.compare(firstString, secondString);

        }

        private String getColorScaleString (ColorScale cs)
        {
            String string = cs.getAxisLabel();

            // A null or blank unit adds nothing; otherwise it is appended with no separator,
            // unlike the parenthesized row label.
            if (cs.getUnitLabel() != null &&
                !(cs.getUnitLabel().trim().equals("")))
            {
               string = string + cs.getUnitLabel();
            }

            return string;
        }


    } // ColorScaleChoice


} // ColorScaleManagerPanel
