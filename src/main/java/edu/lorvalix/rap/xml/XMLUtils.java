package edu.lorvalix.rap.xml;

import edu.lorvalix.rap.util.io.IOUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.jdom.input.SAXBuilder;

public class XMLUtils {
    //~ Static fields/initializers -------------------------------------------------------------------

    public static String[] CHECKED_CHAR_ENCODINGS = new String[] { "&", "<", ">", "'" };
    /**
     * Parallel to CHECKED_CHAR_ENCODINGS: index i replaces index i. "&" must stay at index 0,
     * because it is un-escaped and then escaped first. If it came later, the "&lt;" just produced
     * would become "&amp;lt;".
     */
    public static String[] REPLACEMENT_CHAR_ENCODINGS = new String[] { "&amp;", "&lt;", "&gt;", "&apos;" };

    //~ Methods --------------------------------------------------------------------------------------

    /*
    ** Certain characters cannot occur between quotes
    ** in XML files.  These include:  &, <, >, '
    ** The set of "translations" to replace them with are:
    ** &amp;, &lt;, &gt;, &apos;
    */
    public static String replaceQuotedCharsWithEntityReferences(
            String origXML) throws IOException {
        String newXML = origXML;
        // Only double quotes inside markup open a quoted context. Quotes in element text and in
        // comments are passed over, so a lone one there does not shift the pairing of later quotes.
        boolean inTag = false;

        for (int curIndex = 0; curIndex < origXML.length(); curIndex++) {
            char c = origXML.charAt(curIndex);

            if (origXML.startsWith("<!--", curIndex)) {
                // move ahead to the end of the comment
                curIndex = origXML.indexOf("-->", curIndex);
                if (curIndex == -1) {
                    break;
                }
                curIndex += 2;
            } else if (c == '<') {
                inTag = true;
            } else if (c == '>') {
                inTag = false;
            } else if ((c == '"') && inTag) {
                // beginning quoted context; the next double quote mark ends it
                int beginIndex = curIndex;
                curIndex = origXML.indexOf("\"", beginIndex + 1);
                if (curIndex == -1) {
                    break;
                }
                // Indexes always come from origXML, which never changes, while the replacements are
                // applied to newXML.
                String origContents = origXML.substring(beginIndex + 1,
                        curIndex);
                String newContents = replaceCharsWithEntityReferences(origContents);

                if (!origContents.equals(newContents)) {
                    // String.replace changes every identical quoted string in newXML, not only
                    // this one. Example: "x&y" becomes "x&amp;y".
                    newXML = newXML.replace("\"" + origContents + "\"",
                            "\"" + newContents + "\"");
                }
            }
        }

        return newXML;
    }

    /*
    ** Existing "&amp;" references are first turned back into "&", so that they
    ** are not escaped twice when all checked chars are replaced afterwards.
    */
    public static String replaceCharsWithEntityReferences(String text) {
        // Only "&amp;" is undone. An existing "&lt;" still becomes "&amp;lt;". Example:
        // "a&amp;b<c" becomes "a&amp;b&lt;c".
        text = text.replace(REPLACEMENT_CHAR_ENCODINGS[0],
                CHECKED_CHAR_ENCODINGS[0]);

        for (int i = 0; i < CHECKED_CHAR_ENCODINGS.length; i++) {
            String entity = CHECKED_CHAR_ENCODINGS[i];
            String entityReplacement = REPLACEMENT_CHAR_ENCODINGS[i];
            text = text.replace(entity, entityReplacement);
        }

        return text;
    }

    /** Replaces each "$(NAME)" with the value of the environment variable NAME, if defined. */
    public static String replaceEnvironmentVariables(String origXML)
            throws IOException {
        int curIndex = -1;
        String newXML = origXML;
        String envVarName = null;
        String envVarDefinition = null;
        Map env = System.getenv();
        int endIndex;

        // Example: with HOME set to /h, "$(HOME)/a" becomes "/h/a". Names that are not defined are
        // left unchanged.
        while ((curIndex = newXML.indexOf("$(", curIndex + 1)) != -1) {
            endIndex = newXML.indexOf(")", curIndex + 2);

            // An unclosed "$(" stops the scan. Text after it is returned unchanged.
            if (endIndex == -1) {
                // could not find closing parens
                return newXML;
            }

            envVarName = newXML.substring(curIndex + 2, endIndex);

            if (env.containsKey(envVarName)) {
                envVarDefinition = (String) env.get(envVarName);
                // Every occurrence of this "$(NAME)" is replaced at once.
                newXML = newXML.replace("$(" + envVarName + ")",
                        envVarDefinition);
                endIndex = curIndex + envVarDefinition.length() - 1;
            }

            curIndex = endIndex;
        }

        return newXML;
    }

    public static void main(String[] args) throws Exception {
        String fileName = "/home/user/dev/java/src/edu/lorvalix/rap/jadeite/sample.xml";
        boolean writeReplacementToFile = false;

        InputStream is = null;

        try {
            is = new BufferedInputStream(new FileInputStream(fileName));

            String origText = IOUtils.getString(is);
            String newText = replaceQuotedCharsWithEntityReferences(origText);
            is.close();

            // this will be handy for testing
            if (writeReplacementToFile) {
                File tempReplacementFile = new File("/tmp/newsample.xml");

                if (tempReplacementFile.exists()) {
                    tempReplacementFile.delete();
                }

                OutputStream os = new FileOutputStream(tempReplacementFile);
                os = new BufferedOutputStream(os);
                os.write(newText.getBytes());
                os.flush();
                os.close();
            }

            // now, see if the document is an appropriate xml file
            SAXBuilder builder = new SAXBuilder(false);
            // A parse failure throws out of main. This is how the check that the replaced text is
            // well-formed XML reports failure.
            builder.build(new BufferedInputStream(
                        new ByteArrayInputStream(newText.getBytes())));
        } finally {
            if (null != is) {
                is.close();
            }
        }
    }
}
