package edu.lorvalix.rap.util.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

/**
 * A class used to maintain a list of N-Dimensional data sets that have
 * the same type and overlap, or butt, in the x axis.
 * During add operations,
 * if existing data sets in the group overlap the new one, they are 
 * reconfigured so that they either only butt the new data set or no
 * longer overlap it.
 */

public class NDimDataSetGroup implements Serializable {
    
    private static final Logger _log =
        Logger.getLogger(NDimDataSetGroup.class.getName());
    
    /**
     * The most negative double, so data sets without usable x values order before all others.
     */
    private static final Double X_MINIMUM = -Double.MAX_VALUE;
    
    /**
     * Ordered by each entry's low x value. Entries with equal low x are ordered by when they were
     * made, so distinct data sets with the same low x are all kept, and the later one's cells win
     * when the two are merged.
     */
    private TreeSet _groupMembers = new TreeSet();
    
    private long _entryCount = 0;
    
    public void clear() {
        synchronized (_groupMembers) {
            _groupMembers.clear();
        }
    }
    
    /**
     * Returns an array of all of the data sets contained in the group.
     * The returned array is ordered by the lowest x axis value of
     * each data set.
     * @return compact array of all data sets in group.
     */
    
    public NDimDataSet[] getDataSets() {
        final List setList = new ArrayList();
        // Held while iterating so that a concurrent add cannot change the set during the snapshot.
        synchronized (_groupMembers) {
            final Iterator entryIterator = _groupMembers.iterator();
            while (entryIterator.hasNext()) {
                setList.add(((GroupEntry) entryIterator.next()).getDataSet());
            }
        }
        return (NDimDataSet[]) setList.toArray(new NDimDataSet[] {});
    }
    
    public void add(final NDimDataSet newDataSet) 
    throws Exception {
        synchronized (_groupMembers) {
            // Add the new data set to the group, noting its position,
            // the result is a list of overlapping and butting data sets.
            
            _groupMembers.add(new GroupEntry(newDataSet));
            
            final int groupSize = _groupMembers.size();
            // A lone data set has nothing to overlap.
            if (groupSize == 1) {
                return;
            }
            
            final List orderedDataSets = new ArrayList();
            final Iterator entryIterator = _groupMembers.iterator();
            while (entryIterator.hasNext()) {
                orderedDataSets.add(((GroupEntry) entryIterator.next())
                                    .getDataSet());
            }
                
                // Adjust each pair of neighbouring data sets such that
                // they no longer overlap.
                
                final Set reconfiguredDataSets = new HashSet();
                
                NDimDataSet prevSet = null;
                NDimDataSet thisSet = null;
                final Iterator dataSetIterator = orderedDataSets.iterator();
                while (dataSetIterator.hasNext()) {
                    thisSet = (NDimDataSet) dataSetIterator.next();
                    if (prevSet == null) {
                        prevSet = thisSet;
                        continue;
                    }
                    
                    // The first result of overlap is kept as final. A non-null second result
                    // carries on and is paired with the next set; otherwise the first one does. A
                    // set kept twice is stored once by the HashSet.
                    final NDimDataSet[] overlappingSets =
                        NDimDataSet.overlap(prevSet, thisSet);
                    reconfiguredDataSets.add(overlappingSets[0]);
                    if (overlappingSets.length == 2
                        && overlappingSets[1] != null) {
                        prevSet = overlappingSets[1];
                    } else {
                        prevSet = overlappingSets[0];
                    }
                }
                // The last carried set has no successor and is kept here.
                if (prevSet != null) {
                    reconfiguredDataSets.add(prevSet);
                }
                
                // Rebuilding re-sorts the resolved sets, because HashSet order is arbitrary. This
                // still runs under the same lock.
                clear();
                
                // Now add back the sets that are not overlapping.
                final Iterator reconfiguredIterator = 
                    reconfiguredDataSets.iterator();
                while (reconfiguredIterator.hasNext()) {
                    final GroupEntry entry = 
                        new GroupEntry((NDimDataSet) reconfiguredIterator.next());
                    _groupMembers.add(entry);
                }
                
                
        }
        
    }
    
    private class GroupEntry implements Comparable, Serializable {
        
        private NDimDataSet _dataSet;
        private Double _lowXValue;
        private final long _entryOrder = _entryCount++;
        
        public GroupEntry(final NDimDataSet dataSet) {
            super();
            _lowXValue = NDimDataSetGroup.X_MINIMUM;
            _dataSet = dataSet;
            _lowXValue = getLowXValue(_dataSet);
        }
        
        public NDimDataSet getDataSet() {
            return _dataSet;
        }
        
        @Override
        public int compareTo(final Object o) {
            final GroupEntry other = (GroupEntry) o;
            // This side uses the low x cached at construction. The other side's low x is
            // recomputed on every comparison.
            final Double otherLowXValue = getLowXValue(other.getDataSet());
            
            if (_lowXValue < otherLowXValue) {
                return -1;
            }
            else if (_lowXValue > otherLowXValue) {
                return 1;
            }
            if (_dataSet == other.getDataSet()) {
                return 0;
            }
            return Long.compare(_entryOrder, other._entryOrder);
            
        }
        
        @Override
        public boolean equals(final Object o) {
            if (! (o instanceof GroupEntry)) {
                return false;
            }
            // Equality means the same data set.
            return compareTo(o) == 0;
        }
        
        private Double getLowXValue(final NDimDataSet dataSet) {
            // Axis 1 is taken as the x axis.
            final Dimension xAxis = dataSet.getAxis(1);
            final Object xValues = dataSet.getAxisValues(xAxis);
            // Missing axis values, no min-max pair, or a NaN min all fall back to X_MINIMUM.
            if (xValues == null) {
                return X_MINIMUM;
            }
            final ValuesManager vm = dataSet.getValuesManager(xAxis);
            final Object minMax = vm.getAxisMinMax(xValues);
            if (minMax == null) {
                return X_MINIMUM;
            }
            final double min = vm.getMin(minMax);
            if (Double.isNaN(min)) { 
                return X_MINIMUM; 
            }
            return min;
            
        }
        
    }
    
}
