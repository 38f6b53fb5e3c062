package edu.lorvalix.rap.util.io;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Splits command line arguments into options. "-name value" gives the option "name" with that
 * value; a "-name" not followed by a value is a bare flag, whose value is "". Arguments that
 * follow no option are ignored.
 */
public class ArgumentParser
{
    private Hashtable _options = new Hashtable();

    public ArgumentParser(String[] args)
    {
        for (int i = 0; i < args.length; i++)
        {
            if (!isOption(args[i]))
            {
                continue;
            }
            String name = args[i].substring(1);
            String value = "";
            if (i + 1 < args.length && !isOption(args[i + 1]))
            {
                value = args[++i];
            }
            _options.put(name, value);
        }
    }

    private static boolean isOption(String arg)
    {
        return arg.length() > 1 && arg.charAt(0) == '-';
    }

    /** The option names, without the leading "-". */
    public Enumeration keys()
    {
        return _options.keys();
    }

    /** The option's value, "" for a bare flag, or null if the option was not given. */
    public String getOption(String name)
    {
        return (String) _options.get(name);
    }
}
