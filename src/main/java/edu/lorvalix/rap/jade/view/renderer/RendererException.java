package edu.lorvalix.rap.jade.view.renderer;

/*
 * An exception for a renderer to throw when something goes awry.
 */
public class RendererException extends Exception
{
    /**
     * Thrown by renderers when a render call cannot be completed.
     */
    public RendererException(String msg) {
        super(msg);
    }

    public RendererException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
