package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * MatrixFinder is a TemporalDataDescFinder that uses MatrixFinderHelper
 * as its finder helper and keeps a matrix of DataDescs.
 * <p>
 * MatrixFinder has two filtering objects: _currentMatrixFilter and
 * _defaultMatrixFilter, and a mapping of filter names to MatrixFilters.
 * Subclasses populate this mapping with the MatrixFilters they need and
 * choose the initial filters.
 */

public abstract class MatrixFinder extends DataDescFinder implements
    TemporalDataDescFinder
{
    /**
     * Given in seconds; makeDefaultTimeRange multiplies by 1000 to get milliseconds.
     */
    private static long DEFAULT_SECONDS_BEFORE_NOW = 60*60;
    private static long DEFAULT_SECONDS_AFTER_NOW = 60*60;

    /**
     * Added directly to millisecond times in setTimeRange. Zero leaves the requested range as
     * given.
     */
    private static long TIME_RANGE_PADDING = 0;

    //Filter used for the current request and for subsequent requests not
    //used or specified explicitly. Use here represents the current function
    //prioritizing both request time filtering and fixed filtering
    private MatrixFilter            _currentMatrixFilter = null;

    //To be used by this MatrixFinder if a filtering isn't specified
    private MatrixFilter            _defaultMatrixFilter = null;

    private Map<String, MatrixFilter> _filterMapping =
        new HashMap<String, MatrixFilter>();

    /**
     * Field initializers run before the constructor body, so the JAM locator must be reachable
     * whenever any subclass is constructed.
     */
    private JadeTimeRange _timeRange = makeDefaultTimeRange();
    private Date _genTime = null;
    /**
     * 12*60*60 = 43200, that is, 12 hours counted in seconds.
     */
    private int _fcstGenTimeBuffer = 12*60*60;

    protected List<DataDesc>       _dataDescMatrix = new LinkedList();


    /**
     * Both calls reach subclass overrides before the subclass's own field initializers have run,
     * so those overrides must not rely on subclass fields. The map is filled first because picking
     * a filter by name throws for names not yet mapped.
     */
    public MatrixFinder()
    {
        populateFilterMap();
        initializeFilters();
    }


    public Object copy(CopySettings settings) throws Exception {
        MatrixFinder copy = (MatrixFinder)super.copy(settings);

        return copy;
    }

    //Abstract method used to initially populate the mapping of names
    //to filters used by this MatrixFinder (for use in filtering the
    //matrix of DataDescs)
    protected abstract void populateFilterMap();

    //initialize to some determined filters (like currentFilters empty
    //and defaultFilter being filtering to valid times, etc).
    protected abstract void initializeFilters();


    /**
     * MatrixFinder has a custom helper responsible for retrieving
     * matrices of DataDescs
     *
     * @return MatrixFinderHelper
     */
    public DataDescFinderHelperIF getFinderHelper(){
        // Every call builds a new helper bound to this finder.
        return new MatrixFinderHelper(this);
    }


    /**
     * Return the JadeTimeRange which corresponds to the range of data
     * which is currently of interest.
     *
     * @return JadeTimeRange
     */
    public JadeTimeRange getTimeRange(){
        return _timeRange;
    }


    public void resolveXMLObjectRefs(Element element, Map bucket)
            throws Exception {
        super.resolveXMLObjectRefs(element, bucket);


    }


    public Element toXML(Map bucket) {
        return null;
    }


    /**
     * Set the JadeTimeRange which determines what DataDescs are
     * valid for this finder. The time range cannot be null and by
     * default (when this method is not called) is the range of
     * one hour before "now" to one hour after "now".
     *
     * The time buffer can be set as a class variable time range
     * padding which will extend outside of the requested time range.
     *
     * @param timeRange - requested JadeTimeRange to be used
     */
    public void setTimeRange(JadeTimeRange timeRange){
        if (timeRange == null) {
            throw new NullPointerException(
                        "Cannot pass null to in MdvDataDescFinderServerImpl." +
                        "setTimeRange()");
        }
        if (TIME_RANGE_PADDING != 0) {
            // A new range is built, so the caller's JadeTimeRange is left unchanged.
            timeRange = new JadeTimeRange(
                new Date(timeRange.getStartTime().getTime() - TIME_RANGE_PADDING),
                new Date(timeRange.getEndTime().getTime() + TIME_RANGE_PADDING));
        }
        _timeRange = timeRange;
        // Runs after the new range is stored, so revalidation checks against it.
        revalidateAvailDataDescs();
    }

    public void setGenTime(Date genTime){
    }

    public Date getGenTime(){
        return _genTime;
    }

    public void setFcstGenTimeBuffer(int buf){
        _fcstGenTimeBuffer = buf;
    }

    public int getFcstGenTimeBuffer(){
        return _fcstGenTimeBuffer;
    }


    private static JadeTimeRange makeDefaultTimeRange() {
        // "Now" comes from the JAM time manager rather than the system clock. Example: now 12:00
        // gives 11:00 to 13:00.
        Date now = JAMLocator.getJAMLocator().getJAM(null).getTimeManager()
            .getDate();
        return new JadeTimeRange(
            new Date(now.getTime() - DEFAULT_SECONDS_BEFORE_NOW * 1000),
            new Date(now.getTime() + DEFAULT_SECONDS_AFTER_NOW * 1000));
    }


    /**
     * Get the Class object which represents the type of DataDesc
     * that can be used in this TemporalDataDescFinder.
     *
     * @return Class - class of TemporalDataDesc
     */
    protected Class getCompatibleDataDescClass() {
        return TemporalDataDesc.class;
    }


    protected void clearFilterMap()
    {
        _filterMapping.clear();
    }


    protected void addToFilterMap(MatrixFilter filter)
    {
        // Names must be unique. A second filter with the same name throws instead of replacing the
        // first.
        if(_filterMapping.containsKey(filter.getFilterName()))
        {
            throw (new IllegalStateException(
                   "Finder attempted to filter already present in the mapping: "
                       + filter.getFilterName()));
        }
        _filterMapping.put(filter.getFilterName(), filter);
    }


    protected void removeFromFilterMap(String name)
    {
        if(!_filterMapping.containsKey(name))
        {
            throw (new IllegalStateException(
                      "Finder cannot remove filter for requested name from its mapping: "
                          + name));
        }
        _filterMapping.remove(name);
    }


    /**
     * An unknown name throws IllegalStateException; null is never returned.
     */
    protected MatrixFilter getFilterForName(String name)
    {
        if(!_filterMapping.containsKey(name))
        {
            throw (new IllegalStateException(
                      "Finder does not have a filter of the requested name in its mapping: "
                          + name));
        }
        return _filterMapping.get(name);
    }


    public MatrixFilter getDefaultMatrixFilter()
    {
        return _defaultMatrixFilter;
    }


    /**
     * Unlike the String overload, this does not require the filter to be in the map.
     */
    public void setDefaultMatrixFilter(MatrixFilter defaultMatrixFilter)
    {
        _defaultMatrixFilter = defaultMatrixFilter;
    }


    public void setDefaultMatrixFilter(String filterName)
    {
        if(!_filterMapping.containsKey(filterName))
        {
            throw (new IllegalStateException(
                      "Finder does not have a filter of the requested name in its mapping, to set as the default: "
                          + filterName));
        }
        _defaultMatrixFilter = _filterMapping.get(filterName);
    }


    public MatrixFilter getCurrentMatrixFilter()
    {
        return _currentMatrixFilter;
    }


    /**
     * Unlike the String overload, this does not require the filter to be in the map.
     */
    public void setCurrentMatrixFilter(MatrixFilter currentMatrixFilter)
    {
        _currentMatrixFilter = currentMatrixFilter;
    }


    public void setCurrentMatrixFilter(String filterName)
    {
        if(!_filterMapping.containsKey(filterName))
        {
            throw (new IllegalStateException(
                      "Finder does not have a filter of the requested name in its mapping, to set as the current filter: "
                          + filterName));
        }
        _currentMatrixFilter = _filterMapping.get(filterName);
    }


    public List<DataDesc> getDataDescMatrix()
    {
        // Returns the live list, not a copy.
        return _dataDescMatrix;
    }


    public void setDataDescMatrix(List<DataDesc> dataDescMatrix)
    {
        // Stores the given list itself; later changes to it show through.
        _dataDescMatrix = dataDescMatrix;
    }
}
