package edu.lorvalix.rap.util.log;

import java.io.Serializable;

/**
 * Pairs a severity and a readable message with the text form of a throwable; toString returns only
 * the readable message.
 */
public class ErrorContainer implements Serializable
{
	private int     severity = 1;
	
	private String  throwableString   = "";
	private String  englishString = "error";
	private Throwable t = null;


    public ErrorContainer(int severity, String throwableString, String englishString)
	{
		this.severity = severity;
		this.throwableString = throwableString;
		this.englishString = englishString;
	}

    public ErrorContainer(int severity, Throwable t, String englishString)
	{
		this.severity = severity;
		// A null throwable leaves getThrowable returning null and stores a placeholder text
		// instead.
		if (t == null)
			this.throwableString = "<no exception>";
		else
		{
		    this.throwableString = ExceptionToString.toString(t);
		    this.t = t;
		}
		this.englishString = englishString;
	}
	
	public Throwable getThrowable()
	{
		return t;
	}
	
	public void setThrowable(Throwable t)
	{
		this.t = t;
		// Keeps the text in step with the throwable. A null argument throws NullPointerException
		// inside ExceptionToString.
		setThrowableString(ExceptionToString.toString(t));
	}
	
	public String getEnglishString()
	{
		return englishString;
	}
	/**
	 * Returns the severity.
	 * @return int
	 */
	public int getSeverity()
	{
		return severity;
	}

	/**
	 * Returns the throwableString.
	 * @return String
	 */
	public String getThrowableString()
	{
		return throwableString;
	}

	/**
	 * Sets the englishString.
	 * @param englishString The englishString to set
	 */
	public void setEnglishString(String englishString)
	{
		this.englishString = englishString;
	}

	/**
	 * Sets the severity.
	 * @param severity The severity to set
	 */
	public void setSeverity(int severity)
	{
		this.severity = severity;
	}

	/**
	 * Sets the throwableString.
	 * @param throwableString The throwableString to set
	 */
	public void setThrowableString(String throwableString)
	{
		this.throwableString = throwableString;
	}
	
	public String toString()
	{
		return getEnglishString();
}

}
