package edu.lorvalix.rap.util.collections;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class ListUtils {

  /**
   * Keeps the first instance of each object, compared by reference, in the original order. Equal
   * but distinct objects are all kept. The list must be modifiable.
   */
  public static void removeDuplicateInstances(List list) {

    List duplicateList = new ArrayList(list);
    list.clear();

    outer:
    for (Object obj : duplicateList) {
      for (Object previouslyAddedObj : list) {
        if (obj == previouslyAddedObj)
          continue outer;
      }
      list.add(obj);
    }
  }

  /**
   * List.contains() uses the equals() method to determine whether an object is
   * in the list; this checks for the same reference instead.
   */
  public static boolean containsReference(List list, Object ref) {

    for (Object item : list) {
      if (item == ref)
        return true;
    }
    return false;
  }

  /**
   * Returns the subset's elements in the superset's order, matched by reference. Throws if the
   * counts differ: a subset element missing from the superset, a null element, or an instance
   * repeated in either list.
   */
  public static List restoreSupersetOrder(List orderedSupersetList, List unorderedSubsetList) {

    List finalResults = new ArrayList(unorderedSubsetList.size());

    // add all elements from subset List to map so they can be directly compared to objects in the superset List
    Map identitySubsetMap = new IdentityHashMap(unorderedSubsetList.size());
    for (Object subsetItem : unorderedSubsetList)
      identitySubsetMap.put(subsetItem, subsetItem);

    // if a superset key is also in the subset Map, add to new List
    for (Object supersetElem : orderedSupersetList)
      if (identitySubsetMap.get(supersetElem) != null)
        finalResults.add(supersetElem);

    if (finalResults.size() != unorderedSubsetList.size())
      throw new IllegalStateException("Problem!!!  # of returned elements should always be the same as the subset List size");

    return finalResults;

  }
}
