package edu.lorvalix.rap.util.viewConfig;

/**
 * Thrown when a configuration setting or restriction is invalid.
 */
public class ConfigException extends Exception
{
    public ConfigException(String msg)
    {
        super(msg);
    }

    public ConfigException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
