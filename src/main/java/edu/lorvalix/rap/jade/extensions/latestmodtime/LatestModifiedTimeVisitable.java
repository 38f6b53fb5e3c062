/*
 * Lets ChangeLatestModifiedTimeVisitor push a latest modification time, possibly null, into an
 * object.
 */
package edu.lorvalix.rap.jade.extensions.latestmodtime;

import java.util.Date;

public interface LatestModifiedTimeVisitable {
	public void setLatestModificationTime(Date OldestCreationTime);
}
