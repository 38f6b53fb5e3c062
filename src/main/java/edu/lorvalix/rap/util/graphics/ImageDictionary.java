package edu.lorvalix.rap.util.graphics;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;
import java.util.prefs.InvalidPreferencesFormatException;
import java.util.prefs.Preferences;

/**
 *
 * <p>Title: ImageDictionary.java
 * <p>Description: Keeps a cache of loaded images; loads the image locations from a
 * Preferences object.
 *
 */
public class ImageDictionary {
    private static Logger log = Logger.getLogger("edu.lorvalix.rap.util.graphics.ImageDictionary");

    /**
     * The instance is created eagerly, so the preferences lookup and any network fetch run when
     * the class loads.
     */
    private static ImageDictionary _instance = new ImageDictionary();

    /**
    * Constant pointing to the key in the Preference properties file
    */
    public static final String IMAGES_PREFS_LOCATION_KEY = "imagesurl";

    private Map _imageMap;

    private ImageDictionary() {
        _imageMap = new HashMap();

        // The URL must use HTTP or HTTPS for the cast below. Its content is imported as a
        // preferences document, so the image paths later read by getPathForKey can come from it.
        Preferences sysPrefs = Preferences.systemNodeForPackage(getClass());
        String urlToLoad = sysPrefs.get(IMAGES_PREFS_LOCATION_KEY, null);

        if (urlToLoad != null) {
            URL url = null;
            try {
                url = new URL(urlToLoad);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestProperty("Connection", "close");
                BufferedInputStream is = new BufferedInputStream(con.getInputStream());
                try {
                    Preferences.importPreferences(is);
                } finally {
                    is.close();
                }
            } catch (MalformedURLException mue) {
                // Failures are logged at FINER through throwing, and construction still succeeds.
                // Lookups then rely on whatever is already stored in the preferences.
                log.throwing(getClass().getName(), "ImageDictionary", mue);
            } catch (InvalidPreferencesFormatException ipfe) {
                log.throwing(getClass().getName(), "ImageDictionary", ipfe);
            } catch (IOException ioe) {
                log.throwing(getClass().getName(), "ImageDictionary", ioe);
            }
        } else {
            log.warning("No preference " + IMAGES_PREFS_LOCATION_KEY + " found in preferences to load image locations from");
        }
    }

    /**
     * Method that loads an Image, caching it for later calls.
     * Note that the prefs identifier is looked up in the Preferences, and will find
     * a path to where the image is.  This way, an image that may wind up somewhere else
     * can be used in this application by fixing the Preferences
     * without having to rebuild the application entirely.
     *
     * @param key The identifier for the image used to retrieve the path in the Preferences
     * @exception IOException thrown if the image was not successfully retrieved from the resources
     *
     */
    public Image getImage(String key) throws IOException {
        // Only images that loaded are cached, so missing keys and failed loads are retried on
        // every call.
        Object value = _imageMap.get(key);
        Image image = null;

        if (value == null) {
            String loadPath = getPathForKey(key);

            if (loadPath == null) {
                return null;
            }

            // The Panel exists only to satisfy MediaTracker.
            image = loadImage(loadPath, new java.awt.Panel());

            if (image == null) {
                log.warning("Could not load an image to match " + key);
                return null;
            }

            _imageMap.put(key, image);
        } else {
            image = (Image) value;
        }

        return image;
    }

    /**
     * Retrieves the path for the given key as found in the Preferences
     * @param key The identifier for the image used to retrieve the path in the Preferences
     */
    public String getPathForKey(String key) {
        Preferences prefs = Preferences.systemNodeForPackage(getClass());
        String path = prefs.get(key, null);

        if (path == null) {
            log.warning("Could not find preference " + key);
            return null;
        }

        return path;
    }

    /**
     * Loads an image with an accompanying Panel for use with a MediaTracker object
     * @param path Path to the image to load
     * @param c AWT Component needed when loading an image with a MediaTracker
     */
    private Image loadImage(String path, Component c) throws IOException {
        log.finest("Loading image " + path);

        Image loadedImage = null;
        URL imageURL = null;

        // getResource resolves the path relative to this class's package unless it starts with
        // "/".
        imageURL = this.getClass().getResource(path);

        if (imageURL == null) {
            log.warning("Could not find image " + path);
            return null;
        }

        loadedImage = Toolkit.getDefaultToolkit().getImage(imageURL);

        if (loadedImage == null) {
            log.warning("Error getting image: " + path);
        } else {
            MediaTracker tracker = new MediaTracker(c);
            tracker.addImage(loadedImage, 0);

            try {
                // This blocks until the image finishes loading or fails.
                tracker.waitForID(0);
            } catch (InterruptedException e) {
                log.throwing(getClass().getName(), "loadImage", e);
                return null;
            }
        }

        // A width of -1 after the wait means no image data was obtained. That is reported as
        // IOException rather than null.
        int width = loadedImage.getWidth(null);

        if (width == -1) {
            throw new IOException("Image at " + path + " was not found");
        }

        return loadedImage;
    }

    /**
     * @return The singleton instance of the ImageDictionary
     */
    public static ImageDictionary getInstance() {
        return _instance;
    }
}
