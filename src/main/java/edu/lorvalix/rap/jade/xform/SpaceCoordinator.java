package edu.lorvalix.rap.jade.xform;

import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

/**
 *
 * This is an abstract class that defines the signature for retrieving Xforms
 * and Spaces associated with a SpaceCoordinator.
 *
 */
public abstract class SpaceCoordinator
    extends JadeXMLizableImpl {

    /**
     * One logger is shared by all subclasses, and the warnings from getXforms go here.
     */
    static final private Logger _log =
        Logger.getLogger(SpaceCoordinator.class.getName());


    /**
     * _coordListeners - SpaceCoordinatorListeners to notify.
     */
    private List _coordListeners = new ArrayList();

    /**
     * _notifyDisabled - Flag to prevent notifications during batch
     * modifications made to this SpaceCoordinator
     */
    private boolean _notifyDisabled = false;

    /**
     * getSpace.
     *
     * @param spaceType the type of space to return.
     * @return the space.
     */
    public abstract Space getSpace(SpaceType spaceType);

    /**
     * setXform.
     *
     * @param xform the xform.
     * @return the boolean
     */
    public abstract boolean setXform(final Xform xform);

    /**
     * This returns a list of Xforms given a XformSpaceSpan will return
     * null if one of SpaceType endpoints of span is not a legal space type
     * for this Model Space Coordinator. The Array of Xforms is ordered
     * from source to destination with source index 0 and destination index
     * n where n = inclusive number of SpaceType values between source and
     * destination SpaceType values.
     */
    public abstract List getXforms(final XformSpaceSpan xformSpan);

    /**
     * This method does the work of getXforms for the different
     * kind of spaces in concrete SpaceCoordinator implementations.
     * It returns a list of Xforms that mappings between the SpaceTypes of
     * the given XformSpaceSpan . The Xforms are ordered from source to
     * destination. The returned Array may be length 0 if srcSpaceType and
     * dstSpaceType are equal. Returns null if either SpaceType of the span
     * is not in the given SpaceType array.
     * The Xform array is the ordered array of Xforms that make up this
     * SpaceCoordinator.
     * The SpaceTypes array is the ordered array of SpaceTypes for this
     * SpaceCoordinator.
     * The number of SpaceTypes minus 1 MUST be equal to the number of Xforms
     * in the Xform array.
     * The procedure for using this method in concrete SpaceCoordinator
     * implementations is this:
     *
     * 1) Define an ordered Xform array made up of the Xform types for the
     *    SpaceCoordinator.
     * 2) Define the SpaceTypes
     *
     * @param span The XformSpaceSpan for the Xforms to be ordered
     * @param xforms The Xform array for this SpaceCoordinator
     * @param spaceTypes The SpaceType array for this SpaceCoordinator
     * @exception NullPointerException Thrown when the XformSpaceSpan
     *            is null
     */
    public List getXforms(final XformSpaceSpan span,
        final Xform[] xforms, final SpaceType[] spaceTypes) {
        // Take spaceTypes {GRID,MODEL,WORLD} and xforms {GRID-to-MODEL, MODEL-to-WORLD}. GRID to
        // WORLD returns both in order. WORLD to GRID returns them inverted and reversed, with the
        // MODEL-to-WORLD one first. MODEL to MODEL returns an empty list.
        List result = new ArrayList();

        // indexOf uses equals, which SpaceType inherits from Object, so matching is by identity. A
        // null span throws NullPointerException on the next line.
        List spaceTypeList = Arrays.asList(spaceTypes);

        // Verify SpaceType of requested Xforms
        int srcIndex = spaceTypeList.indexOf(span.getSrcSpaceType());
        // An unsupported type gives null, not an empty list, so callers must tell the two apart.
        if (-1 == srcIndex) {
            _log.log(RapLogLevel.DVLPR_WARNING,
                "SpaceCoordinator.getXforms: Unsupported source SpaceType '" +
                span.getSrcSpaceType() + "'");
            return null;
        }

        int dstIndex = spaceTypeList.indexOf(span.getDstSpaceType());
        if (-1 == dstIndex) {
            _log.log(RapLogLevel.DVLPR_WARNING,
                "SpaceCoordinator.getXforms: Unsupported destination" +
                " SpaceType '" + span.getDstSpaceType() + "'");
            return null;
        }

        boolean isReversed = (srcIndex > dstIndex);

        int startIndex = (isReversed ? dstIndex : srcIndex);
        int endIndex = (isReversed ? srcIndex : dstIndex);

        // Entry i is taken as the step from spaceTypes[i] to spaceTypes[i+1], so xforms needs
        // spaceTypes.length - 1 entries. A shorter array throws ArrayIndexOutOfBoundsException.
        for (int i=startIndex; i<endIndex; i++) {
            result.add(xforms[i]);
        }

        // A reversed chain is walked backwards, so each step is inverted and the order flipped.
        // result holds the same references as the xforms array, so whatever invert() changes is
        // also seen through that array.
        if (isReversed) {
            Xform aXform;
            for (Iterator j = result.iterator(); j.hasNext(); ) {
                aXform = (Xform)j.next();
                aXform.invert();
            }
            Collections.reverse(result);
        }
        return result;
    }

    /**
     * addSpaceCoordinatorListener - Adds a listener.
     *
     * @param l The listener to add to the SpaceCoordinator.
     */
    public void addSpaceCoordinatorListener(SpaceCoordinatorListener l) {
        // Null is rejected here instead of failing later during notification.
        if (l == null) {
            throw new NullPointerException("Cannot add a null listener" +
                " in SpaceCoordinator.addSpaceCoordinatorListener()");
        }
        else if (_coordListeners.contains(l))
        {
            // Ignore
            return;
        }
        else {
            // This is reached only for a listener not already present (by equals), so each one is
            // notified once per change.
            _coordListeners.add(l);
        }
    }

    /**
     * getSpaceCoordinatorListeners.
     *
     * @return the space coordinator listeners
     */
    protected List getSpaceCoordinatorListeners() {
        // Returns the live list, not a copy, so changes made through it affect who is notified.
        return _coordListeners;
    }

    /**
     * disableNotifyListeners.
     */
    public void disableNotifyListeners() {
        // This is a plain flag, not a counter, so with nested disable/enable pairs the first
        // enable turns notification back on. Changes made meanwhile are not queued, so call
        // notifySpaceCoordinatorListeners after enabling.
        _notifyDisabled = true;
    }

    /**
     * enableNotifyListeners.
     */
    public void enableNotifyListeners() {
        _notifyDisabled = false;
    }

    /**
     * removeSpaceCoordinatorListener - Attempts to remove the given listener.
     *
     * @param l The listener to remove from the SpaceCoordinator.
     * @return True if the listener was found and removed.
     */
    public boolean removeSpaceCoordinatorListener(SpaceCoordinatorListener l) {
        if (l == null) {
            throw new NullPointerException("Cannot remove a null listener" +
                " in SpaceCoordinator.removeSpaceCoordinatorListener()");
        }
        else {
            return _coordListeners.remove(l);
        }
    }

    /**
     * isNotifyDisabled.
     *
     * @return true if notification of listeners is disabled.
     */
    protected boolean isNotifyDisabled() {
        return _notifyDisabled;
    }

    /**
     * notifySpaceCoordinatorListeners - Notifies the listeners that the
     * SpaceCoordinator has changed.
     */
    public void notifySpaceCoordinatorListeners() {
        // While disabled, the change is dropped rather than deferred.
        if (_notifyDisabled) { return; }

        // One event object is shared by all listeners.
        SpaceCoordinatorEvent e = new SpaceCoordinatorEvent(this);
        // Listeners must not add or remove listeners from inside the callback, or the ArrayList
        // iterator throws ConcurrentModificationException. Only spaceCoordinatorChanged is sent,
        // never spaceCoordinatorSizeChanged.
        for (Iterator i = _coordListeners.iterator(); i.hasNext(); ) {
            SpaceCoordinatorListener thisLstnr =
                (SpaceCoordinatorListener)i.next();
            thisLstnr.spaceCoordinatorChanged(e);
        }
    }


    /*************************************************************
     * TEST CODE - MAIN
     *************************************************************/
    public static void main(String[] args) {

        Set spaceSpanSet = new HashSet();
        XformSpaceSpan span = null;
        SpaceType[] spaceTypes = SpaceType.getSpaceTypes();

        // This builds every ordered pair of distinct types in both directions, so five types give
        // 20 spans.
        for (int i=0; i< spaceTypes.length; i++) {
            for (int j=0; j< spaceTypes.length; j++) {
                if (!spaceTypes[i].equals(spaceTypes[j])) {
                    span= new XformSpaceSpan(spaceTypes[i], spaceTypes[j]);
                    spaceSpanSet.add(span);
                }
            }
        }

        // Put all the spans in an array
        XformSpaceSpan[] spaceSpans = (XformSpaceSpan[])spaceSpanSet.toArray(
            new XformSpaceSpan[0]);

        SpaceCoordinator[] coordinators =
            new SpaceCoordinator[] {
                new ViewSpaceCoordinator(),
                new ModelSpaceCoordinator()
            };

        // Testing stops at the first coordinator that fails.
        for (int i=0; i<coordinators.length; i++) {
            if (!testGetXforms(coordinators[i],spaceSpans)) {
                return;
            }
        }
        System.out.println("Test completed without error.");
    }

    private static boolean testGetXforms(
        SpaceCoordinator sc,XformSpaceSpan[] spaceSpans) {
        List result = null;
        for (int i=0; i<spaceSpans.length; i++) {
            result = null;
            // Null results, returned for spans outside this coordinator's types, and empty results
            // skip the check below.
            result = sc.getXforms(spaceSpans[i]);

            // Check the results just a tiny bit
            if ((null != result)&&(!result.isEmpty())) {
                SpaceType srcType = null;
                SpaceType dstType = null;
                Xform xform = null;
                for (Iterator j=result.iterator(); j.hasNext();) {
                    xform = (Xform)j.next();
                    // Only the first Xform's source and, after the loop, the last one's
                    // destination are compared with the span.
                    if (null == srcType) {
                        srcType = xform.getSpan().getSrcSpaceType();
                        if (!srcType.equals(spaceSpans[i].getSrcSpaceType())) {
                            System.out.println(
                                "FAILED: Source SpaceType of Xform does not" +
                                " match source SpaceType of submitted" +
                                " XformSpaceSpan.");
                            System.out.println("Submitted XformSpaceSpan: " +
                                spaceSpans[i]);
                            System.out.println("Span of returned Xform  : " +
                                xform.getSpan());
                            return false;
                        }
                    }
                    dstType = xform.getSpan().getDstSpaceType();
                }

                if (!dstType.equals(spaceSpans[i].getDstSpaceType())) {
                    System.out.println(
                        "FAILED: Destination SpaceType of Xform does not" +
                        " match destination SpaceType of submitted" +
                        " XformSpaceSpan.");
                    System.out.println("Submitted XformSpaceSpan: " +
                        spaceSpans[i]);
                    System.out.println("Span of returned Xform  : " +
                        xform.getSpan());
                    return false;
                }
            }
        }
        return true;
    }

  /*************************************************************
   * END TEST CODE - MAIN
   *************************************************************/
}
