package edu.lorvalix.rap.util.jar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Unjar a jar file into a destination directory using java.util.jar.JarInputStream.
 * Has similar functionality to apache ant's unjar task.
 * 
 */
public class JarUtil {

    /**
     * Unjar to dest, default verbose true
     */
    public static int unjar(File jarFile, File destDir) throws IOException {
        // Delegates with verbose on, so each entry name is logged at INFO.
        return unjar(jarFile, destDir, true);
    }

    /**
     * Given a jar file, unzip it into a dest directory.
     * 
     * @param jarFile {@link File} jar file
     * @param destDir {@link File} destination directory
     * @param verbose boolean
     * @return int number of entries in the jar
     * @throws IOException
     */
    public static int unjar(File jarFile, File destDir, boolean verbose) throws IOException {

        // Declared outside the try so the finally block can close it even when reading an entry
        // fails.
        JarInputStream jis = null;
        Logger logger = Logger.getLogger(JarUtil.class.getName());
        int numEntries = 0;
        try {

            if (verbose) {
                logger.logp(Level.INFO, "JarUtil", "unjar",
                        "Expanding: " + jarFile.getAbsolutePath() + 
                        " into "     + destDir.getAbsolutePath());
            }

            jis = new JarInputStream(new FileInputStream(jarFile));        

            JarEntry je = null;
            // Each getNextJarEntry positions the stream at that entry's data, and read then
            // returns -1 at the end of that entry only.
            while ((je = jis.getNextJarEntry()) != null) {
                // Counted before any check, so skipped or failed entries still add to the returned
                // total.
                numEntries++;
                File f = new File(destDir, je.getName());
                try {

                    if (verbose) {
                        logger.logp(Level.INFO, "JarUtil", "unjar", 
                                "expand-file " + je.getName());
                    }

                    // skip entries that would land outside the dest directory
                    String destPath = destDir.getCanonicalPath() + File.separator;
                    // Both sides are canonical, so ".." parts and links are resolved before
                    // comparing. The trailing separator keeps a sibling such as "/out2" from
                    // matching "/out", and it also skips an entry that resolves to the dest
                    // directory itself.
                    if (!f.getCanonicalPath().startsWith(destPath)) {
                        logger.logp(Level.SEVERE, "JarUtil", "unjar",
                                "Skipping entry outside dest dir " + je.getName());
                        continue;
                    }

                    // make sure dest directory exists

                    File parent = new File(f.getParent());
                    // The result is ignored; if the directory cannot be made, opening the output
                    // below fails with FileNotFoundException.
                    parent.mkdirs();

                    // if directory, make it and be done.  If file, write out through a buffer.

                    if (je.isDirectory()) {
                        f.mkdirs();
                    } else {
                        byte[] buffer = new byte[1024]; 
                        int length = 0;
                        FileOutputStream fos = new FileOutputStream(f);
                        while ((length = jis.read(buffer)) >= 0) {
                            fos.write(buffer, 0, length);
                        }
                        fos.close();
                    }
                } catch (FileNotFoundException ex) {
                    logger.logp(Level.SEVERE, "JarUtil", "unjar",
                            "Unable to expand to file " + f.getAbsolutePath());
                }
            }

            if (verbose) {
                logger.logp(Level.INFO, "JarUtil", "unjar", "expand complete");
            }

        } finally {
            if (jis != null) {
                try {
                    // A close failure is only logged, so it never replaces an exception already
                    // thrown from the try.
                    jis.close();
                } catch (IOException e) {
                    logger.logp(Level.WARNING, "JarUtil", "unjar:finally",
                            "Unable to close to JarInputStream");
                }
            }
        }
        return numEntries;        
    } // end unjar() //

    /**
     * Command-line entry point
     * 
     * @param args {@link String}[] first arg is jar file
     *     second string is dest dir
     */
    public static void main(String[] args) {        
        if (args.length != 2) {
            System.err.println("Usage: JarUtil <jar file> <dest dir>");
            System.exit(1);
        }

        try {
            unjar(new File(args[0]), new File(args[1]));
        } catch (IOException e) {
            e.printStackTrace();
        }            
        // Exits with 0 even after an IOException has been printed; only a wrong argument count
        // gives 1.
        System.exit(0);
    } // end main() //

} // end class JarUtil //
