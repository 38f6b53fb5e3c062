/*
 * Holds name/value settings in one map whose keys are always lowercased. The map is filled from
 * parsed command-line options, from nameValuePair children of an XML element, or by put. get reads
 * the map first, then falls back to JVM system properties and then to a caller default, so lookups
 * of stored entries ignore case. Entries that differ only in case collapse into one, and the last
 * write wins.
 */
package edu.lorvalix.rap.xml;

import edu.lorvalix.rap.util.io.ArgumentParser;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * The model of the external environment variables
 * used by a given project.
 * <p>
 *
 * @see XMLizable
 *
 */
public final class EnvironmentVariablesModel implements XMLizable {

    private Map vars = new HashMap();

    /**
     * Lists entries one per line as key=value in HashMap order, which is unspecified.
     */
    String dump() {
        String dump = "Environment Variables :\n";
        Iterator it = vars.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            String value = (String) vars.get(key);
            dump += key + "=" + value + "\n";
        }
        return dump;
    }


    /**
     * Lookup order is the map entry under the lowercased name, then the system property under the
     * exact name, then the system property under the lowercased name, then defaultValue. For
     * "Data.Dir" it tries map key "data.dir", property "Data.Dir", then property "data.dir".
     */
    String get(String varName, String defaultValue) {
        String val = null;
        try {
            val = (String) vars.get(varName.toLowerCase());
        }
        catch (Throwable e) {

        }
        if (val == null) {
            val = System.getProperty(varName, null);
        }
        if (val == null) {
            val = System.getProperty(varName.toLowerCase(), null);
        }
        if (val == null) {
            val = defaultValue;
        }
        return val;
    }

    void init(String[] args) {
        ArgumentParser ap = new ArgumentParser(args);

        for (Enumeration it = ap.keys(); it.hasMoreElements(); ) {
            String key = (String) it.nextElement();
            String val = ap.getOption(key);
            // Options with an empty value are skipped, so they neither add nor blank out an entry.
            // Other options overwrite any earlier value.
            if (!val.equals("")) {
                vars.put(key.toLowerCase(), val);
            }
        }
    }

    @Override
    public void initFromXML(Element ele) throws Exception {
        List nameValuePairs = ele.getChildren("nameValuePair");
        Iterator it = nameValuePairs.iterator();
        while (it.hasNext()) {
            Element nameValuePairElement = (Element) it.next();
            // A pair missing either attribute makes getAttribute return null. The exception that
            // follows is printed, and the loop goes on with the next pair.
            try {
                String name = nameValuePairElement.getAttribute("name").
                    getValue();
                String value = nameValuePairElement.getAttribute("value").
                    getValue();
                vars.put(name.toLowerCase(), value);
            }
            catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public Element toXML() {
        return null;
    }

    void put(String name, String value) {
        vars.put(name.toLowerCase(), value);
    }

    void clear() {
        vars.clear();
    }
}
