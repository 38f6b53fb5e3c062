package edu.lorvalix.rap.util.propertyEditor;

import java.awt.Component;

/**
 * A property listener that can also supply its own table cell editor.
 */
public interface IParameter extends IPropertyEditorListener {

    // create, and return if needed, the component to be used as a table cell editor
    public Component getCellEditor();

}
