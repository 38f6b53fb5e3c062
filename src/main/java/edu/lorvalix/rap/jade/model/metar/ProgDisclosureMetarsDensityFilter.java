/*
 * Thins a list of Metar reports by station position and uses MetarPriorityComparator as its
 * comparator. canAddObject lets a Metar join the already-filtered list only when no kept Metar's
 * station lies within the given spacing.
 */
package edu.lorvalix.rap.jade.model.metar;

import edu.lorvalix.rap.jade.model.dataaccess.ProgressiveDisclosureDensityFilter;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public class ProgDisclosureMetarsDensityFilter extends ProgressiveDisclosureDensityFilter {

    // dev logger
    private Logger _log = Logger.getLogger(ProgDisclosureMetarsDensityFilter.class.getName());

    /**
     * constructor - set the comparator class name in the base class
     */
    public ProgDisclosureMetarsDensityFilter() {
        // The comparator is stored by class name in the inherited field, not as an instance.
        _comparatorClassName = MetarPriorityComparator.class.getName();
    }

    /**
     * Copy Constructor.
     * 
     * @param filter
     *            The ProgDisclosureMetarsDensityFilter to copy this object from.
     */
    protected ProgDisclosureMetarsDensityFilter(ProgDisclosureMetarsDensityFilter filter) {
        super(filter);
    }

    protected boolean canAddObject(Object objectToAdd, List filteredObjects, double degreeSpacing) {
        //maybe add to the points list
        if (objectToAdd == null || !(objectToAdd instanceof Metar))
            return false;

        Metar metarToAdd = (Metar) objectToAdd;

        double lat = metarToAdd.getStation().getLatitude();
        double lon = metarToAdd.getStation().getLongitude();

        Iterator i = filteredObjects.iterator();
        while (i.hasNext()) {
            Object currObject = i.next();
            // Entries that are not Metars take no part in the spacing check.
            if (!(currObject instanceof Metar))
                continue;

            Metar currMetar = (Metar) currObject;

            // This compares a squared degree distance against degreeSpacing as given. For example,
            // stations 0.3° apart in latitude and 0.4° in longitude give 0.09 + 0.16 = 0.25, so
            // the candidate is rejected when degreeSpacing is 0.5.
            if (Math.pow(currMetar.getStation().getLatitude() - lat, 2)
                    + Math.pow(currMetar.getStation().getLongitude() - lon, 2) < degreeSpacing)
                return false;
        }

        return true;
    }

    /**
     * @see edu.lorvalix.rap.jade.model.dataaccess.ProgressiveDisclosureDensityFilter#clone()
     */
    public Object clone() {
        // The clone is built through the copy constructor, so it has this class's runtime type.
        return new ProgDisclosureMetarsDensityFilter(this);
    }
}
