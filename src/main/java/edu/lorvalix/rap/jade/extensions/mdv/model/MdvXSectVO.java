package edu.lorvalix.rap.jade.extensions.mdv.model;

import edu.lorvalix.rap.jade.model.dataaccess.VOPostProcessor;
import edu.lorvalix.rap.mdv.core.MasterHdr;
import edu.lorvalix.rap.mdv.core.MdvVsect;
import edu.lorvalix.rap.mdv.exts.msg.MdvMsgMultipartException;
import edu.lorvalix.rap.mdv.exts.msg.ReplyMsg;

import java.util.Vector;
import java.util.logging.Logger;

/**
 * Value object for one vertical section. The level number is always 0 because a cross section has
 * no single level.
 */
public class MdvXSectVO extends MdvVOImpl {
  private static final Logger _log = Logger.getLogger(  MdvXSectVO.class.getName());

  /**
   * This is never null once construction completes.
   */
  private final MdvVsect _mdvVsect;
  
  public MdvXSectVO( MdvDataDesc mdvDesc, ReplyMsg reply, MdvVsect mdvVsect,
      VOPostProcessor postProcessor ) {
    
    super( mdvDesc, reply, null, 0  /* levelNum, no levelNum for cross sections */,
        mdvVsect.getFields(), postProcessor );
    
    if ( mdvVsect == null) {
        throw new NullPointerException(
          "Cannot create MdvXSectVO with a null "
              + " mdvVsect in MdvXSectVO() ");
    }
    
    _mdvVsect  = mdvVsect;
  }
  
  /**
   * Returns the mdv header from the reply msg, if present, or null if reply does not contain 
   * headers.
   * 
   */
  public MasterHdr getMasterHeader() {
  	// A multipart error and a missing reply both give null, so callers cannot tell the two apart.
  	ReplyMsg reply = getReplyMsg();
  	
  	if ( reply != null ) {
  		try {
  			return reply.getMasterHdr();
  		} catch (MdvMsgMultipartException e) {
  			e.printStackTrace();
  			return null;
  		}
  	}
  	return null;
  }
  
  /**
   * Returns a Vector of vsect sample points
   * 
   * @return sample pts
   */
  public Vector getSamplePts() {
    return _mdvVsect.getSamplePts();
  }
  
  public MdvVsect getMdvVsect() {
    return _mdvVsect;
  }


}
