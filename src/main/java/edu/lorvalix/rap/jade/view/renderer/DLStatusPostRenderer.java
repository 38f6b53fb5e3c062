package edu.lorvalix.rap.jade.view.renderer;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.appcore.ResourcePool;
import edu.lorvalix.rap.jade.model.DLContainerEvent;
import edu.lorvalix.rap.jade.model.DLContainerListener;
import edu.lorvalix.rap.jade.model.DataLayerEvent;
import edu.lorvalix.rap.jade.model.DataLayerListener;
import edu.lorvalix.rap.jade.util.Status;
import edu.lorvalix.rap.jade.util.StatusCode;
import edu.lorvalix.rap.jade.util.StatusMessage;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DLContainerViewEvent;
import edu.lorvalix.rap.jade.view.DLContainerViewListener;
import edu.lorvalix.rap.jade.view.DLContainerViewPostRenderer;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewEvent;
import edu.lorvalix.rap.jade.view.DataLayerViewListener;
import edu.lorvalix.rap.jade.view.tool.MouseToolImpl;
import edu.lorvalix.rap.util.dataWrapper.LinearSearch;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.misc.FontUtils;
import edu.lorvalix.rap.util.swing.Formatter;
import edu.lorvalix.rap.util.viewConfig.BooleanConfigSetting;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.ConfigSetting;
import edu.lorvalix.rap.xml.ConfigXMLizableUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 * <p>
 * DLStatusPostRenderer renders the status of all of the data layers
 * contained by the {@link DLContainerView}. When the user left-clicks on the
 * arrow button, the status messages disappear or reappear. If the user
 * right-clicks on the button, a configuration panel appears allowing the user
 * to configure which {@link DataLayerView}'s messages appear.
 * <p>
 * The configuration panel has the following options:
 * <ul>
 * <li>Show large message when an error is found</li>
 * <li>Each DataLayerView whose status messages are shown</li>
 * </ul>
 * <p>
 * The large message is drawn for a {@link DataLayerView} whose
 * isDisplayWarningMsg() is true and whose status is an error.
 * <p>
 * The arrow button can be shown or hidden via the xml attribute
 * isRenderArrowDisplayed (ex: isRenderArrowDisplayed="false").
 * <p>
 * The XML for this might resemble:<br>
 * <PRE>
 * &lt;PostRenderer = {@link #getXMLElementName()}
 *   class="edu.lorvalix.rap.jade.view.renderer.DLStatusPostRenderer"
 * /&gt;<br>
 * </PRE>
 *
 */
public class DLStatusPostRenderer extends MouseToolImpl
        implements JadeXMLizable,
                   DLContainerViewPostRenderer,
                   DataLayerListener,
                   DataLayerViewListener,
                   DLContainerListener,
                   DLContainerViewListener {
    private static final Logger _log =
            Logger.getLogger(DLStatusPostRenderer.class.getName());
    private static final String PAINT_LOCATION_ATTR = "paintLocation";
    private static final String IS_RENDER_ARROW_DISPLAYED_ATTR =
        "isRenderArrowDisplayed";
    protected static final String EMPTY_STRING = "";
    private static final String SPACE = " ";
    private static final String LINE_BREAK = "\n";
    private static final String IGNORED_MESSSAGE_TYPES_ATTR =
            "ignoredMessageTypes";

    private static final String IGNORED_MESSSAGE_TYPES_DELIM = ",";

    protected JButton _arrowButton;

    // the location in the dlcv where status messages will be drawn
    protected enum PaintLocation {
        SOUTHWEST,
        NORTHWEST,
        SOUTHEAST,
        NORTHEAST,
        NORTH,
        SOUTH,
    }
    /**
     * _x serves as both the left text margin and the x of the arrow button. renderExpanded
     * rewrites it every frame, and renderCollapsed reuses whatever value was left behind.
     */
    protected int _x = 5;
    protected int _y = -1;
    /**
     * Initial placeholders only. With _x = 5 this starts at 15, and with _y = -1 the height starts
     * at -2. Both are overwritten by the first expanded or collapsed render.
     */
    protected int _clickWidth = _x * 2 + _x;
    protected int _clickHeight = _y * 2;
    protected final List<DataLayerView> _dlViews = new ArrayList<DataLayerView>();
    protected boolean _isCollapsed = false;
    private boolean _isRightJustified = false;
    private boolean _isRenderArrowDisplayed = true;
    private boolean _autoscaleFont = false;

    protected Graphics _graphics;
    protected Font _font = new Font("Dialog", Font.PLAIN, 10);
    protected Color _backgroundColor = Color.WHITE;
    protected Color _warningTextColor = Color.RED;
    protected List<String> _textList = new ArrayList<String>();
    protected List<Color> _colorList = new ArrayList<Color>();
    protected List<StatusText> _statusList = new ArrayList<StatusText>();
    protected String _id = EMPTY_STRING;
    protected Image _downArrowImg;
    protected Image _upArrowImg;
    protected CSGroup _csGroup;
    protected DLStatusConfigPanel _configPanel;
    protected boolean _createOnLoad = true;
    protected String _warningFlag;
    /**
     * Starts empty, so no message type is ignored until ignoredMessageTypes is read.
     */
    protected String[] _ignoredMessageTypes = new String[] {};
    protected PaintLocation _drawnLocation = PaintLocation.SOUTHWEST;

    public DLStatusPostRenderer() {
        super(new DLContainerView[] {}, null);
    }

    public DLStatusPostRenderer(DLContainerView dlcv) {
        super(dlcv, dlcv.getJAMId());
    }

    public boolean canCreateOnLoad() {
        return _createOnLoad;
    }

    public void setCreateOnLoad(boolean createOnLoad) {
        _createOnLoad = createOnLoad;
    }

    /**
     * Returns the CSGroup containing the {@link DLStatusCSGroup#DLSTATUS_CSG_ID}
     * and its associated sub-groups.
     *
     * @return the CSGroup containing the {@link DLStatusCSGroup#DLSTATUS_CSG_ID}
     * and its associated sub-groups.
     */
    public CSGroup getCSGroup() {
        // not guarded by a mutex; the group is built lazily on first use
        if (null != _csGroup) {
            return _csGroup;
        }
        initCSGroup();
        return _csGroup;
    }

    /**
     * Determine the maximum length of the status texts using the given
     * FontMetrics.
     *
     * @param list
     * @param fm
     * @return the maximum length of the status texts using the given
     * FontMetrics.
     */
    private int getMaxTextLengthFromList(List list, FontMetrics fm) {
        int maxLength = 0;
        // Measures every entry of _statusList. The 6 px matches the 5 px margin plus 1 px used for
        // the right-justified locations.
        for (StatusText thisText : _statusList) {
            int thisLength = fm.stringWidth(thisText.getText());
            if (thisLength > maxLength)
                maxLength = thisLength;
        }
        return maxLength + 6;
    }

    /*
     * (Re) init the _csGroup. Many of the sub-groups could change
     * so we build the csGroup from scratch.
     */
    private void initCSGroup() {
        // An existing group is cleared and refilled rather than replaced, so the same group object
        // is kept.
        if (null != _csGroup) {
            ConfigSetting largeMsgCS = _csGroup.getConfigSetting(
                    DLStatusCSGroup.SHOW_LARGE_MESSAGE_ON_ERROR);
            _csGroup.clear();
            if (null != largeMsgCS) {
                _csGroup.addConfigSetting(largeMsgCS);
            }
        }
        else {
            try {
                _csGroup = new DLStatusCSGroup();
            }
            catch (ConfigException ce) {
                // shouldn't happen, log it and abort
                _log.log(RapLogLevel.DVLPR_WARNING,
                         "DLStatusPostRenderer.initCSGroup failed: " + ce);

                // _csGroup stays null here, and the next getCSGroup() call tries to build it
                // again.
                return;
            }
        }

        // Iteration holds the _dlViews lock because the listener callbacks below add and remove
        // views under the same lock.
        synchronized (_dlViews) {

            viewLoop:
            for (Iterator iter = _dlViews.iterator(); iter.hasNext();) {
                DataLayerView thisView = (DataLayerView) iter.next();

                // This is a pretty big hack job, if the view has one
                // of the static data status messages in its status, we should avoid
                // getting into a situation where we need to render its messages
                // because the view will correctly receive repaint notifications
                // when static data changes in its container view.
                StatusMessage[] messages =
                    thisView.getDataLayer().getStatus().getStatusMessages();

                // Views carrying a STATIC_DATA message get no checkbox. getMessageText also
                // returns an empty string for them.
                for (StatusMessage message: messages) {
                    if (message.getMessageType().
                            equals(ResourcePool.STATIC_DATA) ) {
                        // skip to the next view w/o adding this one
                        continue viewLoop;
                    }
                }

                // New views start selected, so their status shows until the user unticks them.
                BooleanConfigSetting viewCS =
                    new BooleanConfigSetting(true);
                viewCS.setId(thisView.getId());
                viewCS.setLabel(thisView.getDisplayName());

                _csGroup.addConfigSetting(viewCS);
            }
        }

        _csGroup.cacheState();
    }

    /**
     * A null parent leaves the renderer uninitialised, and a null jamId falls back to the
     * parent's. If the JAM lookup fails, no listeners are registered and _arrowButton stays null.
     */
    protected void init(DLContainerView parentView, String jamId) {

        if (null == parentView) {
            return;
        }

        if (null == jamId) {
            jamId = parentView.getJAMId();
        }

        super.init(new DLContainerView[] { parentView }, jamId);

        JAM jam;
        try {
            jam = JAMLocator.getJAMLocator().getJAM(jamId);
        } catch (Exception e) {
            LoggerUtils.logStackTrace(_log, e);
            return;
        }
        _downArrowImg = jam.getImageDictionary().getImage(
                "hide_status_image");
        _upArrowImg = jam.getImageDictionary().getImage(
                "show_status_image");
        // Each view and its data layer get this object as a listener. clear() removes these same
        // registrations, and _dlViews mirrors the parent's views.
        for (Iterator iter = getParentView().getDataLayerViews().iterator();
             iter.hasNext();) {
            DataLayerView curView = (DataLayerView) iter.next();
            curView.addDataLayerViewListener(this);
            curView.getDataLayer().addDataLayerListener(this);
            synchronized (_dlViews) {
                _dlViews.add(curView);
            }
        }
        getParentView().addDLCViewListener(this);
        getParentView().getDLContainer().addDLContainerListener(this);
        _arrowButton = new JButton();
        // The button is only created as a visible, clickable child when the arrow is enabled.
        // Otherwise the render methods never touch it.
        if (_isRenderArrowDisplayed) {
            _arrowButton.setVisible(true);
            final DLStatusPostRenderer dlspr = this;
            _arrowButton.addMouseListener(new MouseListener() {

                public void mouseClicked(MouseEvent event) {
                    // A right-click builds the config panel once and only redisplays it
                    // afterwards. A left-click flips the collapsed state and repaints at once.
                    if (event.getButton() == MouseEvent.BUTTON3) {
                        if (null == _configPanel) {
                            _configPanel = new DLStatusConfigPanel(dlspr);
                        }
                        else {
                            _configPanel.redisplay();
                        }
                    }
                    else if (event.getButton() == MouseEvent.BUTTON1) {
                        _isCollapsed = !_isCollapsed;
                        getParentView().repaint();
                    }
                }

                public void mousePressed(java.awt.event.MouseEvent e) {
                }

                public void mouseReleased(java.awt.event.MouseEvent e) {
                }

                public void mouseEntered(java.awt.event.MouseEvent e) {
                }

                public void mouseExited(java.awt.event.MouseEvent e) {
                }
            });

            getParentView().add(_arrowButton);
        }
    }

    /**
     * Needed to permenantly remove the listeners, otherwise
     * this can never be GC'ed.
     */
    public void clear() {
        // Undoes the registrations made in init. It is skipped when init never ran.
        if (getParentView() != null) {
            for (Iterator iter =
                         getParentView().getDataLayerViews().iterator();
                 iter.hasNext();) {

                DataLayerView curView = (DataLayerView) iter.next();
                curView.removeDataLayerViewListener(this);
                curView.getDataLayer().removeDataLayerListener(this);
            }

            getParentView().removeDLCViewListener(this);
            getParentView().getDLContainer().removeDLContainerListener(this);
            if (null != _arrowButton) {
                getParentView().remove(_arrowButton);
            }
        }

        super.clear();
        // TODO: Do we need to properly destroy _arrowButton ?
    }

    /**
     * The list grows up from the bottom in south locations and down from the top in north ones.
     * The hide and show arrows therefore swap meaning between the two groups.
     */
    protected Image getImage(boolean collapsed, PaintLocation drawnLocation) {
        switch (drawnLocation) {

            case SOUTHWEST:
                return collapsed ? _upArrowImg : _downArrowImg;

            case SOUTHEAST:
                return collapsed ? _upArrowImg : _downArrowImg;

            case SOUTH:
                return collapsed ? _upArrowImg : _downArrowImg;

            case NORTHWEST:
                return collapsed ? _downArrowImg : _upArrowImg;

            case NORTHEAST:
                return collapsed ? _downArrowImg : _upArrowImg;

            case NORTH:
                return collapsed ? _downArrowImg : _upArrowImg;

            default:
                throw new IllegalStateException("Unknown drawing location: " +
                                                drawnLocation);
        }
    }

    /**
     * init runs lazily on the first paint, after XML resolution, so paintLocation and
     * isRenderArrowDisplayed from XML are already set when the button is created. The caller's
     * font is restored because the drawing below sets its own fonts.
     */
    public void render(DLContainerView view, Graphics g) {
        if (getParentView() == null)
            init(view, view.getJAMId());
        _graphics = g;

        Font oldFont = g.getFont();
        render();
        g.setFont(oldFont);
    }

    /**
     * Rebuilds the text and colour lists from scratch on each call. It uses the Graphics saved by
     * the last render(view, g). Left-clicks request a repaint rather than calling this directly.
     */
    public void render() {
        _textList.clear();
        _colorList.clear();
        _warningFlag = null;
        preRender();
        String warningText = null;
        String warningTitle = null;
        synchronized (_dlViews) {
            for (Iterator iter = _dlViews.iterator(); iter.hasNext();) {
                DataLayerView thisView = (DataLayerView) iter.next();
                BooleanConfigSetting thisViewCS =
                        (BooleanConfigSetting) getCSGroup().
                                getConfigSetting(thisView.getId());

                // A view with no setting (such as one skipped for static data in initCSGroup) is
                // treated as selected. Invisible views are always skipped.
                if ((null != thisViewCS && !thisViewCS.isSelected()) ||
                    !thisView.isVisible()) {

                    continue;
                }

                Status thisStatus = thisView.getDataLayer().getStatus();
                String text = getMessageText(thisView, thisStatus);
                if (!text.equals(EMPTY_STRING)) {
                    _textList.add(getMessageText(thisView, thisStatus));
                    _colorList.add(getColorForStatusCode(thisStatus.getStatusCode()));
                    if (thisStatus.getStatusCode() == StatusCode.ERROR ||
                        thisStatus.getStatusCode() == StatusCode.WARNING) {
                        // The flag turns on for ERROR or WARNING. The big message below is taken
                        // only for ERROR on views with isDisplayWarningMsg(), and the last such
                        // view in _dlViews order wins.
                        _warningFlag = "Warnings/Errors";
                    }
                    // save the title and text of the big warning text to be displayed.
                    if (thisView.isDisplayWarningMsg()
                            && thisStatus.getStatusCode() == StatusCode.ERROR) {
                        warningTitle = "Data Feed Problem";
                        warningText = text;
                    }
                }
            }
        }

        // if the configuration is set to show a large message on error and a data layer
        // with a big warning (as found above) exists, then also display a larger font
        // warning message in addition to the normal status rendering.
        DLStatusCSGroup csg = (DLStatusCSGroup)getCSGroup();

        boolean showLargeMessageOnError = false;

        try {
            showLargeMessageOnError = csg.showLargeMessageOnError();
        }
        catch (ConfigException e) {
            LoggerUtils.logStackTrace(_log, e);
        }

        // The big warning is drawn first, so the normal status list and button are painted over
        // it.
        if (showLargeMessageOnError && warningTitle != null) {
            // large warning messages don't use the _drawnLocation feature
            renderBigWarningText(warningTitle, warningText);
        }
        if (_isCollapsed) {
            renderCollapsed();
        }
        else {
            renderExpanded();
        }
    }

    public void setAutoscaleFont(boolean autoscale) {
        _autoscaleFont = autoscale;
    }

    public boolean autoscaleFont() {
        return _autoscaleFont;
    }

    public void setFont(Font f) {
        _font = f;
    }

    public Font getFont() {
        return _font;
    }

    private void setX(int origin) {
        _x = origin;
    }

    private int getX() {
        return _x;
    }

    protected void preRender() {
    }

    protected Color getColorForStatusCode(StatusCode code) {
        return code.getColor();
    }

    public void renderExpanded() {
        Image image = getImage(false, _drawnLocation);
        renderExpanded(image);
    }

    public void renderExpanded(Image image) {
        // autoscaleFont has first choice
        Font font = _font;
        // Autoscaling can only shrink the configured font, never enlarge it. The longest string is
        // used as the sample for fitting.
        if (autoscaleFont()) {
            int numChars = 0;
            String sampleStr = EMPTY_STRING;
            for (String text : _textList) {
                if (text.length() > numChars) {
                    numChars = text.length();
                    sampleStr = text;
                }
            }
            Font newFont = FontUtils.getFontForSize(font,
                                                    _graphics,
                                                    getParentView().getWidth(),
                                                    getParentView().getHeight(),
                                                    numChars,
                                                    sampleStr);
            if (newFont.getSize() < font.getSize()) {
                font = newFont;
            }
        }
        FontMetrics fm = _graphics.getFontMetrics(font);
        int fontH = fm.getHeight();
        int size = _textList.size();
        int totalHeight = 0;
        int maxLength = 0;
        String text = null;
        StatusText statusText = null;
        _statusList.clear();
        // Texts are taken from last to first, so i = 0 is the last entry in _textList. For south
        // locations i = 0 sits nearest the bottom edge. With height 300 and fontH 12, y is 298,
        // then 286, then 274. For north locations i = 0 is the top line instead, so the on-screen
        // order is reversed.
        for (int i = 0; i < size; i++) {
            text = _textList.get(size - i - 1);
            Rectangle2D textBounds = fm.getStringBounds(text, _graphics);
            // fontH is re-measured for each line, but y uses i * fontH with the current line's
            // height. Lines are therefore stacked evenly only when every line measures the same
            // height.
            fontH = (int) textBounds.getHeight();
            totalHeight += fontH;
            Color color = _colorList.get(size - i - 1);
            int y;
            statusText = new StatusText();
            switch (_drawnLocation) {

                case SOUTHWEST:
                    y = getParentView().getHeight() - 2 - (i * fontH);
                    _x = 5;
                    break;

                case SOUTHEAST:
                    y = getParentView().getHeight() - 2 - (i * fontH);
                    // the 5 is same as in SOUTHWEST, the other 1 is to give
                    // it a little breathing room to the right of the image
                    _x = getParentView().getWidth() -
                         (fm.stringWidth(text) + 6);
                    _isRightJustified = true;
                    break;

                case SOUTH:
                    y = getParentView().getHeight() - 2 - (i * fontH);
                    _x = (getParentView().getWidth() - fm.stringWidth(text)) /
                         2;
                    break;

                case NORTHWEST:
                    y = (i + 1) * fontH;
                    _x = 5;
                    break;

                case NORTHEAST:
                    y = (i + 1) * fontH;
                    // the 5 is same as in SOUTHWEST, the other 1 is to give
                    // it a little breathing room to the right of the image
                    _x = getParentView().getWidth() -
                         (fm.stringWidth(text) + 6);
                    _isRightJustified = true;
                    break;

                case NORTH:
                    y = (i + 1) * fontH;
                    _x = (getParentView().getWidth() - fm.stringWidth(text)) /
                         2;
                    break;

                default:
                    throw new IllegalStateException(
                            "Unknown drawing location: " + _drawnLocation);
            }

            statusText.setText(SPACE + text);
            statusText.setGraphics(_graphics);
            statusText.setFont(font);
            statusText.setXAlignment(0.0);
            statusText.setForeground(color);
            statusText.setBackground(_backgroundColor);
            statusText.setOriginY(y);
            statusText.setOriginX(_x);
            _statusList.add(statusText);
        }
        // Right justification uses the widest line plus 6 px. A view 400 px wide with a widest
        // line of 94 px gives maxLength 100 and _x 300. _isRightJustified is not reset anywhere in
        // this class, so later renders keep this step.
        if (_isRightJustified) {
            maxLength = getMaxTextLengthFromList(_statusList, fm);
            _x = getParentView().getWidth() - maxLength;
        }
        // Right-justified locations draw every line at the single _x recomputed just above. Other
        // locations draw each line at its own originX: 5 for SOUTHWEST and NORTHWEST, and the
        // line's centred position for SOUTH and NORTH.
        for (StatusText thisText: _statusList) {
            Formatter.drawCleanString(thisText.getText(),
                                      thisText.getGraphics(),
                                      thisText.getFont(),
                                      _isRightJustified ? _x : thisText.getOriginX(),
                                      thisText.getOriginY(),
                                      thisText.getXAlignment(),
                                      thisText.getForeground(),
                                      thisText.getBackground());
        }
        // The click area spans from 0 to the right edge of the button. The "Warnings/Errors" flag
        // below starts at this x, just right of the button.
        _clickWidth = image.getWidth(getParentView()) + _x;
        _clickHeight = image.getHeight(getParentView());
        if (_isRenderArrowDisplayed) {
            switch (_drawnLocation) {
                case SOUTHWEST:
                case SOUTHEAST:
                case SOUTH:
                    // In south locations the button sits above the stacked lines. With height 300,
                    // three 12 px lines (totalHeight 36) and a 16 px image, _y = 300 - 36 - 16 =
                    // 248.
                    _y = getParentView().getHeight() - totalHeight -
                    _clickHeight;
                    break;

                case NORTHWEST:
                case NORTHEAST:
                case NORTH:
                    // In north locations the button sits 4 px below the stacked lines.
                    _y = totalHeight + 4;
                    break;

                default:
                    throw new IllegalStateException(
                            "Unknown drawing location: " +
                            _drawnLocation);
            }

            // The Swing button is repositioned on every paint so it follows the text block.
            _arrowButton.setIcon(new ImageIcon(image));
            _arrowButton.setSize(image.getWidth(getParentView()),
                                 image.getHeight(getParentView()));
            _arrowButton.setToolTipText("Collapse status list");
            _arrowButton.setLocation(_x, _y);
        }
        if (_warningFlag != null) {
            Formatter.
                    drawCleanString(_warningFlag,
                                    _graphics,
                                    FontUtils.convertFontToStyle(font,
                                                                 Font.ITALIC),
                                    _clickWidth,
                                    _y - 1,
                                    0,
                                    1.0, /* TODO: test all the locations */
                                    _warningTextColor,
                                    _backgroundColor);
        }
    }

    /**
     * Uses the _x from the previous expanded render. When the arrow is hidden, _clickWidth and _y
     * also keep their earlier values, and the warning flag is placed with them.
     */
    protected void renderCollapsed() {
        if (_isRenderArrowDisplayed) {
            Image image = getImage(true, _drawnLocation);
            _clickWidth = image.getWidth(getParentView()) + _x;
            _clickHeight = image.getHeight(getParentView());

            switch (_drawnLocation) {
                case SOUTHWEST:
                case SOUTHEAST:
                case SOUTH:
                    // With the list collapsed, the button's bottom is 2 px above the bottom edge
                    // in south locations, or its y is one image height plus 2 px from the top in
                    // north locations.
                    _y = getParentView().getHeight() - _clickHeight - 2;
                    break;

                case NORTHWEST:
                case NORTHEAST:
                case NORTH:
                    _y = image.getHeight(null) + 2;
                    break;

                default:
                    throw new IllegalArgumentException("Unknown location: " +
                                                       _drawnLocation);
            }

            _arrowButton.setIcon(new ImageIcon(image));
            _arrowButton.setSize(image.getWidth(getParentView()),
                                 image.getHeight(getParentView()));
            _arrowButton.setToolTipText("Expand status list");
            _arrowButton.setLocation(_x, _y);
        }
        if (_warningFlag != null) {
            Formatter.
                    drawCleanString(_warningFlag,
                                    _graphics,
                                    FontUtils.convertFontToStyle(_font,
                                                                 Font.ITALIC),
                                    _clickWidth,
                                    _y - 1,
                                    0,
                                    _warningTextColor,
                                    _backgroundColor);
        }
    }

    /**
     * Display the large warning message
     * @param warningTitle title to display at the top
     * @param warningText message to display below the title
     */
    protected void renderBigWarningText(String warningTitle, String warningText) {
        // Draws centred on the whole view, ignoring _drawnLocation. The title sits at the vertical
        // centre and the text 30 px below it. Nothing is drawn when the title is null or empty.
        Color parentViewBGColor = getParentView().getBackground();
        Font warningTextFont = new Font("Dialog", Font.PLAIN, 18);
        Font warningTitleFont = new Font("Dialog", Font.PLAIN, 24);

        int sizeX = getParentView().getWidth();
        int sizeY = getParentView().getHeight();
        if (warningTitle != null && warningTitle.length() > 0) {
            Formatter.drawMultilineCleanString(warningTitle,
                                              _graphics,
                                              warningTitleFont,
                                              sizeX / 2,
                                              sizeY / 2,
                                              0.5,
                                              sizeX,  /* area to center on */
                                              _warningTextColor,
                                              parentViewBGColor);
            if (warningText != null && warningText.length() > 0) {
                Formatter.drawCleanString(warningText,
                                          _graphics,
                                          warningTextFont,
                                          sizeX / 2,
                                          sizeY / 2+30,
                                          0.5,
                                          _warningTextColor,
                                          parentViewBGColor);
            }
        }
    }

    /**
     * Scan the {@link StatusMessage} elements of the given {@link Status}
     * and return a {@link String} suitable for display in the
     * {@link DLStatusPostRenderer} rendering.
     *
     * @param status the {@link Status} with the messages to be used to
     * construct the response.
     *
     * @return a {@link String} suitable for display in the
     * {@link DLStatusPostRenderer} rendering.
     */
    protected String getMessageText(DataLayerView thisView, Status status) {
        // Builds "Name: msg1 msg2\n". For example, messages "stale", "stale", "late" on view
        // "Radar" give "Radar: stale late\n". An empty string means "draw nothing" to render().
        String prefix = getPrefix(thisView) + ": ";
        Set<String> uniqueMessages = new HashSet<String>();
        StatusMessage[] messages = status.getStatusMessages();
        StringBuffer textBuf = new StringBuffer(prefix);
        boolean printedStatusMsg = false;

        for (StatusMessage message : messages) {

            // This is a pretty big hack job, if the view has one
            // of the static data status messages in its status, we should avoid
            // getting into a situation where we need to render its messages
            // because the view will correctly receive repaint notifications
            // when static data changes in its container view.
            if (message.getMessageType().
                    equals(ResourcePool.STATIC_DATA) ) {
                return EMPTY_STRING;
            }
            if (!isIgnored(thisView, message)) {
                printedStatusMsg = true;
                // The user message is preferred over the details. A null or blank result falls
                // back to the resource string keyed by the message type.
                String tmp = (null != message.getUserMessage()) ?
                             message.getUserMessage() : message.getDetails();

                if (null == tmp || tmp.trim().length() == 0) {
                    tmp = ResourcePool.getString(this.getJAMId(),
                                                 message.getMessageType());
                }

                // The set suppresses repeated texts within one view, so each distinct text appears
                // once, in first-seen order.
                if (uniqueMessages.add(tmp)) {
                    textBuf.append(tmp).append(SPACE);
                }
            }
        }

        String msgString = textBuf.toString();
        // Swaps the trailing separator space for a newline: "Radar: late " becomes "Radar:
        // late\n".
        int lastCommaIndex = msgString.length() - SPACE.length();
        if (msgString.lastIndexOf(SPACE) == lastCommaIndex) {
            msgString = msgString.substring(0, lastCommaIndex) + LINE_BREAK;
        }

        // When every message was ignored or there were none, only the prefix would remain, so
        // nothing is returned for this view.
        if (! printedStatusMsg) {
            return EMPTY_STRING;
        }

        return msgString;
    }

    /**
     * Get the prefix to be used for messages from the given {@link DataLayerView}
     * @param thisView the {@link DataLayerView} for which the prefix will be used
     * @return the prefix to be used for messages from the given {@link DataLayerView}
     */
    protected String getPrefix(DataLayerView thisView) {

        return thisView.getDisplayName();
    }

    /**
     * Helper method to determine if the given {@link StatusMessage} is to be
     * excluded dynamically from the messages displayed by the
     * {@link DLStatusPostRenderer}.
     * @param view the {@link DataLayerView} for which the status will be used
     * @param message the {@link StatusMessage} that is being rendered
     * @return true if the given {@link StatusMessage} is to be excluded
     * dynamically from the messages displayed.
     */
    protected boolean isIgnored(DataLayerView view, StatusMessage message) {
        // TODO: SLOW! Speed up via binary search.
        return LinearSearch.findString(_ignoredMessageTypes,
                                       message.getMessageType()) >= 0;
    }

    public String getId() {
        return _id;
    }

    public final String getXMLElementName() {
        return "PostRenderer";
    }

    /**
     * null is stored as an empty string, so getId() never returns null.
     */
    public void setId(String id) {
        if (id == null) {
            _id = EMPTY_STRING;
        } else
            _id = id;
    }

    /**
     * A missing id is tolerated. Child objects are still initialised.
     */
    public void initFromXML(Element element, Map bucket) throws Exception {
        try {
            JadeXMLUtils.doIdInitializationForMe(this, element, bucket);
        } catch (InvalidXMLException e) {
            // for now, don't worry about a missing id
        }
        JadeXMLUtils.initChildObjects(element, bucket);
    }

    public void resolveXMLObjectRefs(Element element, Map bucket) throws
            Exception {

        // The custom group is resolved before the attributes are read. Its base is built from
        // whatever views are tracked at that moment.
        resolveCustomXmlCSGroup(element.getChild("CustomConfigSettings"));
        JadeXMLUtils.resolveXMLObjectRefs(element, bucket);

        Attribute ignoredMessageTypesAttr =
                element.getAttribute(IGNORED_MESSSAGE_TYPES_ATTR);
        if (ignoredMessageTypesAttr != null) {
            List<String> ignoredMessageTypesList =
                new ArrayList<String>();
            // Tokens are trimmed and empty ones dropped, so "a, ,b," yields ["a", "b"].
            StringTokenizer tok = new StringTokenizer(ignoredMessageTypesAttr.getValue(), IGNORED_MESSSAGE_TYPES_DELIM);
            while (tok.hasMoreTokens()) {
                String token = tok.nextToken().trim();
                if (!token.equals("")) {
                    ignoredMessageTypesList.add(token);
                }
            }
            // The empty array only supplies the element type. Any non-empty list gets a new array.
            _ignoredMessageTypes =
                    ignoredMessageTypesList.toArray(_ignoredMessageTypes);
        }

        Attribute paintLocAttr = element.getAttribute(PAINT_LOCATION_ATTR);
        if (paintLocAttr != null) {
            // Enum.valueOf needs an exact constant name such as "NORTHEAST". Any other value
            // throws IllegalArgumentException out of this method.
            _drawnLocation = PaintLocation.valueOf(paintLocAttr.getValue());
        }

        Attribute arrowDispAttr =
                element.getAttribute(IS_RENDER_ARROW_DISPLAYED_ATTR);
        if (arrowDispAttr != null) {
            _isRenderArrowDisplayed = arrowDispAttr.getBooleanValue();
        }
    }

    /**
     * csg must not be null, because equals is called on it. Passing the current group is a no-op.
     */
    public void setCSGroup(CSGroup csg) {
        if (csg.equals(_csGroup)) {
            return;
        }
        _csGroup = csg;
    }

    public void resolveCustomXmlCSGroup(Element customConfigSettingsElmt) throws
            InvalidXMLException, DataConversionException {
        if (null != customConfigSettingsElmt) {
            CSGroup csg = ConfigXMLizableUtils.
                          resolveCustomXmlCSGroup(customConfigSettingsElmt,
                                                  getCSGroup());
            if (null != csg) {
                JadeXMLUtils.
                        getReqdAttribute(customConfigSettingsElmt,
                                         "isCSGroupInitialized");
                setCSGroup(csg);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public Element toXML(Map bucket) {
        Element element = JadeXMLUtils.toXML(this,
                                             getXMLElementName(),
                                             getClass().getName(),
                                             getId(),
                                             bucket);
        if (null == element) {
            return null;
        }

        if (null != getCSGroup()) {
            Element csgElmt = ConfigXMLizableUtils.
                              toXmlCustomCSGroup(getCSGroup());
            csgElmt.setAttribute("isCSGroupInitialized",
                                 Boolean.toString(true));
            element.addContent(csgElmt);
        }

        // Save _ignoredMessageTypes list
        if (_ignoredMessageTypes.length > 0) {
            String str = EMPTY_STRING;
            for (String messageType: _ignoredMessageTypes) {
                // Leaves a trailing comma, so ["a", "b"] is written as "a,b,". The tokenizer on
                // reload drops the empty tail.
                str += messageType + ",";
            }
            element.setAttribute(IGNORED_MESSSAGE_TYPES_ATTR, str);
        }

        // Default values (SOUTHWEST and a displayed arrow) are not written. A missing attribute
        // restores them.
        if (_drawnLocation != PaintLocation.SOUTHWEST) {
            element.setAttribute(PAINT_LOCATION_ATTR, _drawnLocation.toString());
        }
        if (!_isRenderArrowDisplayed) {
            element.setAttribute(IS_RENDER_ARROW_DISPLAYED_ATTR,
                new Boolean(_isRenderArrowDisplayed).toString());
        }
        return element;
    }

    /**
     * Required for DataLayerListener - triggers redraw when data changes.
     */
    public void dataChanged(DataLayerEvent e) {
        // Events can arrive before the lazy init has set a parent view.
        if (getParentView() != null) {
            getParentView().repaint();
        }
    }

    public void availDataDescsChanged(DataLayerEvent e) {
    }

    public void currentDataDescChanged(DataLayerEvent e) {
    }

    /**
     * Update displayed status when it changes.
     */
    public void statusChanged(DataLayerEvent e) {
        if (getParentView() != null) {
            getParentView().repaint();
        }
    }

    public void dataLayerVisibilityChanged(DataLayerEvent e) {
    }

    /**
     * Redraws dataLayers when dataLayerView visibility changes.
     */
    public void dataLayerViewVisibilityChanged(DataLayerViewEvent e) {
        getParentView().repaint();
    }

    /**
     * Redraws dataLayers to reflect display name changes.
     */
    public void displayNameChanged(DataLayerViewEvent e) {
        getParentView().repaint();
    }

    public void menuNameChanged(DataLayerViewEvent e) {
    }

    public void dataLayerViewAlphaChanged(DataLayerViewEvent e) {
    }

    public void dataLayerViewImageChanged(DataLayerViewEvent e) {
    }

    public void optionChanged(DataLayerViewEvent e) {
    }

    public void currentColorScaleChanged(DataLayerViewEvent e) {
    }

    /**
     * Adds dataLayerListener when a new dataLayer is added to this
     * DLContainerView.
     */
    public void dataLayerAdded(DLContainerEvent e) {
        // Events from other containers are ignored. Only the layer listener is added here; view
        // listeners come from dataLayerViewAdded.
        if (getParentView().getDLContainer() != e.getDLContainer()) {
            return;
        }

        e.getDataLayer().addDataLayerListener(this);
    }

    /**
     * Removes dataLayerListener when a dataLayer is removed from this
     * DLContainerView.
     */
    public void dataLayerRemoved(DLContainerEvent e) {
        if (getParentView().getDLContainer() != e.getDLContainer()) {
            return;
        }
        e.getDataLayer().removeDataLayerListener(this);
    }

    public void dataLayerViewAdded(DLContainerViewEvent e) {

        if (getParentView() != e.getDLContainerView()) {
            return;
        }

        DataLayerView addedView = e.getDataLayerView();
        synchronized (_dlViews) {
            // A view that is already tracked is not registered twice, and the group is not
            // rebuilt.
            if (_dlViews.contains(addedView)) {
                return;
            }
            addedView.addDataLayerViewListener(this);
            addedView.getDataLayer().addDataLayerListener(this);
            _dlViews.add(addedView);
        }
        // The group is rebuilt so the new view gets a checkbox. An open panel is refreshed to show
        // it.
        initCSGroup();
        if (null != _configPanel && _configPanel.isFrameVisible()) {
            _configPanel.redisplay();
        }
        getParentView().repaint();
    }

    public void dataLayerViewRemoved(DLContainerViewEvent e) {

        if (getParentView() != e.getDLContainerView()) {
            return;
        }

        boolean removed;
        DataLayerView removedView = e.getDataLayerView();
        synchronized (_dlViews) {
            removedView.removeDataLayerViewListener(this);
            removedView.getDataLayer().removeDataLayerListener(this);
            removed = _dlViews.remove(removedView);
        }
        // The group is rebuilt and the panel refreshed only when the view was actually tracked.
        if (removed) {
            initCSGroup();
            if (null != _configPanel && _configPanel.isFrameVisible()) {
                _configPanel.redisplay();
            }
            getParentView().repaint();
        }
    }

    public void dataLayerViewsReorganized(DLContainerViewEvent e) {
        if (null != _configPanel && _configPanel.isFrameVisible()) {
            _configPanel.redisplay();
        }
        getParentView().repaint();
    }

    public void groupChanged(DLContainerViewEvent e) {
    }

    public void groupsReorganized(DLContainerViewEvent e) {
    }

    /**
     * Starts listening to the views of the added group and repaints.
     */
    public void groupAdded(DLContainerViewEvent e) {
        if (getParentView() != e.getDLContainerView()) {
            return;
        }
        Iterator iter = e.getDataLayerViewGroup().getDataLayerViews().
                        iterator();
        // The group's views are registered and tracked under the same lock used by render().
        synchronized (_dlViews) {
            while (iter.hasNext()) {
                DataLayerView thisView = (DataLayerView) iter.next();
                thisView.addDataLayerViewListener(this);
                thisView.getDataLayer().addDataLayerListener(this);
                _dlViews.add(thisView);
            }
        }
        getParentView().repaint();
    }

    /**
     * Stops listening to the views of the removed group and repaints.
     */
    public void groupRemoved(DLContainerViewEvent e) {
        if (getParentView() != e.getDLContainerView()) {
            return;
        }
        Iterator iter = e.getDataLayerViewGroup().getDataLayerViews().
                        iterator();
        synchronized (_dlViews) {
            while (iter.hasNext()) {
                DataLayerView thisView = (DataLayerView) iter.next();
                thisView.removeDataLayerViewListener(this);
                thisView.getDataLayer().removeDataLayerListener(this);
                _dlViews.remove(thisView);
            }
        }
        getParentView().repaint();
    }

    /**
     * The CSGroup managed by the {@link DLStatusPostRenderer}
     */
    protected class DLStatusCSGroup extends CSGroup {

        /**
         * Default ctor
         * @throws ConfigException if the underlying CSGroup can't be initialized
         */
        public DLStatusCSGroup()
                throws ConfigException {
            this.setName(DLSTATUS_CSG_ID);
            this.setLabel("Show DataLayer status for...");
            BooleanConfigSetting showLargeMessageOnError =
                    new BooleanConfigSetting(false);
            showLargeMessageOnError.setLabel(
                    "Show large message when an error is found");
            showLargeMessageOnError.setId(SHOW_LARGE_MESSAGE_ON_ERROR);
            this.addConfigSetting(showLargeMessageOnError);
            this.cacheState();
        }

        /**
         * Copy ctor
         * @param other
         * @throws ConfigException if the underlying CSGroup can't be initialized
         */
        public DLStatusCSGroup(DLStatusCSGroup other)
                throws ConfigException {
            super(other);
        }

        /**
         * Indicates whether to show the large message warning or not.
         * @return True if the large warning message should be shown
         * @throws ConfigException
         */
        public boolean showLargeMessageOnError() throws ConfigException {
            // A missing setting or value means false. parseBoolean is true only for "true",
            // ignoring case.
            ConfigSetting cs = this.getConfigSetting(SHOW_LARGE_MESSAGE_ON_ERROR);
            if(cs == null) {
                return false;
            }

            String value = cs.getSelectedValue();
            if(value == null) {
                return false;
            }

            boolean boolValue = Boolean.parseBoolean(value);
            return boolValue;
        }

        /**
         * {@inheritDoc}
         */
        public Object clone() {
            // Returns null if the copy constructor throws.
            DLStatusCSGroup clonedGroup = null;
            try {
                clonedGroup = new DLStatusCSGroup(this);
            }
            catch (ConfigException ce) {
                // shouldn't happen
                ce.printStackTrace();
            }

            return clonedGroup;
        }

        public static final String DLSTATUS_CSG_ID = "csg_dlStatus";

        // if set then display a warning message with a big font
        private static final String SHOW_LARGE_MESSAGE_ON_ERROR =
                "cs_showLargeMessageOnError";
    }

    /**
     * Convenience struct to keep track of StatusText items.
     */
    private class StatusText {

        private String _text = null;
        private Graphics _graphics = null;
        private Font _font = null;
        private Color _foreground = null;
        private Color _background = null;
        private int _originX = 0;
        private int _originY = 0;
        private double _xAlignment = 0;

        public String getText() {

            return _text;
        }

        public Graphics getGraphics() {

            return _graphics;
        }

        public Font getFont() {

            return _font;
        }

        public Color getForeground() {

            return _foreground;
        }

        public Color getBackground() {

            return _background;
        }

        public int getOriginX() {

            return _originX;
        }

        public int getOriginY() {

            return _originY;
        }

        public double getXAlignment() {

            return _xAlignment;
        }

        public void setText(String text) {

            _text = text;
        }

        public void setGraphics(Graphics g) {

            _graphics = g;
        }

        public void setFont(Font f) {

            _font = f;
        }

        public void setForeground(Color fGround) {

            _foreground = fGround;
        }

        public void setBackground(Color bGRound) {

            _background = bGRound;
        }

        public void setOriginX(int x) {

            _originX = x;
        }

        public void setOriginY(int y) {

            _originY = y;
        }

        public void setXAlignment(double x) {

            _xAlignment = x;
        }
    }
}
