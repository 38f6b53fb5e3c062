package edu.lorvalix.rap.util118.compress;

import edu.lorvalix.rap.util118.Convert;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Run length encoding
 *
 */
public class Rle
{
	/**
	 * The implementation is as follows:
	 * <br>5 ints are written at beginning
	 * <br>1st int is the code_version
	 * <br>2nd int is the key
	 * <br>3rd int is the number of bytes in each "chunk"
	 * <br>4th int is the total number of bytes in the file
	 * <br>5th int is the number of bytes in the coded block
	 * <p>
	 * Loop over data values, if a key is seen, then take
	 * appropriate actions
	 *
	 * @param compressed_data the run length encoded data
	 *
	 * @return byte array
	 * @throws IOException if the data ends before its coded length
	 */
    public byte[] uncompress(byte[] compressed_data) throws IOException {

        byte[] data = null;
        ByteArrayInputStream bs_in = new ByteArrayInputStream(compressed_data);
        DataInputStream in = new DataInputStream(bs_in);

        try{
            int key;
            int nbytes_full;
            int nbytes_coded;

            in.readInt(); // code_version
            key = in.readInt();
            in.readInt(); // bytes per chunk
            nbytes_full = in.readInt();
            nbytes_coded = in.readInt();

            int bytes_read = 0;
            int output_index = 0;
            data = new byte[nbytes_full];

            while(bytes_read < nbytes_coded) {
                byte data_byte = in.readByte();
                int data_byte_int = Convert.toUnsigned(data_byte);
                bytes_read++;
                if (data_byte_int == key) {
                    byte count = in.readByte();
                    int count_int = Convert.toUnsigned(count);
                    bytes_read++;
                    data_byte = in.readByte();
                    bytes_read++;
                    for (int i = 0; i < count_int; i++ ) {
                        data[output_index++] = data_byte;
                    }
                }
                else {
                    data[output_index++] = data_byte;
                }
            }
        }
        catch(IOException io) {
            throw new IOException("Rle.uncompress: compressed data ends before its coded length", io);
        }

        return data;
    }
}
