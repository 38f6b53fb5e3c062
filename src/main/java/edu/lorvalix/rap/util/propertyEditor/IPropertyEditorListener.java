/*
 * Receives a property value, optionally with a database-update flag and an index.
 */
package edu.lorvalix.rap.util.propertyEditor;

public interface IPropertyEditorListener {
	void propertyChange(Object obj);
	void propertyChange(Object obj, boolean allowsDatabaseUpdates, int index);
}
