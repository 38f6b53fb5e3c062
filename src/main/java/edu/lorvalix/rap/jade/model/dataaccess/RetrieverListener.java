package edu.lorvalix.rap.jade.model.dataaccess;

/**
 * A listener interface that is called wrt the completion of a particular retrieval.
 * Callbacks will return the same <code>RetrievalEvent</code> thus allowing the 
 * client to tie the callback calls together.
 * <p>An implementation will have to be careful in keeping track of which retrievals
 * have been completed.
 */
public interface RetrieverListener
{
  /**
   * Called immediately before the data in the <code>RetrievalEvent</code> is fetched.
   *
   * @param event   A <code>RetrievalEvent</code> that represents the source
   *                of the data being fetched.
   */
  public void dataRetrieving(RetrievalEvent event);

  /**
   * Called after the data in the <code>RetrievalEvent</code> has been fetched.
   *
   * @param results The event holding the retrieved data or the exceptions
   *                raised during the retrieval.
   */
  public void dataRetrieved(RetrievalEvent results);
}
