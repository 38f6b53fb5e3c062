/*
 * Starts the Jazz application through JazzRunner on the example config, or on temporary copies
 * edited for one case, and checks what a user would see: visible layers, pixels painted off
 * screen, menu actions, the exported image and the help text. Swing work is pushed onto the event
 * thread with invokeAndWait or invokeLater. The test thread then polls for results that arrive
 * later, such as a loaded layer or an open dialog. Helpers find components by walking the live
 * window tree, and two tests call Jazz.main or the config preprocessor directly instead of
 * starting through JazzRunner.
 */
package edu.lorvalix.rap.jazz.apps.jazz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.lorvalix.rap.jade.controller.command.DLViewVisibilityCommand;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.widget.DataLayerJTreeTable;
import edu.lorvalix.rap.jazz.appcore.JazzDirectorImpl;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;
import edu.lorvalix.rap.util.io.IOUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Jazz as a user starts it: through main, on the example config of the checkout. */
public class JazzTest
{
    /**
     * The path is relative, so it resolves against the working directory and the tests must run
     * from the checkout root. The edited copies below replace text that must appear in this file
     * verbatim, or the replace changes nothing.
     */
    private static final String EXAMPLE = "examples/jazz/maps.xml";

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so the written map, configs
     * and exported PNG do not carry over between tests.
     */
    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    /**
     * Runs after every test, failed ones included, so the next test starts its own application.
     */
    @After
    public void closeJazz() throws Exception
    {
        JazzRunner.stop();
    }

    private static DLContainerView mainView()
    {
        // Casts whatever the application registered under "dlc_view"; every layer and pixel check
        // below reads this view.
        return (DLContainerView) JazzRunner.jam().get("dlc_view");
    }

    private static void click(final JMenuItem item) throws Exception
    {
        // doClick runs on the event thread as Swing requires, and invokeAndWait holds the test
        // thread until the click's handler has returned; JazzRunner.idle is then awaited before
        // the caller inspects the result.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() { item.doClick(0); }
        });
        JazzRunner.idle();
    }

    /** True once the component, painted off screen, has a pixel of the colour. */
    private static boolean shows(final Component component, Color color) throws Exception
    {
        // The image takes the component's current size, so the component must already be laid out;
        // BufferedImage refuses a zero width or height.
        final BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(),
                                                      BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(new Runnable() {
            // Painting happens on the event thread so it does not race the application's own
            // repaints.
            public void run() { component.paint(image.getGraphics()); }
        });
        return contains(image, color);
    }

    private static boolean contains(BufferedImage image, Color color)
    {
        // Scans column by column and stops at the first match, so a hit usually costs less than a
        // miss, which reads every pixel.
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                // Both the pixel and the colour carry an alpha byte; masking keeps only red, green
                // and blue, so Color.blue is compared as 0x0000ff.
                if ((image.getRGB(x, y) & 0xffffff) == (color.getRGB() & 0xffffff)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void startsOnTheExampleAndDrawsItsLayers() throws Exception
    {
        JFrame frame = JazzRunner.start(EXAMPLE);
        assertTrue(frame.isShowing());

        Set<String> visible = new HashSet<String>();
        // Display names of visible layers are collected so a failed check prints the whole set.
        for (DataLayerView view : mainView().getDataLayerViews()) {
            if (view.isVisible()) {
                visible.add(view.getDisplayName());
            }
        }
        assertTrue(visible.toString(), visible.contains("State lines"));
        assertTrue(visible.toString(), visible.contains("Range rings"));
        assertTrue(JazzRunner.menuItem(frame, "Maps", "State lines").isSelected());

        // the rings are drawn in blue once their layer has loaded
        boolean drawn = false;
        // Layers load in the background, so the view is repainted and checked every 100 ms, up to
        // 50 times, about five seconds; the first blue pixel ends the loop.
        for (int i = 0; i < 50 && !drawn; i++) {
            Thread.sleep(100);
            drawn = shows(mainView(), Color.blue);
        }
        assertTrue("range rings drawn", drawn);
    }

    @Test
    public void mapIconWithoutAFinalPenUpIsDrawn() throws Exception
    {
        File map = _tmp.newFile("box.map");
        FileWriter writer = new FileWriter(map);
        // Five point lines follow the ICONDEF line, the last repeating the first corner, and the
        // ICON line comes directly after them.
        writer.write("ICONDEF BOX 5\n-6 -6\n6 -6\n6 6\n-6 6\n-6 -6\nICON BOX 39.74 -104.99 0 0\n");
        writer.close();
        File config = _tmp.newFile("box.xml");
        writer = new FileWriter(config);
        // The example's Colorado map layer is pointed at this file and given magenta, a colour the
        // test can look for on its own.
        writer.write(new String(Files.readAllBytes(Paths.get(EXAMPLE)), "UTF-8").replace(
            "location=\"examples/jazz/colorado.map\" color=\"gray30\"",
            "location=\"" + map.getPath() + "\" color=\"magenta\""));
        writer.close();
        JazzRunner.start(config.getPath());
        boolean drawn = false;
        // Same polling as the first test: up to 50 checks, 100 ms apart.
        for (int i = 0; i < 50 && !drawn; i++) {
            Thread.sleep(100);
            drawn = shows(mainView(), Color.magenta);
        }
        assertTrue("icon drawn", drawn);
    }

    @Test
    public void printHelpPrintsEveryHandlersHelp() throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Standard output goes to a buffer with autoflush; the finally restores it even when main
        // throws, so later tests still print.
        System.setOut(new PrintStream(out, true));
        try {
            Jazz.main(new String[] { "-printHelp" });
        } finally {
            System.setOut(stdout);
        }
        String help = out.toString();
        // Each entry is matched as a plain substring: elements in angle brackets, projections
        // indented before a colon, layer types in quotes.
        String[] expected = { "<Window>", "<View>", " LatLon:", " LambertConformal:", " VerticalPerspective:",
            "<Time>", "<Animation>", "<Altitude>", "<ColorScale>", "<MenuGroup>", "<VisibilityGroup>",
            "<Layer>", "\"MDV\"", "\"MDVWIND\"", "\"MDVTOPO\"", "\"SYMPROD\"", "\"CIDDMAP\"", "\"SHAPEFILE\"",
            "\"WMS\"", "\"WFS\"", "\"NETCDF\"", "\"RANGE_RINGS\"", "<LatLonReferenceLines>", "<Area>",
            "<XSections>", "<OverviewTool>", "<SwapFieldsTool>", "<TimeAndAnimationTool>", "<SkewT>",
            "<SoundingTextTable>", "<MeteorogramTool>", "<TimeHeightTool>", "<TimeSeries>",
            "<DistanceAndAzimuthTool>" };
        for (String element : expected) {
            assertTrue(element + " missing from:\n" + help, help.contains(element));
        }
    }

    @Test
    public void viewMenuZoomsToEachArea() throws Exception
    {
        JFrame frame = JazzRunner.start(EXAMPLE);
        // In each row the first and third values are compared with X and the second and fourth
        // with Y, lower-left then upper-right, in the same order as names.
        double[][] areas = { { -106.5, 38.5, -103.5, 41.0 }, { -110.0, 36.0, -101.0, 42.0 } };
        String[] names = { "Front Range", "Colorado" };
        for (int i = 0; i < names.length; i++) {
            click(JazzRunner.menuItem(frame, "View", names[i]));
            OrientedLonLatArea shown =
                mainView().getViewSpaceCoordinator().getViewportAreaInWorldCoords(8);
            double[] area = areas[i];
            // the whole area is shown (to a twentieth of a degree), centred, and fills the view
            // across one side
            assertTrue(names[i] + " " + shown, shown.contains((float) area[0] + 0.05f, (float) area[1] + 0.05f)
                       && shown.contains((float) area[2] - 0.05f, (float) area[3] - 0.05f));
            // Only the centre in Y is checked, to within half a degree.
            assertEquals(names[i], (area[1] + area[3]) / 2,
                         (shown.getWorldLL().getY() + shown.getWorldUR().getY()) / 2, 0.5);
            // The larger ratio says how tightly the area fits its tighter side; for Colorado, 9
            // degrees across in a view 10 degrees wide gives 0.9 and passes, while 12 degrees wide
            // gives 0.75 and fails.
            double fill = Math.max((area[2] - area[0]) / (shown.getWorldUR().getX() - shown.getWorldLL().getX()),
                                   (area[3] - area[1]) / (shown.getWorldUR().getY() - shown.getWorldLL().getY()));
            assertTrue(names[i] + " fills " + fill, fill > 0.85);
        }
    }

    @Test
    public void exportImageWritesThePngOfTheMapPanel() throws Exception
    {
        JFrame frame = JazzRunner.start(EXAMPLE);
        final JMenuItem export = JazzRunner.menuItem(frame, "File", "Export Image...");
        // invokeLater leaves the test thread free: if the click's handler waits on the file
        // chooser, invokeAndWait would hold this thread until the dialog closed, and only this
        // thread closes it.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() { export.doClick(0); }
        });
        final JFileChooser chooser = chooser();
        // The name has no extension; the PNG is read back as map.png below, so the test expects
        // the export to add it.
        final File file = new File(_tmp.getRoot(), "map");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            }
        });
        JazzRunner.idle();

        BufferedImage png = ImageIO.read(new File(_tmp.getRoot(), "map.png"));
        // The image must match the panel that holds the main view, not the view itself.
        Component mapPanel = mainView().getParent();
        assertEquals(mapPanel.getWidth(), png.getWidth());
        assertEquals(mapPanel.getHeight(), png.getHeight());
        assertTrue("rings in the image", contains(png, Color.blue));
    }

    @Test
    public void configGetsEveryEnvironmentVariable() throws Exception
    {
        // a variable whose value is shorter than its "$(NAME)", right before another one
        String first = null;
        String second = null;
        for (Map.Entry<String, String> e : System.getenv().entrySet()) {
            // Values with $, &, <, > or a quote are skipped, as they could be read as another
            // variable or as XML markup and change the expected string.
            if (!e.getValue().matches("[^$&<>'\"]*")) {
                continue;
            }
            // "$(NAME)" is the key plus three characters, so this finds a value shorter than its
            // reference: for HOME with value "/x", 2 is less than 7. Any other qualifying variable
            // becomes second, including one that comes before first is found.
            if (first == null && e.getValue().length() < e.getKey().length() + 3) {
                first = e.getKey();
            } else if (second == null) {
                second = e.getKey();
            }
        }
        // The test is skipped, not failed, when the environment has no such pair.
        Assume.assumeTrue(first != null && second != null);
        String config = "<Layer location=\"$(" + first + ")$(" + second + ")\"/>";
        // Only the preprocessor runs here; no application is started.
        String read = new String(IOUtils.getBytes(new JazzDirectorImpl().preprocessJazz(
            new ByteArrayInputStream(config.getBytes("UTF-8")))), "UTF-8");
        assertEquals("<Layer location=\"" + System.getenv(first) + System.getenv(second) + "\"/>",
            read);
    }

    @Test
    public void configWithAnUndefinedProjectionIsRefused() throws Exception
    {
        File config = _tmp.newFile("sinusoidal.xml");
        FileWriter writer = new FileWriter(config);
        writer.write("<Jazz><View projection=\"Sinusoidal\"/></Jazz>");
        writer.close();
        // fail also throws an AssertionError, which this catch takes; its message lacks the
        // expected text, so the checks below still fail the test and show it.
        try {
            JazzRunner.start(config.getPath());
            fail("a config with an undefined projection was loaded");
        } catch (AssertionError refused) {
            assertTrue(refused.getMessage(), refused.getMessage().contains(
                "<View> element requires a projection attribute value of one of the following"));
            assertTrue(refused.getMessage(), refused.getMessage().contains("LambertConformal"));
        }
    }

    @Test
    public void configWithALoneQuoteMarkInACommentLoads() throws Exception
    {
        File config = _tmp.newFile("quote.xml");
        FileWriter writer = new FileWriter(config);
        // The lone quote in a comment and the & in a later name go in together, so the name must
        // reach the View menu intact past the quote.
        writer.write(new String(Files.readAllBytes(Paths.get(EXAMPLE)), "UTF-8")
            .replace("<!-- Areas are listed", "<!-- Rings 50 km (31\") apart. Areas are listed")
            .replace("name=\"Front Range\"", "name=\"Front Range & Foothills\""));
        writer.close();
        JFrame frame = JazzRunner.start(config.getPath());
        // the & in the value after the lone quote is still escaped for the parser
        assertTrue(JazzRunner.menuItem(frame, "View", "Front Range & Foothills") != null);
    }

    @Test
    public void layerListRightClickMenuPastesACopyAndDeletesTheLayer() throws Exception
    {
        JFrame frame = JazzRunner.start(EXAMPLE);
        // The Layer List window must be open before its table can be found and right-clicked.
        click(JazzRunner.menuItem(frame, "Pop-ups", "Layer List"));
        click(layerListMenuItem("State lines", "Copy"));
        click(layerListMenuItem("State lines", "Paste"));
        // the copy ticked alone loads the map for itself
        DataLayerView copy = null;
        for (DataLayerView view : mainView().getDataLayerViews()) {
            // copy stays null until the pasted layer is reached, so every view before and after it
            // is hidden and only the copy is made visible; each visibility change is applied
            // before the next view is handled.
            copy = view.getDisplayName().equals("Copy of State lines") ? view : copy;
            JazzRunner.jam().executeCommandBlocking(new DLViewVisibilityCommand(view, view == copy));
        }
        // Up to 50 waits of 100 ms for the copy's own data to load.
        for (int i = 0; i < 50 && copy.getDataLayer().getValueObject() == null; i++) {
            Thread.sleep(100);
        }
        assertTrue("the pasted copy has no map to draw", copy.getDataLayer().getValueObject() != null);
        // After the original is deleted, no view with its name may remain.
        click(layerListMenuItem("State lines", "Delete"));
        for (DataLayerView view : mainView().getDataLayerViews()) {
            assertTrue("State lines still on the map", !view.getDisplayName().equals("State lines"));
        }
    }

    /** Right-clicks the layer's row in the Layer List and returns the item of the menu that comes up. */
    private static JMenuItem layerListMenuItem(String layer, String item) throws Exception
    {
        DataLayerJTreeTable list = null;
        for (Frame frame : Frame.getFrames()) {
            // The last visible frame titled Layer List wins, and find returns the first matching
            // table inside it.
            list = frame.isVisible() && frame.getTitle().equals("Layer List") ? find(frame, DataLayerJTreeTable.class) : list;
        }
        final DataLayerJTreeTable table = list;
        int row = 0;
        // The layer must be in the tree: the loop has no other stop, and it compares each row's
        // last path component by its string.
        while (!layer.equals(table.getTree().getPathForRow(row).getLastPathComponent().toString())) {
            row++;
        }
        Rectangle bounds = table.getTree().getRowBounds(row);
        // A single click at the row's centre, flagged as a popup trigger and made with the third
        // button, to stand for a right-click.
        final MouseEvent rightClick = new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
            (int) bounds.getCenterX(), (int) bounds.getCenterY(), 1, true, MouseEvent.BUTTON3);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() { table.dispatchEvent(rightClick); }
        });
        // Each window is searched for a showing popup menu, and the first item whose text equals
        // the wanted one is returned.
        for (Window window : Window.getWindows()) {
            JPopupMenu menu = find(window, JPopupMenu.class);
            for (int i = 0; menu != null && menu.isShowing() && i < menu.getComponentCount(); i++) {
                if (item.equals(((JMenuItem) menu.getComponent(i)).getText())) {
                    return (JMenuItem) menu.getComponent(i);
                }
            }
        }
        throw new AssertionError("no " + item + " in a menu on " + layer);
    }

    private static JFileChooser chooser() throws Exception
    {
        // Polls up to 100 times, 100 ms apart, about ten seconds, for the dialog that the click
        // opens on the event thread.
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows()) {
                if (window.isVisible() && window instanceof JDialog) {
                    JFileChooser chooser = find(((JDialog) window).getContentPane(), JFileChooser.class);
                    if (chooser != null) {
                        return chooser;
                    }
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no file chooser");
    }

    private static <T> T find(Container container, Class<T> type)
    {
        // Depth first in component order: a matching component is returned before its children are
        // searched, and the container passed in is never itself tested.
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
