/*
 * Drives two fetches through a CIDDMapRetrieverImpl whose AsynchRetrievalStrategy is tied to one
 * JAM registered for the whole class, and checks what reaches the listener. The first fetch points
 * at a temporary map file and must complete with a CIDDMapVO holding one value. The second passes
 * a plain DataDescImpl and must complete with a RetrieverException and no data. The Listener hands
 * completed events from the delivering thread to the test thread through a blocking queue, and
 * records whether each delivery came on the event dispatch thread. Teardown waits for the JAM's
 * async threads before unregistering and cleaning it up.
 */
package edu.lorvalix.rap.jade.controller.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.extensions.ciddmap.model.CIDDMapRetrieverImpl;
import edu.lorvalix.rap.jade.extensions.ciddmap.model.CIDDMapVO;
import edu.lorvalix.rap.jade.model.dataaccess.AsynchRetrievalStrategy;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescImpl;
import edu.lorvalix.rap.jade.model.dataaccess.RetrievalEvent;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverListener;
import edu.lorvalix.rap.jade.model.dataaccess.UrlDataDescImpl;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An asynchronous retrieval (Retriever.fetch through AsynchRetrievalStrategy, RetrieveCommand
 * and the JAM) reaches the retriever's listeners, on the event thread, both when it succeeds
 * and when it fails.
 */
public class AsynchJadeCommandTest {

    /**
     * The retriever and the strategy are given only this JAM's id, which is why registerJAM adds
     * it to the JAMLocator under that same id before any fetch runs.
     */
    private static JAM _jam;

    @BeforeClass
    public static void registerJAM() throws Exception {
        _jam = new JAM();
        JAMLocator.getJAMLocator().addJAM(_jam, _jam.getId());
    }

    @AfterClass
    public static void removeJAM() throws Exception {
        // let the retrievals' last cursor commands run before the JAM goes
        long end = System.currentTimeMillis() + 5000;
        // Polls every 20 ms for at most 5 seconds; if async threads are still active by then,
        // teardown goes on anyway rather than hanging.
        while (_jam.getActiveAsyncThreadCount() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Running a no-op command blocking makes teardown wait until the JAM takes a command
        // before the JAM is removed and cleaned up.
        _jam.executeCommandBlocking(new JadeCommand() {
            public void execute() {
            }
        });
        JAMLocator.getJAMLocator().removeJAM(_jam.getId());
        _jam.cleanUp();
    }

    /** Collects the completed events, noting the thread they came on. */
    private static class Listener implements RetrieverListener {
        LinkedBlockingQueue<RetrievalEvent> _done = new LinkedBlockingQueue<RetrievalEvent>();
        /**
         * Starts true and is ANDed on each delivery, so one delivery off the event thread leaves
         * it false for good. It is volatile because it is written on the delivering thread and
         * read on the test thread.
         */
        volatile boolean _onEventThread = true;

        public void dataRetrieving(RetrievalEvent event) {
        }

        /**
         * Only completion events are queued; dataRetrieving does nothing, so the queue holds
         * completions only.
         */
        public void dataRetrieved(RetrievalEvent event) {
            _onEventThread &= SwingUtilities.isEventDispatchThread();
            _done.add(event);
        }

        RetrievalEvent next() throws InterruptedException {
            // poll returns null after 20 seconds without an event, and the assertion turns that
            // into a failure instead of a hang.
            RetrievalEvent e = _done.poll(20, TimeUnit.SECONDS);
            assertNotNull("no completed retrieval reached the listener", e);
            return e;
        }
    }

    @Test
    public void retrievalReachesListenerWithDataOrException() throws Exception {
        File map = File.createTempFile("asynch", ".map");
        map.deleteOnExit();
        FileWriter w = new FileWriter(map);
        w.write("MAP_NAME test\nPOLYLINE edge 2\n40.0 -105.0\n41.0 -104.0\n");
        w.close();

        CIDDMapRetrieverImpl retriever = new CIDDMapRetrieverImpl();
        retriever.setJAMId(_jam.getId());
        AsynchRetrievalStrategy strategy = new AsynchRetrievalStrategy();
        strategy.setJAMId(_jam.getId());
        retriever.setRetrievalStrategy(strategy);
        Listener listener = new Listener();
        retriever.addRetrieverListener(listener);

        // The file written above has one POLYLINE of two points, and the assertions below expect
        // one value from it.
        retriever.fetch(new UrlDataDescImpl("map", map.toURI().toURL().toString()), new HashMap());
        RetrievalEvent done = listener.next();
        assertFalse(done.hasExceptions());
        assertFalse(done.isCommandCancelled());
        assertTrue(done.getData() instanceof CIDDMapVO);
        assertEquals(1, ((List) done.getData().getValues()).size());

        // A desc this retriever can't read makes retrieve() throw.
        retriever.fetch(new DataDescImpl("not a map"), new HashMap());
        // A failed retrieval still produces a completion event; its exception list carries the
        // RetrieverException and its data is null.
        RetrievalEvent failed = listener.next();
        assertTrue(failed.hasExceptions());
        assertTrue(failed.getExceptions().get(0) instanceof RetrieverException);
        assertNull(failed.getData());

        // Checked after both events have arrived, so it covers the delivery of the success and of
        // the failure.
        assertTrue("listeners must be called on the event thread", listener._onEventThread);
    }
}
