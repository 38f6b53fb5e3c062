/*
 * CompositeAxis answers every Axis query (values, pixels, lengths) by passing it to the primary
 * axis, so layout and value-to-pixel mapping come only from that axis. Painting draws the
 * secondary axes first, in list order, and then the primary axis if it is itself a RenderableAxis,
 * so the primary lands on top. A layer call is skipped for any axis that does not report that
 * layer as enabled.
 */
package edu.lorvalix.rap.graphs;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

/**
 * An Axis which delegates to a primary axis but also draws underlying axes.
 */
public class CompositeAxis extends RenderableAxis {
	/**
	 * Every value, pixel and length query goes here, and it is painted last when it is renderable.
	 */
	private Axis _primaryAxis;
	/**
	 * These axes are only painted, beneath the primary, and are never asked for values or pixels.
	 */
	private List<RenderableAxis> _secondayAxes;

	/**
	 * CompositeAxes are initialized with a primary Axis and a list of
	 * RenderableAxes drawn underneath it.
	 * 
	 * @param primary
	 *          the primary Axis used in decisions where there is ambiguity.
	 * @param secondaries
	 *          a list of RenderableAxes to be rendered underneath the primary
	 *          axis.
	 */
	public CompositeAxis(Axis primary, RenderableAxis... secondaries) {
		_primaryAxis = primary;
		_secondayAxes = new ArrayList<RenderableAxis>();
		// Copying into a new list means later changes to a passed-in array do not change what gets
		// painted.
		for (RenderableAxis a : secondaries)
			_secondayAxes.add(a);

		// All three layers are enabled on the composite itself, so its paint methods are always
		// called; each child then checks its own flags.
		this.setPaintMode(PaintMode.BACKGROUND, true);
		this.setPaintMode(PaintMode.DATA, true);
		this.setPaintMode(PaintMode.OVERLAY, true);
	}

	// Axis
	public Number getStartValue() {
		return _primaryAxis.getStartValue();
	}

	public Number getEndValue() {
		return _primaryAxis.getEndValue();
	}

	public Integer getStartPixel() {
		return _primaryAxis.getStartPixel();
	}

	public Integer getEndPixel() {
		return _primaryAxis.getEndPixel();
	}

	public Integer getPixelForValue(Number n) {
		return _primaryAxis.getPixelForValue(n);
	}

	public Number getValueForPixel(int pixel) {
		return _primaryAxis.getValueForPixel(pixel);
	}

	public Integer getPreferredLength() {
		return _primaryAxis.getPreferredLength();
	}

	public Integer getMinimumLength() {
		return _primaryAxis.getMinimumLength();
	}

	// RenderableAxis
	public void paintBackground(Graphics g, Axis otherAxis) {
		for (RenderableAxis a : _secondayAxes) {
			if (a.isPaintBackground()) {
				// Each axis gets its own copy, disposed in finally even if painting throws, so
				// clip or colour changes cannot leak into the next axis.
				Graphics gCopy = g.create();
				try {
					a.paintBackground(gCopy, otherAxis);
				} finally {
					gCopy.dispose();
				}
			}
		}

		// The primary may be a plain Axis; it still drives the mapping but draws nothing.
		RenderableAxis primaryAxisRenderable = _primaryAxis instanceof RenderableAxis
				? (RenderableAxis) _primaryAxis
				: null;
		if (primaryAxisRenderable != null && primaryAxisRenderable.isPaintBackground()) {
			Graphics gCopy = g.create();
			try {
				primaryAxisRenderable.paintBackground(gCopy, otherAxis);
			} finally {
				gCopy.dispose();
			}
		}
	}

	public void paintData(Graphics g, Axis otherAxis) {
		for (RenderableAxis a : _secondayAxes) {
			if (a.isPaintData()) {
				Graphics gCopy = g.create();
				try {
					a.paintData(gCopy, otherAxis);
				} finally {
					gCopy.dispose();
				}
			}
		}

		RenderableAxis primaryAxisRenderable = _primaryAxis instanceof RenderableAxis
				? (RenderableAxis) _primaryAxis
				: null;
		if (primaryAxisRenderable != null && primaryAxisRenderable.isPaintData()) {
			Graphics gCopy = g.create();
			try {
				primaryAxisRenderable.paintData(gCopy, otherAxis);
			} finally {
				gCopy.dispose();
			}
		}
	}

	/**
	 * Overlay painting takes no other axis, unlike background and data.
	 */
	public void paintOverlay(Graphics g) {
		for (RenderableAxis a : _secondayAxes) {
			if (a.isPaintOverlay()) {
				Graphics gCopy = g.create();
				try {
					a.paintOverlay(gCopy);
				} finally {
					gCopy.dispose();
				}
			}
		}

		RenderableAxis primaryAxisRenderable = _primaryAxis instanceof RenderableAxis
				? (RenderableAxis) _primaryAxis
				: null;
		if (primaryAxisRenderable != null && primaryAxisRenderable.isPaintOverlay()) {
			Graphics gCopy = g.create();
			try {
				primaryAxisRenderable.paintOverlay(gCopy);
			} finally {
				gCopy.dispose();
			}
		}
	}
}
