package edu.lorvalix.rap.util.io.file;

public class FileUtils
{

    /**
     * @param fileName
     *      name of file
     * @return
     *      file name minus the extension
     */
    public static String removeFileExtension(String fileName)
    {
        // With no period the name comes back unchanged. A period in a directory part also counts,
        // so "a.b/c" gives "a".
        int indexOfLastPeriod = fileName.lastIndexOf(".");
        if(indexOfLastPeriod == -1)
            return fileName;
        else
            return fileName.substring(0,indexOfLastPeriod);
    }

    /**
     * @param fileName
     *      name of file
     * @return
     *      file extension (chars after last period, period not included)
     */
    public static String getFileExtension(String fileName)
    {
        // With no period there is no extension, so "README" yields an empty string.
        int indexOfLastPeriod = fileName.lastIndexOf(".");
        if(indexOfLastPeriod == -1)
            return "";
        return fileName.substring(indexOfLastPeriod+1);
     }

    /**
     * 
     * @param filePath
     *      Fully qualified file name - includes path
     * @return
     *      File name only - no path
     */
    public static String getFileName(String filePath)
    {
        String separator = System.getProperty("file.separator");
        // Only the platform separator is searched for. With none, the index is -1 and the whole
        // path comes back; on Unix "/tmp/silly.str" gives "silly.str".
        int indexOfLastSeparator = filePath.lastIndexOf(separator);
        return filePath.substring(indexOfLastSeparator+1);
    }


    public static void main(String[] args)
    {
        String fileName = "/tmp/silly.str";
        System.out.println(getFileName(fileName));
    }

}
