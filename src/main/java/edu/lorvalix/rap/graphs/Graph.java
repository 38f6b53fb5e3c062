package edu.lorvalix.rap.graphs;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.util.Objects;

import javax.swing.JPanel;

/**
 * A base-class for all Graphs. This handles layout using a given X-Axis and
 * Y-Axis and uses a generic double-buffering system to make the rendering more
 * fluid.
 */
public abstract class Graph extends JPanel {
  /**
   * Off-screen copy of the last render. It is dropped by invalidate() and rebuilt when the size or
   * any axis value or pixel bound changes.
   */
  protected BufferedImage _imageBuffer = null;

  protected Axis _XAxis;
  /**
   * Axis state captured at the last buffer rebuild. paintComponent compares it with the current
   * axes to decide whether to re-render.
   */
  protected Object _XAxisStartValue = null;
  protected Object _XAxisEndValue = null;
  protected int _XAxisStartPixel = 0;
  protected int _XAxisEndPixel = 0;

  protected Axis _YAxis;
  protected Object _YAxisStartValue = null;
  protected Object _YAxisEndValue = null;
  protected int _YAxisStartPixel = 0;
  protected int _YAxisEndPixel = 0;

  /**
   * Defines which layers of the Graph are painted. The layers are BACKGROUND,
   * DATA and OVERLAY, painted in that order.
   */
  public static enum PaintMode {
    BACKGROUND(0), DATA(1), OVERLAY(2);

    public final int mask;

    private PaintMode(int b) {
      // Bit flags: BACKGROUND is 1, DATA is 2, OVERLAY is 4.
      mask = 1 << b;
    }
  }

  /**
   * Zero means no layer is painted until setPaintMode enables one.
   */
  private int _paintMode = 0;

  private boolean _printing = false;
  private Color _nonPrintingBackground = null;

  protected boolean _isCompositeMember = false;

  /**
   * Creates a graph drawn with the given axes. The graph's buffer is dropped
   * whenever it is resized.
   */
  public Graph(Axis xAxis, Axis yAxis) {
    _XAxis = xAxis;
    _YAxis = yAxis;

    // Transparent by default so stacked graphs in a CompositeGraph show through each other.
    this.setOpaque(false);

    this.addComponentListener(new ComponentAdapter() {
      @Override
      public void componentResized(ComponentEvent e) {
        // Dropping the buffer on resize forces a re-render at the new size.
        Graph.this.invalidate();
        super.componentResized(e);
      }
    });
  }

  /**
   * Sets the Graph's Axis object used to draw the horizontal axis.
   * 
   * @param xAxis
   *          the Axis object to use to draw the horizontal axis.
   */
  public void setXAxis(Axis xAxis) {
    _XAxis = xAxis;
  }

  /**
   * Sets the Graph's Axis object used to draw the vertical axis.
   * 
   * @param yAxis
   *          the Axis object to use to draw the vertical axis.
   */
  public void setYAxis(Axis yAxis) {
    _YAxis = yAxis;
  }

  public void paintComponent(Graphics g) {
    // A disabled graph paints nothing, not even the Swing background.
    if (!this.isEnabled())
      return;

    super.paintComponent(g);

    // The enclosing CompositeGraph paints members through their layer methods.
    if (_isCompositeMember)
      return;

    // Printing renders straight into the given Graphics, bypassing the buffer.
    if (_printing) {
      this.render(g);
      return;
    }

    Object xAxisStartValue = _XAxis.getStartValue();
    Object xAxisEndValue = _XAxis.getEndValue();
    Integer xAxisStartPixel = _XAxis.getStartPixel();
    Integer xAxisEndPixel = _XAxis.getEndPixel();

    Object yAxisStartValue = _YAxis.getStartValue();
    Object yAxisEndValue = _YAxis.getEndValue();
    Integer yAxisStartPixel = _YAxis.getStartPixel();
    Integer yAxisEndPixel = _YAxis.getEndPixel();

    // Null pixel bounds are compared using the same defaults that are stored below. With stable
    // axes, repaints only copy the buffer.
    if (_imageBuffer == null || _imageBuffer.getWidth() != this.getWidth()
        || _imageBuffer.getHeight() != this.getHeight()
        || !Objects.equals(_XAxisStartValue, xAxisStartValue)
        || !Objects.equals(_YAxisStartValue, yAxisStartValue)
        || !Objects.equals(_XAxisEndValue, xAxisEndValue)
        || !Objects.equals(_YAxisEndValue, yAxisEndValue)
        || (xAxisStartPixel != null ? xAxisStartPixel.intValue() : 0) != _XAxisStartPixel
        || (yAxisStartPixel != null ? yAxisStartPixel.intValue() : this.getHeight()) != _YAxisStartPixel
        || (xAxisEndPixel != null ? xAxisEndPixel.intValue() : this.getWidth()) != _XAxisEndPixel
        || (yAxisEndPixel != null ? yAxisEndPixel.intValue() : 0) != _YAxisEndPixel) {
      _XAxisStartValue = xAxisStartValue;
      _XAxisEndValue = xAxisEndValue;
      _XAxisStartPixel = xAxisStartPixel != null ? xAxisStartPixel : 0;
      _XAxisEndPixel = xAxisEndPixel != null ? xAxisEndPixel : this.getWidth();

      _YAxisStartValue = yAxisStartValue;
      _YAxisEndValue = yAxisEndValue;
      _YAxisStartPixel = yAxisStartPixel != null ? yAxisStartPixel : this
          .getHeight();
      _YAxisEndPixel = yAxisEndPixel != null ? yAxisEndPixel : 0;

      // ARGB keeps the unpainted areas transparent, matching the non-opaque component.
      _imageBuffer = new BufferedImage(this.getWidth(), this.getHeight(),
          BufferedImage.TYPE_INT_ARGB);
      Graphics2D graphics = (Graphics2D) _imageBuffer.getGraphics();
      graphics.setBackground(this.getBackground());
      graphics.setPaint(this.getForeground());

      graphics.setClip(0, 0, this.getWidth(), this.getHeight());
      this.render(graphics);
      graphics.dispose();
    }

    g.drawImage(_imageBuffer, 0, 0, this.getWidth(), this.getHeight(), null);
  }

  abstract public void paintBackground(Graphics g);

  abstract public void paintData(Graphics g);

  abstract public void paintOverlay(Graphics g);

  /**
   * Mode 0 is not reset here, so enabling adds to any layers already set.
   */
  public void setPaintMode(PaintMode paintMode, boolean enabled) {
    if (enabled)
      _paintMode |= paintMode.mask;
    else {
      // OR then XOR clears the bit whatever its prior state. For example, disabling DATA in mode
      // 5: 5|2 is 7, then 7^2 is 5.
      _paintMode |= paintMode.mask;
      _paintMode ^= paintMode.mask;
    }
  }

  protected boolean isPaintBackground() {
    return (_paintMode & PaintMode.BACKGROUND.mask) != 0;
  }

  protected boolean isPaintData() {
    return (_paintMode & PaintMode.DATA.mask) != 0;
  }

  protected boolean isPaintOverlay() {
    return (_paintMode & PaintMode.OVERLAY.mask) != 0;
  }

  /**
   * Layers run in the order background, data, overlay. Within a layer the graph paints first, then
   * the X axis, then the Y axis, so the axes sit above the graph's own drawing. Each call gets its
   * own Graphics copy.
   */
  private void render(Graphics g) {
    RenderableAxis renderableXAxis = _XAxis instanceof RenderableAxis ? (RenderableAxis) _XAxis
        : null;
    RenderableAxis renderableYAxis = _YAxis instanceof RenderableAxis ? (RenderableAxis) _YAxis
        : null;
    
    if (isPaintBackground()) {
      Graphics gCopy = g.create();
      try {
        paintBackground(gCopy);
      } finally {
        gCopy.dispose();
      }

      if (renderableXAxis != null && renderableXAxis.isPaintBackground()) {
        gCopy = g.create();
        try {
          renderableXAxis.paintBackground(gCopy, _YAxis);
        } finally {
          gCopy.dispose();
        }
      }
      if (renderableYAxis != null && renderableYAxis.isPaintBackground()) {
        gCopy = g.create();
        try {
          renderableYAxis.paintBackground(gCopy, _XAxis);
        } finally {
          gCopy.dispose();
        }
      }
    }

    if (isPaintData()) {
      Graphics gCopy = g.create();
      try {
        paintData(gCopy);
      } finally {
        gCopy.dispose();
      }

      if (renderableXAxis != null && renderableXAxis.isPaintData()) {
        gCopy = g.create();
        try {
          renderableXAxis.paintData(gCopy, _YAxis);
        } finally {
          gCopy.dispose();
        }
      }
      if (renderableYAxis != null && renderableYAxis.isPaintData()) {
        gCopy = g.create();
        try {
          renderableYAxis.paintData(gCopy, _XAxis);
        } finally {
          gCopy.dispose();
        }
      }
    }

    if (isPaintOverlay()) {
      Graphics gCopy = g.create();
      try {
        paintOverlay(gCopy);
      } finally {
        gCopy.dispose();
      }

      if (renderableXAxis != null && renderableXAxis.isPaintOverlay()) {
        gCopy = g.create();
        try {
          renderableXAxis.paintOverlay(gCopy);
        } finally {
          gCopy.dispose();
        }
      }
      if (renderableYAxis != null && renderableYAxis.isPaintOverlay()) {
        gCopy = g.create();
        try {
          renderableYAxis.paintOverlay(gCopy);
        } finally {
          gCopy.dispose();
        }
      }
    }
  }

  /**
   * Sets whether this Graph is contained within a CompositeGraph. A member of
   * a CompositeGraph leaves painting to that CompositeGraph and paints nothing
   * in paintComponent() itself.
   * 
   * @param composite
   *          whether this Graph is a member of a CompositeGraph.
   */
  public void setIsCompositeMember(boolean composite) {
    _isCompositeMember = composite;
  }

  /**
   * Whether this Graph is in the middle of rendering a graphic to the screen or
   * to another device like a printer.
   * 
   * @param printing
   *          whether this Graph should prepare to work with a printer.
   */
  public void setSchemaForPrinting(boolean printing) {
    // Saved only when not already printing, so a second call with true does not replace the saved
    // colour with white.
    if (!_printing)
      // Save our non-printing background
      _nonPrintingBackground = this.getBackground();

    _printing = printing;
    if (_printing) {
      this.setBackground(Color.white);
    } else
      this.setBackground(_nonPrintingBackground);
  }

  /**
   * Accesses whether this Graph should operate in the direct paintComponent()
   * render mode.
   * 
   * @return whether this Graph should operate in the direct paintComponent()
   *         render mode.
   */
  public boolean getPrinting() {
    return _printing;
  }

  public Dimension getPreferredSize() {
    Integer preferredWidth = _XAxis.getPreferredLength();
    Integer preferredHeight = _YAxis.getPreferredLength();
    // With both lengths known, the Swing preferred size is ignored. Otherwise only the known
    // length overrides it.
    if (preferredWidth != null && preferredHeight != null)
      return new Dimension(preferredWidth.intValue(), preferredHeight
          .intValue());

    Dimension size = super.getPreferredSize();
    if (size != null) {
      if (preferredWidth != null)
        size.width = preferredWidth.intValue();
      else if (preferredHeight != null)
        size.height = preferredHeight.intValue();
    }

    return size;
  }

  public Dimension getMinimumSize() {
    Integer minimumWidth = _XAxis.getMinimumLength();
    Integer minimumHeight = _YAxis.getMinimumLength();
    // Same rule as getPreferredSize: both lengths replace the Swing minimum, and one overrides
    // only its own dimension.
    if (minimumWidth != null && minimumHeight != null)
      return new Dimension(minimumWidth.intValue(), minimumHeight.intValue());

    Dimension size = super.getMinimumSize();
    if (size != null) {
      if (minimumWidth != null)
        size.width = minimumWidth.intValue();
      else if (minimumHeight != null)
        size.height = minimumHeight.intValue();
    }

    return size;
  }

  public void setEnabled(boolean enabled) {
    // Only a real change drops the buffer, since a disabled graph paints nothing.
    if (enabled != this.isEnabled())
      this.invalidate();
    super.setEnabled(enabled);
  }

  public void invalidate() {
    super.invalidate();
    // The next paintComponent re-renders. Children are invalidated too, so nested graphs drop
    // their buffers as well.
    _imageBuffer = null;

    Component[] components = this.getComponents();
    for (Component c : components)
      c.invalidate();
  }
}
