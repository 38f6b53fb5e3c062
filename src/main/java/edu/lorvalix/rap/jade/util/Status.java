package edu.lorvalix.rap.jade.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Status made of a code and an ArrayList<StatusMessage>
 */
public class Status implements Cloneable {

  
  /**
   * A Status with no messages always reports this code.
   */
  private static final StatusCode DEFAULT_CODE = StatusCode.OK;
   
  private StatusCode _statusCode = DEFAULT_CODE;
  /**
   * Guarded by synchronizing on the list itself. After every add it is sorted by rank, most severe
   * first.
   */
  private final List<StatusMessage> _statusMessages = new ArrayList<StatusMessage>();
  
  
  /**
   * Default Constructor
   */
  public Status() {
    
  }
  
  
  /**
   * Constructor
   * @param msgType JadeException message type
   * @param message User message
   * @param details Detailed mesage given String representation of Exception
   * @param code Status code
   */
  public Status( String msgType, String message, String details, StatusCode code ) {
    clear();
    addStatusMessage( msgType, message, details, code );
  }
  
  /**
   * Constructor
   * @param msg Message with details and code
   */
  public Status( StatusMessage msg ) {
    clear();
    addStatusMessage( msg );
  }

  /**
   * Copy Constructor
   * @param status Status to copy
   */
  public Status( Status status ) {
    clear();
    // Copies the message array, so the new Status holds the same StatusMessage objects. Its code
    // is recomputed from them.
    setStatusMessages(status.getStatusMessages());
  }
  

  /**
   * Return to vanilla state
   */
  public void clear() {
    synchronized( _statusMessages ) {
      _statusMessages.clear();
    }
    setStatusCode(DEFAULT_CODE);
  }
  

  /**
   * Create copy of status object
   */
  public Object clone() { 
    // The clone shares its StatusMessage objects with this Status.
    return new Status( this ); 
  }

  
  /**
   * Set the status code
   * @param sc Status code
   */
  private void setStatusCode( StatusCode sc ) { _statusCode = sc; }
  

  /**
   * Get Status code
   * @return Status code
   */
  public StatusCode getStatusCode() { return _statusCode; }

  
  /**
   * Add a status and message to this status
   * @param msgType JadeException message type
   * @param userMessage User message
   * @param details Detailed mesage given String representation of Exception
   * @param code Status code
   */
  public void addStatusMessage( String msgType, String userMessage, String details, StatusCode code ) {
    addStatusMessage( new StatusMessage( msgType, userMessage, details, code ) );
  }
  
  
  /**
   * Add a status and message to this status
   * @param statusMsg StatusMessage object to add to this Status
   */
  public void addStatusMessage( StatusMessage statusMsg ) {
    // Remove messages with the same MessageType
    synchronized( _statusMessages ) {
      // This path keeps at most one message per type: an existing one with an equal type, null
      // counted as "", is replaced. addStatusMessages does no such removal.
      Iterator i = _statusMessages.iterator();
      while ( i.hasNext() ) {
        StatusMessage msg = (StatusMessage) i.next();
        if ( msg.getMessageType().equals( statusMsg.getMessageType() ) ) i.remove();
      }
    }
    
    addStatusMessages(new StatusMessage[] { statusMsg } );
  }
  
  
  /**
   * Add several status and messages to this status
   * @param statusMsgs Aray of StatusMessage objects to add to this Status
   */
  public void addStatusMessages( StatusMessage[] statusMsgs ) {
    synchronized( _statusMessages ) {
      // An empty array leaves the messages unchanged but still recomputes the code.
      _statusMessages.addAll( Arrays.asList( statusMsgs ) );
    }
    inheritStatusCode();
  }

  
  /**
   * Set the status and message to this status
   * @param msgType JadeException message type
   * @param userMessage User message
   * @param details Detailed mesage given String representation of Exception
   * @param code Status code
   */
  public void setStatusMessage( String msgType, String userMessage, String details, StatusCode code ) {
    clear();
    addStatusMessage( msgType, userMessage, details, code );
  }
  
  
  /**
   * Set the status and message to this status
   * @param statusMsg StatusMessage object to add to this Status
   */
  public void setStatusMessage( StatusMessage statusMsg ) {
    clear();
    addStatusMessage( statusMsg );
  }
  
  
  /**
   * Set several status and messages to this status
   * @param statusMsgs Aray of StatusMessage objects to add to this Status
   */
  public void setStatusMessages( StatusMessage[] statusMsgs ) {
    clear();
    addStatusMessages( statusMsgs );
  }
  
  /**
   * Get status messages sorted by rank
   * @return Array of ordered status messages
   */
  public StatusMessage[] getStatusMessages() { 
    synchronized( _statusMessages ) {
      // Returns a fresh array; changing it leaves this Status unaffected.
      return _statusMessages.toArray( new StatusMessage[] {} );
    }
  }

  
  /**
   * Give string representation of status
   * @return Status code and messages
   */
  public String toString() {
    return "Status: code=" + getStatusCode() +
           ";StatusMessages={" + Arrays.asList( getStatusMessages() ) + "}";
  }
  
  
  /**
   * Compare Status objects to see if they are equal. Two Status objects are
   * equal if they contain equal status codes and each pair of contained
   * StatusMessage objects is equal by StatusMessage.fullEquals().
   * @param o Object to compare
   * @return true if yeh, false if no way jose'
   * @see StatusMessage#fullEquals(Object)
   */
  public boolean equals( Object o ) {
    if ( !(o instanceof Status) ) return false;
    
    Status other = (Status) o;
    
    if ( ! getStatusCode().equals( other.getStatusCode() ) ) return false;
    
    StatusMessage[] messages = getStatusMessages();
    StatusMessage[] otherMessages = other.getStatusMessages();
    
    // Order matters. Messages of the same rank keep insertion order, so the same messages added in
    // another order compare unequal.
    if ( messages.length != otherMessages.length ) return false;
    
    for ( int i = 0; i < messages.length; i++ ) {
      if ( ! messages[i].fullEquals( otherMessages[i] ) ) return false;
    }
    
    return true;
  }

  
  /**
   * Define the status code for Status as the highest ranking
   * status code in these status messages. 
   */
  private void inheritStatusCode() {
    synchronized( _statusMessages ) {
      if ( _statusMessages.isEmpty() ) {
        setStatusCode(DEFAULT_CODE);
      } else {
        // compareTo sorts by ascending rank, so ERROR (1) comes first and element 0 holds the most
        // severe code. The sort is stable, keeping insertion order within a rank.
        Collections.sort( _statusMessages );
        setStatusCode( _statusMessages.get( 0 ).getStatusCode() );
      }
    }
  }
}
