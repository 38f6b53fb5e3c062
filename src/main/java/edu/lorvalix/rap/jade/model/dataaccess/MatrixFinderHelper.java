package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.util.JadeTimeRange;

import java.util.List;
import java.util.logging.Logger;

public class MatrixFinderHelper
        extends DataDescFinderHelper
{
    private static final Logger _log =
        Logger.getLogger(MatrixFinderHelper.class.getName());

    /**
     * Snapshot taken in initialize(); it stays null until then.
     */
    protected JadeTimeRange      _timeRange;

    public MatrixFinderHelper(MatrixFinder finder){
        super(finder);
    }


    /**
     * It is necessary to clone the relevant variables in the finder, because
     * this one or more of these variables may be changed during the loading
     * process of retrieving dataDescs. The loading process will operate on
     * a copy of the ones that we were initialized with.
     */
    public void initialize(){
        super.initialize();

        MatrixFinder finder = (MatrixFinder)getFinder();
        _timeRange = (JadeTimeRange)(finder.getTimeRange()).clone();
    }


    public boolean validate() {
        if (!super.validate()) {
            return false;
        }

        MatrixFinder finder = (MatrixFinder)getFinder();
        // nothing testable.

        return true;
    }

    public List retrieveDataDescs(){
        // Initializes first, so the snapshot reflects the finder as it is when retrieval starts.
        initialize();

       return null;
    }


}
