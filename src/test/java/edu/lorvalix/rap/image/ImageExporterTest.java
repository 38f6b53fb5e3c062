/*
 * Checks that ImageExporter reports failed exports and leaves no empty file behind. A missing
 * parent directory, an unknown extension and a batch export each must fail this way. Then the
 * interactive exportImage(Component) is driven through Swing. It is queued on the event thread,
 * the test polls for its file chooser and approves a file, and an error dialog whose message
 * starts with "Could not write" is expected.
 */
package edu.lorvalix.rap.image;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageExporterTest
{
    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    @Test
    public void failedExportIsReportedAndLeavesNoFile() throws Exception
    {
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
        ImageExporter exporter = new ImageExporter();
        // The parent directory does not exist, so the export must return false.
        assertFalse(exporter.exportImage(image, new File(_tmp.getRoot(), "missing/map.png")));

        exporter.setFileExtension("nosuchcodec");
        File target = new File(_tmp.getRoot(), "map.nosuchcodec");
        assertFalse(exporter.exportImage(image, target));
        assertFalse("empty file left behind", target.exists());
        // exportImages returns nothing, so the only check is that no a.gif is left in the folder.
        exporter.exportImages(new BufferedImage[] { image }, new String[] { "a.gif" }, _tmp.getRoot());
        assertFalse("empty file left behind", new File(_tmp.getRoot(), "a.gif").exists());

        // The dialog path tells the user.
        final ImageExporter dialogExporter = exporter;
        final JPanel panel = new JPanel();
        panel.setSize(10, 10);
        // The call is queued rather than waited on, so this thread stays free to look for the
        // dialog it shows and answer it.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() { dialogExporter.exportImage(panel); }
        });
        final JFileChooser chooser = (JFileChooser)find(JFileChooser.class);
        // The chooser is touched only on the event thread. The unknown extension is still set, so
        // writing to the chosen file fails.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                chooser.setSelectedFile(new File(_tmp.getRoot(), "map"));
                chooser.approveSelection();
            }
        });
        JOptionPane pane = (JOptionPane)find(JOptionPane.class);
        assertTrue(String.valueOf(pane.getMessage()), String.valueOf(pane.getMessage()).startsWith("Could not write"));
        // Closes the error dialog's window once its message has been checked.
        SwingUtilities.getWindowAncestor(pane).dispose();
    }

    /** Waits up to five seconds for a showing dialog holding a component of the given class. */
    private static Component find(Class<?> type) throws InterruptedException
    {
        // Up to 50 tries, 100 ms apart, which makes five seconds in all. Only JDialogs that are
        // showing are searched.
        for (int tries = 0; tries < 50; tries++)
        {
            for (Window window : Window.getWindows())
            {
                Component c = window instanceof JDialog && window.isShowing() ? find(window, type) : null;
                if (c != null)
                    return c;
            }
            Thread.sleep(100);
        }
        // assertNotNull on null always fails, so a missing dialog ends the test with this message
        // and the return below is never reached.
        assertNotNull("no dialog with a " + type.getSimpleName(), null);
        return null;
    }

    /**
     * Depth-first search that checks the component itself before its children, returning the first
     * match found or null.
     */
    private static Component find(Component c, Class<?> type)
    {
        if (type.isInstance(c))
            return c;
        if (c instanceof Container)
            for (Component child : ((Container)c).getComponents())
            {
                Component found = find(child, type);
                if (found != null)
                    return found;
            }
        return null;
    }
}
