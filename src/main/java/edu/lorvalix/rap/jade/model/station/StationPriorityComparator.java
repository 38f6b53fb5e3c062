package edu.lorvalix.rap.jade.model.station;

import java.util.Comparator;

/**
 * A lower priority value sorts first. Equal priorities are ordered by the hash of the station id,
 * so two different ids with the same hash compare as 0.
 */
public class StationPriorityComparator implements Comparator {

    public int compare(Object o1, Object o2) {
        Station station1 = (Station)o1;
        Station station2 = (Station)o2;

        if (station1.getPriority() == station2.getPriority()) {
            // If they are both the same priority, we just want
            // to be able to use them to differentiate, so generate
            // a hashcode and compare that.

            int hash1 = station1.getStationId().hashCode();
            int hash2 = station2.getStationId().hashCode();

            return Integer.compare(hash1, hash2);
        }

        return station1.getPriority() - station2.getPriority();
    }


    public boolean equals(Object obj) {
        return (obj instanceof StationPriorityComparator);
    }
}
