package edu.lorvalix.rap.jade.util;

import edu.lorvalix.rap.jade.appcore.JadeException;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.logging.Logger;

/**
 * Small class to record status details
 */
public class StatusMessage implements Comparable {
  /**
   * Setters accept null, and the string getters turn it into "".
   */
  private StatusCode _statusCode = StatusCode.OK;
  private String _msgType = "";
  private String _userMessage = "";
  private String _details = "";
  

  public StatusMessage( JadeException je, StatusCode code ) {
    setMessageType( je.getMessageType() );
    setUserMessage( je.getUserMessage() );
    // Details take the exception's getMessage text.
    setDetails( je.getMessage() );
    setStatusCode( code );
  }
  public StatusMessage( String msgType, String userMessage, String details, StatusCode code ) {
    setMessageType( msgType );
    setUserMessage( userMessage );
    setDetails( details );
    setStatusCode( code );
  }
  
  
  public void setMessageType( String mt ) { _msgType = mt; }
  public void setUserMessage( String m ) { _userMessage = m; }
  public void setDetails( String d ) { _details = d; }
  public void setStatusCode( StatusCode sc ) { _statusCode = sc; }
  
  public String getMessageType() { return null == _msgType ? "" : _msgType; }
  public String getUserMessage() { return null == _userMessage ? "" : _userMessage; }
  public String getDetails() { return null == _details ? "" : _details; }
  public StatusCode getStatusCode() { return _statusCode; }
  
  
  public String toString() {
    return "StatusMessage: " +
           "code=" + getStatusCode() + "; " + 
           "msgType=" + getMessageType() + "; " + 
           "userMessage=" + getUserMessage() + "; " +
           "details=" + getDetails();
  }
  
  
  public Object clone() {
    return new StatusMessage( getMessageType(), getUserMessage(), getDetails(), getStatusCode() );
  }
  
  
  /** 
   * Compare this object to the specified object.  The result is <code>
   * true</code> if and only if the argument is a StatusMessage and has the 
   * same status code rank.
   * @param o The Object to compare this object with
   * @return <code>true</code> if the objects are the same, <code>false</code> 
   * otherwise.
   */
  public boolean equals( Object o ) {
    // Equality looks only at the status code rank, so messages with different types or text but
    // the same code are equal. This matches compareTo returning 0; fullEquals also compares the
    // text.
    if ( ! (o instanceof StatusMessage) ) return false;
    
    return getStatusCode().getRank() == ((StatusMessage) o).getStatusCode().getRank();
  }
  
  
  /**
   * Compare this object to the specified object.  The result is <code>
   * true</code> if and only if the argument is a StatusMessage and has the 
   * same status code rank, message type, user message and details.  
   * @param o The Object to compare this object with
   * @return <code>true</code> if the objects are the same, <code>false</code> 
   * otherwise.
   */
  public boolean fullEquals( Object o ) {
    if ( ! equals( o ) ) return false;
    
    // The cast cannot fail, because equals already returned false for any other type.
    StatusMessage other = (StatusMessage) o;
    
    return getMessageType().equals( other.getMessageType() ) &&
           getUserMessage().equals( other.getUserMessage() ) &&
           getDetails().equals( other.getDetails() );
  }
  
  
  /** 
   * Compare this object to the specified object.  The result is <code>
   * <i>less than 0</i>, <i>unordered</i>, or <i>greater than 0</i>, 
   * respectively, as this object and the objects specified by 
   * <code>o<code> have a <code>StatusCode</code> rank 
   * that is <i>considered</i> less than, unordered with, or greater 
   * than one another. 
   * @param o The Object to compare this object with
   * @return <code>-1</code> if this has a lower rank, <code>0</code> for 
   * unordereed comparisons, <code>+1</code> for higher rank.
   */
  public int compareTo( Object o ) {
    int ret = 0;
    // Any other type sorts after every StatusMessage. A null argument throws NullPointerException
    // while the warning is built.
    if ( ! (o instanceof StatusMessage ) ) {
      Logger.getLogger(StatusMessage.class.getName()).log( RapLogLevel.DVLPR_WARNING, 
      "StatusMessage.compareTo: submitted object (" + o.getClass().getName() + 
      ") is not a StatusMessage");
      ret = 1;
    }
    else if ( getStatusCode().getRank() > ((StatusMessage) o).getStatusCode().getRank() ) {
      ret = 1;
    }
    else if ( getStatusCode().getRank() < ((StatusMessage) o).getStatusCode().getRank() ) {
      ret = -1;
    }
    
    // Equal ranks return 0, so a stable sort keeps their insertion order.
    return ret;
  }    
}
