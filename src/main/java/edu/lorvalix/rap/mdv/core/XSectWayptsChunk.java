package edu.lorvalix.rap.mdv.core;

import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.Vector;

public class XSectWayptsChunk extends Chunk implements Serializable
{
   private Vector _wayPts = new Vector();


   /**
    Create a way points chunk from a generic chunk, reading the way points
    of an xsect from the chunk data.
    @see ChunkHdr#getChunkId

    @param chunk a Chunk of unknown type which is to be converted to a XSectWayptsChunk.
    */
    
   public XSectWayptsChunk(Chunk chunk)
   {

      // An IOException here is printed, not thrown, so a short or bad chunk keeps only the way
      // points read before the failure.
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




   public XSectWayptsChunk(ChunkHdr header, CSerializableInputStream stream) throws IOException
   {

      super(header, stream);
      // Parses the _data bytes filled by the super constructor, not the outer stream.
      CSerializableInputStream i_stream = 
         new CSerializableInputStream(new ByteArrayInputStream (_data));
      readCSerial(i_stream);

   
   }

   public void readCSerial(CSerializableInputStream stream) throws IOException
   {
      // Layout: int, way point count, three ints, the way points of two floats each, then one
      // trailing int.
      int someInt; //some int not used

      someInt = stream.readInt();

      int numWayPts = stream.readInt();

      someInt = stream.readInt();
      someInt = stream.readInt();
      someInt = stream.readInt();

      // A zero or negative count reads no way points.
      for (int i = 0;i < numWayPts; i++)
      {
            VsectWayPt wayPt = new VsectWayPt(stream);
            _wayPts.add(wayPt);
      }

      someInt = stream.readInt();

   }


   public void printDataFull( PrintStream stream)
   {
      for (int i = 0;i<_wayPts.size();i++)
      {
         VsectWayPt wayPt = (VsectWayPt) _wayPts.get(i);
         // Prints longitude before latitude, the reverse of their stream order.
         stream.println("Waypoint = " + wayPt.getLon() + ", "+ wayPt.getLat());
      }
   }

   public Vector getWayPts()
   {
      return _wayPts;
   }


}
