package edu.lorvalix.rap.util.io;

import java.io.File;
import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that passes directories and files with one of the given extensions
 * (matched ignoring case, with or without a leading ".").
 */
public class SimpleFileFilter extends FileFilter
{
    private final String[] _extensions;
    private final String _description;

    public SimpleFileFilter(String extension)
    {
        this(new String[] { extension }, null);
    }

    public SimpleFileFilter(String[] extensions, String description)
    {
        _extensions = new String[extensions.length];
        StringBuffer desc = new StringBuffer();
        for (int i = 0; i < extensions.length; i++)
        {
            String ext = extensions[i];
            if (ext.startsWith("."))
            {
                ext = ext.substring(1);
            }
            _extensions[i] = ext.toLowerCase();
            desc.append(i == 0 ? "*." : ", *.").append(_extensions[i]);
        }
        _description = (description != null) ? description : desc.toString();
    }

    public boolean accept(File f)
    {
        if (f.isDirectory())
        {
            return true;
        }
        String name = f.getName().toLowerCase();
        for (int i = 0; i < _extensions.length; i++)
        {
            if (name.endsWith("." + _extensions[i]))
            {
                return true;
            }
        }
        return false;
    }

    public String getDescription()
    {
        return _description;
    }
}
