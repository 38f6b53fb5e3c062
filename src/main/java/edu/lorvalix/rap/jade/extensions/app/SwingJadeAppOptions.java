/*
 * Holds on/off switches, plus a default configuration file location and name, that decide which
 * optional parts of a Swing application are turned on. Each flag is a plain field read through its
 * getter and written through its setter. Nothing checks the values, links one flag to another, or
 * reports a change, so a read reflects only the setter calls made before it.
 */
package edu.lorvalix.rap.jade.extensions.app;

import java.net.URL;

public class SwingJadeAppOptions {


    private boolean _useFileMgr = false;
    private boolean _useFreeformZoom = false;
    private boolean _useDLViewConfigurationMenu = false;
    private boolean _useAltitude = false;
    private boolean _useXSect = false;
    private boolean _useDLTimeControllerGUI = false;
    private boolean _useShuffleMenuItem = false;
    /**
     * This and _useApplicationSaveLoadFileItems are the only flags that start out true, so a
     * caller must set them to false to turn those menu items off.
     */
    private boolean _useTimeConfigMenuItem = true;
    private boolean _useApplicationSaveLoadFileItems = true;
    /**
     * This flag is kept apart from the combined save/load flag above and starts false. No code
     * here ties the two together, so both can be true at once.
     */
    private boolean _useApplicationLoadFileItem = false;
    private boolean _useApplicationSaveDefaultConfigFileItem = false;
    /**
     * Starts null and stays null until setDefaultConfigFileUrl is called, and the getter hands
     * that null back unchanged.
     */
    private URL _defaultConfigFileUrl;
    /**
     * Starts as "Default". The setter stores any value, including null or empty, without checking
     * it.
     */
    private String _defaultConfigFileName = "Default";
    private boolean _buildViewMenu = false;


    public boolean isUseFreeformZoom() {
		return _useFreeformZoom;
	}

	public boolean isUseAltitude() {
		return _useAltitude;
	}

    public boolean isUseApplicationSaveLoadFileItems() {
		return _useApplicationSaveLoadFileItems;
	}

    public boolean isUseApplicationLoadFileItem() {
		return _useApplicationLoadFileItem;
	}

	public boolean isUseApplicationSaveDefaultConfigFileItem() {
		return _useApplicationSaveDefaultConfigFileItem;
	}

    public boolean isUseDLTimeControllerGUI() {
        return _useDLTimeControllerGUI;
    }


    public boolean isUseDLViewConfigurationMenu() {
        return _useDLViewConfigurationMenu;
    }

    public boolean isUseFileMgr() {
        return _useFileMgr;
    }

    public boolean isUseShuffleMenuItem() {
        return _useShuffleMenuItem;
    }

    public boolean isUseTimeConfigMenuItem() {
        return _useTimeConfigMenuItem;
    }

    public boolean isUseXSect() {
        return _useXSect;
    }

    /**
     * Unlike the other getters this one has no is prefix. It reports the flag stored by
     * setBuildViewMenu, which is false by default.
     */
    public boolean buildViewMenu() {
        return _buildViewMenu;
    }

    public URL getDefaultConfigFileUrl() {
        return _defaultConfigFileUrl;
    }

    public String getDefaultConfigFileName() {
        return _defaultConfigFileName;
    }


    /**
     * Setting this flag leaves the separate load-only and save-default flags untouched.
     */
    public void setUseApplicationSaveLoadFileItems(boolean saveLoadMenuItems) {
        this._useApplicationSaveLoadFileItems = saveLoadMenuItems;
    }

    public void setUseApplicationLoadFileItem(boolean loadMenuItems) {
        this._useApplicationLoadFileItem = loadMenuItems;
    }

	public void setUseApplicationSaveDefaultConfigFileItem(boolean use) {
		this._useApplicationSaveDefaultConfigFileItem = use;
	}

 	public void setUseFreeformZoom(boolean useFreeformZoom) {
		this._useFreeformZoom = useFreeformZoom;
	}

	public void setUseAltitude(boolean useAltitude) {
		this._useAltitude = useAltitude;
	}

    public void setUseDLTimeControllerGUI(boolean useDLTimeControllerGUI) {
        this._useDLTimeControllerGUI = useDLTimeControllerGUI;
    }

    public void setUseDLViewConfigurationMenu(boolean useDLViewConfigurationMenu) {
        this._useDLViewConfigurationMenu = useDLViewConfigurationMenu;
    }

    public void setUseFileMgr(boolean useFileMgr) {
        this._useFileMgr = useFileMgr;
    }

    public void setUseShuffleMenuItem(boolean useShuffleMenuItem) {
        this._useShuffleMenuItem = useShuffleMenuItem;
    }

    public void setUseTimeConfigMenuItem(boolean timeConfigMenuItem) {
        this._useTimeConfigMenuItem = timeConfigMenuItem;
    }

    public void setUseXSect(boolean useXSect) {
        this._useXSect = useXSect;
    }

    /**
     * The URL is stored as given, with no null check and no attempt to open it.
     */
    public void setDefaultConfigFileUrl(URL url) {
         _defaultConfigFileUrl = url;
    }

    public void setDefaultConfigFileName(String name) {
         _defaultConfigFileName = name;
    }

    public void setBuildViewMenu(boolean build) {
        this._buildViewMenu = build;
    }

}
