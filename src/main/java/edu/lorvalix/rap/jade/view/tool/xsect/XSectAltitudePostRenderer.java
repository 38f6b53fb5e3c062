/*
 * Draws a status line in the bottom-left corner of a cross section view showing the altitude
 * controller's current range and units, next to an image. Clicking the image toggles between the
 * full line and the image alone. The images come from the JAM's image dictionary when init runs,
 * and render calls init again while either image is still missing. Each render sets _y,
 * _clickWidth and _clickHeight, which mouseClicked uses as its clickable box, so clicks line up
 * with what was last drawn.
 */
package edu.lorvalix.rap.jade.view.tool.xsect;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.controller.AltitudeController;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DLContainerViewPostRenderer;
import edu.lorvalix.rap.jade.view.tool.MouseToolImpl;
import edu.lorvalix.rap.util.dataWrapper.DoubleRange;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.swing.Formatter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.logging.Logger;

public class XSectAltitudePostRenderer extends MouseToolImpl implements DLContainerViewPostRenderer {
    private static final float MAX_ALT_FOR_SCALING = 30000.0f;
    private static final Logger _log = Logger.getLogger(XSectAltitudePostRenderer.class.getName());
    private static final int _x = 3;
    private int _y = -1;
    private int _clickWidth = 9;
    private int _clickHeight = _y * 2;
    private boolean _isCollapsed = false;
    private DLContainerView _parentView = null;

    private AltitudeController _altControl = null;
    private Image _hideStatusImg = null;
    private Image _showStatusImg = null;
    private StringBuffer text = new StringBuffer();
    private DecimalFormat _numFormatter = new DecimalFormat();

    public void init(DLContainerView view) {
        // With a null view nothing is set, so the images stay null and render will retry on the
        // next paint.
        if (null == view) { return; }
        super.init(new DLContainerView[] {view}, view.getJAMId());

        _parentView = view;
        // Zero fraction digits make altitudes print as whole numbers.
        _numFormatter.setMinimumFractionDigits(0);
        _numFormatter.setMaximumFractionDigits(0);

        JAM jam;
        // If the JAM lookup throws, the images stay null and render keeps calling init until it
        // succeeds.
        try {
            jam = JAMLocator.getJAMLocator().getJAM(view.getJAMId());
        } catch (Exception e) {
            LoggerUtils.logStackTrace(_log, e);
            return;
        }

        _hideStatusImg = jam.getImageDictionary().getImage("hide_status_image");

        _showStatusImg = jam.getImageDictionary().getImage("show_status_image");
    }

    @Override
    public void render(DLContainerView view, Graphics g) {
        // The buffer is emptied first on every render. This means renderExpanded appends to an
        // empty buffer and renderCollapsed always sees a length of 0.
        text.delete(0, text.length());

        if (_altControl == null) {
            return;
        } else if (_hideStatusImg == null || _showStatusImg == null) {
            // Loading the images waits until a controller exists; without a controller nothing is
            // drawn.
            init(view);
            if (_hideStatusImg == null || _showStatusImg == null) {
                return;
            }
        }

        render(g);
    }

    public void render(Graphics g) {
        if (_isCollapsed) {
            renderCollapsed(g);
        } else {
            renderExpanded(g);
        }
    }

    public void renderExpanded(Graphics g) {
        //set up text
        DoubleRange altRange = _altControl.getCurrentAltitudeRange();
        Color bgColor = Color.white;
        Color fgColor = Color.black;
        Font font = new Font("Dialog", Font.PLAIN, 10);
        FontMetrics fm = g.getFontMetrics(font);
        int fontH = fm.getHeight();

        double startAlt = altRange.getStart();
        double endAlt = altRange.getEnd();

        text.append("Data valid for the altitude range of ");
        text.append(_numFormatter.format(startAlt));
        text.append(" to ");
        text.append(_numFormatter.format(endAlt));
        text.append(" ");
        text.append(_altControl.getUnits().getName());

        // The text sits two pixels above one font height from the bottom. _y is then reset further
        // down for the image and the click box.
        _y = _parentView.getHeight() - 2 - fontH;

        _clickHeight = _hideStatusImg.getHeight(_parentView);
        // The click box spans the image width plus a 3-pixel gap, and the text starts just after
        // that gap.
        _clickWidth = _hideStatusImg.getWidth(_parentView) + _x;

        Formatter.drawCleanString(text.toString(), g, font, _clickWidth, _y, 0, fgColor, bgColor);

        _y = _parentView.getHeight() - fontH + 1;

        // The image's bottom edge lands on _y, which matches the vertical range tested in
        // mouseClicked.
        g.drawImage(_hideStatusImg, 0, _y - _clickHeight, _parentView);
    }

    private void renderCollapsed(Graphics g) {
        Font font = new Font("Dialog", Font.PLAIN, 10);
        FontMetrics fm = g.getFontMetrics(font);
        int fontH = fm.getHeight();

        _clickWidth = _showStatusImg.getWidth(_parentView) + _x;
        _clickHeight = _showStatusImg.getHeight(_parentView);
        // The text buffer is empty here, so _y is height minus 2; a view 300 pixels high gives
        // 298.
        _y = _parentView.getHeight() - 2 - (text.length() * fontH);

        g.drawImage(_showStatusImg, 0, _y - _clickHeight, _parentView);
    }

    public void setAltitudeController(AltitudeController control) {
        _altControl = control;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        // ignore if mouse is outside of anchored component.
        if ( ( (event.getX() >= 0) && (event.getX() <= _clickWidth)) &&
            ( (event.getY() <= _y) && (event.getY() >= (_y - _clickHeight))) &&
            (event != null) && event.getButton() == MouseEvent.BUTTON1) {

            // Flips between the two layouts and repaints the view so the next render draws the
            // other one.
            _isCollapsed = !_isCollapsed;
            _parentView.repaint();
        }
    }
}
