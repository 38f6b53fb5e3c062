/*
 * Builds a DataLayerJTreeTableModel with a group "maps" of hidden layer views a and b, plus a
 * loose hidden view c. It shows the model in a DataLayerJTreeTable inside a frame and clicks it
 * through dispatched mouse events. All Swing work goes through onEventThread. The frame is
 * disposed in a finally block, so it is closed even when an assertion fails.
 */
package edu.lorvalix.rap.jade.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.extensions.rangerings.model.RangeRingsDataLayer;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewGroup;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The layer list: a click on a layer's check box turns the layer on, a click on a group's
 * handle opens the group.
 */
public class DataLayerJTreeTableTest {

    private static JAM _jam;

    @BeforeClass
    public static void registerJAM() throws Exception {
        _jam = new JAM();
        JAMLocator.getJAMLocator().addJAM(_jam, _jam.getId());
    }

    @AfterClass
    public static void removeJAM() throws Exception {
        JAMLocator.getJAMLocator().removeJAM(_jam.getId());
        _jam.cleanUp();
    }

    /**
     * Creates a hidden layer view with id view_ plus the name, and stores it in the JAM bucket
     * under that id.
     */
    private static DataLayerView view(String name) {
        RangeRingsDataLayer layer = new RangeRingsDataLayer();
        layer.setDisplayName(name);
        DataLayerView view = new DataLayerView(layer, _jam.getId());
        view.setId("view_" + name);
        view.setVisible(false);
        _jam.getBucket().put(view.getId(), view);
        return view;
    }

    /**
     * Sends a press with the left button held, then a release with no modifiers, at the same point
     * and time; callers run it on the event thread.
     */
    private static void click(DataLayerJTreeTable table, int x, int y) {
        long when = System.currentTimeMillis();
        table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, when,
            InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
        table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, when,
            0, x, y, 1, false, MouseEvent.BUTTON1));
    }

    private static void onEventThread(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    @Test
    public void clicksTurnLayersOnAndOpenGroups() throws Exception {
        List grouped = new ArrayList();
        grouped.add(view("a"));
        grouped.add(view("b"));
        final DataLayerView c = view("c");
        final DataLayerJTreeTableModel model = new DataLayerJTreeTableModel();
        model.addDataLayerViewGroup(new DataLayerViewGroup("maps", grouped));
        model.addDataLayerView(c);

        final DataLayerJTreeTable[] table = new DataLayerJTreeTable[1];
        final JFrame frame = new JFrame();
        onEventThread(new Runnable() {
            public void run() {
                table[0] = new DataLayerJTreeTable(model);
                frame.getContentPane().add(new JScrollPane(table[0]));
                frame.setSize(400, 300);
                frame.setVisible(true);
            }
        });
        try {
            onEventThread(new Runnable() {
                public void run() {
                    // The closed group counts as one row, so "maps" is row 0 and c is row 1.
                    assertEquals(2, table[0].getRowCount());   // "maps" (closed) and c
                    Rectangle box = table[0].getTree().getRowBounds(1);
                    // Clicks 5 pixels in from the left edge of c's node, halfway down, to hit its
                    // check box.
                    click(table[0], box.x + 5, box.y + box.height / 2);
                }
            });
            long end = System.currentTimeMillis() + 10000;
            // Polls every 50 ms for up to 10 seconds rather than asserting straight after the
            // click.
            while (!c.isVisible() && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            assertTrue("the click on c's check box should turn c on", c.isVisible());

            onEventThread(new Runnable() {
                public void run() {
                    // The check box click must leave no cell editor open before the group's handle
                    // is clicked.
                    assertFalse(table[0].isEditing());
                    Rectangle group = table[0].getTree().getRowBounds(0);
                    // the handle sits left of the node
                    click(table[0], group.x - 8, group.y + group.height / 2);
                }
            });
            // Uses a separate task, so the count is read after the click's task and any events
            // queued meanwhile have run.
            onEventThread(new Runnable() {
                public void run() {
                    // Opening the group adds rows for a and b to maps and c: 2 + 2 = 4.
                    assertEquals(4, table[0].getRowCount());
                }
            });
        }
        finally {
            onEventThread(new Runnable() {
                public void run() {
                    frame.dispose();
                }
            });
        }
    }
}
