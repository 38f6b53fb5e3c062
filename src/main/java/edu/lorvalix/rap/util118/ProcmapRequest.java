package edu.lorvalix.rap.util118;

import java.io.IOException;

/**
 * This class represents a Procmap request message.
 * <P>In addition, this class can be written to serializable 
 * output streams.</P>
 */

public class ProcmapRequest extends Procmap {

	/**
	 * 128 is the 64-byte name plus the 64-byte instance. 640 is those 128 bytes plus a 512-byte
	 * relay hosts field.
	 */
	private static final int REQUEST_LEN 		 = 128;
        private static final int RELAY_REQUEST_LEN 	 = 640;

	private String _name;
	private String _instance;
	private String _relayHosts = null;
		
	/**
	 * Construct with default members.
	 */

	public ProcmapRequest() {
		
		// Name and instance default to empty strings.
		this("","");
	}
	
	/**
	 * Construct with specified values.
	 *
	 * @param name    Name of process
	 * @param instance Process instance name
	 */
	
	public ProcmapRequest(String name, String instance) {
		
		_name     = name;
		_instance = instance;
	}

	/**
	 * Send the message to the stream.
	 */
	
	public void send(CSerializableOutputStream stream) throws IOException {
		
		// The length given in the header must equal the bytes written below. Type 404 with 640 is
		// used only when relay hosts are set.
		if (_relayHosts == null)
		  {
			SkuHeader header = new SkuHeader(GET_INFO, REQUEST_LEN);
			header.send(stream);
		  }
		else
		  {
			SkuHeader header = new SkuHeader(GET_RELAY_INFO, RELAY_REQUEST_LEN);
			header.send(stream);			
		  }
		// The relay hosts field must precede name and instance to keep the 640-byte layout.
		if (_relayHosts != null)
			stream.writeString(_relayHosts,RELAY_HOSTS_MAX);
		stream.writeString(_name,NAME_MAX);  	  
		stream.writeString(_instance,INSTANCE_MAX);  
		stream.flush();
	}

	/**
	 * Set the name.
	 */

	public void setName(String name) {

		_name = name;
	}

	/**
	 * Set the instance.
	 */

	public void setInstance(String instance) {

		_instance = instance;
	}

	public void setRelayHosts(String relayHosts)
	{
		_relayHosts = relayHosts;
	}

	/**
	 * Get the name.
	 */

	public String getName() {

		return _name;
	}

	/**
	 * Get the instance.
	 */

	public String getInstance() {

		return _instance;
	}

	public String getRelayHosts()
	{
		return _relayHosts;
	}
}
