package edu.lorvalix.rap.mdv.core;

import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.Vector;

/**
 * A chunk holding the sample points of a cross section and the spacing read with them.
 */
public class XSectSamplePtsChunk extends Chunk implements Serializable
{
   private Vector _samplePts = new Vector();
   /**
    * Stays NaN until a read succeeds.
    */
   private float _deltaX = Float.NaN;

   /**
    Create a sample points chunk from a generic chunk, reading the sample
    points of an xsect from the chunk data.
    @see ChunkHdr#getChunkId

    @param chunk a Chunk of unknown type which is to be converted to a XSectSamplePtsChunk.
    */
    
   public XSectSamplePtsChunk(Chunk chunk)
   {

      // An IOException here is printed, not thrown, so a short or bad chunk leaves only the points
      // read before the failure.
      super(chunk);
      CSerializableInputStream stream = 
         new CSerializableInputStream(new ByteArrayInputStream(chunk.getData()));
 
      try
      {
         readCSerial(stream);
      }
      catch (IOException exc) 
         {
         exc.printStackTrace();
      }
   }




   public XSectSamplePtsChunk(ChunkHdr header, CSerializableInputStream stream) throws IOException
   {

      super(header, stream);
      // Parses the _data bytes filled by the super constructor, not the outer stream.
      CSerializableInputStream i_stream = 
         new CSerializableInputStream(new ByteArrayInputStream (_data));
      readCSerial(i_stream);
    
   }

   public void readCSerial(CSerializableInputStream stream) throws IOException
   {
      // Layout: int, point count, deltaX float, two ints, the sample points, then one trailing
      // int.
      int someInt; //some int not used

      someInt = stream.readInt();

      int numSamplePts = stream.readInt();

      _deltaX = stream.readFloat();

      someInt = stream.readInt();
      someInt = stream.readInt();

      // A zero or negative count reads no points.
      for (int i = 0;i < numSamplePts; i++)
      {
         VsectSamplePt samplePt = new VsectSamplePt(stream);
            _samplePts.add(samplePt);
      }

      // Consumes the trailing int after the points.
      someInt = stream.readInt();

   }


   public void printDataFull( PrintStream stream)
   {
      for (int i = 0;i<_samplePts.size();i++)
      {
         VsectSamplePt wayPt = (VsectSamplePt) _samplePts.get(i);
         stream.println("SamplePt # " + wayPt.getSegmentNumber() + " = " + wayPt.getLon() + ", "+ wayPt.getLat());
      }
   }

   public Vector getSamplePts()
   {
      return _samplePts;
   }


   public float getDeltaX()
   {
      return _deltaX;
   }


}
