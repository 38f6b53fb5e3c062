/*
 * Contract for an editor that exposes its current value and registers IPropertyEditorListener
 * callbacks.
 */
package edu.lorvalix.rap.util.propertyEditor;

public interface IPropertyEditor {
    //-------------------------------------------------------------------------
    // Methods
    //
    public  Object    getValue(        );
    public  void      addListener(IPropertyEditorListener listener);
}
