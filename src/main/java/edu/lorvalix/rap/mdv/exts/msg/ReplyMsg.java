package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.didss.DsMessage;
import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.mdv.core.Field;
import edu.lorvalix.rap.mdv.core.FieldHdr;
import edu.lorvalix.rap.mdv.core.MasterHdr;
import edu.lorvalix.rap.mdv.core.Mdv;
import edu.lorvalix.rap.mdv.core.MdvBuffer;
import edu.lorvalix.rap.mdv.core.VlevelHdr;
import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Logger;

/**
    Defines an MDV message that packages volume data.
**/
public class ReplyMsg extends MdvMsg implements Serializable
{
    
    ///////////////////////////////
    // Constants
    ///////////////////////////////
    /**
        Used by java.util.logging.
    **/
    private static final Logger _log =
        Logger.getLogger(MdvMsg.class.getName());
    
    /////////////////////////////////////////////////////
    // CONSTRUCTORS
    /////////////////////////////////////////////////////
    /**
         Constructs ReplyMsg object with the given message subtype.
         @param msg_subtype integer type of message.
    **/
    public ReplyMsg(int msg_subtype)
    {
        // Every reply built here gets message type 20000 and category 8389424. Only the subtype
        // varies.
        super(MdvMsg.REPLY_MESSAGE_TYPE, msg_subtype);
        setCategory(8389424);
    }
    
    /**
         Constructs ReplyMsg object from a DsMessage.
         @param msg message to copy.
         @exception java.io.IOException
    **/
    public ReplyMsg(DsMessage msg) throws IOException
    {
        super(msg);
    }
    
    /**
         Construct ReplyMsg object from a CSerializInputStream.
         
         @roseuml:associates CSerializableInputStream
         
         @param stream stream being read from.
         @exception java.io.IOException
    **/
    public ReplyMsg(CSerializableInputStream stream) throws IOException
    {
        super(stream);
    }
    
    /////////////////////////////////////////////////////
    // ACCESSOR METHODS
    /////////////////////////////////////////////////////
    /**
         Gets the Mdv data held in a single buffer part.
         @return the Mdv data, or null if the message has no single buffer part.
    **/
    public edu.lorvalix.rap.mdv.core.Mdv getData()
    {
        /////////////////////////////////////////////////////////////
        // Assume that the Mdv is held in a SingleBufferPart.
        /////////////////////////////////////////////////////////////
        if (partExists(MdvMsg.SINGLE_BUFFER_PART)) {
            DsMsgPart msg_part = null;
            Enumeration buffer_part_enum = getPartsByType(MdvMsg.SINGLE_BUFFER_PART);
            // Only the first 50910 part is read. Any further ones are ignored.
            msg_part = (DsMsgPart) buffer_part_enum.nextElement();
            SingleBufferPart buffer_part = new SingleBufferPart(msg_part);
            Mdv data = buffer_part.getMdvData();
            return (data);
        }
        else {
            // Returns null rather than throwing. getDataMultipart reports missing parts with an
            // exception instead.
            _log.fine("ReplyMsg::getData() does not handle multi-part " +
                    "messages.  Use ReplyMsg::getDataMultipart() instead " +
                    "within a try-catch block.");
            return(null);
        }
    }
    
    /**
     * Get the Mdv object from the reply.  An exception will be thrown
     * if all parts necessary to reconstruct the Mdv object are not
     * present.
     * @return the Mdv object
     * @throws MdvMsgMultipartException
     */
    public edu.lorvalix.rap.mdv.core.Mdv getDataMultipart()
        throws MdvMsgMultipartException
    {
        /////////////////////////////////////////////////////////////
        // Assume that the Mdv is held in a SingleBufferPart.
        /////////////////////////////////////////////////////////////
        if (partExists(MdvMsg.SINGLE_BUFFER_PART)) {
            // get data buffer.
            Enumeration buffer_part_enum = getPartsByType(MdvMsg.SINGLE_BUFFER_PART);
            // Single buffer path. The Mdv comes from the first 50910 part, and the optional header
            // parts below are laid over it.
            SingleBufferPart buffer_part =
                new SingleBufferPart((DsMsgPart) buffer_part_enum.nextElement());
            Mdv mdvData = buffer_part.getMdvData();
            
            // get master header file.
            if (partExists(MdvMsg.MASTER_HEADER_FILE_PART)) {
                // Only the first 50501 part is used, and it becomes the Mdv's file master header.
                Enumeration master_part_enum = getPartsByType(MdvMsg.MASTER_HEADER_FILE_PART);
                MasterHeaderPart master_part =
                    new MasterHeaderPart((DsMsgPart) master_part_enum.nextElement());
                mdvData.setMasterHdrFile(master_part.getMasterHeader());
            }
            
            // get field hdr file's.
            Vector<FieldHdr> file_field_hdrs = new Vector<FieldHdr>(10, 10);
            
            // Header parts are kept in the order getPartsByType returns them. That order is how
            // they are matched to fields further down.
            if (partExists(MdvMsg.FIELD_HEADER_FILE_FIELD_PART)) {
                Enumeration hdr_enum = getPartsByType(MdvMsg.FIELD_HEADER_FILE_FIELD_PART);
                while(hdr_enum.hasMoreElements()) {
                    FieldHeaderFileFieldPart hdr_part =
                        new FieldHeaderFileFieldPart((DsMsgPart) hdr_enum.nextElement());
                    file_field_hdrs.add(hdr_part.getFieldHeader());
                }
            }
            
            // get vhdr file's.
            Vector<VlevelHdr> file_vlevel_hdrs = new Vector<VlevelHdr>(10, 10);
            
            if (partExists(MdvMsg.VLEVEL_HEADER_FILE_FIELD_PART)) {
                Enumeration hdr_enum = getPartsByType(MdvMsg.VLEVEL_HEADER_FILE_FIELD_PART);
                while(hdr_enum.hasMoreElements()) {
                    VlevelHeaderFileFieldPart hdr_part =
                        new VlevelHeaderFileFieldPart((DsMsgPart) hdr_enum.nextElement());
                    file_vlevel_hdrs.add(hdr_part.getVlevelHeader());
                }
            }
            
            ///////////////////////
            // Sanity Checks
            ///////////////////////
            Vector<Field> fields = mdvData.getFields();
            
            // check field hdr file's.
            if (file_field_hdrs.size() > 0) {
                
                // Field headers are matched to fields by position, so the counts must be equal.
                // For example, 3 fields with 2 header parts throws. With no header parts, the
                // fields are left unchanged.
                if (file_field_hdrs.size() != fields.size())
                    throw new MdvMsgMultipartException("ReplyMsg::getDataMultipart(): " +
                            "Number of file field headers doesn't match number of fields");
                
                // put header into each field.
                Enumeration hdr_enum  = file_field_hdrs.elements();
                Enumeration field_enum = fields.elements();
                while (field_enum.hasMoreElements()) {
                    Field field = (Field) field_enum.nextElement();
                    FieldHdr file_field_hdr = (FieldHdr) hdr_enum.nextElement();
                    field.setFieldHeaderFile(file_field_hdr);
                }
            }
            
            // check vlevel hdr file's.
            if (file_vlevel_hdrs.size() > 0) {
                
                // The same rule applies to vlevel headers. It is checked separately from the field
                // header count.
                if (file_vlevel_hdrs.size() != fields.size())
                    throw new MdvMsgMultipartException("ReplyMsg::getDataMultipart(): " +
                            "Number of file vlevel headers doesn't match number of fields");
                
                // put header into each field.
                Enumeration hdr_enum  = file_vlevel_hdrs.elements();
                Enumeration field_enum = fields.elements();
                while (field_enum.hasMoreElements()) {
                    Field field = (Field) field_enum.nextElement();
                    VlevelHdr file_vlevel_hdr = (VlevelHdr) hdr_enum.nextElement();
                    field.setVlevelHeaderFile(file_vlevel_hdr);
                }
            }
            
            return(mdvData);
        }
        else {
            // Multi-part path. A 50501 master header is required; without one, control falls
            // through to the exception at the end of the method.
            Mdv mdvData = null;
            
            /////////////////////////////////////////////////////////////
            // Assume that the Mdv is spread between multiple parts.
            /////////////////////////////////////////////////////////////
            if (this.partExists(MdvMsg.MASTER_HEADER_FILE_PART)) {
                Enumeration master_header_enum = getPartsByType(MdvMsg.MASTER_HEADER_FILE_PART);
                MasterHeaderFilePart master_part =
                    new MasterHeaderFilePart((DsMsgPart) master_header_enum.nextElement());
                // The Mdv starts from the master header alone. Fields are added below.
                mdvData = new Mdv(master_part.getMasterHeader());
                
                int initCapacity = 10;
                int increment    = 10;
                Vector fieldHeaders  = new Vector(initCapacity, increment);
                Vector vlevelHeaders = new Vector(initCapacity, increment);
                
                // Load field header part array.
                if (this.partExists(MdvMsg.FIELD_HEADER_FILE_PART)) {
                    Enumeration field_header_enum = getPartsByType(MdvMsg.FIELD_HEADER_FILE_PART);
                    while (field_header_enum.hasMoreElements()) {
                        FieldHeaderFilePart field_part =
                            new FieldHeaderFilePart((DsMsgPart)
                                field_header_enum.nextElement());
                        fieldHeaders.add(field_part);
                    }
                }
                
                // Load vlevel header part array.
                if (this.partExists(MdvMsg.VLEVEL_HEADER_FILE_PART)) {
                    Enumeration vlevel_header_enum = getPartsByType(MdvMsg.VLEVEL_HEADER_FILE_PART);
                    while (vlevel_header_enum.hasMoreElements()) {
                        VlevelHeaderFilePart vlevel_part =
                            new VlevelHeaderFilePart((DsMsgPart)
                                vlevel_header_enum.nextElement());
                        vlevelHeaders.add(vlevel_part);
                    }
                }
                
                if (this.partExists(MdvMsg.PATH_IN_USE_PART)) {
                    // TODO: load multi buffer part array.
                }
                
                // Field and vlevel header parts are paired by position, so their counts must
                // match. With neither present, the Mdv is returned with no fields.
                if (fieldHeaders.size() != vlevelHeaders.size()) {
                    throw new MdvMsgMultipartException("ReplyMsg::getDataMultipart(): " +
                            "fieldHeaders.size = " + fieldHeaders.size() +
                            " does not equal vlevelHeaders.size = " + vlevelHeaders.size());
                }
                
                // add master header and fields to mdv object.
                for (Enumeration fi  = fieldHeaders.elements(),
                vi  = vlevelHeaders.elements();
                fi.hasMoreElements();
                ) {
                    
                    FieldHeaderFilePart myFieldHeader = (FieldHeaderFilePart) fi.nextElement();
                    VlevelHeaderFilePart myVlevelHeader = (VlevelHeaderFilePart) vi.nextElement();
                    // Each Field is built from the field header and the vlevel header at the same
                    // position.
                    Field myField = new Field(myFieldHeader.getFieldHeader(),
                            myVlevelHeader.getVlevelHdr());
                    mdvData.addField(myField);
                }
                return(mdvData);
            }
        }
        
        // Reached only when the message has neither a 50910 part nor a 50501 part.
        throw new MdvMsgMultipartException("ReplyMsg::getDataMultipart(): " +
                "No master header found in message.");
    }
    
    /**
         Get the MdvBuffer that contains this Mdv data.
         @return mdv_data_buffer buffer that holds Mdv data in a byte buffer.
    **/
    public edu.lorvalix.rap.mdv.core.MdvBuffer getDataBuffer()
    {
        /////////////////////////////////////////////////////////////
        // Assume that the Mdv is held in a SingleBufferPart.
        /////////////////////////////////////////////////////////////
        if (partExists(MdvMsg.SINGLE_BUFFER_PART)) {
            DsMsgPart msg_part = null;
            Enumeration buffer_part_enum = getPartsByType(MdvMsg.SINGLE_BUFFER_PART);
            msg_part = (DsMsgPart) buffer_part_enum.nextElement();
            SingleBufferPart buffer_part = new SingleBufferPart(msg_part);
            // Returns the buffer of the first 50910 part. When there is none, it logs at fine
            // level and returns null.
            MdvBuffer buffer = buffer_part.getMdvDataBuffer();
            return (buffer);
        }
        else {
            _log.fine("ReplyMsg::getDataBuffer() does not implement " +
                    "multi-part messages yet.");
            return(null);
        }
    }
    
    /**
         Get the Master Header.
         @return master_hdr
     * @throws MdvMsgMultipartException
    **/
    public edu.lorvalix.rap.mdv.core.MasterHdr getMasterHdr()
        throws MdvMsgMultipartException
    {
        // Unlike getMasterHdrFile, a missing 50500 part throws here instead of returning null.
        if (partExists(MdvMsg.MASTER_HEADER_PART)) {
            DsMsgPart msg_part = null;
            Enumeration master_header_enum = getPartsByType(MdvMsg.MASTER_HEADER_PART);
            msg_part = (DsMsgPart) master_header_enum.nextElement();
            MasterHeaderPart master_part = new MasterHeaderPart(msg_part);
            MasterHdr master_hdr = master_part.getMasterHeader();
            return (master_hdr);
        }
        else
            throw new MdvMsgMultipartException("ReplyMsg::getDataMultipart(): " +
                    "No master header found in message.");
    }
    
    
    /**
         Get a MasterHdrFile object.
         @return master_hdr_file object.
         NULL if the part is not present in the reply message
     */
    
    public edu.lorvalix.rap.mdv.core.MasterHdr getMasterHdrFile()
    {
        // get master header.
        if (partExists(MdvMsg.MASTER_HEADER_FILE_PART)) {
            // Only the first 50501 part is read.
            DsMsgPart msg_part = null;
            Enumeration master_header_enum = getPartsByType(MdvMsg.MASTER_HEADER_FILE_PART);
            msg_part = (DsMsgPart) master_header_enum.nextElement();
            MasterHeaderPart master_part = new MasterHeaderPart(msg_part);
            MasterHdr master_hdr = master_part.getMasterHeader();
            return (master_hdr);
        }
        else
            return (null);
    }
    
    /**
         Get a Vector of Field Headers (FieldHdr).
         @return Vector of file field_hdrs.
         NULL if no field header file parts in the message.
     */
    
    public java.util.Vector getFileFieldHdrs()
    {
        // get file field headers.
        if (partExists(MdvMsg.FIELD_HEADER_FILE_PART)) {
            // Returns null, not an empty Vector, when no 50511 part exists, so callers must check
            // for null. Headers keep the part order.
            Vector field_headers = new Vector();
            DsMsgPart msg_part = null;
            Enumeration field_header_enum = getPartsByType(MdvMsg.FIELD_HEADER_FILE_PART);
            while(field_header_enum.hasMoreElements())
            {
                msg_part = (DsMsgPart) field_header_enum.nextElement();
                FieldHeaderFilePart field_part = new FieldHeaderFilePart(msg_part);
                field_headers.add(field_part.getFieldHeader());
            }
            return (field_headers);
        }
        else
            return (null);
    }
    /**
         Get a Vector of Vlevel Headers (VlevelHdr).
         @return Vector of vlevel_hdrs.
         NULL if no vlevel header file parts in the message.
     */
    
    public java.util.Vector getFileVlevelHdrs()
    {
        // get file vlevel headers.
        if (partExists(MdvMsg.VLEVEL_HEADER_FILE_PART)) {
            // Same rule for 50521 parts: null when absent, and headers keep the part order.
            Vector vlevel_headers = new Vector();
            DsMsgPart msg_part = null;
            Enumeration vlevel_header_enum = getPartsByType(MdvMsg.VLEVEL_HEADER_FILE_PART);
            while(vlevel_header_enum.hasMoreElements())
            {
                msg_part = (DsMsgPart) vlevel_header_enum.nextElement();
                VlevelHeaderFilePart vlevel_part = new VlevelHeaderFilePart(msg_part);
                vlevel_headers.add(vlevel_part.getVlevelHdr());
            }
            return (vlevel_headers);
        }
        else
            return (null);
    }
    
    
    
    /**
         Gets the NcfBuffer that is in this message
    **/
    public NcfBufferPart getNcfBuffer()
            throws MdvMsgException
    {
        if (partExists(MdvMsg.NCF_BUFFER_PART))
        {
            DsMsgPart msg_part = null;
            Enumeration buffEnum =
                    getPartsByType(MdvMsg.NCF_BUFFER_PART);
            // Only the first 51010 part is returned. A missing part throws MdvMsgException rather
            // than returning null.
            msg_part = (DsMsgPart) buffEnum.nextElement();
            NcfBufferPart ncfBufferPart = new NcfBufferPart(msg_part);
            return ncfBufferPart;
        }
        else
        {
            throw new MdvMsgException(
                    getClass().getName() +
                    ": getNcfBuffer() " +
                    "could not find a NCF_BUFFER_PART");
        }
    }
    
}
