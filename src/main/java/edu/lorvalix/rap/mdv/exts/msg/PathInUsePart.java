package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;

/**
 *  Provides a class for the MDV path-in-use msg part.
 */
public class PathInUsePart extends DsMsgPart implements Serializable
{

  //
  //  protected and private data members.
  //

  private String _path;


  //
  //  public methods.
  //

  //----------------------------------------------------------------------
  //  constructors.
  //

  /**
   *  Creates a PathInUsePart object out of the passed string.
   *
   *  @param path  The path string.
   */
  public PathInUsePart(String path)
  {
    // A null path fails in setPath with a NullPointerException.
    super(MdvMsg.PATH_IN_USE_PART, 0);
    setPath(path);
  }


  //----------------------------------------------------------------------
  //  constructors.
  //

  /**
   *  Creates a PathInUsePart object out of the passed DsMsgPart
   *  object.
   *
   *  @param msg_part  The DsMsgPart object.
   *
   *  @exception  java.lang.IllegalArgumentException
   *              Thrown if the input <code>DsMsgPart</code> object
   *              doesn't have the correct type.
   */
  public PathInUsePart(DsMsgPart msg_part)
    throws IllegalArgumentException
  {
    super(msg_part);

    //
    //  check the data type.
    //

    if (msg_part.getDataType() != MdvMsg.PATH_IN_USE_PART)
      throw new IllegalArgumentException("msg_part must have data type " +
					 MdvMsg.PATH_IN_USE_PART);

    // _buf is the body the base class copied from msg_part. Its string is read back below.
    CSerializableInputStream stream =
      new CSerializableInputStream(new ByteArrayInputStream(_buf));

    try
    {
      readBytes(stream);
    }
    catch (IOException exc)
    {
      throw new IllegalArgumentException("msg_part body could not be read", exc);
    }
  }


  //----------------------------------------------------------------
  //  serialization and printing methods.
  //

  //----------------------------------------
  //  readBytes().
  //

  protected void readBytes(CSerializableInputStream stream)
    throws IOException
  {
    // getLength() is evaluated before setPath runs, so the read uses the incoming part's length.
    // setPath then resets it to the path length plus one.
    setPath(stream.readString(getLength()));
  }


  //--------------------------------------------------
  //  print().
  //

  public void print(PrintStream stream)
  {
    stream.println("Path in use part:");
    stream.println("=================");

    //
    //  print parent class stuff.
    //

    super.print(stream);

    //
    //  print member stuff.
    //

    stream.println("   path = " + _path);
    stream.println();
  }


  //--------------------------------------------------
  //  loadBuffer().
  //

  protected void loadBuffer()
  {
    ByteArrayOutputStream b_stream = new ByteArrayOutputStream();
    CSerializableOutputStream stream =
      new CSerializableOutputStream(b_stream);

    try
    {
      // The field width is getLength(), which setPath set to the string length plus one for the
      // terminator. For example, "/data" gives 6.
      stream.writeString(_path, getLength());
    }
    catch (IOException exc)
    {
      exc.printStackTrace();
    }

    _buf = b_stream.toByteArray();
  }


  //----------------------------------------------------------------
  //  access methods.
  //

  public void setPath(String path)
  {
    // Counts chars, not encoded bytes: "/data/mdv" (9 chars) sets length 10.
    _path = path;

    //
    //  include the null char.
    //

    _setLength(_path.length() + 1);
  }

  public String getPath()
  {
    return(_path);
  }

}
