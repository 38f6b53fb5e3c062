/*
 * Polls a text resource at a URL on a fixed-rate timer and, when its text changes or a reshow
 * deadline passes, opens a modal notice dialog that renders the same URL as a page. initFromXML
 * reads the URL, the poll period and a DLContainerView reference, then schedules this task. Each
 * run calls readMessage, compares the result with the previous text and starts a thread for
 * createMessageDialog. The message text, the reshow deadline and the current editor pane are
 * fields shared between the timer thread and the dialog threads. toXML writes the same attributes
 * back out.
 */
package edu.lorvalix.rap.jade.util;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.util.awt.WindowUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.jdom.Attribute;
import org.jdom.Element;

public class MessageNotifier extends TimerTask implements JadeXMLizable
{

    public static final Logger _log = Logger.getLogger(MessageNotifier.class.getName());

    public static final String MESSAGE_NOTIFIER_XML_ELEMENT_NAME = "MessageNotifier";

    public static final String MESSAGE_URL_ATTR = "messageUrl";
    public static final String MESSAGE_CHECK_TIME_ATTR = "checkTimeInSec";
    public static final String CONTAINER_VIEW_ID_ATTRIBUTE = "dlContainerViewId";

    /**
     * Starts at Long.MAX_VALUE so the elapsed-time branch in run cannot fire until a dialog has
     * been scheduled; after that it holds the time in milliseconds when unchanged text may be
     * shown again.
     */
    private long _reshowTime = Long.MAX_VALUE;
    private boolean _createOnLoad = true;
    private String _id = "";
    private String _jamId = null;

    private URL _messageUrl;
    private String _motd = "";
    private String _prevMOTD = "";
    /**
     * Reshow interval in seconds; a showInterval line in the fetched text replaces it.
     */
    private int _showInterval = 60*60*24*10;
    /**
     * Poll period in seconds, read from the checkTimeInSec attribute and turned into milliseconds
     * when the timer is scheduled.
     */
    private Integer _checkTime = new Integer(0);
    /**
     * Volatile because it is replaced on one dialog thread and read on another to find and close
     * the window still open.
     */
    private volatile JEditorPane _jep;
    private Component _parent;
    private String _dlContainerViewId;
    private Element _dlcvElement;
    private Map _bucket;
    /**
     * True while a dialog thread is blocked showing its pane; a later dialog thread checks it to
     * decide whether to close the earlier window first.
     */
    private volatile boolean _isDialogPresent = false;


    /**
     * Set the message contained in the text file on the website
     */
    public void setMessage(String message) {
        _motd = message;
    }

    /**
     * Get the message contained in the text file on the website
     */
    public String getMessage() {
        return _motd;
    }


    /**
     * This run method will be periodically used by the java timer class
     */
    public void run()
    {
        _log.info("Checking at time: " + new Date());
        // Keep the text from the last poll so the comparison below can tell whether readMessage
        // brought anything new.
        _prevMOTD = _motd;
        readMessage();
        // Text is empty when no URL was set, the file is missing or the file is empty, and then no
        // dialog is raised.
        if (!_motd.isEmpty())
        {
            // Text counts as new only if it differs ignoring case, so "Hello" followed by "HELLO"
            // shows nothing unless the reshow deadline has passed.
            if (!_prevMOTD.equalsIgnoreCase(_motd) ||
                    (System.currentTimeMillis() > _reshowTime))
            {
                // showMessageDialog blocks until the user closes it, so it runs on its own thread
                // and the timer thread keeps polling.
                Thread newDialogThread = new Thread() {
                    @Override
                    public void run() {
                        _log.info("New message found, generating dialog at: " + new Date());
                        createMessageDialog();
                    }
                };
                // Computed in long: the default 864000 s gives 864000000 ms.
                _reshowTime =
                        System.currentTimeMillis() + _showInterval * 1000L;
                newDialogThread.start();
            }
        }
    }

    /**
     * Read message contained in the text file on the website
     */
    public void readMessage() {

        String motd = new String();
        String currLine = new String();
        // Without a URL nothing is read and the stored message is left as it was.
        if (_messageUrl == null)
            return;

        try {

            InputStream stream = _messageUrl.openStream();
            try {
            InputStreamReader ir = new InputStreamReader(stream);
            BufferedReader br = new BufferedReader(ir);

            while ((currLine = br.readLine()) != null) {
                // A matching line still becomes part of the message; only its digits are kept, so
                // "showInterval=3600" gives 3600, and a line with no digits throws
                // NumberFormatException, which is logged and leaves the old interval.
                if (currLine.contains("showInterval")) {

                    try {
                        int showInterval = new Integer(currLine.replaceAll("[^0-9]",""));
                        _showInterval = showInterval;
                    }
                    catch (NumberFormatException nfe) {
                        _log.warning("Could not read show interval: " + nfe);
                    }
                    
                }
                // Lines are joined with no separator; the stored text is used only for change
                // detection.
                motd = motd.concat(currLine);
            }
            setMessage(motd);
            }
            finally {
                // Closes the stream whether reading finished or threw.
                stream.close();
            }

        }
        catch (FileNotFoundException fnf) {
            //If no file contained on the web server, clear previous message
            _motd = "";
        }
         catch (IOException ioe) {
            // Other read errors leave _motd unchanged, since setMessage is reached only after the
            // whole stream was read.
            ioe.printStackTrace();
         }
    }

    /**
     * Create a message pane dialog box containing the message
     */
    public void createMessageDialog()
    {
        // Close and dispose of existing dialog if it exists
        if (_isDialogPresent)
        {
            _log.info("Closing existing dialog");
            // The window is found from the previous pane; disposing it makes that thread's
            // showMessageDialog call return.
            Window p = WindowUtilities.getParentWindow(_jep);
            if (p != null)
            {
                p.setVisible(false);
                p.dispose();
            }
        }
        try
        {           
            // The pane loads the page from the URL itself, so the dialog shows the rendered
            // resource rather than the text held in _motd.
            _jep = new JEditorPane(_messageUrl.toString());
            _jep.setEditable(false);
            _jep.setPage(_messageUrl);

            try
            {
                // The view is looked up from the element and bucket saved in initFromXML; anything
                // other than a DLContainerView shows nothing.
                Object obj = ReferencedObjectUtils.resolveReferencedObject(_dlcvElement, CONTAINER_VIEW_ID_ATTRIBUTE, _bucket);
                if (obj instanceof DLContainerView)
                {
                    DLContainerView dlcView = (DLContainerView) obj;
                    _parent = dlcView.getParent();
                    if (_parent != null) {
                        _jep.setBackground((Color)
                                UIManager.getLookAndFeelDefaults().get("Panel.background"));
                        // Remember this thread's pane, because a newer dialog thread may replace
                        // _jep while this one is blocked.
                        JEditorPane shownPane = _jep;
                        _isDialogPresent = true;
                        JOptionPane.showMessageDialog(_parent, shownPane, "Notice", JOptionPane.INFORMATION_MESSAGE);
                        // Clear the flag only if no newer pane took over; otherwise a newer open
                        // dialog would be treated as closed.
                        if (_jep == shownPane)
                            _isDialogPresent = false;
                    }
                    else
                    {
                        // Reached when the container view has no parent component; no dialog is
                        // shown in that case.
                        _log.info("Not an instance of DLContainerView");
                    }
                }
            }
            catch (InvalidXMLException ixe) {
                ixe.printStackTrace();
            }
        }
         catch (IOException ioe) {
            ioe.printStackTrace();
         }
    }

    /**
     * Initializes the message notifier and starts checking to see if a new message
     * is contained within the text file once every _checkTime seconds
     */
    public void initMessageNotifier()
    {
        // Initial delay in milliseconds before the first check
        long delay = 5000;
        // Period between checks in milliseconds
        long checkTimerPeriod = (_checkTime.intValue()) * 1000;
        _log.info("inside initMessageNotifier, starting timer to start checking for messages.");
        Timer checkTimeTimer = new Timer();
        // The first check comes 5 seconds after scheduling, then every checkTimeInSec seconds; a
        // TimerTask can be scheduled only once, so this must run once per instance.
        checkTimeTimer.scheduleAtFixedRate(this, delay, checkTimerPeriod);
    }

    public boolean canCreateOnLoad() {
        return _createOnLoad;
    }

    public void setCreateOnLoad(boolean createOnLoad) {
        _createOnLoad = createOnLoad;
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        // A null id is stored as an empty string, so getId never returns null.
        if (id == null)
            _id = "";
        else
            _id = id;
    }

    public String getJAMId() { 
        return _jamId;
    }

    public void setJAMId(String id) {
        _jamId = id;
    }

    final public String getXMLElementName() {
        return MESSAGE_NOTIFIER_XML_ELEMENT_NAME;
    }

    public void initFromXML(Element element, Map bucket)
            throws Exception {
        Attribute syncUrlAttr = element.getAttribute(MESSAGE_URL_ATTR);
        if (syncUrlAttr != null) {
            try {
                // On a malformed URL the warning is logged and _messageUrl stays null, so every
                // later poll reads nothing.
                _messageUrl = new URL(syncUrlAttr.getValue());
            }
            catch (Exception e) {
                _log.warning("Could not obtain message from web site: " + e);
            }
        }

        Attribute checkTimeAttr = element.getAttribute(MESSAGE_CHECK_TIME_ATTR);
        if (checkTimeAttr != null)
        {
            try {
                // A non-numeric value is logged and the previous period, 0 by default, is kept.
                _checkTime = new Integer(checkTimeAttr.getValue());
            }
            catch (Exception e) {
                _log.warning("Could not obtain check time from the web page: " + e);
            }
        }

        // The child element and the bucket are kept so createMessageDialog can resolve the view
        // later, when a dialog is due.
        Element dlvElem = element.getChild("DLContainerView");
        Attribute dlContainerAttr = dlvElem.getAttribute(CONTAINER_VIEW_ID_ATTRIBUTE);
        if (dlContainerAttr != null)
        {
            try {
                _dlContainerViewId = dlContainerAttr.getValue();
            }
            catch (Exception e) {
                _log.warning("Could not obtain the dlContainerViewId" + e);
            }
        }
        _dlcvElement = dlvElem;
        _bucket = bucket;

        // Scheduling comes last so the URL, period and view reference are set before the first
        // poll.
        initMessageNotifier();

    }

    public void resolveXMLObjectRefs(Element element, Map bucket)
            throws Exception {
        JadeXMLUtils.resolveXMLObjectRefs(element, bucket);
    }

    public Element toXML(Map bucket) {
        // The attributes added below use the names initFromXML reads, so the element can be loaded
        // back.
        Element element = JadeXMLUtils.toXML(this, getXMLElementName(), getClass().getName(),
                getId(), bucket);

        if (_messageUrl != null)
            element.setAttribute(MESSAGE_URL_ATTR, _messageUrl.toString());

        // The check time is written even when it is still the default 0.
        if (_checkTime != null)
            element.setAttribute(MESSAGE_CHECK_TIME_ATTR, Integer.toString(_checkTime));
            
        if (_dlContainerViewId != null) {
            Element e = new Element("DLContainerView");
            e.setAttribute(CONTAINER_VIEW_ID_ATTRIBUTE, _dlContainerViewId);            
            element.addContent(e);
        }
        return element;
    }
}
