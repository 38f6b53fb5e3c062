package edu.lorvalix.rap.util118;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class is used to obtain a list of registered processes from a procmap
 * server. By default, the procmap server on the host "localhost", port 5433
 * is contacted.
 * <p>
 * The structure contains a vector of ProcmapInfos, one for each registered process.
 *
 */
public class ProcmapInfoList {

	// list of registered processes

	private Vector _list = new Vector();

	/**
	 * Construct with default content.
	 */

	public ProcmapInfoList() {
	}

	/**
	 * Loads up the ProcmapInfoList with the name and instance values of
	 * each of the processes registered in a procmap.
	 * @param hosts A vector of Strings representing hosts to contact
	 * @throws UnknownHostException If any of the requested Hosts does not exists
	 * @throws IOException Under all sorts of error conditions
	 */
	
	public void load(Vector hosts) throws UnknownHostException,IOException {

		Enumeration host_enum = hosts.elements();

		while(host_enum.hasMoreElements()) {

			Object obj = host_enum.nextElement();

			// Elements that are not Strings are skipped silently. The first host that fails stops
			// the loop, and entries already loaded from earlier hosts stay in the list.
			if(obj instanceof String)
				load((String)obj);
		}
	}

	/**
	 * Loads up the ProcmapInfoList with the name and instance values of
	 * each of the processes registered in a procmap.
	 * If the processes can't be found, continue on to the next host.
	 * @param hosts A vector of Strings representing hosts to contact
	 */

	public void loadSafely(Vector hosts) {

		Enumeration host_enum = hosts.elements();

		while(host_enum.hasMoreElements()) {

			Object obj = host_enum.nextElement();

			if(obj instanceof String) {
				
				// A failure on one host is swallowed. Any entries read from that host before the
				// failure stay in the list.
				try {
					load((String)obj);
				}
				catch(UnknownHostException e) {}
				catch(IOException e) {}
			}
		}
	}
	
	/**
	 * Loads up the ProcmapInfoList with the name and instance values of
	 * each of the processes registered in a procmap (localhost:5433).
	 * Use the rap.util118.procmap_host and rap.util118.procmap_port system
	 * properties to override the default values.
	 * @throws UnknownHostException If any of the potential hosts do not exist
	 * @throws IOException
	 */

	public void load() throws UnknownHostException,IOException {
		
		String host = System.getProperty("rap.util118.procmap_host", "localhost").trim();
		// Integer.getInteger falls back to 5433 when the property is absent or is not a parseable
		// integer.
		int port = Integer.getInteger("rap.util118.procmap_port", 5433).intValue();
		load(host, port);
	}

	/**
	 * Load with the Processes in procmap running on host, default port.
	 */
	public void load(String host) throws UnknownHostException,IOException {

		int port = Integer.getInteger("rap.util118.procmap_port", 5433).intValue();
		load(host, port);
	}

	/**
	 * Load with the Processes in procmap running on host and port.
	 * Anything after a ':' in host is passed on as the relay hosts.
	 */
	public void load(String host, int port) throws UnknownHostException,IOException {

		Socket procmap_socket = null;
		String relayHosts = null;
		int i;
		// Only the first ':' splits the string. For example, "hostA:hostB" connects to hostA and
		// passes "hostB" on as the relay hosts.
		if ((i = host.indexOf(":")) != -1)
		  {
			relayHosts = host.substring(i + 1);
			host = host.substring(0, i);
		  }
		try {

			procmap_socket = new Socket(host, port);
			ProcmapRequest request = new ProcmapRequest();
			if (relayHosts != null)
			  request.setRelayHosts(relayHosts);
			CSerializableOutputStream output_stream = new CSerializableOutputStream(procmap_socket.getOutputStream());
			request.send(output_stream);
			
			// process the result
			
			CSerializableInputStream input_stream = new CSerializableInputStream(procmap_socket.getInputStream());
			load(input_stream);
		}
		finally {

			// The socket is closed even when sending the request or parsing the reply throws.
			if(procmap_socket != null)
				procmap_socket.close();
		}
	}

	/**
	 * Internal load method from stream.
	 */

	public void load(CSerializableInputStream stream) throws IOException {

		// The header must be consumed first so the stream is positioned at the reply. The header's
		// contents are not used.
		SkuHeader header = new SkuHeader(stream);
		ProcmapReply reply = new ProcmapReply(stream);

		for(int i = 0;i < reply.getNProcesses();i++) {

			ProcmapInfo info = new ProcmapInfo(stream);
			// Entries are appended, so repeated loads accumulate and duplicates are kept. Call
			// removeAllElements first to get a fresh list.
			_list.addElement(info);
		}
	}

	/**
	 * Remove all elements from the vector.
	 */
	
	public void removeAllElements() {

		_list.removeAllElements();
	}

	/**
	 * Looks up the list to find a ProcmapInfo with the specified host IP
	 * address, name, and instance.
	 * @return Returns a ProcmapInfo with the correct host IP,
	 * name, and instance, or null if one is not found
	 */
	
	public ProcmapInfo findProcess(String name, String instance, String hostIp) {

		Enumeration list_enum = _list.elements();

		while(list_enum.hasMoreElements()) {

			ProcmapInfo info = (ProcmapInfo)list_enum.nextElement();

			// The address stays empty when the entry's host cannot be resolved. The IP check is
			// then skipped and only name and instance must match.
			String infoHostIp = new String("");
				try {

					infoHostIp = InetAddress.getByName(info.getHost()).getHostAddress();
					
				} catch ( java.net.UnknownHostException e) {
							System.err.println("Skipping hostIp verification, because " + info.getHost() +
							" (this is the host in the procmap entry) is not a recognized host.");
							System.err.println("ProcmapInfo : " + info);
				}
				finally
				{
					// The return sits in finally, so it runs on both the resolved and the
					// unresolved path.
					if ((infoHostIp.length() == 0 || infoHostIp.equals(hostIp))
					&&  (info.getName().equals(name))     &&  (info.getInstance().equals(instance)))
						return info;
				}

		}

		// Only the first match in load order is ever returned.
		return null;
	}

	/**
	 * Looks up the list to find a ProcmapInfo with the
	 * specified name and instance.
	 * @return Returns a ProcmapInfo with the correct name and instance,
	 * or null if one is not found
	 */

	public ProcmapInfo findProcess(String name, String instance) {

		Enumeration list_enum = _list.elements();

		while(list_enum.hasMoreElements()) {

			ProcmapInfo info = (ProcmapInfo)list_enum.nextElement();

			// A null name or instance argument never matches, because equals(null) is false.
			if(info.getName().equals(name) && info.getInstance().equals(instance))
				return info;
		}

		return null;
	}

	/**
	 * Prints the class.
	 */

	public void print() {

		Enumeration list_enum = _list.elements();

		System.out.println("");
		System.out.println("ProcmapInfoList -");
		System.out.println(getNProcesses() + " processes :");

		while(list_enum.hasMoreElements()) {

			ProcmapInfo info = (ProcmapInfo)list_enum.nextElement();
			info.print();
		}
	}

	/**
	 * Return the number of registered processes.
	 */

	public int getNProcesses() {

		return _list.size();
	}
}
