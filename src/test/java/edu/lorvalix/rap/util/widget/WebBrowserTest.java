/*
 * Tests WebBrowser against the JDK's built-in HTTP server on the loopback address. Each test
 * serves fixed HTML pages, builds the browser on the Swing event thread and then polls the
 * document text until the page has loaded. It simulates link activity by firing HyperlinkEvents on
 * the browser's editor pane. It then checks the URL field, the back history and the messages
 * recorded by an overridden showMessage. The first test follows a link and enters a bad URL; the
 * second only passes the mouse over a link. Each server is stopped in finally.
 */
package edu.lorvalix.rap.util.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.junit.Test;

public class WebBrowserTest {

  /**
   * Assigned on the event thread and read from the test thread only after invokeAndWait has
   * returned.
   */
  private WebBrowser _browser;
  /**
   * Collects each message that the overriding subclass in the first test receives through
   * showMessage.
   */
  private final List<String> _messages = new ArrayList<String>();

  /**
   * Each request for the path gets status 200, a text/html type and the fixed body, with the exact
   * byte length sent in the headers.
   */
  private static void serve(HttpServer server, String path, final String html) {
    server.createContext(path, new HttpHandler() {
      public void handle(HttpExchange ex) throws java.io.IOException {
        byte[] body = html.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "text/html");
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
      }
    });
  }

  /** Waits until the shown page contains the text. */
  private void waitForText(final String text) throws Exception {
    // A one-element array lets the Runnable hand its result back to this thread.
    final String[] shown = new String[1];
    // Up to 100 tries 50 ms apart, about 5 seconds, since pages load after the constructor has
    // returned.
    for (int i = 0; i < 100; i++) {
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          try {
            // The document is read on the event thread so the read does not overlap a page load
            // that is still changing it.
            shown[0] = _browser._editPane.getDocument().getText(0,
                _browser._editPane.getDocument().getLength());
          } catch (Exception e) {
            // A failed read counts as an empty page and leads to another try.
            shown[0] = "";
          }
        }
      });
      if (shown[0].contains(text)) return;
      Thread.sleep(50);
    }
    // Reached only when the text never appears; the message includes the last page text seen.
    assertTrue("page shows '" + text + "': " + shown[0], false);
  }

  @Test
  public void loadsPageFollowsLinkAndRejectsBadUrl() throws Exception {
    // Port 0 lets the system choose a free port, read back below to build the base URL.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    serve(server, "/one.html",
        "<html><body><h1>Page one</h1><a href=\"two.html\">next</a></body></html>");
    serve(server, "/two.html", "<html><body><h1>Page two</h1></body></html>");
    server.start();
    try {
      final String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          _browser = new WebBrowser(base + "one.html") {
            // Records messages instead of showing them, so a test can count them and no dialog is
            // opened.
            public void showMessage(Object msg, int type) {
              _messages.add(String.valueOf(msg));
            }
          };
        }
      });
      waitForText("Page one");
      // The URL field must show the address of the page that was loaded.
      assertEquals(base + "one.html", _browser._urlField.getText());

      // click the link: the pane reports an activated hyperlink for its href
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          HTMLDocument doc = (HTMLDocument) _browser._editPane.getDocument();
          // The iterator starts at the first A tag, the only link on page one.
          HTMLDocument.Iterator it = doc.getIterator(HTML.Tag.A);
          AttributeSet a = it.getAttributes();
          try {
            // The relative href is resolved against the document base, so "two.html" becomes base
            // + "two.html".
            URL target = new URL(doc.getBase(), (String) a.getAttribute(HTML.Attribute.HREF));
            _browser._editPane.fireHyperlinkUpdate(new HyperlinkEvent(_browser._editPane,
                HyperlinkEvent.EventType.ACTIVATED, target));
          } catch (Exception e) {
            throw new RuntimeException(e);
          }
        }
      });
      waitForText("Page two");
      assertEquals(base + "two.html", _browser._urlField.getText());
      // Following a link pushes page one onto the history, so going back is possible.
      assertTrue(_browser._history.canBack());

      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          _browser.enterURL("not a url");
        }
      });
      // Exactly one message is expected for the bad address.
      assertEquals(1, _messages.size());
      assertTrue(_messages.get(0), _messages.get(0).endsWith("is not a valid URL"));
      // A rejected address leaves the URL field on the current page.
      assertEquals(base + "two.html", _browser._urlField.getText());
    } finally {
      // stop(0) closes the server without waiting for open exchanges to finish.
      server.stop(0);
    }
  }

  @Test
  public void passingOverALinkAddsNoHistory() throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    serve(server, "/one.html",
        "<html><body><h1>Page one</h1><a href=\"two.html\">next</a></body></html>");
    server.start();
    try {
      final String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          // Plain WebBrowser without the showMessage override.
          _browser = new WebBrowser(base + "one.html");
        }
      });
      waitForText("Page one");

      // the mouse enters the link and leaves it again, without a click
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          try {
            URL target = new URL(base + "two.html");
            // ENTERED and EXITED are what the pane reports for hover, unlike the ACTIVATED event
            // of a click.
            _browser._editPane.fireHyperlinkUpdate(new HyperlinkEvent(_browser._editPane,
                HyperlinkEvent.EventType.ENTERED, target));
            _browser._editPane.fireHyperlinkUpdate(new HyperlinkEvent(_browser._editPane,
                HyperlinkEvent.EventType.EXITED, target));
          } catch (Exception e) {
            throw new RuntimeException(e);
          }
        }
      });
      // Hover events must neither load the link nor add a history entry.
      assertFalse(_browser._history.canBack());
      assertEquals(base + "one.html", _browser._urlField.getText());
    } finally {
      server.stop(0);
    }
  }
}
