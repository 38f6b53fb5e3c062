/*
 * Orders Metar objects by their stations, passing each pair's stations to the inherited
 * StationPriorityComparator comparison; a non-Metar argument fails the cast.
 */
package edu.lorvalix.rap.jade.model.metar;

import edu.lorvalix.rap.jade.model.station.StationPriorityComparator;

public class MetarPriorityComparator extends StationPriorityComparator {
    
    public int compare(Object o1, Object o2) {
        Metar metar1 = (Metar) o1;
        Metar metar2 = (Metar) o2;
        return super.compare(metar1.getStation(), metar2.getStation());
    }
    
    public boolean equals(Object obj) {
        return obj instanceof MetarPriorityComparator;
    }
    
}
