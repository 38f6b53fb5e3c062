/*
 * Wraps a list of Profiler objects as a value object, exposing it read-only through getValues and
 * getProfilers while addProfiler appends to it. getNamedLocations derives a fresh list of each
 * profiler's location in list order. The list passed to the constructor is kept rather than
 * copied, so the caller's later changes to it remain visible here.
 */
package edu.lorvalix.rap.jade.model.profiler;

import edu.lorvalix.rap.jade.model.NamedLocation;
import edu.lorvalix.rap.jade.model.NamedLocationsVO;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObjectImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

/**
 * Basic VO for hosting currently just a List of Profiler objects.
 */

public class ProfilerVO extends ValueObjectImpl implements NamedLocationsVO
{
    private static final Logger _log = Logger.getLogger(ProfilerVO.class.getName());
    
    private List<Profiler> _profilers = new ArrayList<Profiler>();
    
    public ProfilerVO(DataDesc desc) {
        // Delegates with an empty list, so the object starts with no profilers.
        this(desc, new ArrayList());
    }
    
    public ProfilerVO(final DataDesc desc, List<Profiler> profilers) {
        super(desc);
        if (profilers == null) {
            profilers = new ArrayList<Profiler>();
        }
        _profilers = profilers;
    }
    
    /**
     * The unmodifiable view wraps the live list, so it reflects later addProfiler calls.
     */
    public Object getValues() {
        return Collections.unmodifiableList(_profilers);
    }
    
    /**
     * Null profilers are dropped without logging.
     */
    public void addProfiler(final Profiler profiler) {
        if (profiler == null) {
            return;
        }
        _profilers.add(profiler);
    }
    
    public List getProfilers() {
        return Collections.unmodifiableList(_profilers);
    }
    
    /**
     * Builds a new list on each call, for example two profilers yield their two locations in the
     * same order.
     */
    public List<NamedLocation> getNamedLocations() {
        List<NamedLocation> ret = new ArrayList<NamedLocation>();
        for (Object o : getProfilers()) {
            ret.add(((Profiler)o).getLocation());
        }
        return ret;
    }
    
}
