/*
 * Builds and commits the settings panel for a shapefile data layer. The constructor and reinit
 * both call initFromContext, which turns the settings of the "csg_shapefile" group into Swing
 * widgets and adds them to the box in order: path field, attribute list, label spacing slider,
 * label color, font size, symbol color, line width and symbol path. commitAndSendCommands later
 * reads the path field, slider and symbol field back, commits the settings and points the data
 * layer at a new ShapefileDataDesc. setDataLayerView keeps the panel tied to shapefile layers
 * only.
 */
package edu.lorvalix.rap.jade.extensions.shapefile.view;

import edu.lorvalix.rap.jade.extensions.shapefile.model.ShapefileDataDesc;
import edu.lorvalix.rap.jade.extensions.shapefile.model.ShapefileDataLayer;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.config.SimpleDLConfigPanel;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ColorConfigSetting;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.ConfigSetting;
import edu.lorvalix.rap.util.viewConfig.ListConfigSetting;
import edu.lorvalix.rap.util.viewConfig.TextConfigSetting;
import edu.lorvalix.rap.util.viewConfig.fontConfig.FontFaceConfigSetting;
import edu.lorvalix.rap.util.viewConfig.fontConfig.FontSizeConfigSetting;
import edu.lorvalix.rap.util.viewConfig.swing.ConfigSettingJList;
import edu.lorvalix.rap.util.viewConfig.swing.ConfigSettingJPanel;
import edu.lorvalix.rap.util.viewConfig.swing.SwingConfigSettingUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSlider;

public class ShapefileDLConfigPanel extends SimpleDLConfigPanel {
	
	private static final Logger _log = Logger.getLogger(ShapefileDLConfigPanel.class.getName());
	/**
	 * The slider runs from 1 to 100 and starts at 25; 25 is also the density assumed in
	 * commitAndSendCommands when the stored spacing value is null.
	 */
	private static final int MIN_LABEL_DENSITY = 1;
	private static final int MAX_LABEL_DENSITY = 100;
	private static final int INITIAL_LABEL_DENSITY = 25;
    protected static final int TEXT_BOX_COLUMN_WIDTH = 40;

	private List _checkboxPanels = new LinkedList();
	private JSlider _labelSpacingSlider;
	
	private JLabel _lessLabel = new JLabel("Less");
	private JLabel _moreLabel = new JLabel("More");
	
	/**
	 * Kept as a field because commitAndSendCommands reads the entered shapefile path from it.
	 */
	private ConfigSettingJPanel _shapefileLocationPanel;
	
	private JPanel _applyButtonPanel;
	/** Separator to separate input/control area at the bottom of the gui from other elements in
	 * the panel.
	 */
	private JSeparator _separator = new JSeparator(JSeparator.HORIZONTAL);

	public ShapefileDLConfigPanel(DataLayerView dlView){
		super(dlView); 
		initFromContext();
	}

	/**
	 * A ConfigException from any lookup stops building at that point and shows an error dialog,
	 * but widgets already added stay in the box.
	 */
	private void initFromContext() {
		try
		{
			// get reference to the CSGroup containing the shapefile config settings for this panel
			CSGroup shapefileCSG = getCSGroup().getCSGroup("csg_shapefile");
			ConfigSetting shapefileLocationCS = shapefileCSG.getConfigSetting("cs_shapefileLocation");
			((TextConfigSetting)shapefileLocationCS).setColumns(TEXT_BOX_COLUMN_WIDTH);
			_shapefileLocationPanel =
					SwingConfigSettingUtils.createJPanel(shapefileLocationCS);
			if(_shapefileLocationPanel != null) {
				registerComponent(_shapefileLocationPanel.getComponent());
				addToBox(_shapefileLocationPanel);
			}
					
			// Each list setting other than the color and font ones adds one attribute panel, and
			// each such panel is built from cs_shapefileAttributes, not from the setting found.
			Iterator i = shapefileCSG.getConfigSettings().iterator();
			while(i.hasNext()) {
				ConfigSetting thisCS = (ConfigSetting)i.next();
				if((thisCS instanceof ListConfigSetting)				
					&& !(thisCS instanceof ColorConfigSetting)
					&& !(thisCS instanceof FontFaceConfigSetting)
					&& !(thisCS instanceof FontSizeConfigSetting)
					) 
					{
					ListConfigSetting shapefileAttributeCS = (ListConfigSetting)
							shapefileCSG.getConfigSetting("cs_shapefileAttributes");
					ConfigSettingJPanel panel =
						SwingConfigSettingUtils.createJPanel(shapefileAttributeCS);
						((ConfigSettingJList)panel.getComponent()).setFixedCellWidth(-1);
						// clicking an item toggles its selection instead of replacing the selection
						((ConfigSettingJList)panel.getComponent()).setSelectionModel(new DefaultListSelectionModel() 
							{
								private static final long serialVersionUID = 1L;
								// gestureStarted turns true after the first toggle of a
								// press-and-drag, so later interval calls in that gesture change
								// nothing until setValueIsAdjusting(false) clears it.
								boolean gestureStarted = false;
								boolean adjusting = false;
								public void setSelectionInterval(int index0, int index1) 
								{
									if(!gestureStarted) 
									{
										// Toggling follows the first index: clicking selected row
										// 2 removes it, clicking it again re-adds it, and other
										// selected rows are left alone.
										if (isSelectedIndex(index0)) 
										{
											super.removeSelectionInterval(index0, index1);
										} 
										else 
										{
											super.addSelectionInterval(index0, index1);
										}
									}
									gestureStarted = adjusting;
								}
								
								public void setValueIsAdjusting(boolean isAdjusting) {
									adjusting = isAdjusting;
									if (isAdjusting == false) {
										gestureStarted = false;
									}
								}
							});
						String [] selAttributeLabels = shapefileAttributeCS.getSelectedValues();
						String [] displayedValues = shapefileAttributeCS.getDisplayedValues();
					
						//use a Collection of int indices (arrays have no add method))
						ArrayList<Integer> indicesList = new ArrayList<Integer>();
						// Maps each stored label to every displayed index with an equal value,
						// e.g. selected {"NAME"} against displayed {"ID","NAME"} gives [1]; a
						// label shown twice yields both indices, and Objects.equals tolerates null
						// entries.
						for(int j=0; j<selAttributeLabels.length; j++){
							for(int k=0; k < displayedValues.length; k++){
								if(Objects.equals(displayedValues[k], selAttributeLabels[j])){
									indicesList.add(new Integer(k));
								}
							}
						}
						//copy the Collection to an int array as expected by the
						//JList selection method
					
					    int [] indicesArray = new int[indicesList.size()];
					    Iterator<Integer> iterator = indicesList.iterator();
					    
						for (int k = 0; k < indicesArray.length; k++) 
					    	indicesArray[k] = iterator.next().intValue();
						
						((ConfigSettingJList)panel.getComponent()).setSelectedIndices(indicesArray);
						
						if(panel != null) {
							registerComponent(panel.getComponent());
							addToBox(panel);
						}
						
					}
			}
			// The starting value of 25 is overwritten below by the stored spacing setting.
			_labelSpacingSlider = new JSlider(JSlider.HORIZONTAL,
					MIN_LABEL_DENSITY, MAX_LABEL_DENSITY, INITIAL_LABEL_DENSITY);
			_labelSpacingSlider.setAlignmentX(0.5f);
			_labelSpacingSlider.setSnapToTicks(false);
			_labelSpacingSlider.setMajorTickSpacing(20);
			_labelSpacingSlider.setMinorTickSpacing(10);
			_labelSpacingSlider.setPaintTicks(true);
			_labelSpacingSlider.setPaintLabels(true);
			_labelSpacingSlider.setInverted(false);

			// The label table replaces the numeric tick labels, so only "Less" at 1 and "More" at
			// 100 are drawn.
			Dictionary labelDict = new Hashtable();
			labelDict.put(new Integer(MIN_LABEL_DENSITY), _lessLabel);
			labelDict.put(new Integer(MAX_LABEL_DENSITY), _moreLabel);
			_labelSpacingSlider.setLabelTable(labelDict);
			
			// Read from the panel's own group rather than csg_shapefile; commitAndSendCommands
			// writes the same setting.
			ConfigSetting labelSpacingCS = getCSGroup().getConfigSetting("cs_shapefileLabelSpacing");
			_labelSpacingSlider.setBorder(
					BorderFactory.createTitledBorder(labelSpacingCS.getLabel()));

			// The stored value must parse as an int, since a NumberFormatException is not caught
			// by the ConfigException handler; JSlider clamps values outside 1..100.
			_labelSpacingSlider.setValue(Integer.parseInt(labelSpacingCS.getSelectedValue()));
			
			addToBox(_labelSpacingSlider);
			
			// The remaining widgets follow one pattern: build a panel for a setting and, only if
			// one was created, register its component and add it to the box.
			ColorConfigSetting labelColorCS =
					(ColorConfigSetting) shapefileCSG.getConfigSetting("cs_shapefileLabelColor");
			ConfigSettingJPanel labelColorPanel =
				SwingConfigSettingUtils.createJPanel(labelColorCS);
			if(labelColorPanel != null){
				registerComponent(labelColorPanel.getComponent());
				addToBox(labelColorPanel);
			}
			
			FontSizeConfigSetting fontSizeConfigCS =
					(FontSizeConfigSetting) shapefileCSG.getConfigSetting("cs_shapefileLabelFontSize");
			ConfigSettingJPanel fontConfigPanel =
				SwingConfigSettingUtils.createJPanel(fontSizeConfigCS);
			if(fontConfigPanel != null){
				registerComponent(fontConfigPanel.getComponent());
				addToBox(fontConfigPanel);
			}

			ColorConfigSetting symbolColorCS =
					(ColorConfigSetting) shapefileCSG.getConfigSetting("cs_shapefileSymbolColor");
			ConfigSettingJPanel symbolColorPanel =
				SwingConfigSettingUtils.createJPanel(symbolColorCS);
			if(symbolColorPanel != null){
				registerComponent(symbolColorPanel.getComponent());
				addToBox(symbolColorPanel);
			}

			ConfigSetting lineWidthCS = shapefileCSG.getConfigSetting("cs_shapefileDrawingWidth");
			ConfigSettingJPanel lineWidthPanel =
				SwingConfigSettingUtils.createJPanel(lineWidthCS);
			if(lineWidthPanel != null){
				registerComponent(lineWidthPanel.getComponent());
				addToBox(lineWidthPanel);
			}
			
			ConfigSetting symbolLocationCS = shapefileCSG.getConfigSetting("cs_shapefileSymbolLocation");
			((TextConfigSetting)symbolLocationCS).setColumns(TEXT_BOX_COLUMN_WIDTH);
			ConfigSettingJPanel symbolLocationPanel =
				SwingConfigSettingUtils.createJPanel(symbolLocationCS);
			if(symbolLocationPanel != null){
				registerComponent(symbolLocationPanel.getComponent());
				addToBox(symbolLocationPanel);
			}
						
		}
		catch(ConfigException ce)
		{
			SwingConfigSettingUtils.showErrorDialog(ce);
		}
	}
	
	/**
	 * Old components and box contents are cleared first so initFromContext does not append a
	 * second copy of every widget; invalidate and revalidate then re-lay out the rebuilt panel.
	 */
	protected void reinit() 
	{
		clearComponents();
		removeAllFromBox();		
		super.reinit();
		initFromContext();		
		invalidate();
		revalidate();
	}
	
	
	/**
	 * Stores the given DataLayerView, provided its data layer is
	 * absent or a ShapefileDataLayer.
	 */
	public void setDataLayerView(DataLayerView view)
	{
		// A view with no data layer yet is accepted; a non-shapefile layer is logged and ignored,
		// leaving the earlier view in place.
		if(view.getDataLayer() != null && !(view.getDataLayer() instanceof ShapefileDataLayer))
		{
			_log.log(RapLogLevel.DVLPR_WARNING,
					"Cannot use a layer of type " + view.getDataLayer().getClass().getName() + 
					" when expecting a ShapefileDataLayer in ShapefileDLConfigPanel." +
					"setDataLayerView()."
			);
			return;
		}
		super.setDataLayerView(view);
		
	}
	
	/**
	 * The shapefile work runs only when a view is set, but super.commitAndSendCommands is called
	 * in every case.
	 */
	protected void commitAndSendCommands()
	{
		if (null != getDataLayerView())
        {
			try
			{
				String fullFilePathString = _shapefileLocationPanel.getSelValues()[0];
				if(fullFilePathString != null)
				{
					// Strips one leading and one trailing double quote, e.g. "\"/data/gis/roads\""
					// becomes "/data/gis/roads".
					fullFilePathString = fullFilePathString.replaceAll("^\"|\"$", "");
					// split the path into directory and shapefile name
					String shapefileLocation = fullFilePathString.substring(0, 
						fullFilePathString.lastIndexOf(File.separator));
					// Splitting at the last File.separator turns "/data/gis/roads" into location
					// "/data/gis" and name "roads"; the name carries no extension because
					// ShapefileWrapper appends ".shp" and ".dbf". With no separator, lastIndexOf
					// gives -1 and substring throws.
					String shapefileName = fullFilePathString.substring( 
							fullFilePathString.lastIndexOf(File.separator)+ 1, fullFilePathString.length());
	
					getCSGroup().updateSetting("cs_shapefileLocation", new String[] {fullFilePathString});
					getCSGroup().commit("cs_shapefileLocation");
	
					// The finder is left offering only this one descriptor before it becomes the
					// layer's current one.
					ShapefileDataDesc newDesc = new ShapefileDataDesc(shapefileName, shapefileLocation );
					// set a new set of data descs
					getDataLayerView().getDataLayer().getDataDescFinder().setAvailDataDescs(
							Arrays.asList(new ShapefileDataDesc[] {newDesc}));
					// set a new current data desc in the data layer
					getDataLayerView().getDataLayer().setCurrentDataDesc(newDesc);
				}
				else
				{
					_log.warning("Warning: shapefile location is null");
				}
				
				String fullSymbolPathString = getCSGroup().getConfigSetting("cs_shapefileSymbolLocation").getSelectedValue();
				if(fullSymbolPathString != null)
				{
					fullSymbolPathString = fullSymbolPathString.replaceAll("^\"|\"$", "");										
					getCSGroup().updateSetting("cs_shapefileSymbolLocation", new String[] {fullSymbolPathString});
					getCSGroup().commit("cs_shapefileSymbolLocation");
				}
				
				// Spacing is committed only when the slider differs from the stored value, e.g.
				// slider 40 against stored "25" writes "40".
				int sliderDensity = _labelSpacingSlider.getValue();
				int configDensity = INITIAL_LABEL_DENSITY;
				String configDensityString = 
					((TextConfigSetting)getCSGroup().getConfigSetting("cs_shapefileLabelSpacing")).getSelectedValue();

				if(configDensityString != null){
					configDensity = Integer.parseInt(configDensityString);
				}
				if(sliderDensity != configDensity)
				{
					getCSGroup().updateSetting("cs_shapefileLabelSpacing",
						new String[] {Integer.toString(sliderDensity)});
					getCSGroup().commit("cs_shapefileLabelSpacing");
				}
			}
			catch(ConfigException ce)
			{
				SwingConfigSettingUtils.showErrorDialog(ce);
			}	
			catch(Exception ex)
			{
				// Any other exception, such as a failed path split, is logged and ends the commit
				// early; the superclass call below still runs.
				_log.warning("Exception while getting JAM from JAMLocator:" + ex);
				_log.throwing(ShapefileDLConfigPanel.class.getName(), "sendCommand",  ex);
			}

        }			
		super.commitAndSendCommands();
		
    }
}
