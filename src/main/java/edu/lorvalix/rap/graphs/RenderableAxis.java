/*
 * Extends the Axis contract with three paint passes, a text font shared with subclasses, and a
 * bitmask recording which passes are enabled. Subclasses implement the passes, and the is* methods
 * report the bits.
 */
package edu.lorvalix.rap.graphs;

import java.awt.Font;
import java.awt.Graphics;

abstract public class RenderableAxis implements Axis {
    public static enum PaintMode {
        BACKGROUND(0),
        DATA(1),
        OVERLAY(2);

        public final int mask;
        /**
         * Each mode owns one bit, so the masks are 1, 2 and 4.
         */
        PaintMode(int bit) { mask = 1 << bit; }
    };

    /**
     * Every pass starts out disabled.
     */
    private int _paintMode = 0;

    protected Font _textFont = new Font("SansSerif", Font.BOLD, 12);

    abstract public void paintBackground(Graphics g, Axis otherAxis);
    abstract public void paintData(Graphics g, Axis otherAxis);
    abstract public void paintOverlay(Graphics g);

    public void setPaintMode(PaintMode mode, boolean enabled) {
        if (enabled) {
            _paintMode |= mode.mask;
        } else {
            // Setting and then toggling clears the bit whatever its previous state, e.g. with mask
            // 2 a value of 3 becomes 3, then 1.
            _paintMode |= mode.mask;
            _paintMode ^= mode.mask;
        }
    }

    public boolean isPaintBackground() { return ((_paintMode & PaintMode.BACKGROUND.mask) != 0); }
    public boolean isPaintData() { return ((_paintMode & PaintMode.DATA.mask) != 0); }
    public boolean isPaintOverlay() { return ((_paintMode & PaintMode.OVERLAY.mask) != 0); }

    public void setTextFont(Font font) { _textFont = font; }
}
