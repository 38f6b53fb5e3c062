/*
 * Wraps text to a column width and looks up a named command-line value. insertLineWraps walks a
 * fixed-width window over the text, cutting at the last newline in the window, else the last
 * space, else at the width. getNamedCommandLineArgument returns the argument after a given name.
 * main prints sample strings wrapped at widths 10, 20 and 50.
 */
package edu.lorvalix.rap.util.text;

import edu.lorvalix.rap.util.dataWrapper.LinearSearch;

public class TextUtils {

    /**
     * Example: "ab cd ef" with width 4 gives "ab \ncd \nef". The first window "ab c" has its last
     * space at 2, so "ab \n" is emitted. The next window "cd e" gives "cd \n", and the remaining
     * "ef" is appended as it is.
     */
    public static String insertLineWraps(String source, int maxNumColumnsPerLine) {
        // Returns the source unchanged (null included) when the width is 1 or less, or when the
        // text already fits in one line.
        if (maxNumColumnsPerLine > 1 && source != null && source.length() > maxNumColumnsPerLine) {
            StringBuffer result = new StringBuffer("");

            int beginOfLineIndex = 0;
            int endOfLineIndex = beginOfLineIndex + maxNumColumnsPerLine;
            while (endOfLineIndex < source.length()) {
                // Both searches look only inside the current window, so a break point past the
                // width is never used.
                int existingLineBreakRelativeIndex = source.substring(beginOfLineIndex, endOfLineIndex).lastIndexOf("\n");
                int existingWhiteSpaceRelativeIndex = source.substring(beginOfLineIndex, endOfLineIndex).lastIndexOf(" ");
                if (existingLineBreakRelativeIndex != -1) {
                    // An existing newline is kept and no extra one is added, so the next line
                    // starts right after it.
                    result.append(source.substring(beginOfLineIndex, beginOfLineIndex + existingLineBreakRelativeIndex + 1));
                    beginOfLineIndex = beginOfLineIndex + existingLineBreakRelativeIndex + 1;
                } else if (existingWhiteSpaceRelativeIndex != -1) {
                    // The space stays at the end of the line, before the inserted newline.
                    result.append(source.substring(beginOfLineIndex, beginOfLineIndex + existingWhiteSpaceRelativeIndex + 1) + "\n");
                    beginOfLineIndex = beginOfLineIndex + existingWhiteSpaceRelativeIndex + 1;
                } else {
                    // With no break point, the line is cut at exactly the width. For example,
                    // "boowaboowa..." at width 10 yields "boowaboowa\n".
                    result.append(source.substring(beginOfLineIndex, endOfLineIndex) + "\n");
                    beginOfLineIndex = endOfLineIndex;
                }

                endOfLineIndex = beginOfLineIndex + maxNumColumnsPerLine;
            }
            // The loop stops once the window reaches the end, so this tail is at most the width
            // long and gets no trailing newline.
            if (beginOfLineIndex < source.length()) {
                result.append(source.substring(beginOfLineIndex, source.length()));
            }

            return result.toString();
        } else {
            return source;
        }
    }

    public static String getNamedCommandLineArgument(String[] args, String argName) {
        // A negative index means the name was not found. A name that is the last element has no
        // value after it; both cases return null.
        int index = LinearSearch.findString(args, argName);
        if (index < 0)
            return null;
        if ((index + 1) >= args.length)
            return null;
        return args[index + 1];
    }

    public static void main(String[] args) {
        String[] sampleStrings = new String[] {"Here's an end-f-line \n and heres some text for you supercalafragilisticexpyaladoshis this is the end",
                "boowaboowaboowaboowaboowaboowa", "I", "", "There once was a little itsy bitsy bird that said to me once that I shouldnt be wasting my time on something like this, though the other voice inside my head said that this was a worthwhile endeavor.",
                "And in the way of an apology, he said: Some of the statements, some of the things that people have said "
                        + "I said about Senator Obama, are simply not true. There are other statements that I made that I wish I had made more clearly, and there are some "
                        + "that I made that I wish I had not made at all. And obviously in the heat of campaigns, that happens to all of us, but I regret that and now it?s time to move on."};

        for (String s : sampleStrings) {
            System.out.println("Result with 10 -----------------------------------------------");
            System.out.println(insertLineWraps(s, 10));
        }
        for (String s : sampleStrings) {
            System.out.println("Result with 20 -----------------------------------------------");
            System.out.println(insertLineWraps(s, 20));
        }
        for (String s : sampleStrings) {
            System.out.println("Result with 50 -----------------------------------------------");
            System.out.println(insertLineWraps(s, 50));
        }
    }

}
