package edu.lorvalix.rap.dsserver.dsldatainfo;

import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.dsserver.Communicator;
import edu.lorvalix.rap.dsserver.DsServerMsg;
import edu.lorvalix.rap.util.time.LatestDataInfo;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LdataCommunicator extends Communicator {

  /**
   Constructor
   */
  public LdataCommunicator() {
    super();
  }
  
  /**
   * Stamp data file with latest data info
   * 
   * @param info Latest data info
   * @param url URL pointing to the data file
   * @throws IOException
   */
  public void writeLdata(LatestDataInfo info, DsUrl url, boolean allowServerMgrContact) throws IOException
  {
    // Set up the sequence of messages
    List<DsServerMsg> messages = new ArrayList<DsServerMsg>();

    // Open carries the URL and the settings. Write and close carry no URL part, so they must
    // follow open in this order.
    messages.add(new OpenDsLdataMsg( info, url ));
    messages.add(new WriteDsLdataMsg( info ));
    messages.add(new CloseDsLdataMsg());
    

    // Send the message sequence
    List<DsServerMsg> responses = sendMessages(messages, url, allowServerMgrContact);
    
    // Check for errors in the response messages
    for (DsServerMsg response : responses) {
      // The first response with an error aborts with an IOException, and later responses are not
      // checked.
      if (response.hasError()) {
        throw new IOException("Unable to communicate with DSLdataServer!\n" + response.getErrorStrings().toString());
      }
    }
  }
  
  /**
   * Test code
   * @param args
   * @throws Exception
   */
  public static void main(String[] args) throws Exception
  {
    // Manual test that sends latest-data info for a sample file with server manager contact
    // disabled.
    LdataCommunicator communicator = new LdataCommunicator();

    LatestDataInfo info = new LatestDataInfo(new URL("file://d1/testuser/ldatatest"),
        new Date());
    info.setFileCreator("TestApp");
    info.setFileExtension("png");
    info.setDataType("png");
    info.setDisplacedDirPath("test1");
    
    communicator.writeLdata(info, new DsUrl("ldatap:://datahost.example::/d1/testuser/ldatatest"), false);
  }


}
