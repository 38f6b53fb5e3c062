/*
 * Runs Jadeite as a user would. start calls JadeiteApp.main with a file URL on its own thread and
 * waits for it to return, closing any "Jadeite Error" dialogs and collecting their text, then
 * idles so queued work settles. The tests inspect what main left: the frame found by title, its
 * menus and tool buttons, and the JAM named "jam" with its "dlc_view". The view is painted into
 * images whose pixels of a colour are counted. Helpers look components up by title, text or tool
 * tip and throw AssertionError when none matches. After each test every window is disposed and the
 * JAM is removed and cleaned up.
 */
package edu.lorvalix.rap.jadeite.apps.jadeite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DLContainerViewPostRenderer;
import edu.lorvalix.rap.jade.view.widget.DataLayerJTreeTable;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.geo.GeoConstants;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Jadeite started the way a user starts it, through JadeiteApp.main with a config URL, on the
 * maps example of examples/jadeite (run from the checkout).
 */
public class JadeiteAppTest
{
    /**
     * A relative path, resolved against the working directory.
     */
    private static final String EXAMPLE = "examples/jadeite/maps.xml";

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    @After
    public void closeJadeite() throws Exception
    {
        // Disposes every window, dialogs included, on the event thread, so no test sees the
        // previous test's frames.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (Window window : Window.getWindows()) {
                    window.dispose();
                }
            }
        });
        try {
            // The JAM is removed as well as cleaned up, so jam() in the next test finds only the
            // JAM that test's start registered.
            JAMLocator.getJAMLocator().removeJAM("jam").cleanUp();
        } catch (IllegalArgumentException none) {
            // nothing loaded
        }
    }

    @Test
    public void showsTheLayersOfTheExample() throws Exception
    {
        // Null means no error dialog appeared while main ran.
        assertNull(start(new File(EXAMPLE)));
        JFrame frame = frame();
        assertTrue(frame.isShowing());

        JMenu maps = menu(frame, "Maps");
        assertEquals("State lines", maps.getItem(0).getText());
        assertEquals("Range rings", maps.getItem(1).getText());
        assertTrue(maps.getItem(0).isSelected() && maps.getItem(1).isSelected());

        // the map file's lines (gray30) and the rings (blue) are drawn in the map
        DLContainerView view = (DLContainerView) jam().get("dlc_view");
        // Repaints every 100 ms, up to 50 times (about 5 seconds), until both colours show, since
        // the layers may still be drawing when start returns.
        int lines = 0;
        int rings = 0;
        for (int i = 0; i < 50 && (lines == 0 || rings == 0); i++) {
            Thread.sleep(100);
            BufferedImage image = paint(view);
            lines = count(image, 0x4d4d4d);
            rings = count(image, 0x0000ff);
        }
        // Requires more than 100 pixels, so a few stray pixels of the colour do not pass.
        assertTrue("map lines drawn", lines > 100);
        assertTrue("range rings drawn", rings > 100);

        // the Maps menu hides a layer
        maps.getItem(0).doClick();
        // Lets the toggle take effect before the view is painted again.
        idle();
        assertEquals(0, count(paint(view), 0x4d4d4d));
    }

    @Test
    public void measuresDistanceAndAzimuthBetweenTwoClicks() throws Exception
    {
        assertNull(start(new File(EXAMPLE)));
        final DLContainerView view = (DLContainerView) jam().get("dlc_view");
        // The tool button is found by its tool tip and clicked, as a user picks the tool.
        button(frame(), "Distance/Azimuth").doClick();

        // click on one point, then move to the other
        Xform toScreen = XformFactory.getInstance().createXform(view.getViewSpaceCoordinator(),
            new XformSpaceSpan(SpaceType.WORLD, SpaceType.SCREEN));
        // World points are x longitude and y latitude: a is at -106, 39 and b at -104, 40.
        final Point2D.Double a = toScreen.xform(new Point2D.Double(-106, 39), new Point2D.Double());
        final Point2D.Double b = toScreen.xform(new Point2D.Double(-104, 40), new Point2D.Double());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // A click at a fixes the first point and a move to b the second; both run
                // synchronously on the event thread.
                view.dispatchEvent(mouse(view, MouseEvent.MOUSE_CLICKED, a, 1));
                view.dispatchEvent(mouse(view, MouseEvent.MOUSE_MOVED, b, 0));
            }
        });

        // the great-circle distance in nautical miles and the azimuth, from the clicked pixels
        Xform toWorld = XformFactory.getInstance().createXform(view.getViewSpaceCoordinator(),
            new XformSpaceSpan(SpaceType.SCREEN, SpaceType.WORLD));
        // The points are truncated to int as mouse() does, so these are the pixels the events
        // carried and the expected text matches the tool's to the digit.
        Point2D.Double from = toWorld.xform(new Point2D.Double((int) a.x, (int) a.y), new Point2D.Double());
        Point2D.Double to = toWorld.xform(new Point2D.Double((int) b.x, (int) b.y), new Point2D.Double());
        // rTheta[0] is in kilometres, turned into nautical miles by dividing by 1.852; rTheta[1]
        // is the azimuth in degrees.
        double[] rTheta = GeoConstants.latLonToRTheta(from.y, from.x, to.y, to.x);
        // These formats turn a distance of 1234.567 into "1,234.57" and an azimuth of 57.4 into
        // "57".
        String expected = "Distance: " + new DecimalFormat("###,###.##").format(rTheta[0] / 1.852)
            + " nm\nAzimuth: " + new DecimalFormat("###").format(rTheta[1]) + " deg";
        // Here the result is roughly 205 km at about 57 degrees: 2 degrees east near latitude 39.5
        // is about 172 km, and 1 degree north is about 111 km.
        assertTrue(rTheta[0] > 150 && rTheta[1] > 45 && rTheta[1] < 90);

        List<String> labels = labels(view);
        assertTrue("label " + expected + " in " + labels, labels.contains(expected));
    }

    @Test
    public void refusesALayerWithoutAName() throws Exception
    {
        // The TemporaryFolder rule deletes this file after the test.
        File config = _tmp.newFile("noname.xml");
        FileWriter writer = new FileWriter(config);
        writer.write("<Jadeite>\n"
            + "  <Layer type=\"CIDDMAP\" vis=\"on\" location=\"examples/jazz/colorado.map\"/>\n"
            + "</Jadeite>\n");
        writer.close();

        // start joins the dialog's trimmed label texts with single spaces, so this is the whole
        // message.
        assertEquals("<Layer> element received an Exception because: "
            + "name attribute required for element: [Element: <Layer/>]", start(config));
        // The nameless layer is not added, leaving the Maps menu empty.
        assertEquals(0, menu(frame(), "Maps").getItemCount());
    }

    @Test
    public void layerListRightClickMenuConfiguresTheLayer() throws Exception
    {
        assertNull(start(new File(EXAMPLE)));
        // The View menu's first item opens the Layer List frame found below.
        menu(frame(), "View").getItem(0).doClick();
        idle();
        final DataLayerJTreeTable table = components(titled("Layer List"), DataLayerJTreeTable.class).get(0);
        int row = 0;
        // Walks rows until one shows "State lines"; the loop has no other stop, so that row must
        // exist.
        while (!"State lines".equals(table.getTree().getPathForRow(row).getLastPathComponent().toString())) {
            row++;
        }
        final Rectangle bounds = table.getTree().getRowBounds(row);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Sends a click with popupTrigger set and button 3 at the row's centre, as a right
                // click arrives.
                table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                    (int) bounds.getCenterX(), (int) bounds.getCenterY(), 1, true, MouseEvent.BUTTON3));
            }
        });

        JMenuItem configure = null;
        // Every window is searched. A JMenuItem counts only if it is showing, has a JPopupMenu
        // parent and reads Configure; the last such item found is kept.
        for (Window window : Window.getWindows()) {
            for (JMenuItem item : components(window, JMenuItem.class)) {
                boolean inPopup = item.isShowing() && item.getParent() instanceof JPopupMenu;
                configure = inPopup && "Configure".equals(item.getText()) ? item : configure;
            }
        }
        assertNotNull("no Configure in a menu on the row", configure);
        configure.doClick();
        idle();
        // titled throws if no visible frame has this title, so this line is the check that
        // Configure opened the frame.
        titled("Data Layer Configuration for State lines");
    }

    /** The visible frame of the title. */
    private static Frame titled(String title)
    {
        for (Frame frame : Frame.getFrames()) {
            if (frame.isVisible() && frame.getTitle().equals(title)) {
                return frame;
            }
        }
        throw new AssertionError("no frame " + title);
    }

    /**
     * Runs JadeiteApp.main on the file's URL and waits for it to return. Returns the text of the
     * "Jadeite Error" dialogs shown on the way (closing them), or null if there were none.
     */
    private static String start(File config) throws Exception
    {
        // Builds an absolute file: URL, the form in which main takes its config.
        final String url = config.getAbsoluteFile().toURI().toURL().toString();
        // main runs on another thread, so this one stays free to find and close error dialogs
        // while main is still running.
        Thread main = new Thread(new Runnable() {
            public void run() { JadeiteApp.main(new String[] { url }); }
        });
        main.start();
        String errors = null;
        // Makes up to 300 passes with 100 ms sleeps, about 30 seconds, ending early once main
        // returns.
        for (int i = 0; i < 300 && main.isAlive(); i++) {
            for (Window window : Window.getWindows()) {
                if (window.isVisible() && window instanceof JDialog
                    && "Jadeite Error".equals(((JDialog) window).getTitle())) {
                    StringBuilder text = new StringBuilder();
                    for (JLabel label : components(window, JLabel.class)) {
                        if (label.getText() != null) {
                            // Takes labels that have text, trims them and joins them with single
                            // spaces; a second dialog's text follows on a new line.
                            text.append(text.length() > 0 ? " " : "").append(label.getText().trim());
                        }
                    }
                    errors = (errors == null ? "" : errors + "\n") + text;
                    window.dispose();
                }
            }
            Thread.sleep(100);
        }
        // Fails if main is still running after the wait.
        assertTrue("JadeiteApp.main returned", !main.isAlive());
        idle();
        return errors;
    }

    private static JAM jam()
    {
        return JAMLocator.getJAMLocator().getJAM("jam");
    }

    private static JFrame frame()
    {
        for (Frame frame : Frame.getFrames()) {
            // Accepts only a visible frame whose title equals JadeiteApp.FRAME_TITLE; the cast
            // assumes it is a JFrame.
            if (frame.isVisible() && frame.getTitle().equals(JadeiteApp.FRAME_TITLE)) {
                return (JFrame) frame;
            }
        }
        throw new AssertionError("no Jadeite frame");
    }

    private static JMenu menu(JFrame frame, String name)
    {
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
            if (frame.getJMenuBar().getMenu(i).getText().equals(name)) {
                return frame.getJMenuBar().getMenu(i);
            }
        }
        throw new AssertionError("no menu " + name);
    }

    private static AbstractButton button(JFrame frame, String toolTip)
    {
        for (AbstractButton button : components(frame, AbstractButton.class)) {
            if (toolTip.equals(button.getToolTipText())) {
                return button;
            }
        }
        throw new AssertionError("no button " + toolTip);
    }

    /**
     * Searches depth-first in child order, so results come in layout order. Containers are
     * searched except JMenuItem ones, so a menu's items are not reached through the menu.
     */
    private static <T> List<T> components(Container container, Class<T> type)
    {
        List<T> found = new ArrayList<T>();
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container && !(c instanceof JMenuItem)) {
                found.addAll(components((Container) c, type));
            }
        }
        return found;
    }

    private static MouseEvent mouse(Component c, int id, Point2D.Double p, int clicks)
    {
        // Uses the left button with no modifiers; the point is truncated to whole pixels.
        return new MouseEvent(c, id, System.currentTimeMillis(), 0, (int) p.x, (int) p.y, clicks, false,
            MouseEvent.BUTTON1);
    }

    /** The text the view's post renderers measure, caught through the font they are given. */
    private static List<String> labels(final DLContainerView view) throws Exception
    {
        // Collects every string the font is asked to measure, in call order.
        final List<String> texts = new ArrayList<String>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // an odd size, so no font metrics cached for another font stand in for it
                Map<TextAttribute, Object> attributes = new HashMap<TextAttribute, Object>();
                attributes.put(TextAttribute.FAMILY, "Dialog");
                attributes.put(TextAttribute.SIZE, 12.03f);
                // Only the String and FontRenderContext overload of getStringBounds is overridden,
                // so only text measured through it is recorded.
                Font font = new Font(attributes) {
                    public Rectangle2D getStringBounds(String s, FontRenderContext frc) {
                        texts.add(s);
                        return super.getStringBounds(s, frc);
                    }
                };
                for (DLContainerViewPostRenderer renderer : view.getPostRenderers()) {
                    // Gives each renderer a fresh ARGB image the size of the view, with the
                    // recording font set before render; the drawing itself is discarded.
                    Graphics2D g = new BufferedImage(view.getWidth(), view.getHeight(),
                        BufferedImage.TYPE_INT_ARGB).createGraphics();
                    g.setFont(font);
                    renderer.render(view, g);
                    g.dispose();
                }
            }
        });
        return texts;
    }

    private static BufferedImage paint(final DLContainerView view) throws Exception
    {
        // The image is RGB without alpha; the view paints into it on the event thread.
        final BufferedImage image = new BufferedImage(view.getWidth(), view.getHeight(),
            BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Graphics2D g = image.createGraphics();
                view.paint(g);
                g.dispose();
            }
        });
        return image;
    }

    private static int count(BufferedImage image, int rgb)
    {
        int n = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                // Alpha is masked off first, so 0xff4d4d4d becomes 0x4d4d4d.
                if ((image.getRGB(x, y) & 0xffffff) == rgb) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Lets the event queue and the JAM's command thread finish what they have. */
    private static void idle() throws Exception
    {
        // Runs three rounds of draining the event queue and sleeping 200 ms, so at least 600 ms in
        // all.
        for (int i = 0; i < 3; i++) {
            SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
            Thread.sleep(200);
        }
    }
}
