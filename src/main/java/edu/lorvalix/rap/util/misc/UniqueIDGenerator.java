/*
 * Hands out decimal string IDs from one counter shared by every instance, starting at "1" and
 * rising by one per call. A caller can pass a map of IDs already in use so that taken ones are
 * skipped. The main method runs two threads that draw IDs side by side and count how many each
 * sees twice in a shared map.
 */
package edu.lorvalix.rap.util.misc;

import java.math.BigInteger;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UniqueIDGenerator
{
  /**
   * Static, so every generator draws from the same sequence; BigInteger means the count does not
   * wrap around as an int or long would.
   */
  private static BigInteger _currentCounter = BigInteger.ONE;

  public UniqueIDGenerator()
  {
  }

  public String getNextUniqueId(Map idKeyedBucket)
  {
    if (idKeyedBucket == null) {
      return getNextId();
    }
    // Just check to ensure it is uniq
    String id = getNextId();
    // Draws again while the map holds a non-null value under the ID; the ID that is returned is
    // not added to the map here.
    while (idKeyedBucket.get(id) != null) {
      id = getNextId();
    }
    return id;
  }

  public String getNextId()
  {
    try {
      String id = "";
      // Lock on the class, since the counter object itself is replaced on every call
      synchronized (UniqueIDGenerator.class) {
        id = _currentCounter.toString();
        _currentCounter = _currentCounter.add(BigInteger.ONE);
      }
      return id;
    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }
  }

  public static void main(String[] args)
  {
    Map idMap = Collections.synchronizedMap(new HashMap());
    Thread t1 = new Thread(new TestRunner(1000, idMap));
    Thread t2 = new Thread(new TestRunner(1000, idMap));
    t1.start();
    t2.start();
  }

  public static class TestRunner implements Runnable
  {
    private int _howMany = 1;
    private Map _idMap;
    private int _dupCount = 0;

    public TestRunner(int howMany, Map idMap)
    {
      _howMany = howMany;
      _idMap = idMap;
    }

    public void run()
    {
      UniqueIDGenerator idGen = new UniqueIDGenerator();
      String id;
      try {
        for (int count = 0; count < _howMany;) {
          id = idGen.getNextId();
          System.out.println(Thread.currentThread().getName() + " thread got id = " + id);
          count++;
          if (_idMap.get(id) != null) {
            _dupCount++;
          } else {
            _idMap.put(id, id);
          }
          Thread.sleep(20);
        }
        System.out.println(Thread.currentThread().getName() + " found " + _dupCount + " duplicates.");
      } catch (Exception e) {
      }
    }
  }

}
