/*
 * Holds an ordered list of Sounding objects as a value object. Callers change it through the add
 * and remove methods and read it through views that cannot be modified. It also derives the list
 * of the soundings' locations.
 */
package edu.lorvalix.rap.jade.model.skewT;

import edu.lorvalix.rap.jade.model.NamedLocation;
import edu.lorvalix.rap.jade.model.NamedLocationsVO;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObjectImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SoundingsVO
        extends
        ValueObjectImpl
        implements NamedLocationsVO
{
    private List<Sounding> _soundings = new ArrayList<Sounding>();

    public SoundingsVO(DataDesc desc)
    {
        this(desc, new ArrayList());
    }

    /**
     * A null list becomes an empty one. A non-null list is kept as given, not copied, so later
     * changes the caller makes to it show up here.
     */
    public SoundingsVO(DataDesc desc, List<Sounding> soundings)
    {
        super(desc);
        if (soundings == null)
        {
            soundings = new ArrayList<Sounding>();
        }
        _soundings = soundings;
    }

    public Object getValues()
    {
        return Collections.unmodifiableList(_soundings);
    }

    public void addSounding(Sounding sounding)
    {
        // Null soundings are silently skipped.
        if (sounding == null)
        {
            return;
        }
        _soundings.add(sounding);
    }

    /**
     * Returns true only if at least one element was removed.
     */
    public boolean removeSoundings(List<NamedLocation> soundings)
    {
        return _soundings.removeAll(soundings);
    }

    public void removeAllSoundings()
    {
        _soundings.clear();
    }

    public List<Sounding> getSoundings()
    {
        // Returns a read-only view of the live list, so later adds and removes show through it.
        return Collections.unmodifiableList(_soundings);
    }

    public List<NamedLocation> getNamedLocations()
    {
        List<NamedLocation> ret = new ArrayList<NamedLocation>();
        // The result is a new list in the same order as the soundings, one location per sounding.
        for (Sounding namedLocation : getSoundings())
        {
            ret.add(namedLocation.getLocation());
        }
        return ret;
    }
}
