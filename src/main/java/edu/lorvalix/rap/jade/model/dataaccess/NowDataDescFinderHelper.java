/*
 * Serves a NowDataDescFinderImpl: it snapshots the finder's before-now and after-now times and
 * builds a single TemporalDataDescImpl spanning that window around now. It then reconciles the
 * finder's available descs with the retrieved ones. validate reports the helper stale once the
 * finder's settings differ from the snapshot.
 */
package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.jade.util.VariableUnitTime;
import edu.lorvalix.rap.util.misc.EqualsUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class NowDataDescFinderHelper extends DataDescFinderHelper {
    private VariableUnitTime _beforeNow;
    private VariableUnitTime _afterNow;


    public NowDataDescFinderHelper(NowDataDescFinderImpl finder) {
        super(finder);
    }


    public void initialize() {
        super.initialize();

        NowDataDescFinderImpl finder = (NowDataDescFinderImpl) getFinder();
        // Clones the settings so that changes on the finder during loading do not affect this
        // retrieval; validate compares these copies with the finder.
        _beforeNow = (VariableUnitTime) finder.getTimeBeforeNow().clone();
        _afterNow = (VariableUnitTime) finder.getTimeAfterNow().clone();
    }


    public void syncDataDescs() {

        DataDescFinder finder = getFinder();
        boolean isIgnoreLoad = finder.isIgnoringLoading();

        // Compared as sets, so order and duplicates do not count toward a change.
        Set currentDescs = new HashSet(finder.getAvailDataDescs());
        // An untouched copy is needed because currentDescs is reduced below, and new descs must be
        // measured against the original set.
        Set currentDescsCopy = new HashSet(currentDescs);
        Set retrievedDescs = new HashSet(getRetrievedDataDescs());

        if (retrievedDescs.equals(currentDescs)) {
            return;
        }

        // obsolete descs are the current ones not retrieved; new descs are
        // the retrieved ones not in the (unmodified) copy of the current set
        currentDescs.removeAll(retrievedDescs);
        // With current {A,B} and retrieved {B,C}, the obsolete list is [A] and the new list below
        // is [C].
        List obsoleteDescList = new ArrayList(currentDescs);

        retrievedDescs.removeAll(currentDescsCopy);
        List newDescList = new ArrayList(retrievedDescs);

        // Events are suppressed only while removing; they are turned back on before the additions,
        // so adding new descs can still notify listeners.
        finder.suppressEvents(true);
        // Loading is ignored for the whole update and restored at the end to the value saved
        // before it.
        finder.setIgnoreLoad(true);

        for (Iterator i = obsoleteDescList.iterator(); i.hasNext(); ) {
            finder.removeAvailDataDesc((DataDesc)i.next());
        }

        finder.suppressEvents(false);

        if (!newDescList.isEmpty()) {
            finder.addAvailDataDescs(newDescList);
        }

        finder.validateAvailDataDescs();

        // The first available desc after validation becomes the current one, so at least one desc
        // must remain here.
        finder.setCurrentDataDesc((DataDesc) finder.getAvailDataDescs().
                                  get(0));
        finder.setIgnoreLoad(isIgnoreLoad);
    }


    public boolean validate() {
        if (!super.validate()) {
            return false;
        }

        NowDataDescFinderImpl finder = (NowDataDescFinderImpl) getFinder();
        // Stays valid only while both snapshot times still match the finder's current settings.
        return EqualsUtil.nullEquals(_beforeNow, finder.getTimeBeforeNow()) &&
               EqualsUtil.nullEquals(_afterNow, finder.getTimeAfterNow());
    }


    public List retrieveDataDescs() {
        initialize();

        List dataDescs = new ArrayList();

        // get the values in hours
        float hoursBefore = (float) _beforeNow.getHoursValue();
        // Both spans are narrowed to float hours before the range is built.
        float hoursAfter = (float) _afterNow.getHoursValue();

        // time range from hoursBefore before now to hoursAfter after now
        JadeTimeRange timeRange = new JadeTimeRange(hoursBefore, hoursAfter);
        // The retrieved list always holds exactly one desc.
        dataDescs.add(makeValueObject(timeRange));

        return dataDescs;
    }


    /**
     * Protected hook, so subclasses can return another DataDesc type for the same time range.
     */
    protected DataDesc makeValueObject(JadeTimeRange timeRange) {
        return new TemporalDataDescImpl(timeRange);
    }
}
