/*
 * Drives the layer-order dialog with real mouse events. Three range-ring layers a, b and c go into
 * a DLContainer view, and ShuffleOpenDNDListDialog opens on that view on the event thread. A
 * component search then finds the dialog's DNDList. A drag is replayed by dispatching events
 * straight to the list. It is checked first in the view's order, which is polled, then in the
 * list's model once the event queue drains.
 */
package edu.lorvalix.rap.jade.view.tool.shuffle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.extensions.rangerings.model.RangeRingsDataLayer;
import edu.lorvalix.rap.jade.model.DLContainer;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DataLayerView;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * In the Layer Order dialog, dragging a layer onto another row of the list moves it to that
 * row's place in the DLContainerView.
 */
public class DNDListTest {

    private static JAM _jam;

    @BeforeClass
    public static void registerJAM() throws Exception {
        _jam = new JAM();
        JAMLocator.getJAMLocator().addJAM(_jam, _jam.getId());
        String[] keys = {"shuffle_up_image", "shuffle_down_image", "shuffle_top_image", "shuffle_bottom_image"};
        for (String key : keys) {
            _jam.getImageDictionary().setImage(key, new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
        }
    }

    @AfterClass
    public static void removeJAM() throws Exception {
        JAMLocator.getJAMLocator().removeJAM(_jam.getId());
        _jam.cleanUp();
    }

    /**
     * Concatenates display names in list order; for example, views of a, b and c give "abc". Each
     * element must be a DataLayerView or the cast fails.
     */
    private static String names(List views) {
        StringBuilder s = new StringBuilder();
        for (Object view : views) {
            s.append(((DataLayerView) view).getDataLayer().getDisplayName());
        }
        return s.toString();
    }

    /**
     * Searches depth-first in child order and returns the first DNDList met, or null when the tree
     * holds none.
     */
    private static DNDList findList(Component c) {
        if (c instanceof DNDList) {
            return (DNDList) c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                DNDList found = findList(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void mouse(JList list, int id, int row) {
        // Needs an existing row in a laid-out list. The point falls 5 pixels in from the cell's
        // left edge, halfway down.
        Rectangle cell = list.getCellBounds(row, row);
        Point p = new Point(cell.x + 5, cell.y + cell.height / 2);
        // Press and drag carry the held left button, as a real drag reports it; the release
        // carries no modifiers.
        int mods = (id == MouseEvent.MOUSE_RELEASED) ? 0 : InputEvent.BUTTON1_DOWN_MASK;
        list.dispatchEvent(new MouseEvent(list, id, System.currentTimeMillis(), mods,
                p.x, p.y, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    public void draggingALayerMovesIt() throws Exception {
        DLContainer container = new DLContainer();
        for (String name : new String[] {"a", "b", "c"}) {
            DataLayer layer = new RangeRingsDataLayer();
            layer.setDisplayName(name);
            container.addDataLayer(layer);
        }
        final DLContainerView dlcv = new DLContainerView(100, 100, container);
        for (DataLayerView view : dlcv.getDataLayerViews()) {
            view.setVisible(true);
        }

        final DNDList[] list = new DNDList[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ShuffleOpenDNDListDialog dialog =
                    ShuffleOpenDNDListDialog.getShuffleOpenDNDListDialog(dlcv, null);
                dialog.pack();
                dialog.setVisible(true);
                list[0] = findList(dialog);
            }
        });
        assertNotNull(list[0]);
        // The list shows the view's layers last first: the view holds a, b, c, so the rows read c,
        // b, a.
        assertEquals("cba", names(modelOf(list[0])));

        // drag the bottom layer "a" onto the top row
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Row 2 is "a"; moving through row 1 to row 0 and releasing there puts "a" in the
                // top row.
                mouse(list[0], MouseEvent.MOUSE_PRESSED, 2);
                mouse(list[0], MouseEvent.MOUSE_DRAGGED, 1);
                mouse(list[0], MouseEvent.MOUSE_DRAGGED, 0);
                mouse(list[0], MouseEvent.MOUSE_RELEASED, 0);
            }
        });

        // the move runs as a JAM command on the event thread
        long end = System.currentTimeMillis() + 10000;
        // Polls every 50 ms for up to 10 seconds, until the view order a, b, c has become b, c, a.
        while (!"bca".equals(names(dlcv.getDataLayerViews())) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals("bca", names(dlcv.getDataLayerViews()));
        // Queues an empty task behind any pending event-thread work, so the list model is read
        // only after that work has run.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        // This is the view order b, c, a reversed: the dragged "a" now heads the list.
        assertEquals("acb", names(modelOf(list[0])));

        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ShuffleOpenDNDListDialog.getCurrentShuffleDialog().dispose();
            }
        });
    }

    private static List modelOf(JList list) {
        List views = new ArrayList();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            views.add(list.getModel().getElementAt(i));
        }
        return views;
    }
}
