package edu.lorvalix.rap.xml;

import edu.lorvalix.rap.util.log.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * This class provides a means to get at a hard-coded
 * set of system variables for a given application.
 * <p>
 * It will do the following :
 * 1) a System.getProperty
 * 2) read or be able to read from environment variables file.
 *
 */
public class EnvironmentVariables {

    private static String xmlFilePath;
    private static String xmlFilePathAlternate;
    private static String xmlFile = "env_vars.xml";
    private static String textFile = "env_vars.txt";
    private static String webstartXmlFile = "" + xmlFile;
    private static EnvironmentVariablesModel model = new
        EnvironmentVariablesModel();
    private static String fileMode = null;
    private static boolean debug = false;
    public static final String FILE_MODE_XML = "File Mode XML";
    public static final String FILE_MODE_TEXT = "File Mode Text";

	static final String xmlFilePath4DWX = "/home/4dwx";
	static final String kPathSeparator = System.getProperty("file.separator");

    static {
        xmlFilePath = System.getProperty("user.home");
        xmlFilePathAlternate = new File(xmlFilePath).getParent() + kPathSeparator + "4dwx";
        if ( ! new File(xmlFilePathAlternate).exists() ) {
            xmlFilePathAlternate = "/home/4dwx";
        }
        if (debug) {
                System.out.println("EnvironmentVariables:\n" +
                    "\txmlFilePath=[" + xmlFilePath + "]\n" +
                    "\txmlFilePathAlternate=[" + xmlFilePathAlternate + "}");
        }
    }

    private EnvironmentVariables() {
    }


     /**
     * Return the model dump.
     * @return the model dump
     */
    public static String dump() {
        return model.dump();
    }


    /**
     * Get an environment variable.  Order of precedence from
     * low to high is - System.getProperty, file, args passed into init.
     * @param varName the variable to get.
     * @return the value, if any (may be null)
     */
    public static String get(String varName) {
        return get(varName, null);
    }

    /**
     * Get an environment variable.  Order of precedence from
     * low to high is - System.getProperty, file, args passed into init.
     * @param varName the variable to get.
     * @param defaultValue a default value.
     * @return the value, if any.
     */
    public static String get(String varName, String defaultValue) {
        return model.get(varName, defaultValue);
    }


    /**
     * Get the URL that points to the environment variables XML
     * or text file.
     *
     * @return the URL to point to the file.
     * @throws Exception
     */
    private static URL getXMLFileURL() throws Exception {

        // here we read in the XML format

        String fullPath =
            createFullPath(xmlFilePath, xmlFile);
        URL xmlFileUrl;
        xmlFileUrl = new URL("file",
                                    null,
                                    0,
                                    fullPath);

        if (new File(fullPath).exists()) {
            fileMode = FILE_MODE_XML;
            return xmlFileUrl;
        }

        // if xmlFilePath and xmlFilePathAlternate are equal, this is
        // useless.  Same place.  So check to see if they are equal
        // and skip the useless back-up plan.
        if (!xmlFilePath.equals(xmlFilePathAlternate)) {
            fullPath =
                createFullPath(xmlFilePathAlternate, xmlFile);
            if (new File(fullPath).exists()) {
                fileMode = FILE_MODE_XML;
                xmlFileUrl = new URL("file",
                                            null,
                                            0,
                                            fullPath);
                return xmlFileUrl;
            }
        }

        // we weren't able to find the environment variable XML files
        // locally.  Let's try JAR class loader.

        try {
            // try jar file
            xmlFileUrl = EnvironmentVariables.
                class.getClassLoader().getResource(webstartXmlFile);
            if (xmlFileUrl != null) {
                fileMode = FILE_MODE_XML;
                return xmlFileUrl;
            }
        }
        catch (Throwable e) {
        }

        // we couldn't find the XML variant.
        // let's look for the txt variant.


        fullPath = createFullPath(xmlFilePath, textFile);
        if (new File(fullPath).exists()) {
            fileMode = FILE_MODE_TEXT;
            xmlFileUrl = new URL("file",
                                        null,
                                        0,
                                        fullPath);
            return xmlFileUrl;
        }

        if (!xmlFilePath.equals(xmlFilePathAlternate)) {
            fullPath =
                createFullPath(xmlFilePathAlternate, textFile);
            if (new File(fullPath).exists()) {
                fileMode = FILE_MODE_TEXT;
                xmlFileUrl = new URL("file",
                                            null,
                                            0,
                                            fullPath);
                return xmlFileUrl;
            }
        }

        // printing out error message that not able to find environment
        // variables.

        StringBuffer warnMessage = new StringBuffer(1024);
        warnMessage.append("Could not any find environment variables file.\n");
        if ( xmlFile != null ) {
            warnMessage.append("Check " + createFullPath(xmlFilePath, xmlFile));
            if (!xmlFilePath.equals(xmlFilePathAlternate)) {
                warnMessage.append(" or " +
                                   createFullPath(xmlFilePathAlternate,
                                                  xmlFile));
            }
            warnMessage.append("\n");
        }
        if (xmlFile == null) {
            warnMessage.append("Could not find XML file " +
                               "(XML file is null)\n");
        }
        Log.warning(warnMessage.toString(), null);

        // we couldn't find the environment variable files

        return xmlFileUrl;
    }


    /**
     * Create full-path by the specificed dir and file.
     * @param path the dir
     * @param file the file name
     * @return the full pathname
     */
    private static String createFullPath(String path, String file) {
		char separator = kPathSeparator.charAt(0);

		path = path.replace('/', separator);
		path = path.replace('\\', separator);

		if (path.charAt(path.length() - 1) != separator) {
			path = path + separator;
		}

		return path + file;
    }

    /**
     * Init the environment variables model by reading the env
     * variables XML or text file.
     */
    public static void init() {
        try {
            URL url = getXMLFileURL();

            if (url == null) {
                // silently fail.... Do not print anything out.
                return;
            }
            if (fileMode == null) {
            	// silently fail, don't print anything
            	return;
            }
            if (fileMode.equals(FILE_MODE_XML)) {
                model = (EnvironmentVariablesModel)
                    XMLFactory.readFile(url, false);
                if (model == null) {
                    Log.warning("EnvironmentVaraibles init() " +
                                "Unable to read XML file.",
                                null);
                    model = new EnvironmentVariablesModel();
                }
            }
            else if (fileMode.equals(FILE_MODE_TEXT)) {
                model = makeModelFromText(url);
                if (model == null) {
                    Log.warning("EnvironmentVariables.init() " +
                                "Unable to read text file.",
                                null);
                    model = new EnvironmentVariablesModel();
                }
            }
        }
        catch (java.lang.Throwable t) {

            System.out.println("EnvironmentVaraibles init() ERROR!!!");
            t.printStackTrace();
        }
    }

    /**
     * Given a URL to a text file, read through the text file and get
     * all the name/value pairs (e.g.  name=value).
     *
     * @param textFileUrl the URL
     * @return the model
     */
    private static EnvironmentVariablesModel makeModelFromText(URL textFileUrl) {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(textFileUrl.
                openStream()));
            String line = null;
            EnvironmentVariablesModel model = new EnvironmentVariablesModel();

            while ( (line = in.readLine()) != null) {
                try {
                    StringTokenizer tokens = new StringTokenizer(line, "=");
                    String name = tokens.nextToken();
                    String value = tokens.nextToken("").substring(1);
                    model.put(name, value);
                }
                catch (Throwable t) {
                    Log.warning("Unable to parse line in text env_vars: " +
                                line,
                                null);
                }
            }

            return model;
        }
        catch (Throwable t) {
            Log.error("Could not read env_vars.txt", t);
            return null;
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException e) {
                    if (textFileUrl != null) {
                        Log.error("Could not close file handle on file " +
                                        textFileUrl.toString(),
                                        e);
                    }
                }
            }
        }
    }

    /**
     * Include args in environment variables.
     * @param args the args
     */
    public static void init(String[] args) {
        init();
        model.init(args);
    }



    public static void put(String name, String value) {
        model.put(name, value);
    }

    public static void setXmlFile(String xmlFile) {
        EnvironmentVariables.xmlFile = xmlFile;
    }


    public static void setXmlFilePath(String xmlFilePath) {
        EnvironmentVariables.xmlFilePath = xmlFilePath;
    }


    /**
     * Remove all of the env vars.
     */
    public static void clear() {
        model.clear();
    }


    /**
     * For testing purposes.
     *
     * @param args command line arguments.
     */
    public static void main(String[] args) {
        try {
            setXmlFile("envvars.xml");
            setXmlFilePath(".");
            init(args);
            System.out.println(dump());
        }
        catch (Throwable t) {
            t.printStackTrace();
        }

    }

}
