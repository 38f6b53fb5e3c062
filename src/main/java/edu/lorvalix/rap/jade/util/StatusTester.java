/*
 * Runs two console self-checks on the status classes and prints a header, then SUCCESS or the
 * first FAILURE it meets. The first check builds a Status from six StatusMessages of mixed
 * severity and verifies the count, the returned order and the overall code. It then replaces the
 * messages and checks the same three things again. The second check verifies that a cloned
 * StatusMessage starts equal to its source and stays apart from it; main runs both checks in order
 * on one shared instance.
 */
package edu.lorvalix.rap.jade.util;

import edu.lorvalix.rap.jade.appcore.JadeException;

public class StatusTester {

  private static StatusTester _tst = new StatusTester();

  public static void main( String[] args ) {
    _tst.testStatus();
    _tst.testCloneMessage();
  }

  private void testStatus() {
    System.out.println( "\nTesting Status:" );
    // Listed in the order the test expects messages back, most severe first. The messages below
    // take codes by the scrambled indexes 4, 0, 2, 1, 5, 3, so they are added as OK, ERROR,
    // WARNING, ERROR, OK, WARNING and must come back sorted.
    StatusCode[] codes =
        new StatusCode[] { StatusCode.ERROR, StatusCode.ERROR,
            StatusCode.WARNING, StatusCode.WARNING, StatusCode.OK,
            StatusCode.OK };
    Status s =
        new Status( "someLabel1", "someUserMessage1", "someDetails1", codes[4] );
    s.addStatusMessage( "someLabel2", "someUserMessage2", "someDetails2",
        codes[0] );
    StatusMessage m3 =
        new StatusMessage( "someLabel3", "someUserMessage3", "someDetails3",
            codes[2] );
    StatusMessage m4 =
        new StatusMessage( "someLabel4", "someUserMessage4", "someDetails4",
            codes[1] );
    StatusMessage m5 =
        new StatusMessage( "someLabel5", "someUserMessage5", "someDetails5",
            codes[5] );
    StatusMessage m6 =
        new StatusMessage( "someLabel6", "someUserMessage6", "someDetails6",
            codes[3] );
    s.addStatusMessage( m3 );
    s.addStatusMessages( new StatusMessage[] { m4, m5, m6 } );
    
    StatusMessage[] messages = s.getStatusMessages();
    if( messages.length != 6 ) {
      System.out.println( "    FAILURE: Not all StatusMessages were added to Status." );
      return;
    }
    for( int i = 0; i < messages.length; i++ ) {
      StatusMessage thisMsg = messages[i];
      if( !thisMsg.getStatusCode().equals( codes[i] ) ) {
        System.out.println( "    FAILURE: StatusMessages were not returned in rank order." );
        return;
      }
      
    }
    

    // The overall code is expected to be the most severe code among the messages, which is ERROR
    // here.
    if( !s.getStatusCode().equals( codes[0] ) ) {
      System.out.println( "    FAILURE: Status did not inherit highest-severity code from StatusMessages." );
      return;
    }

    // Replacing the list with m3, m5 and m6 (WARNING, OK, WARNING) and then adding an OK message
    // built from an exception should leave four messages ordered WARNING, WARNING, OK, OK. The
    // overall code should then drop from ERROR to WARNING.
    s.setStatusMessages( new StatusMessage[] { m3, m5, m6 } );
    
    JadeException jadeExc = new JadeException( "exceptionLabel", "exceptionMessage" );
    StatusMessage m7 = new StatusMessage( jadeExc, StatusCode.OK );
    s.addStatusMessage( m7 );
    messages = s.getStatusMessages();
    if( messages.length != 4 ) {
      System.out.println( "    FAILURE: Not all StatusMessages were added to Status (2)." );
      return;
    }
    
    for( int i = 0; i < 4; i++ ) {
      StatusMessage thisMsg = messages[i];
      if ( i<2 ) {
        if ( !thisMsg.getStatusCode().equals( StatusCode.WARNING ) ) {
          System.out.println( "    FAILURE: StatusMessages were not returned in rank order (2)." );
          return;
        }
      } else {
        if ( !thisMsg.getStatusCode().equals( StatusCode.OK ) ) {
          System.out.println( "    FAILURE: StatusMessages were not returned in rank order (3)." );
          return;
        }
      }
    }
    
    if( !s.getStatusCode().equals( StatusCode.WARNING ) ) {
      System.out.println( "    FAILURE: Status did not inherit highest-severity code from StatusMessages (2)." );
      return;
    }
    
    
    System.out.println( "    SUCCESS" );
  }

  private void testCloneMessage() {
    System.out.println( "\nTesting StatusMessage.clone():" );
    
    StatusMessage m1 = new StatusMessage( "m1 type", "m1 msg", "m1 details", StatusCode.WARNING );
    StatusMessage m2 = (StatusMessage)m1.clone();
    
    if ( !m1.fullEquals(m2) ) {
      System.out.println( "    FAILURE: StatusMessage.clone() failed.");
      return;
    }
    
    // Changing every field of the original must make it differ from the copy; if the clone shared
    // state with m1, the two would still compare fully equal.
    m1.setMessageType( "new m1 type" );
    m1.setUserMessage( "new m1 msg" );
    m1.setDetails( "new m1 details" );
    m1.setStatusCode( StatusCode.ERROR);
    
    if ( m1.fullEquals( m2 ) ) {
      System.out.println( "    FAILURE: StatusMessage.clone() did not return a new object reference.");
      return;
    }
    
    System.out.println( "    SUCCESS" );
  }
}
