/*
 * Holds the shared XML tips for configuration help and two helpers that wrap text in XML comment
 * blocks. Subclasses supply printHelp and getPopulatedHelp, while getHelpText and the static
 * formatters are common to all of them. The formatters differ only in the character used for their
 * rule lines.
 */
package edu.lorvalix.rap.jadeite.appcore;

import java.io.PrintStream;
import java.util.Map;

public abstract class ConfigHelp 
{
    /**
     * The tips describe comment syntax in words rather than with literal characters, so the text
     * holds no double dash.
     */
    private final static String HELP_TEXT =
        " XML Tips:\n\n" +
        "    - XML is comprised of Elements and Attributes, as shown below:\n\n" +
        "      <Element attribute=\"value\">\n" +
        "        <ChildElement1/>\n" +
        "        <ChildElement2 attribute1=\"foo\" anotherAttribute=\"bar\"/>\n" +
        "      </Element>\n\n" +
        "    - Do NOT use ampersand, apostrophe, greater-than, less-than, dashes, or exclamation characters for your content!\n" +
        "      These are special XML characters.\n" +
        "    - Element names begin with a capital letter, attribute names with a lowercase.\n" +
        "    - Elements must be terminated with a slash, either inline such as \"<Element/>\" or with a matching tag such as \"<Element></Element>\"\n" +
        "    - Attribute values must always be double quoted\n" +
        "    - Comments are bounded by less-than, exclamation, and 2 dashes at the beginning and 2 dashes followed by a greater-than at the end.\n" +
        "      2 dashes (and thus comments) cannot appear anywhere within a comment (which is why I can't show them to you here).\n" +
        "    - Blank lines, whitespace, carriage returns, and comments are completely ignored by the parser.\n";
        
    /**
     * Each subclass decides what help it writes and to which stream.
     */
    public abstract void printHelp(PrintStream out);    
    /**
     * The map feeds values into the returned help; how keys are used is up to each subclass.
     */
    public abstract String getPopulatedHelp(Map<String, String> map);
    
    public String getHelpText() 
    {
        return HELP_TEXT;
    }
    
    /**
     * The caller's text must not contain two dashes in a row, because XML forbids them inside a
     * comment. For example, "Colors" becomes "<!--", a rule of '#', a blank line, "Colors", the
     * rule again, then "-->" followed by a blank line. The trailing blank line separates the block
     * from whatever XML follows.
     */
    public static String formatCommentBlock(String text) 
    {
        String newtext = "<!--\n" +
            "####################################################################################################################################\n\n" +
            text + "\n" +
            "####################################################################################################################################\n-->\n\n";
        
        return newtext;
    }
    
    /**
     * Same layout as formatCommentBlock, but with '=' rule lines so headers stand apart from
     * ordinary '#' blocks.
     */
    public static String formatCommentHeaderBlock(String text)
    {
        String newtext = "<!--\n" +
            "====================================================================================================================================\n\n" +
            text + "\n" +
            "====================================================================================================================================\n-->\n\n";
        
        return newtext;
    }
}
