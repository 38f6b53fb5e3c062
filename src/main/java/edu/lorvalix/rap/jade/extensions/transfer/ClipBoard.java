package edu.lorvalix.rap.jade.extensions.transfer;

import edu.lorvalix.rap.jade.appcore.JadeTransferable;

import java.util.Collections;
import java.util.LinkedList;

//======================================================================
/**
*
* ClipBoard manages a FILO stack of JadeTransferable items which can be pasted
* into other items.
*
*/
//======================================================================

public class ClipBoard {

//----------------------------------------------------------------------
//
// PRIVATE INSTANCE VARIABLES
//
//----------------------------------------------------------------------

/**
 * The list of transferables held by this stack.
 */
private LinkedList _transferables =
        new LinkedList ( Collections.synchronizedList ( new LinkedList () ) );

/**
 * Indicates whether this stack is exclusive of its contents.
 * Specifically, if TRUE, each call to push with automatically
 * discard the previous contents.
 * Default is TRUE.
 */
private boolean _isStackExclusive = true;


//----------------------------------------------------------------------
//
// CONSTRUCTORS
//
//----------------------------------------------------------------------

/** No args constructor */
public ClipBoard () {
}

/** Create a ClipBoard object.
 * @param isExclusive true if this Clipboard is exclusive. */
public ClipBoard ( boolean isExclusive ) {
    // Calling setIsExclusive rather than assigning the field directly keeps a single place where
    // exclusivity is set.
    super();
    setIsExclusive ( isExclusive );
}



//----------------------------------------------------------------------
//
// PUBLIC METHODS
//
//----------------------------------------------------------------------

/**
 * Clear all transferables from this ClipBoard.
 */
public synchronized void clear() {
    // Removes every entry, including duplicates left by non-exclusive pushes.
    _transferables.clear();
}

/**
 * Get the transferable at the specified index.
 * @param index an integer value inside the range [0,getCount() -1]
 */
public synchronized JadeTransferable get ( int index ) {
    // Index 0 is the most recent push. An index outside [0, getCount()-1] throws
    // IndexOutOfBoundsException.
    return (JadeTransferable)_transferables.get( index );
}

/**
 * Get the number of items on the ClipBoard.
 */
public synchronized int getCount() {
    return _transferables.size();
}

/**
 * Test if this ClipBoard is empty.
 * @return true if this ClipBoard is empty.
 */
public synchronized boolean isEmpty() {
    return _transferables.isEmpty();
}

/**
 * Tests whether this ClipBoard is exclusive of its contents.
 * Specifically, if TRUE, each call to push with automatically
 * discard the previous contents.
 * @return true if exclusive, false otherwise.
 */
public boolean isExclusive() {
    return _isStackExclusive;
}

/**
 * Remove and return the first item in the ClipBoard.
 * Throws NoSuchElementException if the ClipBoard is empty.
 */
public synchronized JadeTransferable pop() {
    // Returns the item pushed last, so items come back in reverse push order.
    return (JadeTransferable)_transferables.removeFirst();
}

/**
 * Push a transferable onto the ClipBoard.
 * If isExclusive is true, clear the ClipBoard of all contents before
 * adding the transferable.
 */
public synchronized void push ( JadeTransferable transferable ) {
    // Clearing and adding happen under one lock, so in exclusive mode the count is at most 1 after
    // each push.
    synchronized ( _transferables ) {
        if ( isExclusive() )
            clear();
        // Items are added at the head, so get(0) and pop() both see the newest one. Without
        // exclusivity the same item pushed twice is stored twice.
        _transferables.addFirst( transferable );
    }
}

/**
 * Attempt to remove the specified transferable from the list.
 * Does nothing if it is not on the list.
 */
public synchronized void remove ( JadeTransferable transferable ) {
    // Matches by equals() and removes only the first matching entry.
    _transferables.remove( transferable );
}

/**
 * Sets whether this ClipBoard is exclusive of its contents.
 * Specifically, if TRUE, each call to push with automatically
 * discard the previous contents.
 * @param isExclusive true if exclusive, false otherwise.
 */
public void setIsExclusive ( boolean isExclusive ) {
    _isStackExclusive = isExclusive;
}

}
