package edu.lorvalix.rap.jade.view;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeCopySettings;
import edu.lorvalix.rap.jade.appcore.JadeDataFlavor;
import edu.lorvalix.rap.jade.appcore.JadeTransferable;
import edu.lorvalix.rap.jade.appcore.JadeXMLFactory;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.DataLayerEvent;
import edu.lorvalix.rap.jade.model.DataLayerListener;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.util.dataexport.DataExportable;
import edu.lorvalix.rap.jade.view.legend.ColorScale;
import edu.lorvalix.rap.jade.view.legend.ColorScaleEvent;
import edu.lorvalix.rap.jade.view.legend.ColorScaleListener;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;
import edu.lorvalix.rap.jade.view.tooltip.ToolTipInfo;
import edu.lorvalix.rap.jade.view.util.ContourGridCSGroup;
import edu.lorvalix.rap.jade.xform.SpaceCoordinatorEvent;
import edu.lorvalix.rap.jade.xform.SpaceCoordinatorListener;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.math.Rounding;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.Deleteable;
import edu.lorvalix.rap.util.transfer.DeleteableEvent;
import edu.lorvalix.rap.util.transfer.DeleteableListener;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ColorScaleCSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.ConfigSetting;
import edu.lorvalix.rap.util.viewConfig.LineContourCSGroup;
import edu.lorvalix.rap.util.viewConfig.SimpleCSGroup;
import edu.lorvalix.rap.util.viewConfig.TextConfigRestriction;
import edu.lorvalix.rap.util.viewConfig.TextConfigSetting;
import edu.lorvalix.rap.xml.ConfigXMLizableUtils;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;

/** Provides access to a DataLayer's per-view settings (e.g., alpha and the
 *  configuration used for rendering) and a reference to the DataLayer itself.
 **/
@SuppressWarnings({ "rawtypes", "unchecked" })
public class DataLayerView
extends JadeXMLizableImpl
implements SpaceCoordinatorListener,
           ColorScaleListener,
    	   DataLayerListener,
    	   JadeTransferable,
    	   Deleteable,
    	   DeleteableListener,
    	   DataExportable{
  private final static Logger _log =
    Logger.getLogger(DataLayerView.class.getName());



  /** Appended to the DataLayer's id to form the id of the view. **/
  public final static String VIEW_ID_SUFFIX = "_view";
  private  JadeDataFlavor[] _dataFlavors = new JadeDataFlavor[]{
	      JadeDataFlavor.STRING_FLAVOR,
	      JadeDataFlavor.DL_VIEW_FLAVOR
	  };
  /** The current configurable, chosen values for this DataLayerView. **/
  private CSGroup _csGroup;

  /** The transparency configurable, chosen values for this DataLayerView. **/
  private SimpleCSGroup _transparencyCSGroup;

  /** The Color Scale configurable, chosen values for this DataLayerView. **/
  private ColorScaleCSGroup _colorScaleCSGroup;

 /** An optional name to display to users. (If not set, then we refer
  *  to the displayName of the DataLayer associated with this view.)
  **/
  private String _displayName;
  
  /** An optional name to use for the menu item. (If not set, then we refer
   *  to the display name of this view.)
   **/
  private String _menuName;

  /** Integration code for the XML. **/
  public final static String DATALAYERVIEW_ELEMENT = "DataLayerView";
  public final static String DISPLAY_NAME_ATTRIBUTE = "displayName";
  public final static String MENU_NAME_ATTRIBUTE = "menuName";
  public final static String WIDTH_ATTRIBUTE = "width";
  public final static String HEIGHT_ATTRIBUTE = "height";
  public final static String VISIBLE_ATTRIBUTE = "visible";
  public final static String ALPHA_ATTRIBUTE = "alpha";
  public final static String ID_ATTRIBUTE = "id";
  public final static String CURRENT_COLORSCALEID_ATTRIBUTE = "currentColorScaleId";
  public final static String DATALAYERID_ATTRIBUTE = "layerId";

  /** The default size of the view. **/
  private java.awt.Dimension _preferredSize = null;

  /** The current size of the view. **/
  private java.awt.Dimension _size = null;

  /** The viewCoordinator for this view. **/
  protected ViewSpaceCoordinator _viewCoordinator = null;

  /** Which ColorScale is currently in use? **/
  private String _currentColorScaleId = "";

  /** Our listeners. **/
  private List<DataLayerViewListener> _viewListeners =
      new ArrayList<DataLayerViewListener>();

  /** Our DeleteableListeners. **/
  private List<DeleteableListener> _deleteableListeners =
    new ArrayList<DeleteableListener>();

  /** The most recently rendered image of this view. **/
  private BufferedImage _cacheImage;

  /** TRUE indicates that the cache image is invalid. FALSE means
    * that our cache image is up to date.
    **/
  private boolean _cacheImageInvalid = true;

  /** Is the view currently visible? **/
  private boolean _isVisible = false;

  /** Is the view being displayed by a CanvasField? **/
  private boolean _isOnScreen = false;

  /** Is redraw currently disabled? **/
  private boolean _redrawDisabled = false;
  
  /** Whether the warning message should be displayed. **/
  private boolean _displayWarningMessage = true;
  /** The associated DataLayer. **/
  private DataLayer _dataLayer = null;

  /** The layerRenderer that can render the view. **/
  private DataLayerRenderer _layerRenderer = null;

  /** The transparency, or alpha, associated with this particular view. Alpha
    * lies between 0.0 (fully transparent) and 1.0 (fully opaque).
    **/
  private float _alpha = 1.0f;

  /** Tooltips for this data layer.  These are created when the layer
    * renders itself.
    **/
  private Collection<ToolTipInfo> _toolTipInfos = new ArrayList<ToolTipInfo>();

  /** Public no-arg constructor.
    **/
  public DataLayerView(){
  }

  /** Constructor for a DataLayerView. Set the Renderer separately.
    * @param layer -- The DataLayer associated with this view
    * @param jamID -- The jamID associated with the DataLayerView, DataLayer, etc.
    * **/
  public DataLayerView(DataLayer layer, String jamID){
    this();
    if(layer == null)
      throw new NullPointerException(
          "Cannot create DataLayerView with a null DataLayer in DataLayerView()");
    // For example, a layer with id "radar" gives the view id "radar_view".
    setId(layer.getId() + VIEW_ID_SUFFIX);
    setJAMId(jamID);
    _dataLayer = layer;
    _dataLayer.addDataLayerListener(this);
    _dataLayer.addDeleteableListener(this);
    
    // The view is neither visible nor on screen yet, so this unregisters it as a client of the
    // layer.
    validateViewClientStatus();
  }

  /** Protected constructor for the copy function. The renderer, the DataLayer
    * and the current ColorScale are copied with the given settings; the copy
    * starts out invisible.
    *
    * Redraws are disabled until the copy has been fully set up, so as to avoid
    * an unnecessary series of redraws.
    **/
  protected DataLayerView(DataLayerView view, CopySettings settings) 
      throws Exception {
    // Freeze redraws until copying is finished.
    disableRedraw();

    // The copy starts out with copies of the original's listener lists.
    _viewListeners = new ArrayList<DataLayerViewListener>(view._viewListeners);
    // The lists are copied, so adding or removing listeners on the copy does not affect the
    // original.
    _deleteableListeners = new ArrayList<DeleteableListener>(view._deleteableListeners);
    // The original's renderer listens to the original only; the copy gets its own below.
    _deleteableListeners.remove(view.getDataLayerRenderer());

    if(null != view.getDataLayerRenderer()){
      DataLayerRenderer rendClone = (DataLayerRenderer)view.getDataLayerRenderer().copy(settings);
      // setDataLayerRenderer also adds the cloned renderer to the copied DeleteableListener list.
      this.setDataLayerRenderer(rendClone);
    }

    DataLayer layer = view.getDataLayer();
    if(null != layer){
      DataLayer layerCopy = (DataLayer) layer.copy(settings);
      setDataLayer(layerCopy);
    }

    if (null != view.getCurrentColorScale()){
    	ColorScale ocs = view.getCurrentColorScale();
    	ColorScale copiedScale = (ColorScale) ocs.copy(settings);
      // Returns false and leaves the id empty if the JAM has no scale under the copied scale's id.
      setCurrentColorScaleId(copiedScale.getId());
    }

    setViewSpaceCoordinator(view.getViewSpaceCoordinator());

    setPreferredSize(view.getPreferredSize());

    if(null != view._displayName)
      this.setDisplayName("Copy of " + view.getDisplayName());
    	
    if(view._menuName != null)
      this.setMenuName("Copy of " + view.getMenuName());

    this.setVisible(false);
    // The clone gives the copy its own CSGroup, built from the cloned renderer, so that changing
    // options on one view does not change the other.
    setCSGroup((CSGroup) getCSGroup().clone());
    
    // Everything is set up, so allow redraws again.
    enableRedraw();
  }
  
  /** Sets whether the warning message should be displayed.
   */
  public void setDisplayWarningMsg(boolean display_msg){
	  _displayWarningMessage = display_msg;
  }
  public boolean isDisplayWarningMsg(){
	  return _displayWarningMessage;
  }
    /**
     * Copies this view using the DL_VIEW_FLAVOR and the given CopySettings.
     */
    public Object copy(CopySettings settings) throws Exception {
        return this.copy(JadeDataFlavor.DL_VIEW_FLAVOR, settings);
    }

    /** 
     * Copies and returns a copy of this DataLayerView with the given settings.
     */
    public Object copy(JadeDataFlavor copyFlavor, CopySettings settings) 
    		throws TransferException {
        try{
            DataLayerView copy = new DataLayerView(this, settings);

            //generate a new Id for the copy
            if(null!= settings && settings.isValueTrue("key_GenerateJamId")){
                // Only when the settings ask for it is the copy registered in the JAM bucket under
                // a newly generated id.
                JadeXMLUtils.initInBucket(copy, getJAMId());
            }
            
            return copy;
        }
        catch(Exception e){
            // Any failure while copying is wrapped, with this view's id added.
            throw new TransferException(
                "Could not copy DataLayerView " + this.getId() + ": " + e);
        }
    }

    /**
     * Returns an array of flavors in which this object can be copied.
     **/
    public JadeDataFlavor[] getCopyDataFlavors() {
        return _dataFlavors;
    }

    /**
     * Returns the CopySettings that should be used with
     * the given copy flavor.
     *
     * @param copyFlavor  The desired flavor.
     * @see JadeTransferable#getCopySettings
     **/
    public CopySettings getCopySettings(JadeDataFlavor copyFlavor){
        // A new settings object is returned on each call, whatever the flavor.
        return new JadeCopySettings();
    }

    /** Are we allowed to be copied? This is decided by the associated DataLayer.
      **/
    public boolean isCopyable() {
        // Without a DataLayer the view cannot be copied.
        return (null != getDataLayer())? getDataLayer().isCopyable(): false;
    }

    /**
     * Returns true if the given copy flavor is supported by this object,
     * false otherwise.
     * @see JadeTransferable#isCopySupported
     **/
    public boolean isCopySupported(JadeDataFlavor copyFlavor) {
      for (JadeDataFlavor _dataFlavor : _dataFlavors) {
        if (_dataFlavor.equals(copyFlavor))
          return true;
      }
      return false;
    }

    /**
     * Sets the flavors in which this object can be copied.
     *
     * @param copyFlavors  The desired flavors.
     * @see JadeTransferable#setCopyFlavors
     **/
    public void setCopyFlavors(JadeDataFlavor[] copyFlavors) {
        // The array is kept as given, so changes made to it later change the supported flavors.
        _dataFlavors = copyFlavors;
    }

    /** Are we allowed to be deleted? This is decided by the associated DataLayer.
      **/
    public boolean isDeleteable() {
        return (null != getDataLayer())? getDataLayer().isDeleteable(): false;
    }
    /**
     * Set whether we allow ourselves to be deleted.
     * @see edu.lorvalix.rap.util.transfer.Deleteable
     */
    public void setDeleteable(boolean deleteable) {
        if(getDataLayer() != null){
            getDataLayer().setDeleteable(deleteable);
        }
    }
  /** Applies the Configuration Settings that the user has chosen.
    **/
  public void applyConfiguration(){
    // The renderer gets the group, the alpha is taken from the transparency setting, the view
    // redraws, and the option event fires last.
    if(null != getDataLayerRenderer())
      getDataLayerRenderer().setCSGroup(getCSGroup());

    syncAlphaCS(true);
    redraw();
    this.fireOptionChangedEvent(new DataLayerViewEvent(this));
  }

  /** Implementation of the ColorScaleListener interface.
   * @see ColorScaleListener
   **/
  public void colorScaleChanged(ColorScaleEvent e){
    // Any non-null source causes a redraw; the source is not compared with the current ColorScale.
    if(e.getSource() == null){
      _log.log(RapLogLevel.DVLPR_WARNING,
          "Invalid source in DataLayerView.OurColorScaleListener.colorScaleChanged(). " +
          "Source = " + e.getSource());
      return;
    }

    redraw();
  }

  /** For the Deleteable interface: delete the DataLayerView and fire objectDeleted
    * on any registered DeleteableListeners.
    * Return TRUE if the delete call succeeded and FALSE if it couldn't.
    **/
  public boolean delete(){
    JAM jam = null;
    try { jam = JAMLocator.getJAMLocator().getJAM(getJAMId());
    } catch (Exception ex) {
      _log.warning("Exception while getting JAM from JAMLocator:" + ex);
      _log.throwing("DataLayerView " + this.getId(), "delete", ex);
      // A failed JAM lookup returns before any state is changed, so the view stays fully intact.
      return false;
    }

    // Done first. It unregisters the view as a client of its DataLayer and sends the visibility
    // event while the view listeners are still attached.
    setVisible(false);
    jam.getBucket().remove(this.getId());
    ColorScale colorScale = getCurrentColorScale();
    if(colorScale != null)
      colorScale.removeColorScaleListener(this);

    ViewSpaceCoordinator vsc = getViewSpaceCoordinator();
    if(vsc != null)
      vsc.removeSpaceCoordinatorListener(this);

    DataLayer layer = getDataLayer();
    if(layer != null){
      layer.removeDataLayerListener(this);
      layer.removeDeleteableListener(this);
    }

    // View listeners are cleared before the deleted event. Only DeleteableListeners, including the
    // renderer, receive it.
    this.removeAllDataLayerViewListeners();
    _cacheImage = null;
    _csGroup = null;

    // Fired before the listeners are cleared so that they all still hear about it.
    fireObjectDeletedEvent(new DeleteableEvent(this));
    removeAllDeleteableListeners();
    return true;
  }

  /** Disable the redraw of the DataLayerView.
    **/
  protected void disableRedraw(){
    _redrawDisabled = true;
  }

  /** Enable the redraw of the DataLayerView.
    **/
  protected void enableRedraw(){
    _redrawDisabled = false;
  }

  public void setRedraw(boolean redraw) {
      // The opposite of the flag, so true means redraws are allowed.
      _redrawDisabled = !redraw;
  }
  /** Is the redraw functionality currently enabled?
    **/
  public boolean isRedrawEnabled(){
    return !_redrawDisabled;
  }



  /** Has the renderer paint this view into a new image, which then becomes
   * our cache image and is marked valid; listeners are notified of the new image.
   * Rendering status messages are posted for the duration of rendering.
   *
   * Nothing is drawn if redraw is disabled, if the view is not on screen,
   * or if the DataLayer, the renderer or a usable size is missing.
   **/
  protected void drawImageCache(){
    if(_redrawDisabled)
      return;

    if(!isOnScreen())
      return;

    if(getDataLayer() == null){
      _log.log(RapLogLevel.INFO, "Cannot draw DataLayerView " + this.getId() +
               " because the DataLayer is null in DataLayerView.drawImageCache().");
      return;
    }

    DataLayerRenderer layerRenderer = getDataLayerRenderer();
    if(layerRenderer == null){
      _log.log(RapLogLevel.INFO, "Cannot draw DataLayerView " + this.getDisplayName() +
               " because the DataLayerRenderer is null in DataLayerView.drawImageCache().");
      return;
    }
    

    layerRenderer.setCSGroup(getCSGroup());

     ValueObject vo = getDataLayer().getValueObject();

    // Falls back to the preferred size when no actual size has been set.
    Dimension size = this.getSize();

    if(size == null){
      _log.info("Cannot render with null size in DataLayerView.drawImageCache() "
               + "for view " + getDisplayName());
      return;
    }

    if(size.width > 0 && size.height > 0){
      // ARGB, so pixels the renderer leaves untouched stay fully transparent and lower layers show
      // through.
      BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
      Graphics2D graphics = (Graphics2D)image.getGraphics();

      try{
        // Without a ValueObject the old tooltips are dropped; otherwise
        // the renderer's tooltips are taken over after rendering.
        if(vo == null){
          _toolTipInfos.clear();
          layerRenderer.postRenderingStatusMessage(getDataLayer());
          layerRenderer.render(this, getDataLayer(),graphics);
          layerRenderer.postDoneRenderingStatusMessage(getDataLayer());
        }

        else{
          layerRenderer.postRenderingStatusMessage(getDataLayer());
          layerRenderer.render(this, getDataLayer(),graphics);
          layerRenderer.postDoneRenderingStatusMessage(getDataLayer());
          // Takes over the renderer's collection itself, not a copy.
          _toolTipInfos = layerRenderer.getToolTipInfos();
        }
      }
      catch(Throwable t){
        _log.warning("Could not render " + this.getDisplayName() +
          " in DataLayerView.drawImageCache()");
        LoggerUtils.logStackTrace(_log,t);
      }
      graphics.dispose();

      this.setCacheImage(image);
      // All done!

      this.setCacheImageInvalid(false);
      fireImageChangedEvent(new DataLayerViewEvent(this));

    }
    else{
      _log.info("Cannot render with width (" + (int)getSize().getWidth() +
               ") or height (" + (int)getSize().getHeight() + ") of <= 0 " +
               "in DataLayerView.drawImageCache() for view " + getDisplayName());
    }

  }

  /** Get the transparency, or alpha, associated with this particular view.
    * Alpha lies between 0.0 (fully transparent) and 1.0 (fully opaque).
    **/
    public float getAlpha(){
      return _alpha;
    }


  /** Returns the most recently rendered image of this view.
    @see #setCacheImage
    @see #setCacheImageNull
    **/
  public BufferedImage getCacheImage(){
    return _cacheImage;
  }

  /** Nulls out the cache image.
    *
    * @see #getCacheImage
    **/
  protected void setCacheImageNull(){
    _cacheImage = null;
  }

  /** Returns the current ColorScale.
    **/
  public ColorScale getCurrentColorScale(){
	  ColorScale colorScale = null;
	  // A failed lookup is logged and null is returned. Every call also pushes the gradient
	  // setting onto the scale.
	  try { colorScale = JAMLocator.getJAMLocator().getJAM(getJAMId()).getColorScale(_currentColorScaleId);
	  } catch (Exception ex) {
		  _log.warning("Exception while getting JAM from JAMLocator:" + ex);
		  _log.throwing(DataLayerView.class.getName(), "getCurrentColorScale", ex);
	  }
	  syncColorScale(colorScale);
	  return colorScale;
  }

	/**
	 * Returns the id of the current ColorScale.
	 */
	public String getCurrentColorScaleId(){
		return _currentColorScaleId;
	}
  /** Returns the DataLayer associated with our DataLayerView.
    **/
  public DataLayer getDataLayer(){
    return _dataLayer;
  }

  /** Returns the displayName associated with our DataLayerView. If it's not
    * set , we refer to our underlying DataLayer's displayName. Or, if that's not available,
    * we return "[n/a]".
    **/
  public String getDisplayName(){
    if(null != _displayName)
      return _displayName;

    // "[n/a]" when neither name is available.
    return (null != getDataLayer())? getDataLayer().getDisplayName(): "[n/a]";
  }
  
  /** Returns the menuName associated with our DataLayerView. If it's not
   * set , we return our display name.
   **/
  public String getMenuName() {
  	if(_menuName != null) {
  		return _menuName;
  	}
  	return getDisplayName();
  }

  /** Returns the cached Image of this view for rendering if we're visible and
   * on screen. Otherwise, we return null.
   **/
  public BufferedImage getImage(){
    // Null when the view is hidden or off screen, even if an image is cached.
    return (this.isVisible() && this.isOnScreen())? _cacheImage: null;
  }

  /** Returns the Collection of toolTipInfo's associated with
    * this view. If there is no DataLayer, or if this view
    * is not visible or not onscreen, then we return an empty
    * Collection.
    **/
  public Collection<ToolTipInfo> getToolTipInfos(){
    return getToolTipInfos(true);
  }
  /** Retrieves all ToolTipInfos that currently exist for this view.
    * If called with a TRUE argument, retrieves only if the view is visible and on screen.
    * If called with a FALSE argument, retrieves regardless of if we're on screen.
    **/
  public Collection<ToolTipInfo> getToolTipInfos(boolean activeOnly){
    // With activeOnly, a new empty list is returned; otherwise the live internal collection is
    // returned.
    if(activeOnly)
      if(getDataLayer() == null || !isVisible() || !isOnScreen())
        return new ArrayList<ToolTipInfo>();
    return _toolTipInfos;
  }

  /** Returns the DataLayerRenderer associated with this DataLayerView.
    **/
  public DataLayerRenderer getDataLayerRenderer(){
    return _layerRenderer;
  }

  /** Get the ColorScale CSGroup associated with this DataLayerView. If the
    * view's CSGroup has none, a new ColorScaleCSGroup is constructed.
    **/
  public ColorScaleCSGroup getColorScaleCSGroup(){
      // Re-read from the full CSGroup on every call, so a group replaced by setCSGroup is picked
      // up here.
      CSGroup csGroup = getCSGroup();
      if (null != csGroup)
        _colorScaleCSGroup = (ColorScaleCSGroup)csGroup.getCSGroup("csg_colorScale");
      if (null==_colorScaleCSGroup)
        try{
          _colorScaleCSGroup = new ColorScaleCSGroup();
        }
        catch(ConfigException ce){
          _log.severe("DataLayerView.getColorScaleCSGroup: Could not construct ColorScaleCSGroup:\n" + ce);
        }

    return _colorScaleCSGroup;
  }
  private SimpleCSGroup getTransparencyCSGroup(){
  	// Built only once; later calls return the same group whatever the alpha is by then.
  	if(null==_transparencyCSGroup) {
                                   try {
      float alpha = this.getAlpha();
      // The initial text is alpha*10 + 0.5. For alpha 1.0 that is "10.5", and the selected value
      // then set below is "1.0".
      ConfigSetting transparencyCS = new TextConfigSetting(
                   Float.toString(alpha*10.0f +.5f),
                   new TextConfigRestriction(TextConfigRestriction.ONLY_DOUBLES, true));
        transparencyCS.setId("cs_transparency");
        transparencyCS.setLabel("Transparency");

				transparencyCS.setInitialSelectedValue(
						Float.toString(this.getAlpha()));
					_transparencyCSGroup = new SimpleCSGroup();
					_transparencyCSGroup.addConfigSetting(transparencyCS);
                                   }
                                   catch(ConfigException ce){
                _log.severe("DataLayerView.getTransparencyCSGroup: Could not construct 'transparency' CSGroup:\n" + ce);
                                   }
				}
			return _transparencyCSGroup;
		}
  /** Get the entire CSGroup associated with this DataLayerView. It is built on
    * first use, which requires a DataLayerRenderer; without one, null is returned.
    **/
  public CSGroup getCSGroup(){
    // Built once, on first use, and only once a renderer exists. The root is the transparency
    // group, with the ColorScale group and the renderer's group added under it. _csGroup is
    // assigned before getColorScaleCSGroup and syncAlphaCS call back into getCSGroup, so they get
    // the group being built instead of recursing. Because that root has no "csg_colorScale" child
    // yet, getColorScaleCSGroup adds a fresh ColorScaleCSGroup.
    if(null == _csGroup){
      if(null == getDataLayerRenderer()){
        _log.log(RapLogLevel.METHOD_BOUNDARY, "DataLayerView.setDataLayerRenderer: Could not getCSGroup: " +
                 "DataLayerRenderer not available");
        return null;
      }

      //Transparency section*************************************************************
			_csGroup = getTransparencyCSGroup();
			//add colorScale csg**************************************************************
			_csGroup.addCSGroup(getColorScaleCSGroup());
			
				if(null != getDataLayerRenderer().getCSGroup()) {
	      _csGroup.addCSGroup(getDataLayerRenderer().getCSGroup());
        // The DataLayer may return a different group, and that one replaces ours. The contour
        // defaults and cacheState below then apply to the returned group.
        if(null != getDataLayer())
          _csGroup = getDataLayer().initCSGroup(_csGroup);
				setContourValues();
			}
      _csGroup.cacheState();
      // Take over the transparency setting as our alpha.
      syncAlphaCS(true);
    }

    return _csGroup;
  }
	private void setContourValues() {
		// If we have a GridContourCSGroup, grab the ColorScale and modify
		// the initial contour values from the ColorRanges' minValueInRanges and
		// maxValueInRanges
		ContourGridCSGroup mdvCSG = (ContourGridCSGroup) _csGroup.getCSGroup(
                                             "csg_contourGrid");
		ColorScale colorScale = this.getCurrentColorScale();

		if((null != mdvCSG) && (null != colorScale)){
			try{
				LineContourCSGroup lineContourCSGroup = mdvCSG.getLineContourCSGroup();

				// Min at Double.MIN_VALUE, max at Double.MAX_VALUE and delta at 1.0 count as
				// untouched defaults. If any of the three differs, the values are kept as they
				// are.
				if(
					(lineContourCSGroup.getLineContourMin() != Double.MIN_VALUE) ||
					(lineContourCSGroup.getLineContourMax() != Double.MAX_VALUE) ||
					(lineContourCSGroup.getLineContourDelta() != 1.0)
				)
				{return; // If they look initialized, then let's leave

		}
			}
		catch(ConfigException ce){
			_log.log(RapLogLevel.DVLPR_WARNING, "DataLayerView.getCSGroup: Exception evaluating " +
		                         "GridContourCSGroup's contour values:\n" + ce);
			return;
		}
		// Initialize the contour values to defaults based on the min, max
		// and number of paints of the ColorScale.

		double min = colorScale.getMinValueInRanges();
		double max = colorScale.getMaxValueInRanges();

		// Splits the ColorScale's value range into one step per paint, or into 10 steps when it
		// reports no paints.
		int divisor = (colorScale.getNumPaints() > 0)?
			colorScale.getNumPaints(): 10;
		// Example: min -10, max 30 and 8 paints give a delta of 40 / 8 = 5.0. abs() keeps the
		// delta positive even when max is below min.
		double delta = java.lang.Math.abs(((max-min)/((double)divisor)));
		String minStr = Rounding.removeInsignificantZeros(String.valueOf(min));
		String maxStr = Rounding.removeInsignificantZeros(String.valueOf(max));
		int minSigDigitCount = Rounding.numSignificantFigures(minStr);
		int maxSigDigitCount = Rounding.numSignificantFigures(maxStr);
		// The delta is rounded to the smaller significant-figure count of min and max, and to at
		// least one figure when that count is 0.
		int sigDigitCount =
			(minSigDigitCount < maxSigDigitCount)?
			minSigDigitCount: maxSigDigitCount;
		if(sigDigitCount == 0){
			sigDigitCount = 1;
		}
		double roundedDelta = Rounding.roundDecimal(delta, sigDigitCount);
		mdvCSG.getConfigSetting("cs_lineContourMinValue").setSelectedValue(Double.toString(min));
                 mdvCSG.getConfigSetting("cs_lineContourMaxValue").setSelectedValue(Double.toString(max));

		mdvCSG.getConfigSetting("cs_lineContourDelta").setSelectedValue(Double.toString(roundedDelta));
		// Note that we didn't call mdvCSG.commit(), so
		// those values won't be stored in the mdvCSG's cache!
	}else{
		_log.log(RapLogLevel.METHOD_DETAIL, "DataLayerView.getCSGroup (id: " + this.getId() + " ) : " +
		                          "Cannot set reasonable contour defaults because " +
		                          "GridContourCSGroup or ColorGroup is null");
	}
	}

	/** Sets the entire CSGroup for this DataLayerView and passes it on to the
	 * DataLayerRenderer, if there is one. A ColorScale CSGroup contained in it
	 * becomes this view's ColorScale CSGroup, and the alpha is synced from it.
	 **/
  public void setCSGroup(CSGroup csg){
    _csGroup = csg;
    ColorScaleCSGroup colorScaleCSG = null;
    if (csg != null) {
    	colorScaleCSG = (ColorScaleCSGroup)csg.getCSGroup("csg_colorScale");
    }
    // A ColorScale group already held is kept when the new CSGroup has none.
    if (null !=colorScaleCSG){
      _colorScaleCSGroup = colorScaleCSG;
    }
    // With a null csg, getCSGroup rebuilds the group here if a renderer is set.
    syncAlphaCS(true);
   if(null != getDataLayerRenderer())
      getDataLayerRenderer().setCSGroup(getCSGroup());
  }

  /** Set the displayName for display purposes.
   **/
  public void setDisplayName(String displayName){
    _displayName = displayName;
    fireDisplayNameChangedEvent(new DataLayerViewEvent(this));
  }
 
  /**
   * Set the menuName both internally and to fire any listeners
   * @param menuName
   */
  public void setMenuName(String menuName) {
  	_menuName = menuName;
  	fireMenuNameChangedEvent(new DataLayerViewEvent(this));
  }

  /** Sets the size of the image to be cached.
    **/
  public void setSize(Dimension size){
    if (_dataLayer == null){
        return;
    }
    
  	boolean needsRedraw = false;
  	// No redraw when a size is set for the first time or set to an equal one. A DataLayer must be
  	// set for the size to be stored at all.
  	if(_size != null && !_size.equals(size)){
      needsRedraw = true;
  	}
    _size = size;
    validateViewClientStatus();
    if(needsRedraw){
		  redraw();
    }
  }
  /**
   * Convenience method to set the collection of toolTipInfos
   * @param toolTipInfos
   */
  public void setToolTipInfos(Collection<ToolTipInfo> toolTipInfos){
      _toolTipInfos = toolTipInfos;
  }
  /** Returns the actual size of the image -- if _size is set, we return it.
    * Otherwise, we return the preferredSize.
    **/
  public Dimension getSize(){
    return (_size != null)? _size: getPreferredSize();
  }

  public int getWidth(){
    Dimension size = getSize();
    // 0 when no size and no preferred size are known.
    return (size != null)? getSize().width: 0;
  }

  public int getHeight(){
    Dimension size = getSize();
    return (size != null)? getSize().height: 0;
  }

  /** Returns the ViewSpaceCoordinator associated with this DataLayerView.
    **/
  public ViewSpaceCoordinator getViewSpaceCoordinator(){
    return _viewCoordinator;
  }

  /** Integration code for XMLization.
    **/
  public final String getXMLElementName(){
    return DATALAYERVIEW_ELEMENT;
  }

  /** Is the DataLayerView currently visible?
    *
    * Contrast with isOnScreen, which is an indication of whether or not
    * the DataLayerView is actually being drawn to the screen at the moment.
    **/
  public boolean isVisible(){
    return _isVisible;
  }

  /** Redraws the cache image if we're visible and on screen; otherwise marks
    * the cache image invalid.
    **/
  public void redraw(){
    // An invisible or off-screen view only marks its cache invalid. A later redraw, for example
    // from dataLayerVisibilityChanged, draws it.
    if(isVisible() && isOnScreen()){
        drawImageCache();
    }else
      setCacheImageInvalid(true);
  }

  /** Restores this view's custom CSGroup from a <CustomConfigSettings> element
   * as created by ConfigXMLizableUtils. If the element is null,
   * then the resolution is not performed and we return.
   *
   * @param customConfigSettingsElmt  The JDOM-parsed Element corresponding to a "CustomConfigSettings" node.
   * @param updateCSGroupOnly         If false, the view's CSGroup is replaced with
   *                                  the CSGroup that has the
   *                                  parsed settings. If true, then the
   *                                  parsed settings are used to
   *                                  update the view's existing CSGroup.
   * @see ConfigXMLizableUtils
   * @see #applyConfiguration
   **/
  public void resolveCustomXmlCSGroup(Element customConfigSettingsElmt, boolean updateCSGroupOnly) 
      throws InvalidXMLException, DataConversionException, ConfigException {
    if(null != customConfigSettingsElmt){
      CSGroup ourCSGroup = getCSGroup();
      CSGroup csg = ConfigXMLizableUtils.resolveCustomXmlCSGroup(customConfigSettingsElmt, ourCSGroup);

      if(null != csg){

        // Pass the stored initialization state on to the DataLayer.
				Attribute csgInitializedAttr = JadeXMLUtils.getReqdAttribute(customConfigSettingsElmt,
											  "isCSGroupInitialized");
				getDataLayer().setCSGroupInitialized(csgInitializedAttr.getBooleanValue());

        // When only updating, copy the parsed settings' values into our own
        // CSGroup and commit each of them.
        if(updateCSGroupOnly){
          java.util.List<ConfigSetting> settings = csg.getConfigSettings(true);
          for (ConfigSetting setting : settings) {
            ourCSGroup.updateSetting(setting.getId(), setting.getSelectedValues());
            ourCSGroup.commit(setting.getId());
          }
          setCSGroup(ourCSGroup);
        }
        else
          setCSGroup(csg);
      }
    }
  }
  /** Perform XMLization-deserialization.
    * @see edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl#resolveXMLObjectRefs
    **/
  public void resolveXMLObjectRefs(Element element, Map bucket)
  throws Exception {
    super.resolveXMLObjectRefs(element,bucket);
    // Redraws stay off while the view is being built from XML, then one redraw at the end.
    this.disableRedraw();

    Attribute displayNameAttr = element.getAttribute(DISPLAY_NAME_ATTRIBUTE);
    if(displayNameAttr != null)
      setDisplayName(displayNameAttr.getValue());

    // If we have a DataLayerId, use it to try and resolve the layer.
    DataLayer layer = (DataLayer)ReferencedObjectUtils.resolveReferencedObject(element, DATALAYERID_ATTRIBUTE, bucket);
    // Otherwise fall back to a child DataLayer element. A DataLayerView
    // cannot exist without a DataLayer.
    if(null == layer){
        // Used only when the layerId reference does not resolve; this child element is then
        // required.
        Element layerElmt = JadeXMLUtils.getReqdChildElement(element, "DataLayer");
        layer = (DataLayer)JadeXMLUtils.getObjectOfClass(layerElmt, bucket, DataLayer.class, element);
    }

    if(null == layer)
      throw new InvalidXMLException("No DataLayer available for DataLayerView "+this.getId());

    setDataLayer(layer);

    // Now resolve the DataLayerRenderer for this view.
    DataLayerRenderer renderer = (DataLayerRenderer)ReferencedObjectUtils
                .resolveReferencedObject(element, "DataLayerRenderer", bucket);

    // We need the renderer OR we can't create a view!
    if(null == renderer)
      throw new InvalidXMLException("No DataLayerRenderer available for DataLayerView "+this.getId());

    // Finally, add the renderer to this view
    setDataLayerRenderer(renderer);

    Attribute currentColorScaleIdAttr = element.getAttribute(CURRENT_COLORSCALEID_ATTRIBUTE);
    if(currentColorScaleIdAttr != null)
    	setCurrentColorScaleId(currentColorScaleIdAttr.getValue());

    // Size
    Attribute widthAttr = element.getAttribute(WIDTH_ATTRIBUTE);
    Attribute heightAttr = element.getAttribute(HEIGHT_ATTRIBUTE);
    if(widthAttr != null && heightAttr != null){
      int width  = widthAttr.getIntValue();
      int height = heightAttr.getIntValue();
      setPreferredSize(new Dimension(width,height));
    }
    // Is Visible?
    Attribute visibleAttr = element.getAttribute(VISIBLE_ATTRIBUTE);
    if(visibleAttr != null)
    	try{
  		JAM 	jam =JAMLocator.getJAMLocator().getJAM(getJAMId());
  		
    		if(visibleAttr.getBooleanValue()){
    			// While the bucket is still being loaded from XML, the JAM is asked to make this
    			// view visible later instead of setVisible being called now.
    			if (JadeXMLFactory.isLoadingFromXML(jam.getBucket()))
    				jam.registerVisibleDLView(this);
    			else{
    				setVisible(true);
    			}
    		}
    	}catch(Exception exception){
    		_log.log(RapLogLevel.DVLPR_WARNING, "Could not setVisible() on the DataLayerView "+this.getId());
    		LoggerUtils.logStackTrace(_log,exception);
    	}

    // Everything left has to do with applying custom configurability of
    // this view & its renderer...
    resolveCustomXmlCSGroup(element.getChild("CustomConfigSettings"), true);

    // Read after the custom CSGroup is applied, so an explicit alpha attribute overrides the alpha
    // that setCSGroup took from the transparency setting.
    Attribute alphaAttr = element.getAttribute(ALPHA_ATTRIBUTE);
    if(alphaAttr != null){
      setAlpha(java.lang.Float.parseFloat(alphaAttr.getValue()));
    }

    this.enableRedraw();
    this.redraw();
  }
  /**
   * Use the display name to identify the view for debugging purposes.
   */
  public String toString(){
  	return this.getDisplayName();
  }
  /** Perform XMLization-serialization. In addition to what our parent
		* JadeXMLizableImpl writes, we store the DataLayer reference, the current
		* ColorScale id, the custom CSGroup, the display and menu names, the size,
		* the visibility and the DataLayerRenderer reference.
		@see edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl#toXML
		**/
	public Element toXML(Map bucket){
		// A view without a renderer is not XMLized at all, because resolveXMLObjectRefs rejects it
		// on reading.
		if(null == getDataLayerRenderer())
			return null;

		Element element = super.toXML(bucket);
		if(null == element)
			return null;

		// Reference our view's DataLayer.
		if(null != getDataLayer()){
			element = JadeXMLUtils.setAttributeOrContent(element, getDataLayer(),
                                                 DATALAYERID_ATTRIBUTE, this.getJAMId());
		}

		if(null != getCurrentColorScale()){
		  element.setAttribute(CURRENT_COLORSCALEID_ATTRIBUTE, getCurrentColorScale().getId());
		}

		// Store the Custom CSGroup associated with this view -- if we have one,
		// of course.
		if(null != this.getCSGroup()){
			Element csgElmt = ConfigXMLizableUtils.toXmlCustomCSGroup(this.getCSGroup());
			
			// Assumes a DataLayer is present whenever there is a CSGroup.
			csgElmt.setAttribute(
				"isCSGroupInitialized", 
				Boolean.toString(getDataLayer().isCSGroupInitialized())
			);
			
			element.addContent(csgElmt);
		}
		// Written only when set explicitly, so a view that takes its name from its DataLayer keeps
		// following that name after reloading.
		if(null!=_displayName)
				element.setAttribute(DISPLAY_NAME_ATTRIBUTE, this.getDisplayName());
		if(null!=_menuName)
			element.setAttribute(MENU_NAME_ATTRIBUTE, this.getMenuName());
		// This writes the current size, which may come from the coordinator, not just the
		// preferred size. On reading, it comes back as the preferred size. A zero width or height
		// is left out.
		int width = this.getWidth();
                             if (width != 0)	element.setAttribute(WIDTH_ATTRIBUTE, Integer.toString(width));
		int height = this.getHeight();
                             if (height != 0)	element.setAttribute(HEIGHT_ATTRIBUTE, Integer.toString(height));

		element.setAttribute(VISIBLE_ATTRIBUTE, Boolean.toString(isVisible()));

		element = JadeXMLUtils.setAttributeOrContent(
			element, getDataLayerRenderer(), "DataLayerRenderer", this.getJAMId());
		return element;
	}

  /** Sets the alpha, clamped to the range 0.0 to 1.0, and notifies listeners
    * if it changed.
    **/
  public void setAlpha(float alpha){
    // The new value is compared before clamping. For example -0.2 becomes 0.0 and 1.3 becomes 1.0,
    // and the event fires either way.
    if(alpha == _alpha){
        return;
    }

    if(alpha < 0)
      _alpha = 0f;
    else if(alpha > 1.0)
      _alpha = 1.0f;
    else
      _alpha = alpha;

    fireAlphaChangedEvent(new DataLayerViewEvent(this));
  }

  /** Sets the cache image. A null image is ignored.
    *     @see #getCacheImage
    **/
  protected void setCacheImage(BufferedImage image){
    // A null image is ignored, so clearing the cache must go through setCacheImageNull.
    if(image == null)
      return;

    _cacheImage = image;
  }

  /** Marks the current cache image as invalid (if passed true) or valid.
    * @see #setCacheImage
    **/
  protected void setCacheImageInvalid(boolean invalid){
    _cacheImageInvalid = invalid;
  }

  /** Sets the current ColorScale by its id. Returns false if the JAM has no
    * ColorScale with that id.
    **/
  public boolean setCurrentColorScaleId(String key){
	   JAM jam = null;
	   try { jam = JAMLocator.getJAMLocator().getJAM(getJAMId());
	   } catch (Exception ex) {
		   _log.warning("Exception while getting JAM from JAMLocator:" + ex);
		   _log.throwing(DataLayerView.class.getName(), "setCurrentColorScaleId", ex);
		   return false;
  	}

    ColorScale newColorScale = jam.getColorScale(key);
    // For an unknown id the current scale and listeners stay unchanged.
    if(newColorScale == null)
      return false;

    // The old scale is looked up while _currentColorScaleId still names it, so our listener is
    // removed from the old scale and not the new one.
    ColorScale oldColorScale = this.getCurrentColorScale();
    if(oldColorScale != null)
        oldColorScale.removeColorScaleListener(this);

    newColorScale.addColorScaleListener(this);
    _currentColorScaleId = key;

    this.fireCurrentColorScaleChangedEvent(new DataLayerViewEvent(this));
    redraw();
    return true;
  }

  /** Sets what DataLayer we reference.
    * 
    * @param layer
    **/
  public void setDataLayer(DataLayer layer){
    if(layer == null)
      throw new NullPointerException(
        "Cannot set a null DataLayer on DataLayerView.setDataLayer(). ");
      
    // The old layer loses both listeners and the view client registration.
    if(_dataLayer != null){
        _dataLayer.removeDeleteableListener(this);
        _dataLayer.removeDataLayerListener(this);
        _dataLayer.unregisterViewClient(this);
    }

    _dataLayer = layer;
    _dataLayer.addDataLayerListener(this);
    _dataLayer.addDeleteableListener(this);
    validateViewClientStatus();

    redraw();
  }

  /** Sets the layerRenderer that can render the view. The renderer is
    * registered as one of our DeleteableListeners.
    **/
  public void setDataLayerRenderer(DataLayerRenderer renderer){
    if(_layerRenderer != null)
      this.removeDeleteableListener(_layerRenderer);

    _layerRenderer = renderer;
    // The renderer is told, through objectDeleted, when this view is deleted.
    if(_layerRenderer != null)
      this.addDeleteableListener(_layerRenderer);
    redraw();
  }
  /** Returns the default size of the view: the size set explicitly, or else
    * the renderer's preferred size.
    **/
  public Dimension getPreferredSize(){
    if(_preferredSize != null)
      return _preferredSize;

    Dimension preferredSize = null;
    // Null when neither an explicit size nor a renderer is available.
    if(_layerRenderer != null)
      preferredSize = _layerRenderer.getPreferredSize();
    return preferredSize;
  }

  /** Sets the default size of the view, which is also stored when the view
    * is XMLized.
    * @see #getSize
    **/
  public void setPreferredSize(Dimension size){
    _preferredSize = size;

    // The size is stored even without a DataLayer. Only the redraw is skipped.
    if(getDataLayer() == null){
      _log.log(RapLogLevel.DVLPR_WARNING,
               "Cannot setSize for DataLayerView " + this.getId() +
               " because the DataLayer is null in DataLayerView.getToolTipInfos().");
      return;
    }

    redraw();
  }

  /** Sets the ViewSpaceCoordinator for this DataLayerView to coordinate drawing
    * with.
    *
    * Also sets our size from the viewCoordinator's currentScreenSpace; this sets
    * the size of the image buffer.
    **/
  public void setViewSpaceCoordinator(ViewSpaceCoordinator coord){
    if(_viewCoordinator != null)
      _viewCoordinator.removeSpaceCoordinatorListener(this);

      if(coord == null){
        if(getDataLayer() != null)
          _log.log(RapLogLevel.DVLPR_WARNING, "Cannot set a null ViewSpaceCoordinator " +
                   "in setViewSpaceCoordinator() for the DataLayerView '" +
                   getDisplayName() + "' whose layer's id = " +
                   getDataLayer().getId());
        return;
      }

      _viewCoordinator = coord;
      // Screen extents are truncated to int, so 799.7 becomes 799.
      setSize(new Dimension((int)_viewCoordinator.getCurrentScreenSpace().getXExtent(),
              (int)_viewCoordinator.getCurrentScreenSpace().getYExtent()));
      // Set after the size, so the size set here sends no space-coordinator event back to us.
      _viewCoordinator.addSpaceCoordinatorListener(this);
  }

  /** Sets whether or not the DataLayerView is currently being displayed
    * by a CanvasField.
    * <p>
    * Note that this method is package-protected.
    **/
  void setIsOnScreen(boolean isOnScreen){
    _isOnScreen = isOnScreen;
    if (getDataLayer() == null){
        return;
    }
    validateViewClientStatus();
  }
  /**
   * Validate whether this view is still a legitimate client
   */
  protected void validateViewClientStatus(){
      // The size falls back to the preferred size; without any size the view is unregistered.
      // Callers must have a DataLayer set.
      Dimension size = getSize();
      if(_isOnScreen && isVisible() && size != null && size.width > 0 && size.height > 0){
          getDataLayer().registerViewClient(this);
      }
      else{
          getDataLayer().unregisterViewClient(this);
      }
  }
  /** Is the DataLayerView currently being displayed by a CanvasField?
    **/
  boolean isOnScreen(){
    return _isOnScreen;
  }

  /** Set whether or not the DataLayerView is currently visible. Notifies
    * our DataLayerViewListeners if the visibility changed.
    **/
  public void setVisible(boolean isVisible){
    // No event is sent when the visibility does not change. Without a DataLayer the call is
    // ignored.
    if(isVisible == isVisible())
      return;
    if (getDataLayer() == null){
        return;
    }
    _isVisible = isVisible;
    validateViewClientStatus();
    fireVisibilityChangedEvent(new DataLayerViewEvent(this));
  }

  /**
   * The DataLayerView may be controlling the attributes of the ColorScale
   * Use this as a convenience method for all of those spots we need to sync
   */
  protected void syncColorScale(ColorScale colorScale){
    if(colorScale == null)
      return;

    ColorScaleCSGroup csg = getColorScaleCSGroup();

    // Sync with the DataLayerView's status for the ColorScale. We don't want
    // to fire any events from here...
    colorScale.suppressEvents(true);
    try{
      colorScale.setUseGradient(csg.isUsingGradient());
    }
    catch(ConfigException ce){
      _log.warning("DataLayerView.syncColorScale failed: " + ce);
    }
    colorScale.suppressEvents(false);
  }
  
  /** Sync up the DataLayerView's alpha with the CSGroup alpha setting via the
    * "cs_transparency" key.
    *
    * @param matchConfigSetting If TRUE, the view's alpha is set from the ConfigSetting;
    *        else, the ConfigSetting is set from the view's alpha.
    **/
  public void syncAlphaCS(boolean matchConfigSetting){
    try{
      CSGroup csg = getCSGroup();
      if(null == csg)
        return;

      ConfigSetting alphaCS = csg.getConfigSetting("cs_transparency");
      if(null == alphaCS)
        return;
      // A value that does not parse is caught below and only logged.
      float newAlpha = java.lang.Float.parseFloat(alphaCS.getSelectedValue());
      if(newAlpha == this.getAlpha())
        return;
      // true takes the alpha from the setting; false writes the alpha into the setting and commits
      // the whole group.
      if(matchConfigSetting)
        setAlpha(newAlpha);
      else{
      	getCSGroup().updateSetting("cs_transparency", new String[] {Float.toString(getAlpha())});
      	getCSGroup().commit();
      }
    }
    catch(Exception ce){
      _log.log(RapLogLevel.DVLPR_WARNING, "DataLayerView.syncAlphaCS failed:\n" + ce);
    }
  }

 //############# METHODS FOR MAINTAINING SET OF DATALAYERVIEW LISTENERS ####################

    /** Adds a DataLayerViewListener. **/
  public void addDataLayerViewListener(DataLayerViewListener lister){
    if(lister == null)
      throw new NullPointerException(
        "Cannot add a null listener to DataLayerView.addDataLayerViewListener()"
      );
    // Duplicates are ignored, so each listener is notified once per event.
    if(!_viewListeners.contains(lister))
      _viewListeners.add(lister);
  }
  /**
   * Removes the specified DataLayerViewListener (if it currently exists)
   **/
  public boolean removeDataLayerViewListener(DataLayerViewListener lister){
    if(lister == null)
      return false;
    return _viewListeners.remove(lister);
  }
  /**
   * Removes all DataLayerViewListeners
   **/
  public void removeAllDataLayerViewListeners(){
    _viewListeners.clear();
  }
  // ################# SpaceCoordinatorListener methods #####################
  /**
   * Respond to SpaceCoordinatorEvents by redrawing the view.
   */
  public void spaceCoordinatorChanged(SpaceCoordinatorEvent e){
    redraw();
  }
  /**
   * Resize the view to accommodate SpaceCoordinatorEvents
   */
  public void spaceCoordinatorSizeChanged(SpaceCoordinatorEvent e){
    // setSize redraws only if the new size differs from the current one.
    setSize(e.getNewSize());
  }
 //############# METHODS FOR MAINTAINING SET OF DELETEABLE LISTENERS ####################
  /** Adds a Deleteable Listener.
    * @see edu.lorvalix.rap.util.transfer.DeleteableListener
    **/
  public void addDeleteableListener(DeleteableListener lister){
    if(lister == null)
      throw new NullPointerException(
        "Cannot add a null listener to DataLayerView.addDeleteableListener()"
      );
    // Duplicates are ignored, so each listener is notified once per event.
    if(!_deleteableListeners.contains(lister))
      _deleteableListeners.add(lister);
  }
  /**
   * Removes the specified DeleteableListener (if it currently exists)
   **/
  public boolean removeDeleteableListener(DeleteableListener lister){
    if(lister == null)
      return false;
    return _deleteableListeners.remove(lister);
  }
  /** remove all DeleteableListeners. **/
  public void removeAllDeleteableListeners(){
    _deleteableListeners.clear();
  }
  /** Notify DeleteableListeners that I have been deleted. **/
  public void fireObjectDeletedEvent(DeleteableEvent event){
    // Notify the listeners. We have to create a copy of the list before
    // iterating through it, in case one of our listeners removes itself from
    // the list as it is being notified.
    List copyList = new ArrayList<DeleteableListener>(_deleteableListeners);
    for(Iterator i = copyList.iterator(); i.hasNext(); ) {
      DeleteableListener listener = (DeleteableListener)i.next();
      listener.objectDeleted(event);
    }
  }
 /**
  * Send notification that the displayName has changed
  */
  protected void fireDisplayNameChangedEvent(DataLayerViewEvent event){
    // Iterates over a copy for the same reason as in fireObjectDeletedEvent.
    Iterator iter = new ArrayList<DataLayerViewListener>(_viewListeners).iterator();
      while (iter.hasNext()) {
        DataLayerViewListener listener = (DataLayerViewListener)iter.next();
          listener.displayNameChanged(event);
    }
  }
  /**
   * Send notification that the menuName has changed
   */
  protected void fireMenuNameChangedEvent(DataLayerViewEvent event) {
  	Iterator iter = new ArrayList<DataLayerViewListener>(_viewListeners).iterator();
  	while (iter.hasNext()){
  		DataLayerViewListener listener=(DataLayerViewListener)iter.next();
  		listener.menuNameChanged(event);
  	}
  }
  /**
   * Send notification that the alpha has changed
   */
  protected void fireAlphaChangedEvent(DataLayerViewEvent event){
    Iterator iter = new ArrayList<DataLayerViewListener>(_viewListeners).iterator();
      while (iter.hasNext()) {
        DataLayerViewListener listener = (DataLayerViewListener)iter.next();
          listener.dataLayerViewAlphaChanged(event);
    }
  }
  /**
   * Send notification that the View's Image has changed
   */
  protected void fireImageChangedEvent(DataLayerViewEvent event){
    Iterator iter = new ArrayList<DataLayerViewListener>(_viewListeners).iterator();
      while (iter.hasNext()) {
        DataLayerViewListener listener = (DataLayerViewListener)iter.next();
          listener.dataLayerViewImageChanged(event);
    }
  }
  /**
   * Send notification that the visibility has changed
   */
  protected void fireVisibilityChangedEvent(DataLayerViewEvent event){
    Iterator iter = new ArrayList<DataLayerViewListener>(_viewListeners).iterator();
      while (iter.hasNext()) {
        DataLayerViewListener listener = (DataLayerViewListener)iter.next();
          listener.dataLayerViewVisibilityChanged(event);
    }
  }

  /** Send notification that the view's configuration options have changed.
    **/
  public void fireOptionChangedEvent(DataLayerViewEvent event){
    Iterator iter = new ArrayList<DataLayerViewListener>(_viewListeners).iterator();
    while (iter.hasNext()) {
      DataLayerViewListener listener = (DataLayerViewListener)iter.next();
      listener.optionChanged(event);
    }
  }

  public void fireCurrentColorScaleChangedEvent(DataLayerViewEvent event){
      Iterator iter = new ArrayList<DataLayerViewListener>(_viewListeners).iterator();
          while (iter.hasNext()) {
    DataLayerViewListener listener = (DataLayerViewListener)iter.next();
    listener.currentColorScaleChanged(event);
      }
  }

  /** Whether or not available DataDescs have changed (irrelevant for DataLayerViews! Empty method.)
    **/
  public void availDataDescsChanged(DataLayerEvent e){

  }


  /** DataLayerViews do not care if their DataLayers' current DataLayerDescs have changed. This is a "no-op"!
    **/

  public void currentDataDescChanged(DataLayerEvent e){

  }

  //###########################################################################
  // DataLayer Listener interface
  // This section of the implemented DataLayerListener interface handles
  // any changes in the DataLayer that I reference that may require me to
  // redraw my image.
  /**
   * Implementation of the DataLayerListener interface; status changes are ignored.
   */

  public void statusChanged(DataLayerEvent e){

  }


  /**
   * If our DataLayer's data has changed, redraw the view and
   * reinitialize the CSGroup. Events from any other source are logged and
   * we stop listening to that source.
   */
  public void dataChanged(DataLayerEvent e){
    // An event from any object other than our current DataLayer unsubscribes us from that object.
    // This drops any other layer that still has us as a listener.
    if(e.getSource() == null || e.getSource() != this.getDataLayer()){
      _log.log(RapLogLevel.DVLPR_WARNING,
               "Invalid source in DataLayerView.OurDataLayerListener.dataChanged(). " +
               "Source = " + e.getSource());
      if(e.getSource() instanceof DataLayer)
        ((DataLayer)e.getSource()).removeDataLayerListener(this);
      return;
    }
    // Redraws before the DataLayer re-initializes the CSGroup. The return value of initCSGroup is
    // not kept here, unlike in getCSGroup.
    redraw();

    // Let the CSGroup pick up the DataLayer's new values.
    getDataLayer().initCSGroup(getCSGroup());
    if(this.getCSGroup() != null){
      getCSGroup().cacheState();
    }
  }

 /** Notification that the DataLayer's visibility has changed. Redraws if
   * we have no valid cache image.
   */
  public void dataLayerVisibilityChanged(DataLayerEvent e){
    // Redraws only when there is no valid cached image.
    if(null == _cacheImage || this._cacheImageInvalid)
      redraw();
  }

  //###########################################################################
  // DeleteableListener interface
  // This section handles the case when the DataLayer has been deleted. In such
  // a case, the view deletes itself as well.
  /**
   * Implementation of the DeleteableListener interface
   */
  public void objectDeleted(DeleteableEvent e) {
    // A view without a DataLayer deletes itself on any deletion event.
    if(e.getDeleteable() == null)
      return;
    if(getDataLayer() != null && e.getDeleteable() != getDataLayer())
      return;

    this.delete();
  }

}
