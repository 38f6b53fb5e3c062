package edu.lorvalix.rap.jade.util.preference;

import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * A class that handles the loading and saving of JADE preferences.
 */
public class JadePrefMgr extends JadeXMLizableImpl
{
    private static final Logger _log = Logger.getLogger(JadePrefMgr.class.getName());

    /** This class's XML element name. */
    public static final String JADE_PREF_MGR_ELEMENT = "JadePrefMgr";

    /** The default application name. */
    public static final String DEFAULT_APP_NAME = "Jade Preferences";

    private boolean _isDirty = false;
    private List _prefs = new ArrayList();

    /** The application name. */
    private String _appName = DEFAULT_APP_NAME;

    /** No-arg constructor. */
    public JadePrefMgr()
    {
    }

    /**
     * Applies the preferences. Currently does nothing.
     *
     * @param bk The bucket used to resolve XML if need be.
     */
    public void applyPreferences(Map bk)
    {
    }

    /**
     * Returns the preferences file's disclaimer.
     *
     * @return The disclaimer.
     */
    private String getDisclaimer()
    {
        // Header placed ahead of the preferences XML. If setAppName was given null, string
        // concatenation prints "null" here.
        String disclaimer = "<!-- Preferences File generated for " + _appName + " -->\n";
        disclaimer += "<!-- DO NOT MODIFY!!! -->";
        return disclaimer;
    }

// ***************************************************************************

// ****************************** OVERRIDDEN METHODS ************************
    /**
     * Gets this item's XML element name.
     *
     * @return The XML element name.
     */
    public final String getXMLElementName()
    {
        // Final, so every manager subclass writes the same element name.
        return JADE_PREF_MGR_ELEMENT;
    }

    /**
     * Gets the application name.
     *
     * @return  The application name.
     */
    public String getAppName()
    {
        return _appName;
    }


    /**
     * Sets the application name.  If an application name isn't set, the
     * default application name is DEFAULT_APP_NAME.
     *
     * @param appName   The application name.
     */
    public void setAppName(String appName)
    {
        // No null check: null replaces the name instead of restoring DEFAULT_APP_NAME.
        _appName = appName;
    }

    /**
     * Loads preferences from a specified XML prefs file. Currently does nothing.
     *
     * @param prefsFileUrl  The XML prefs file URL.
     * @param bucket        The bucket used to resolve XML if need be.
     */
    public void loadPrefs(URL prefsFileUrl, Map bucket)
    {



    }
}
