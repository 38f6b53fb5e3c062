package edu.lorvalix.rap.jade.model.dataaccess;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * Base class for DataDescFinderHelper implementations
 */
public class DataDescFinderHelper implements DataDescFinderHelperIF
{
  //
  // Constants
  //
  private static final Logger _log = 
    Logger.getLogger(DataDescFinderHelper.class.getName());
  //
  // Member vars
  //
  private DataDescFinder _finder;
  private String _name;
  private List _retrievedDataDescs = new ArrayList();
  
 /**
  * Default constructor
  */
  public DataDescFinderHelper()
  {
    super();
  }
  
 /**
  * Sets the finder and uses its id as the name
  * @param     DataDescFinder containing the updatable data
  */  
  public DataDescFinderHelper(DataDescFinder finder)
  {
    // The finder must not be null, because its id becomes this helper's name.
    super();
    setFinder(finder);
    setName(finder.getId());
  }

 /**
  * getFinder
  * @return DataDescFinder
  */
  public DataDescFinder getFinder()
  {
    return _finder;
  }
  
 /**
  * getName
  * @return String
  */
  public String getName()
  {
    return _name;
  }
  
 /**
  * getRetrievedDataDescs
  * @return List
  */
  public List getRetrievedDataDescs()
  {
    return _retrievedDataDescs;
  }
  
 /**
  * setFinder
  * @param    DataDescFinder
  */
  public void setFinder(DataDescFinder finder)
  {
    _finder = finder;
  }
  
 /**
  * setName
  * @param    String name
  */
  public void setName(String n)
  {
    _name = n;
  }
  
 /**
  * setRetrievedDataDescs
  * @param    List of DataDescs
  */
  public void setRetrievedDataDescs(List dataDescs)
  {
    _retrievedDataDescs = dataDescs;
  }
  
 /**
  * Synchronize the finders DataDescs w/the recently updated DataDescs in
  * this helper. Does not change the ordering of the current finder DataDesces
  * but may add and/or remove DataDescs.
  */
  public void syncDataDescs()
  {
    // The finder must already be set; a null finder fails here before any flag is changed.
    DataDescFinder finder = getFinder();
    
    // suppress listeners from firing off, set ignoreLoad
    // bit so we don't delay the datadesces revalidating
    // themselves...
    boolean isIgnoreLoad = finder.isIgnoringLoading();
    finder.suppressEvents(true);
    finder.setIgnoreLoad(true);

    // Both lists are changed in place: matched items are taken out of the helper's retrieved list,
    // and stale ones out of the finder's list.
    List findersDDs = finder.getAvailDataDescsNoUpdate();
    List helpersDDs = getRetrievedDataDescs();
    // Taken before either list is changed. If no finder entry is stale and the sizes match, every
    // entry found a match, nothing is left to add and no change event fires.
    boolean listSizesDiffer = findersDDs.size() != helpersDDs.size();
    boolean foundObsoleteDD = false;
    
    // keep the finder's DataDescs that this helper also returned
    DataDesc thisFinderDD = null;
    for (Iterator findersDDIter = findersDDs.iterator();
         findersDDIter.hasNext(); /* empty */ )
    {
      thisFinderDD = (DataDesc)findersDDIter.next();
      // List.remove drops only one equal entry, so a helper entry that appears twice can match two
      // finder entries. Any helper entries left unmatched are new and get appended at the end.
      if (!helpersDDs.remove(thisFinderDD))
      {
        // if the finder already has a DataDesc that this
        // helper didn't return, delete it as it's now 
        // obsolete
        findersDDIter.remove();
        foundObsoleteDD = true;
      }
    }
    
    // add in any extra DataDescs the finder didn't have
    findersDDs.addAll(helpersDDs);
    
    // re-enable events for the finder
    finder.suppressEvents(false);
    
    // reset that ignore load flag
    finder.setIgnoreLoad(isIgnoreLoad);
    
    // if there's been any updates, fire an avail data
    // descs change event
    if (foundObsoleteDD || listSizesDiffer)
      finder.setAvailDataDescs(findersDDs);
  }

 /**
  * re-implement in subclass for construction/initialization  
  **/
  public void initialize()
  {
  }

 /**
  * validate
  * @return boolean
  */
  public boolean validate()
  {
    return true;
  }

 /**
  * retrieveDataDescs
  * This base implementation looks in the finder's existing available
  * datadescs.
  * @return List
  */
  public List retrieveDataDescs()
  {
    DataDescFinder finder = getFinder();
    return finder.getAvailDataDescsNoUpdate();
  }
}
