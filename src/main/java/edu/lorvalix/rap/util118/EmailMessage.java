package edu.lorvalix.rap.util118;

import java.io.PrintStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Class <code>EmailMessage</code> represents an email message in 
 * object format. 
 */
public class EmailMessage implements Serializable
{
    private String _sender;
    /**
     * Recipients are kept in insertion order, starting with the constructor's. Null and duplicate
     * addresses are not rejected.
     */
    private Vector _recipients = new Vector();
    private String _subject;
    private String _text;

    /**
     * Set initial values.
     *
     * @param sender email address of sender ("source@mail.example")
     * @param recipient email address of recipient
     * @param subject subject of email
     * @param text body of email message
     */
    public EmailMessage(String sender, String recipient, String subject, String text)
    {
        _sender = sender;
        _recipients.addElement(recipient);
        _subject = subject;
        _text = text;
    }

    /**
     * Print the contents of the email.
     *
     * @param stream the stream to print to
     */
    public void EmailMessage(PrintStream stream)
    {
        stream.println();
        stream.print("To: ");

        if(_recipients.size() > 0) {
            Enumeration recip_enum = _recipients.elements();
            stream.println((String) recip_enum.nextElement());

            while(recip_enum.hasMoreElements())
            {
                stream.println("   " + (String) recip_enum.nextElement());
            }
        } else {
            stream.println();
        }

        stream.println("From: " + _sender);
        stream.println("Subject: " + _subject);
        stream.println(_text);
    }

    public void addRecipient(String recipient)
    {
        _recipients.addElement(recipient);
    }

    public Enumeration recipients()
    {
        return _recipients.elements();
    }

    public String getSender()
    {
        return _sender;
    }

    /**
     * Index 0 is the constructor's recipient. An index outside 0..size-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getRecipient(int index)
    {
        return (String) _recipients.elementAt(index);
    }

    public String getSubject()
    {
        return _subject;
    }

    public String getText()
    {
        return _text;
    }
}
