/*
 * Adapts Swing's FileSystemView so a JFileChooser browses a remote MDV data store instead of the
 * local disk. Each constructor fixes a retrieval mode, host, port, data directory and tunnel URL.
 * Every directory, root, parent and child the chooser asks for is then built as a new MdvFile
 * carrying those same five values plus a path and a lead time. Listing is handed to
 * MdvFile.listFiles. If setFileChooser has been called, the chooser shows a wait cursor while a
 * listing runs.
 */
package edu.lorvalix.rap.mdv.exts.filechooser;

import java.awt.Cursor;
import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

public class MdvFileSystemView extends FileSystemView
{
    private static final Logger _log =
        Logger.getLogger(MdvFileSystemView.class.getName());

    private String _host;
    private int _port;
    private String _dataDir;
    private String _tunnelUrl = null; // e.g., http://localhost/tunnel.jsp or
                                      // localhost:8081
    private int _retrievalMode = MdvFile.ANALYSIS_MODE;
    private JFileChooser _fileChooser = null;

    /**
     * Private, so an instance always comes from one of the two public constructors with its
     * connection fields set.
     */
    private MdvFileSystemView() { }
    public MdvFileSystemView(int mode, String host, int port, String dataDir,
        String tunnelUrl)
    {
        _host = host;
        _port = port;
        _dataDir = dataDir;
        _retrievalMode = mode;
        _tunnelUrl = tunnelUrl;
    }
    public MdvFileSystemView(int mode, String url, String tunnelUrl)
        // url is parsed as scheme://host:port:path
    {
        int index = url.indexOf("//") + 1;
        int endIndex = url.indexOf(":", index + 1);
        String host = url.substring(index + 1, endIndex);
        index = endIndex;
        endIndex = url.indexOf(":", index + 1);
        int port = Integer.parseInt(url.substring(index + 1, endIndex));
        String path = url.substring(endIndex + 1, url.length());
        _host = host;
        _port = port;
        _dataDir = path;
        _retrievalMode = mode;
        _tunnelUrl = tunnelUrl;
    }

    public File getDefaultDirectory()
    {
        return new MdvFile(_retrievalMode, _host, _port, _dataDir, "",
            _tunnelUrl, -1);
    }
    /**
     * Remote files show their bare name; any other File gets the platform's display name.
     */
    public String getSystemDisplayName(File f)
    {
        if( f instanceof MdvFile )
            return f.getName();
        else
            return super.getSystemDisplayName(f);
    }
    public File createNewFolder(File containingDir) throws IOException
    {
        throw new UnsupportedOperationException(
            "Method createNewFolder() not yet implemented.");
    }
    public File createFileObject(File dir, String filename)
    {
        int leadTime = -1;
        // In mode 0, forecast files are named f_0<leadSeconds>.mdv
        if (_retrievalMode == MdvFile.FORECAST_MODE
            && filename.startsWith("f_0") && filename.endsWith(".mdv"))
        {
            // Drops "f_0" and the last four characters. For "f_03600.mdv" this gives "3600", so
            // leadTime is 3600. Names that do not end in ".mdv" are skipped and keep leadTime -1.
            String leadSecString = filename.substring(3, filename.length() - 4);
            // A middle part that is empty or not all digits, as in "f_0.mdv", makes parseInt throw
            // NumberFormatException.
            leadTime = Integer.parseInt(leadSecString);
        }
        return new MdvFile(_retrievalMode, _host, _port, _dataDir,
            dir.getPath() + File.separator + filename, _tunnelUrl, leadTime);
    }
    public File createFileObject(String path)
    {
        // Need to check this with getParent(), too?
        return new MdvFile(_retrievalMode, _host, _port, _dataDir, path,
            _tunnelUrl, -4);
    }
    /**
     * Only an MdvFile with no parent path counts as a root; a local File is never a root here.
     */
    public boolean isRoot(File f)
    {
        return f instanceof MdvFile && f.getParent() == null;
    }
    public File[] getRoots()
    {
        return new File[] { new MdvFile(_retrievalMode, _host, _port, _dataDir,
            "", _tunnelUrl, -1) };
    }
    public boolean isHiddenFile(File f)
    {
        return false;
    }
    /**
     * The parent is rebuilt from the parent path string. A directory without a parent yields the
     * empty-path root, so walking up from the root stays at the root.
     */
    public File getParentDirectory(File dir)
    {
        if (dir == null)
            return null;

        if (dir.getParent() != null)
            return new MdvFile(_retrievalMode, _host, _port, _dataDir,
                dir.getParent(), _tunnelUrl, -1);
        else
            return new MdvFile(_retrievalMode, _host, _port, _dataDir, "",
                _tunnelUrl, -1);
    }
    /**
     * Any File is listed remotely, not just an MdvFile: a local File is rewrapped by its path with
     * the stored connection settings.
     */
    public File[] getFiles(File dir, boolean useFileHiding)
    {
        File[] result;

        // Set wait-cursor to be help threads calling getFiles
        if (_fileChooser != null)
            _fileChooser.setCursor(Cursor.getPredefinedCursor(
                Cursor.WAIT_CURSOR));

        if (dir instanceof MdvFile)
            result = dir.listFiles();
        else
            result = (new MdvFile(_retrievalMode, _host, _port, _dataDir,
                dir.getPath(), _tunnelUrl,
                -1)).listFiles();

        // Reset the cursor before returning
        if (_fileChooser != null)
            _fileChooser.setCursor(Cursor.getPredefinedCursor(
                Cursor.DEFAULT_CURSOR));

        return result;
    }
    public File getHomeDirectory()
    {
        _log.fine(_retrievalMode + " " + _host + " " + _port + " " + _dataDir);
        return new MdvFile(_retrievalMode, _host, _port, _dataDir, "", _tunnelUrl,
            -1);
    }
    /**
     * Traversal follows isDirectory, so for an MdvFile the answer comes from that class.
     */
    public Boolean isTraversable(File file)
    {
        return new Boolean(file.isDirectory());
    }
    /**
     * Optional; without a chooser, getFiles lists without changing the cursor.
     */
    public void setFileChooser(JFileChooser fileChooser)
    {
        _fileChooser = fileChooser;
    }
}
