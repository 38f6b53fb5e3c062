package edu.lorvalix.rap.mdv.core;

import java.util.Vector;
import java.util.logging.Logger;

/**
 * MDV headers
 * - contains collections of headers
 */
public class MdvHeaders
{
  /**
   * Groups the master header with its field, vlevel and chunk headers. The getters return the live
   * vectors rather than copies, so callers edit the stored lists directly.
   */
  static final Logger _log = Logger.getLogger(MdvHeaders.class.getName());
  /**
   * Null until setMasterHeader is called.
   */
  private MasterHdr masterHdr;
  private Vector<FieldHdr> fieldHeaders = new Vector<FieldHdr>( );
  private Vector<VlevelHdr> vLevelHeaders = new Vector<VlevelHdr>( );
  private Vector<ChunkHdr> chunkHeaders = new Vector<ChunkHdr>( );

  /**
   * Return current master header object
   * @return
   */
  public MasterHdr getMasterHeader() {
    return masterHdr;
  }

  /**
   * Set the master header
   * @param masterHdr
   */
  public void setMasterHeader (MasterHdr masterHdr)
  {
    this.masterHdr = masterHdr;
  }

  /**
   * Add a field header
   * @param fieldHeader
   */
  public void addFieldHeader(FieldHdr fieldHeader) {
    // Headers are appended in the order of the calls.
    this.fieldHeaders.add(fieldHeader);
  }

  /**
   * Get vector of field headers
   * @return
   */
  public Vector<FieldHdr> getFieldHeaders() {
    return fieldHeaders;
  }

  /**
   * Set list of field headers
   * @param fieldHeaders
   */
  public void setFieldHeaders(Vector<FieldHdr> fieldHeaders) {
    // Replaces the vector, so one obtained earlier from getFieldHeaders no longer reflects this
    // object.
    this.fieldHeaders = fieldHeaders;
  }
  
  /**
   * Add a chunk header
   * @param chunkHeader
   */
  public void addChunkHeader(ChunkHdr chunkHeader) {
    this.chunkHeaders.add(chunkHeader);
  }

  /**
   * Get chunk headers
   * @return
   */
  public Vector<ChunkHdr> getChunkHeaders() {
    return chunkHeaders;
  }

  /**
   * Set chunk headers
   * @param chunkHeaders
   */
  public void setChunkHeaders(Vector<ChunkHdr> chunkHeaders) {
    this.chunkHeaders = chunkHeaders;
  }

  /**
   * Add vertical level header
   * @param levelHeader
   */
  public void addVLevelHeader(VlevelHdr levelHeader) {
    this.vLevelHeaders.add(levelHeader);
  }

  /**
   * Get vertical level headers
   * @return
   */
  public Vector<VlevelHdr> getVLevelHeaders() {
    return vLevelHeaders;
  }

  /**
   * Set vertical level headers
   * @param levelHeaders
   */
  public void setVLevelHeaders(Vector<VlevelHdr> levelHeaders) {
    this.vLevelHeaders = levelHeaders;
  }

  /**
   * Whether the master header says vlevel headers are included
   * @return
   */
  public boolean isVLevelIncluded ()
  {
    // Requires a master header and throws NullPointerException if none has been set.
    return masterHdr.isVlevelIncluded();
  }

}  // class MdvHeaders
