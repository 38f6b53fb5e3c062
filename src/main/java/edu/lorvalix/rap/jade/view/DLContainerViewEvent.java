package edu.lorvalix.rap.jade.view;

import java.util.EventObject;

/**
 * An object containing information about changes made to the state
 * of a <i>DataLayerContainerView</i> object;
 * or a layer in that object.
 * 
 */
public class DLContainerViewEvent extends java.util.EventObject
{

	/**
	 * DataLayerView that is the substance of the layer that caused this event.
	 * May be null.
	 */
	private DataLayerView _viewInQuestion = null;
	
	/**
	 * DataLayerViewGroup that the event is about.
	 * May be null.
	 */
	private DataLayerViewGroup _groupInQuestion = null;

	/**
	 * An event about the DataLayerContainerView itself.
	 * 
	 * @param source DataLayerContainerView
	 */
	public DLContainerViewEvent(DLContainerView source)
	{
		// EventObject rejects a null source with IllegalArgumentException. Here both view and
		// group stay null.
		super(source);
	}
	
	/**
	 * An event about a layer view of the DataLayerContainerView.
	 * 
	 * @param source DataLayerContainerView
	 * @param view DataLayerView that is the substance of the layer in question
	 */
	public DLContainerViewEvent(DLContainerView source,
								DataLayerView view)
	{
		super(source);
		// The group stays null for this kind of event.
		_viewInQuestion = view;
	}
	
	/**
	 * An event about a layer view group of the DataLayerContainerView.
	 * 
	 * @param source DataLayerContainerView
	 * @param group DataLayerViewGroup in question
	 */
	public DLContainerViewEvent(DLContainerView source,
								DataLayerViewGroup group)
	{
		super(source);
		_groupInQuestion = group;
	}
	
	/**
	 * An event about a layer view within a layer view group of the DataLayerContainerView.
	 * 
	 * @param source DataLayerContainerView
	 * @param group DataLayerViewGroup in question
	 * @param view DataLayerView that is the substance of the layer in question
	 */
	public DLContainerViewEvent(DLContainerView source,
								DataLayerViewGroup group,
								DataLayerView view)
	{
		super(source);
		_groupInQuestion = group;
		_viewInQuestion = view;
	}
	
	public DataLayerView getDataLayerView()
	{
		return _viewInQuestion;
	}
	
	public DataLayerViewGroup getDataLayerViewGroup()
	{
		return _groupInQuestion;
	}
	
	public DLContainerView getDLContainerView()
	{
		// Every constructor takes a DLContainerView as source, so the cast holds for events built
		// here.
		return (DLContainerView) getSource();
	}
	
	/**
	 * These setters let one event object be re-targeted, and either field may be set to null.
	 */
	public void setDataLayerView(DataLayerView view)
	{
		_viewInQuestion = view;
	}

	public void setDataLayerViewGroup(DataLayerViewGroup group)
	{
		_groupInQuestion = group;
	}

}
