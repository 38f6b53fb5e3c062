/*
 * Event holding its Deleteable source, which getDeleteable returns already cast to Deleteable.
 */
package edu.lorvalix.rap.util.transfer;

import java.util.EventObject;

/**
 * @see Deleteable
 */
public class DeleteableEvent extends EventObject {

	public DeleteableEvent(Deleteable source) {
		super(source);
	}

	public Deleteable getDeleteable() {
		return (Deleteable) getSource();
	}
}
