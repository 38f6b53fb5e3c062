package edu.lorvalix.rap.util118;

/**
 * Interface for sending email.
 */
public interface EmailSender
{
    /**
     * Sends the EmailMessage.
     * 
     * @param eMsg the EmailMessage object to be sent.
     */
    public void sendEmail(EmailMessage eMsg);
}
