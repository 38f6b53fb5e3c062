package edu.lorvalix.rap.jade.appcore;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * A registry for storing "global" visualization application data such as color
 *  maps.
 */
public class Registry {

    private Map _colorMap = new HashMap();
    
    /**
     * Sole constructor
     */
    public Registry() {
    }
    
    /**
     * Adds a color to the map
     * @param key - key for the added color
     * @param color - color to be added
     * @return - true if color added successfully, false otherwise
     */
    public boolean registerColor(String key, Color color) {
        if (key == null) {
            return false;
        }
        // Replaces any color already registered under the key. A null color is accepted, so
        // getColor can return null for a key that containsKey reports as present.
        _colorMap.put(key, color);
        return true;
    }
    
    /**
     * Removes a color map entry from the registry
     * @param key - key of color to be removed
     * @return - color removed, or null if no color to remove
     */
    public Color unregisterColor(Object key) {
        // A null key is rejected here before the map is touched.
        if (key == null) {
            return null;
        }
        return (Color) _colorMap.remove(key);
    }
    
    /**
     * Returns a color from the map
     * @param key - key for color to be retrieved
     * @return - color retrieved, or null if color does not exist
     */
    public Color getColor(String key) {
        if (key == null) {
            return null;
        }
        return (Color) _colorMap.get(key);
    }
    
    /**
     * Gets the entire color Map
     * @return a Map of Color objects, keyed with their String keys.
     */
    public Map getColorMap() {
        // This is the registry's own map, not a copy, so callers that change it change the
        // registry.
        return _colorMap;
    }
    
    /**
     * Returns true if the color KeyMap contains the specified color key.
     */
    public boolean containsKey(String key) {
        return _colorMap.containsKey(key);
    }
}
