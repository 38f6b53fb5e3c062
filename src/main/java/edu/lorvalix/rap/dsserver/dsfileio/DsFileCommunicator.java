package edu.lorvalix.rap.dsserver.dsfileio;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.didss.DsUrlInvalidException;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.IOException;
import java.net.Socket;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Instances of this class provide an interface for using DSServer's
 * distributed file I/O facility.
 */

public class DsFileCommunicator
{

  // private data members:
  
  /** The remote server URL for this object. */
  
  private DsUrl _url;
  
  /**
   * The socket used to communicate with the remote server during
   * distributed I/O, or null if no connection is active.
   */
  
  private Socket _serverSocket;
  
  /**
   * The input stream for obtaining messages from the remote server
   * during distributed I/O, or null if no connection is active.
   **/
    
  private CSerializableInputStream _serverInputStream;
    
  /**
   * The output stream used for sending messages to the remote server
   * during distributed I/O, or null if no connection is active.
   **/
    
  private CSerializableOutputStream _serverOutputStream;
    
  /**
   * The server file information -- information about the remote
   * file maintained by the DSServer, which is cached on the client
   * side.
   */
  
  private FileInfo _fileInfo = new FileInfo();

  // public methods:

  /** Finalize operations. Actually, just close the server connection. */

  @Override
  protected void finalize()
    throws IOException
  {
    // Only the socket is closed here, and only if the collector finalizes this object. fClose is
    // the explicit way to end a connection.
    if(_serverSocket != null)
      _serverSocket.close();
  } // end finalize()
    
  /**
   * Open a file.
   *
   * @param url_string   The DSFile specification. Must be a valid DSServer
   *                     URL.
   * @param mode         The access mode.
   *
   * @exception DsFileNotYetImplementedException if DSFile local operations
   *            have not been implemented yet. Currently, this exception
   *            will be thrown, since only remote operations are provided.
   * @exception DsFileCommunicationErrorException if an error occurs while
   *            obtaining the file data based on the input URL.
   * @exception DsUrlInvalidException if an error occurs while parsing
   *            the URL.
   */

  public void fOpen(String url_string, String mode)
    throws DsFileNotYetImplementedException,
	   DsFileCommunicationErrorException,
	   DsUrlInvalidException
  {
    // Every public call clears the cached info first. If the call fails before a reply is parsed,
    // getFileInfo shows cleared values rather than the previous operation's values.
    _fileInfo.clear();

    // create DsUrl to handle parsing of url string
    
    _clearConnection();
    _url = new DsUrl(url_string);

    // Every local variant throws unconditionally, so a localhost URL fails here and no socket is
    // opened.
    if(_url.isLocalhost())
      _fOpenLocal(mode);
    else
      _fOpenRemote(mode);
    
  } // end fOpen()
  
  // fClose()

  /**
   * Close a file.
   *
   * @exception DsFileNotYetImplementedException if DSFile local operations
   *            have not been implemented yet. Currently, this exception
   *            will be thrown, since only remote operations are provided.
   * @exception DsFileCommunicationErrorException if an error occurs while
   *            communicating with the remote server.
   */

  public void fClose()
    throws DsFileNotYetImplementedException,
	   DsFileCommunicationErrorException
  {
    _fileInfo.clear();
      
    // This needs a live _url. Before fOpen, or after fClose or any communication failure, _url is
    // null and a communication error is thrown.
    if(_openUrl().isLocalhost())
      _fCloseLocal();
    else
      _fCloseRemote();
      
  } // end fClose()
  
  // fWrite()

  /**
   * Write data to the file.
   *
   * @param data       A byte array holding the data elements to be written.
   * @param elem_size  The size (in bytes) of the individual data elements
   *                   being written.
   * @param num_elems  The number of data elements to write.
   *
   * @exception DsFileNotYetImplementedException if DSFile local operations
   *            have not been implemented yet. Currently, this exception
   *            will be thrown, since only remote operations are provided.
   * @exception DsFileCommunicationErrorException if an error occurs while
   *            communicating with the remote server.
   */

  public void fWrite(byte[] data, int elem_size, int num_elems)
    throws DsFileNotYetImplementedException,
	   DsFileCommunicationErrorException
  {
    _fileInfo.clear();
    
    if(_openUrl().isLocalhost())
      _fWriteLocal(data, elem_size, num_elems);
    else
      _fWriteRemote(data, elem_size, num_elems);

  } // end fWrite()
  
  // fRead()
  
  /**
   * Read data from the file.
   *
   * @param elem_size  The size (in bytes) of the individual data elements
   *                   being read.
   * @param num_elems  The number of data elements to read.
   *
   * @return A byte array holding the data elements read.
   *
   * @exception DsFileNotYetImplementedException if DSFile local operations
   *            have not been implemented yet. Currently, this exception
   *            will be thrown, since only remote operations are provided.
   * @exception DsFileCommunicationErrorException if an error occurs while
   *            communicating with the remote server.
   */

  public byte[] fRead(int elem_size, int num_elems)
    throws DsFileNotYetImplementedException,
	   DsFileCommunicationErrorException
  {
    _fileInfo.clear();
    
    if(_openUrl().isLocalhost())
      return _fReadLocal(elem_size, num_elems);
    else
      return _fReadRemote(elem_size, num_elems);

  } // end fRead()
  
  /**
   * Write a string to the file.
   *
   * @param string  The string to write.
   *
   * @exception DsFileNotYetImplementedException if DSFile local operations
   *            have not been implemented yet. Currently, this exception
   *            will be thrown, since only remote operations are provided.
   * @exception DsFileCommunicationErrorException if an error occurs while
   *            communicating with the remote server.
   */

  public boolean fPuts(String string)
    throws DsFileNotYetImplementedException,
	   DsFileCommunicationErrorException
  {
    _fileInfo.clear();
    
    if(_openUrl().isLocalhost())
      return _fPutsLocal(string);
    else
      return _fPutsRemote(string);

  } // end fPuts()
  
  /**
   * Read a string from the file.
   *
   * @param max_chars  The maximum number of characters to read from the
   *                   file.
   *
   * @return  A String holding the string read, or null if no string
   *          was returned.
   *
   * @exception DsFileNotYetImplementedException if DSFile local operations
   *            have not been implemented yet. Currently, this exception
   *            will be thrown, since only remote operations are provided.
   * @exception DsFileCommunicationErrorException if an error occurs while
   *            communicating with the remote server.
   */

  public String fGets(int max_chars)
    throws DsFileNotYetImplementedException,
	   DsFileCommunicationErrorException
  {
    _fileInfo.clear();
    
    if(_openUrl().isLocalhost())
      return _fGetsLocal(max_chars);
    else
      return _fGetsRemote(max_chars);

  } // end fGets()
  
  /**
   * Perform a file seek operation.
   *
   * @param offset  The number of bytes offset to use in the seek
   *                operation. The value is in units of bytes.
   * @param whence  The starting position from which to use the
   *                offset. Possible values are:
   *                <ul>
   *                <li>{@link DsFileIoMsg#SEEK_SET} (file beginning)
   *                <li>{@link DsFileIoMsg#SEEK_CUR} (current position)
   *                <li>{@link DsFileIoMsg#SEEK_END} (end of file)
   *                </ul>
   *
   * @exception DsFileNotYetImplementedException if DSFile local operations
   *            have not been implemented yet. Currently, this exception
   *            will be thrown, since only remote operations are provided.
   * @exception DsFileCommunicationErrorException if an error occurs while
   *            communicating with the remote server.
   */

  public void fSeek(int offset, int whence)
    throws DsFileNotYetImplementedException,
	   DsFileCommunicationErrorException
  {
    _fileInfo.clear();
    
    if(_openUrl().isLocalhost())
      _fSeekLocal(offset, whence);
    else
      _fSeekRemote(offset, whence);
    
  } // end fSeek()
  
  /**
   * Get the current file position (for seek operations).
   *
   * @return  The current file position, in bytes offset from the
   *          beginning of the file.
   *
   * @exception DsFileNotYetImplementedException if DSFile local operations
   *            have not been implemented yet. Currently, this exception
   *            will be thrown, since only remote operations are provided.
   * @exception DsFileCommunicationErrorException if an error occurs while
   *            communicating with the remote server.
   *
   * @see #fSeek(int,int)
   */

  public int fTell()
    throws DsFileNotYetImplementedException,
	   DsFileCommunicationErrorException

  {
    _fileInfo.clear();
    
    if(_openUrl().isLocalhost())
      return _fTellLocal();
    else
      return _fTellRemote();
  } // end fTell()
  
  // fStat()
  
  /**
   * Get the file status (stat) information.
   *
   * @return  A FileStatus instance containing status information.
   *
   * @exception DsFileNotYetImplementedException if DSFile local operations
   *            have not been implemented yet. Currently, this exception
   *            will be thrown, since only remote operations are provided.
   * @exception DsFileCommunicationErrorException if an error occurs while
   *            communicating with the remote server.
   */
  
  public FileStatus fStat()
    throws DsFileNotYetImplementedException,
	   DsFileCommunicationErrorException
  {
    _fileInfo.clear();
    
    if(_openUrl().isLocalhost())
      return _fStatLocal();
    else
      return _fStatRemote();

  } // end fStat()

  // private methods
  //================
  // this part of the class provides the implementations of each of the
  // DSFile calls for various combinations of:
  //
  //   o access type (read, write, etc.)
  //   o remote/local file
  //



  /**
   * Open a local file.
   *
   * @param mode  The access mode for this open.
   *
   * @exception DsFileNotYetImplementedException Since local file
   *            operations are not implemented yet.
   */

  private void _fOpenLocal(String mode)
    throws DsFileNotYetImplementedException
  {
    // All local operations end here or in an identical throw, so only remote URLs can be used.
    throw new DsFileNotYetImplementedException("Local file operations "
					       + "not yet implemented");
  } // end _fOpenLocal()
  
  // _fCloseLocal()
  
  /**
   * Close a local file.
   * 
   * @exception  DsFileNotYetImplementedException Since local file
   *             operations are not implemented yet.
   */
  
  private void _fCloseLocal()
    throws DsFileNotYetImplementedException
  {
    throw new DsFileNotYetImplementedException("Local file operations "
					       + "not yet implemented");
    
  } // end _fCloseLocal()
    
  // _fWriteLocal()

  /**
   * Write data to a local file.
   *
   * @param data        A byte array containing the data to write.
   * @param elem_size   The number of bytes per data element.
   * @param num_elems   The number of data elements to write.
   *
   * @exception DsFileNotYetImplementedException Since local file
   *            operations are not implemented yet.
   */

  private void _fWriteLocal(byte[] data, int elem_size, int num_elems)
    throws DsFileNotYetImplementedException
  {
    throw new DsFileNotYetImplementedException("Local file operations "
					       + "not yet implemented");
  } // end _fWriteLocal()
  
  // _fReadLocal
  
  /**
   * Read data from a local file.
   * 
   * @param elem_size   The number of bytes per data element.
   * @param num_elems   The number of data elements to read.
   * 
   * @return  A byte array containing the data read.
   *
   * @exception DsFileNotYetImplementedException Since local file
   *            operations are not implemented yet.
   */
  
  private byte[] _fReadLocal(int elem_size, int num_elems)
    throws DsFileNotYetImplementedException
  {
    throw new DsFileNotYetImplementedException("Local file operations "
					       + "not yet implemented");
  } // end _fReadLocal()
  
  /**
   * Write a string to a local file.
   *
   * @param string  The string to write.
   *
   * @exception DsFileNotYetImplementedException Since local file
   *            operations are not implemented yet.
   */

  private boolean _fPutsLocal(String string)
    throws DsFileNotYetImplementedException
  {
    throw new DsFileNotYetImplementedException("Local file operations "
					       + "not yet implemented");
  } // end _fPutsLocal()
  
  // _fGetsLocal()
  
  /**
   * Read a string from a local file.
   * 
   * @param max_chars  The maximum number of characters to read from
   *                   the file (same as the fGets() method).
   * 
   * @return  The string read from the file.
   *
   * @exception DsFileNotYetImplementedException Since local file
   *            operations are not implemented yet.
   */
  
  private String _fGetsLocal(int max_chars)
    throws DsFileNotYetImplementedException
  {
    throw new DsFileNotYetImplementedException("Local file operations "
					       + "not yet implemented");
  } // end _fGetsLocal()
    
  // _fSeekLocal()

  /**
   * Seek to a specified position in a local file.
   *
   * @param offset   The file offset to use in the seek operation.
   * @param whence   The file position from which to use the offset.
   *
   * @exception DsFileNotYetImplementedException Since local file
   *            operations are not implemented yet.
   */

  private void _fSeekLocal(int offset, int whence)
    throws DsFileNotYetImplementedException
  {
    throw new DsFileNotYetImplementedException("Local file operations "
					       + "not yet implemented");
  } // end _fSeekLocal()
  
  // _fTellLocal()
  
  /**
   * Get the position within a local file.
   * 
   * @return  The position within the file.
   *
   * @exception DsFileNotYetImplementedException Since local file
   *            operations are not implemented yet.
   */
  
  private int _fTellLocal()
    throws DsFileNotYetImplementedException
  {
    throw new DsFileNotYetImplementedException("Local file operations "
					       + "not yet implemented");
  } // end _fTellLocal()
    
  // _fStatLocal()
  
  /**
   * Get the stat info for a local file.
   *
   * @return   A FileStatus instance containing status information.
   *
   * @exception DsFileNotYetImplementedException Since local file
   *            operations are not implemented yet.
   */
  
  private FileStatus _fStatLocal()
    throws DsFileNotYetImplementedException
  {
    throw new DsFileNotYetImplementedException("Local file operations "
					       + "not yet implemented");

  } // end _fStatLocal()
    
  // _fOpenRemote()

  /**
   * Open a remote file.
   *
   * @param mode  The mode for the open operation.
   *
   * @exception DsFileCommunicationErrorException if an error occurs
   *            while communicating with the remote file handler.
   */

  private void _fOpenRemote(String mode)
    throws DsFileCommunicationErrorException
  {
    ReturnMsg return_message;
    
    try
    {
      // connect to the remote host
      
      _serverSocket = new Socket(_url.getHost(), _url.getPort());

      // The streams wrap the socket's own streams, so _sendMessage can only be used after this
      // succeeds.
      _serverInputStream =
	new CSerializableInputStream( _serverSocket.getInputStream() );
    
      _serverOutputStream =
       new CSerializableOutputStream( _serverSocket.getOutputStream() );

      // send an FOPEN message
      
      return_message = _sendMessage(new FopenMsg(_url.toString(), mode));
      
      // The server must answer with a mode equal to the request subtype. Any other mode drops the
      // connection.
      if(return_message.getMode() != DsFileIoMsg.FOPEN_SUBTYPE)
      {
	// The throw below is caught by the catch(Exception) in this method, which clears again and
	// wraps the text a second time, e.g. "DsFile: communication error: Error talking to server:
	// DsFile: communication error: Incorrect return message...". The second clear finds the fields
	// already null.
	_clearConnection();
	throw new DsFileCommunicationErrorException
	  ("Incorrect return message"
	   + "type " + return_message.getMode()
	   + " received in response to FOPEN message.");
      }
    }
    catch(Exception exc)
    {
      // A failed connect, a bad reply or a stream error all discard the connection and _url, so
      // the caller must call fOpen again.
      _clearConnection();
      throw new DsFileCommunicationErrorException
	("Error talking to server: " + exc.getMessage() );
    }
    
    // update file info
    
    _updateFileInfo( return_message );
    
  } // end _fOpenRemote()
  
  // _fCloseRemote()

  /**
   * Close a remote file.
   *
   * @exception DsFileCommunicationErrorException if an error occurs
   *            while communicating with the remote file handler.
   */

  private void _fCloseRemote()
    throws DsFileCommunicationErrorException
  {
    ReturnMsg return_message;
    
    try
    {
      // send an FCLOSE message
      
      return_message = _sendMessage(new FcloseMsg());
      
      if(return_message.getMode() != DsFileIoMsg.FCLOSE_SUBTYPE)
      {
	_clearConnection();
	throw new DsFileCommunicationErrorException
	  ("Incorrect return message"
	   + "type " + return_message.getMode()
	   + " received in response to FCLOSE message.");
      }
    }
    catch(Exception exc)
    {
      // No clear is needed here, because the finally block below always runs it.
      throw new DsFileCommunicationErrorException
	("Error talking to server: " + exc.getMessage() );
    }
    finally // ensure connection gets closed
    {
      // The connection is torn down whether or not FCLOSE succeeded. The file info is then taken
      // from the reply that was already read.
      _clearConnection();
    }
    
    // update file info from message
    
    _updateFileInfo( return_message );
    
  } // end _fCloseRemote()
  
  // _fWriteRemote

  /**
   * Write to a remote file.
   *
   * @param data        A byte array containing the data to write.
   * @param elem_size   The number of bytes per data element.
   * @param num_elems   The number of data elements to write.
   *
   * @exception DsFileCommunicationErrorException if an error occurs
   *            while communicating with the remote file handler.
   */

  private void _fWriteRemote(byte[] data, int elem_size, int num_elems)
    throws DsFileCommunicationErrorException
  {
    ReturnMsg return_message;
    
    try
    {
      // send an FWRITE message
      
      return_message = _sendMessage(new FwriteMsg(data, elem_size,
						  num_elems));
      
      if(return_message.getMode() != DsFileIoMsg.FWRITE_SUBTYPE)
      {
	_clearConnection();
	throw new DsFileCommunicationErrorException
	  ("Incorrect return message"
	   + "type " + return_message.getMode()
	   + " received in response to FWRITE message.");
      }
    }
    catch(Exception exc)
    {
      _clearConnection();
      throw new DsFileCommunicationErrorException
	("Error talking to server: " + exc.getMessage() );
    }
    
    // update file info from message
    
    _updateFileInfo( return_message );
    
  } // end _fWriteRemote()
  
  // _fReadRemote()

  /**
   * Read from a remote file.
   *
   * @param elem_size   The number of bytes per data element.
   * @param num_elems   The number of data elements to read.
   *
   * @return  A byte array containing the data read.
   *
   * @exception DsFileCommunicationErrorException if an error occurs
   *            while communicating with the remote file handler.
   */

  private byte[] _fReadRemote(int elem_size, int num_elems)
    throws DsFileCommunicationErrorException
  {
    ReturnMsg return_message;
    byte[] data;
    
    try
    {
      // send an FREAD message
      
      return_message = _sendMessage(new FreadMsg(elem_size, num_elems));
      
      if(return_message.getMode() != DsFileIoMsg.FREAD_SUBTYPE)
      {
	_clearConnection();
	throw new DsFileCommunicationErrorException
	  ("Incorrect return message"
	   + "type " + return_message.getMode()
	   + " received in response to FREAD message.");
      }
    }
    catch(Exception exc)
    {
      _clearConnection();
      throw new DsFileCommunicationErrorException
	("Error talking to server: " + exc.getMessage() );
    }
    
    // extract data part from return message

    try
    {
      Enumeration data_part_enum =
	return_message.getPartsByType(DsFileIoMsg.DATA_PART);
      
      // With no DATA_PART, nextElement throws NoSuchElementException. Here it is reported as an
      // error, unlike fGets, which returns null.
      DsMsgPart data_part = (DsMsgPart) data_part_enum.nextElement();

      data = data_part.getData();
    }
    catch(Exception exc)
    {
      // The connection is kept on this path. _fileInfo stays cleared because _updateFileInfo is
      // not reached.
      throw new DsFileCommunicationErrorException
	("Error retrieving data part from FREAD return message");
    }
    
    // update file info from message
    
    _updateFileInfo( return_message );
    
    return data;
    
  } // end _fReadRemote()
  
  // _fPutsRemote()
  
  /**
   * Write a string to a remote file.
   *
   * @param string  The string to write.
   *
   * @exception DsFileCommunicationErrorException if an error occurs
   *            while communicating with the remote file handler.
   */

  private boolean _fPutsRemote(String string)
    throws DsFileCommunicationErrorException
  {
    ReturnMsg return_message;
    
    // A reply with the right mode but an error flag does not throw. It shows only as a false
    // return value.
    try
    {
      // send an FPUTS message
      
      return_message = _sendMessage(new FputsMsg(string));
      
      if(return_message.getMode() != DsFileIoMsg.FPUTS_SUBTYPE)
      {
	_clearConnection();
	throw new DsFileCommunicationErrorException
	  ("Incorrect return message"
	   + "type " + return_message.getMode()
	   + " received in response to FPUTS message.");
      }
    }
    catch(Exception exc)
    {
      _clearConnection();
      throw new DsFileCommunicationErrorException
	("Error talking to server: " + exc.getMessage() );
    }
    
    // update file info from message
    
    _updateFileInfo( return_message );

    // return true if message not error
    
    return !return_message.isError();
    
  } // end _fPutsRemote()
  
  // _fGetsRemote
  
  /**
   * Read a string from a remote file.
   * 
   * @param max_chars  The maximum number of characters to read from
   *                   the file (same as the fGets() method).
   * 
   * @return  The string read from the file, or null if nothing is read.
   *
   * @exception DsFileCommunicationErrorException if an error occurs
   *            while communicating with the remote file handler.
   */
  
  private String _fGetsRemote(int max_chars)
    throws DsFileCommunicationErrorException
  {
    ReturnMsg return_message;
    String string;
    
    try
    {
      // send an FGETS message
      
      return_message = _sendMessage(new FgetsMsg(max_chars));
      
      if(return_message.getMode() != DsFileIoMsg.FGETS_SUBTYPE)
      {
	_clearConnection();
	throw new DsFileCommunicationErrorException
	  ("Incorrect return message"
	   + "type " + return_message.getMode()
	   + " received in response to FGETS message.");
      }
    }
    catch(Exception exc)
    {
      _clearConnection();
      throw new DsFileCommunicationErrorException
	("Error talking to server: " + exc.getMessage() );
    }
    
    // extract data part from return message

    try
    {
      Enumeration data_part_enum =
	return_message.getPartsByType(DsFileIoMsg.DATA_PART);
      
      // A reply with no DATA_PART returns null from the handler below before _updateFileInfo runs,
      // so getFileInfo then holds cleared values.
      DsMsgPart data_part = (DsMsgPart) data_part_enum.nextElement();

      // Bytes are decoded with the platform default charset, and the whole part becomes the
      // string.
      string = new String( data_part.getData() );
    }
    catch( NoSuchElementException nse_exc )
    {
      /** a NoSuchElementException means that no DATA_PART exists
       *  in the return message. In this case, we return a null string.
       */

      return null;
    }
    catch(Exception exc)
    {
      throw new DsFileCommunicationErrorException
	("Error retrieving data part from FGETS return message");
    }
    
    // update file info from message
    
    _updateFileInfo( return_message );
    
    return string;
    
  } // end _fGetsRemote()
  
  // _fSeekRemote()

  /**
   * Seek to a specified position in a remote file.
   *
   * @param offset     The file offset to use in the seek operation.
   * @param whence     The file position from which to use the offset.
   *
   * @exception DsFileCommunicationErrorException if an error occurs
   *            while communicating with the remote file handler.
   */

  private void _fSeekRemote(int offset, int whence)
    throws DsFileCommunicationErrorException
  {
    ReturnMsg return_message;
    
    try
    {
      // send an FSEEK message
      
      return_message = _sendMessage(new FseekMsg(offset, whence));
      
      if(return_message.getMode() != DsFileIoMsg.FSEEK_SUBTYPE)
      {
	_clearConnection();
	throw new DsFileCommunicationErrorException
	  ("Incorrect return message"
	   + "type " + return_message.getMode()
	   + " received in response to FSEEK message.");
      }
    }
    catch(Exception exc)
    {
      _clearConnection();
      throw new DsFileCommunicationErrorException
	("Error talking to server: " + exc.getMessage() );
    }
    
    // update file info from message
    
    _updateFileInfo( return_message );
    
  } // end _fSeekRemote()
  
  // _fTellRemote()
  
  /**
   * Get the position within a remote file.
   * 
   * @return  The position within the file.
   *
   * @exception DsFileCommunicationErrorException if an error occurs
   *            while communicating with the remote file handler.
   */
  
  private int _fTellRemote()
    throws DsFileCommunicationErrorException
  {
    ReturnMsg return_message;
    
    // FTELL carries no data part. The position comes from the INFO_PART copied into _fileInfo.
    try
    {
      // send an FTELL message
      
      return_message = _sendMessage(new FtellMsg());
      
      if(return_message.getMode() != DsFileIoMsg.FTELL_SUBTYPE)
      {
	_clearConnection();
	throw new DsFileCommunicationErrorException
	  ("Incorrect return message"
	   + "type " + return_message.getMode()
	   + " received in response to FTELL message.");
      }
    }
    catch(Exception exc)
    {
      _clearConnection();
      throw new DsFileCommunicationErrorException
	("Error talking to server: " + exc.getMessage() );
    }
    
    // update file info from message
    
    _updateFileInfo( return_message );
    
    // return updated file position
    
    return _fileInfo.getFilePos();
    
  } // end _fTellRemote()
  
  // _fStatRemote()
  
  /**
   * Get the stat info for a remote file.
   *
   * @return   A FileStatus instance containing status information.
   *
   * @exception DsFileCommunicationErrorException if an error occurs
   *            while communicating with the remote file handler.
   */
  
  private FileStatus _fStatRemote()
    throws DsFileCommunicationErrorException
  {
    ReturnMsg return_message;
    
    try
    {
      // send an FSTAT message
      
      return_message = _sendMessage(new FstatMsg());
      
      // The returned FileStatus is built from the freshly updated _fileInfo, not from a separate
      // part.
      if(return_message.getMode() != DsFileIoMsg.FSTAT_SUBTYPE)
      {
	_clearConnection();
	throw new DsFileCommunicationErrorException
	  ("Incorrect return message"
	   + "type " + return_message.getMode()
	   + " received in response to FSTAT message.");
      }
    }
    catch(Exception exc)
    {
      _clearConnection();
      throw new DsFileCommunicationErrorException
	("Error talking to server: " + exc.getMessage() );
    }
    
    // update file info from message
    
    _updateFileInfo( return_message );
    
    // return file status information
    
    return new FileStatus(_fileInfo.getFileSize(),
			  _fileInfo.getFileAccessTime(),
			  _fileInfo.getFileModifyTime(),
			  _fileInfo.getFileChangeTime() );

  } // end _fStatRemote()
  
  // _sendMessage()
  
  /**
   * Send a message using the server file I/O connection.
   *
   * @param message The message to send.
   *
   * @return  Returns the return message from the server.
   *
   * @exception  IOException If an IO error occurs during message communication.
   */
  
  private ReturnMsg _sendMessage(DsFileIoMsg message)
    throws IOException
  {
    // One request, then one blocking read of the reply on the same connection. The socket has no
    // read timeout, so this waits until the server answers or closes. With no open connection the
    // null streams throw, and callers turn that into a communication error.
    message.write( _serverOutputStream );
    // The reply is parsed straight from the stream. A partial or malformed reply leaves the stream
    // at an unknown position, which is why callers drop the connection on any failure.
    return new ReturnMsg( _serverInputStream );
  } // end _sendMessage()
  
  /**
   * Get the info part from a ReturnMsg instance and use its
   * contents to update the local file information.
   * 
   * @param message The ReturnMsg instance to retrieve the info part from.
   * 
   * @exception DsFileCommunicationErrorException if the info part
   *            cannot be retrieved from the message.
   */
  
  private void _updateFileInfo(ReturnMsg message)
    throws DsFileCommunicationErrorException
  {
    try
    {
      // extract info part from return message
      
      Enumeration info_part_enum =
	message.getPartsByType(DsFileIoMsg.INFO_PART);
      
      // Every reply must carry an INFO_PART. A missing one surfaces as NoSuchElementException and
      // is turned into the error below.
      DsMsgPart info_part = (DsMsgPart) info_part_enum.nextElement();

      // The reference is replaced rather than the old instance being filled in, so a FileInfo
      // obtained earlier from getFileInfo does not see these values.
      _fileInfo = new FileInfo( info_part.getData() );
    }
    catch(Exception exc)
    {
      // A reply without usable info leaves default values, not the previous operation's values.
      _fileInfo.clear();
	
      throw new DsFileCommunicationErrorException
	("Error retrieving file info part from FWRITE return message");
    }

  } // end _updateFileInfo()
    
  
  /**
   * Clear the internal connection state. Called when an error occurs
   * in communicating with the remote server.
   */

  private void _clearConnection()
  {
    if(_serverSocket != null)
    {
      try
      {
	// Close errors are ignored because all connection state is discarded anyway.
	_serverSocket.close();
      }
      catch(IOException exc) { }
    }

    // Clearing _url too means every later public call but fOpen throws a communication error
    // until fOpen succeeds again.
    _url                  = null;
    _serverSocket         = null;
    _serverInputStream    = null;
    _serverOutputStream   = null;
    
  } // end _clearConnection()

  /**
   * Get the URL of the open connection.
   *
   * @exception DsFileCommunicationErrorException if no connection is open.
   */

  private DsUrl _openUrl()
    throws DsFileCommunicationErrorException
  {
    if(_url == null)
      throw new DsFileCommunicationErrorException("No open connection");
    return _url;
  } // end _openUrl()
  
  /**
   * Obtain the FileInfo instance containing up-to-date information
   * about the remote file.
   */
  
  public FileInfo getFileInfo()
  {
    // This returns the live instance. The next public call clears it in place, while a successful
    // reply installs a new instance.
    return _fileInfo;
  } // end getFileInfo()

} // end class DsFileCommunicator
