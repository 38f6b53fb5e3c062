package edu.lorvalix.rap.jade.view;

import java.awt.Graphics;

/**
 * This interface allows additional rendering to be performed on top of a <code>DLContainerView</code>.
 * Examples of this might be a legend box.
 * @see DLContainerView
 * @see java.awt.Graphics
 */
public interface DLContainerViewPostRenderer {
    /**
     * Element name that marks a post renderer entry. The renderer draws after the view, so its
     * output appears on top.
     */
    public static final String POST_RENDERER_ELEM_NAME = "PostRenderer";

    /**
     * Perform rendering on a <code>DLContainerView</code>.
     *
     * @param view The DLContainerView to render.
     * @param g The Graphics object to use for rendering.
     */
    void render(DLContainerView view, Graphics g);

}
