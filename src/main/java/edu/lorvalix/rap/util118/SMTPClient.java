package edu.lorvalix.rap.util118;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

/**
 * SMTP Client
 */

public class SMTPClient {

	private InputStream _in;
	private OutputStream _out;
	private String _serverAddress;

	private static final String CRLF = "\r\n";

	private static final int SMTP_PORT = 25;

	/**
	 * Construct with the specified SMTP server address.
	 */
	
	public SMTPClient(String ip_address) {
		
		_serverAddress = ip_address;
	}

	/**
	 * Send the email message
	 */

	public void sendMessage(String sender, String recipient, String subject, String message) throws IOException,UnknownHostException {

		Socket skt = new Socket(_serverAddress, SMTP_PORT);

		_in = skt.getInputStream();
		_out = skt.getOutputStream();

		// read the welcome message from the server

		rcvReply();

		// HELO sends the server's address, not the local host name.
		xmitAwait("HELO " + _serverAddress);                // let the server know who we are
		xmitAwait("MAIL FROM:<" + stripLineBreaks(sender) + ">");            // set the sender address
		xmitAwait("RCPT TO:<" + stripLineBreaks(recipient) + ">");           // set the recipient address

		// start sending the message

		xmitAwait("DATA");

		// send the header

		xmit("Subject: " + stripLineBreaks(subject));
		xmit("");                                           // a blank line ends the header

		// process the message body

		StringTokenizer tokenizer = new StringTokenizer(message, "\n");

		// StringTokenizer skips empty tokens, so blank lines in the message body are not sent.
		while(tokenizer.hasMoreTokens()) {

			// get the next line of the message body

			String message_line = tokenizer.nextToken();

			// lines starting with '.' are dot-stuffed so they cannot end the DATA section
			if (message_line.startsWith("."))
				message_line = "." + message_line;

			// xmit the text
			// each message line is sent separately, terminated by CRLF
			xmit(message_line);
		}

		// A line holding only "." ends the DATA section.
		xmitAwait(".");
		xmitAwait("QUIT");

		skt.close();
	}

	// removes CR and LF so a value cannot inject extra SMTP commands or headers
	private static String stripLineBreaks(String s) {

		return s == null ? null : s.replace("\r", "").replace("\n", "");
	}

	private void xmit(String s) throws IOException {
		
		System.out.println("xmit: " + s);
		// Bytes are encoded with the platform default charset.
		_out.write((s + CRLF).getBytes());
	}	

	private void xmitAwait(String s) throws IOException {

		xmit(s);
		rcvReply();
	}	

	private void rcvReply() throws IOException {

		int c;

		// first character of the reply, the first digit of its reply code
		int code = 0;

		// Starting at '-' makes the outer loop run at least once.
		int cont = '-';

		// read until we get a new line
		// if the character following the return code is a -, then another line follows

		while(cont == '-') {
		cont = 0;
		System.out.print("rcvd: ");

		while(true) {

			c = _in.read();

			// End of stream before a full line arrives is reported as an IOException.
			if (c < 0)
				throw new IOException("rcvReply: connection closed by server");
	
			if (code == 0)
				code = c;

			// The first space or hyphen on the line decides: "250-text" means another line
			// follows, and "250 text" is the last line.
			if((c == ' ') || (c == '-')) {

				if (cont == 0)
					cont = c;
			}

		System.out.print((char)c);
		if (c == '\n') break;
		}
		}

		// 4xx and 5xx replies mean the server refused the command.
		if (code == '4' || code == '5')
			throw new IOException("rcvReply: command refused by server");
	}
}
