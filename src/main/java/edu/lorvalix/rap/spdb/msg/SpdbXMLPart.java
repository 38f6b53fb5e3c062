package edu.lorvalix.rap.spdb.msg;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;

public class SpdbXMLPart extends DsMsgPart implements Serializable
{
  private String _xml;

  /**
   * Constructs an SpdbXMLPart message part, defining an arbitrary xml 
   * string, for inclusion in the aux_xml section of the body of a spdb_msg.
   * 
   * @param metarFilteringXML
   *          xml string.
   */
  public SpdbXMLPart(String metarFilteringXML)
  {
    // Data type 77511 marks an aux-XML part; the copy constructor rejects any part whose type
    // differs.
    super(SpdbMsg.AUX_XML_PART, 0);
    setXml(metarFilteringXML);
  }

  /**
   * Constructs an SpdbXMLPart from an existing DsMsgPart whose data type must
   * be 77511
   * 
   * @param msg_part
   *          the DsMsgPart to be cloned
   * 
   * @throws IllegalArgumentException
   *           if the DsMsgPart does not have the correct data type.
   */
  public SpdbXMLPart(DsMsgPart msg_part) throws IllegalArgumentException
  {
    super(msg_part);

    // The check runs only after super(msg_part) has copied the part, so a wrong type still throws.
    if (msg_part.getDataType() != SpdbMsg.AUX_XML_PART)
      throw new IllegalArgumentException("msg_part must have data type 77511");

    CSerializableInputStream stream = new CSerializableInputStream(new ByteArrayInputStream(_buf));
    try
    {
      readBytes(stream);
    }
    catch (IOException exc)
    {
      // On a read failure the error is only printed and _xml stays null.
      exc.printStackTrace();
    }
  }

  /** Used intrinsically to read the buffer */
  protected void readBytes(CSerializableInputStream stream) throws IOException
  {
    // getLength() is one more than the character count, matching the width that setXml sets and
    // that loadBuffer writes.
    setXml(stream.readString(getLength()));
  }

  @Override
  public void print(PrintStream stream)
  {
    stream.println("AUX XML part:");
    stream.println("=============");
    super.print(stream);

    stream.println("   XML = " + _xml);

    stream.println();
  }

  @Override
  /** Used internally to convert raw data to byte buffer. */
  protected void loadBuffer()
  {
    ByteArrayOutputStream b_stream = new ByteArrayOutputStream();
    CSerializableOutputStream stream = new CSerializableOutputStream(b_stream);

    try
    {
      stream.writeString(_xml, getLength());
    }
    catch (IOException exc)
    {
      exc.printStackTrace();
    }
    // If writeString fails, _buf holds whatever bytes were written before the failure.
    _buf = b_stream.toByteArray();
  }

  /** Gets the filtering xml string for this part */
  public String getXml()
  {
    return _xml;
  }

  /** Sets the filtering xml string for this part */
  public void setXml(String xml)
  {
    _xml = xml;
    // The length is one beyond the character count, so "abc" gives 4. A null xml throws
    // NullPointerException here.
    this._setLength(xml.length() + 1);
  }
}
