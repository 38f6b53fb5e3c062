package edu.lorvalix.rap.jade.view;

import java.util.EventObject;

/**
 * Encapsulates one of the different events a DataLayerViewGroup can dish out.
 * 
 * see also GroupListener!!
 *
 */
public class GroupEvent extends EventObject {
	
	/**
	 * Stays null when the event is built with the group-only constructor.
	 */
	private DataLayerView _dlViewInQuestion = null;
	
	public GroupEvent(DataLayerViewGroup source) {
		super(source);
	}
	
	public GroupEvent(DataLayerViewGroup source, DataLayerView dlView) {
		super(source);
		_dlViewInQuestion = dlView;
	}
	
	public DataLayerViewGroup getGroup() { 
		return (DataLayerViewGroup)getSource();
	}
	
	public DataLayerView getDataLayerView() {
		return _dlViewInQuestion;
	}
}
