/*
 * Stand-in for a DsServer SPDB data server (the server behind spdbp:// URLs), which can't be had
 * here. It answers SPDB GET requests on localhost from chunks stored as plain files.
 *
 * Start:  java ... edu.lorvalix.rap.stubs.spdb.SpdbServer <port> <dataDir>
 *
 * Storage: the path of the request URL names a directory; a relative path lies under <dataDir>
 * (spdbp:://localhost:5441:spdb/metar reads <dataDir>/spdb/metar), an absolute one is used as it
 * is. Each chunk is one file in that directory, holding exactly the chunk's bytes, named
 *
 *     <valid time>_<expire time>_<data type>_<data type 2>[_<anything>].chunk
 *
 * with times as yyyyMMddHHmmss in UTC and the data types as signed decimal ints, e.g.
 * 20080430180000_20080430190000_0_0.chunk; the optional tail only keeps names apart. The
 * directory is read afresh for every request, so chunks added while the server runs are served.
 *
 * Requests (SpdbMsg GET, as the client's GetMsg classes send them): the chunks whose data type
 * and data type 2 match the request's (0 in the request matches any) are chosen by the get mode:
 *   interval      valid time within [start, end]
 *   valid         valid time <= request time <= expire time
 *   latest        valid time within [T - margin, T], T the latest valid time of all
 *   closest       the valid time nearest the request time within +- margin (the earlier on a
 *                 tie), all chunks with that time
 *   first before  the latest valid time within [request time - margin, request time], all
 *                 chunks with that time
 * Chunks go back in valid time order, uncompressed, in a GET_RETURN message with the info,
 * info2, chunk reference and chunk data parts (the last two empty when nothing matches). Other
 * modes, a translator in the URL, a missing directory or a message that is no SPDB GET are
 * answered with error text in an ERROR_STRING_PART. Horizontal limits, the get-unique mode and
 * "refs only" are not applied.
 */
package edu.lorvalix.rap.stubs.spdb;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.didss.DsUrlInvalidException;
import edu.lorvalix.rap.dsserver.DsServerMsg;
import edu.lorvalix.rap.spdb.ChunkReference;
import edu.lorvalix.rap.spdb.msg.GetLatestMsg;
import edu.lorvalix.rap.spdb.msg.SpdbInfo;
import edu.lorvalix.rap.spdb.msg.SpdbInfo2Part;
import edu.lorvalix.rap.spdb.msg.SpdbMsg;
import edu.lorvalix.rap.spdb.msg.SpdbUrlPart;
import edu.lorvalix.rap.stubs.StandInServer;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SpdbServer extends StandInServer
{

  private static final String CHUNK_SUFFIX = ".chunk";

  private final File _dataDir;

  /**
   * Listen on the port of localhost (0 picks a free port).
   */
  public SpdbServer(int port, File dataDir) throws IOException
  {
    super("SpdbServer", port);
    _dataDir = dataDir;
  }

  /**
   * Read a request, reply, and again until the client closes the connection.
   */
  @Override
  protected void serve(Socket socket) throws IOException
  {
    answerMessages(socket, new Answerer()
      {
        public DsServerMsg answer(DsServerMsg request) throws IOException
        {
          return reply(new SpdbMsg(request));
        }
      });
  }

  /**
   * @return the reply to one request: the chunks it asks for, or error text.
   */
  SpdbMsg reply(SpdbMsg request)
  {
    try
    {
      if (request.getType() != SpdbMsg.MESSAGE_TYPE || request.getSubType() != SpdbMsg.GET_SUBTYPE)
        return _error(request, "not an SPDB get request: type " + request.getType() +
                      ", subtype " + request.getSubType());
      if (!request.partExists(SpdbMsg.URL_PART) || !request.partExists(SpdbMsg.INFO_PART))
        return _error(request, "SPDB get request without URL or info part");

      DsMsgPart url_part = (DsMsgPart) request.getPartsByType(SpdbMsg.URL_PART).nextElement();
      String url_string = new SpdbUrlPart(url_part).getUrlString();
      DsUrl url = new DsUrl(url_string);
      String translator = _translator(url_string);
      if (translator.length() > 0)
        return _error(request, "this SPDB server has no translator " + translator);
      File dir = new File(url.getFile());
      if (!dir.isAbsolute())
        dir = new File(_dataDir, url.getFile());
      if (!dir.isDirectory())
        return _error(request, "no SPDB data directory " + dir);

      SpdbInfo info = request.getSpdbInfo();
      List<StoredChunk> chunks = select(readChunks(dir), request.getMode(), info);
      if (chunks == null)
        return _error(request, "get mode " + request.getMode() + " is not served here");
      return _chunkReply(request, info, chunks);
    }
    catch (DsUrlInvalidException exc)
    {
      return _error(request, "bad URL: " + exc.getMessage());
    }
    catch (Exception exc)
    {
      return _error(request, exc.toString());
    }
  }

  /**
   * @return the translator named between the protocol and "//", or "".
   */
  private static String _translator(String url)
  {
    int slashes = url.indexOf("//");
    if (slashes < 0)
      return "";
    String mid = url.substring(url.indexOf(':') + 1, slashes);
    int colon = mid.indexOf(':');
    return colon < 0 ? mid : mid.substring(0, colon);
  }

  /**
   * @return the chunks the mode picks out of the stored ones, in valid time order; null for a
   *         mode not served.
   */
  static List<StoredChunk> select(List<StoredChunk> stored, int mode, SpdbInfo info)
  {
    List<StoredChunk> typed = new ArrayList<StoredChunk>();
    for (StoredChunk chunk : stored)
    {
      if ((info.getDataType() == 0 || info.getDataType() == chunk._dataType) &&
          (info.getDataType2() == 0 || info.getDataType2() == chunk._dataType2))
        typed.add(chunk);
    }

    long margin = info.getTimeMargin() * 1000L;
    long request = info.getRequestTime().getTime();
    long from;
    long to;
    switch (mode)
    {
      case SpdbMsg.GET_MODE_INTERVAL:
        from = info.getStartTime().getTime();
        to = info.getEndTime().getTime();
        break;

      case SpdbMsg.GET_MODE_VALID:
      {
        List<StoredChunk> valid = new ArrayList<StoredChunk>();
        for (StoredChunk chunk : typed)
        {
          if (chunk._validTime.getTime() <= request && request <= chunk._expireTime.getTime())
            valid.add(chunk);
        }
        return valid;
      }

      case SpdbMsg.GET_MODE_LATEST:
        if (typed.isEmpty())
          return typed;
        to = typed.get(typed.size() - 1)._validTime.getTime();
        from = to - margin;
        break;

      case SpdbMsg.GET_MODE_CLOSEST:
      {
        Long best = null;
        for (StoredChunk chunk : typed)
        {
          long t = chunk._validTime.getTime();
          if (Math.abs(t - request) <= margin &&
              (best == null || Math.abs(t - request) < Math.abs(best - request)))
            best = t;
        }
        if (best == null)
          return new ArrayList<StoredChunk>();
        from = to = best;
        break;
      }

      case SpdbMsg.GET_MODE_FIRST_BEFORE:
      {
        Long best = null;
        for (StoredChunk chunk : typed)
        {
          long t = chunk._validTime.getTime();
          if (t <= request && t >= request - margin)
            best = t;
        }
        if (best == null)
          return new ArrayList<StoredChunk>();
        from = to = best;
        break;
      }

      default:
        return null;
    }

    List<StoredChunk> chosen = new ArrayList<StoredChunk>();
    for (StoredChunk chunk : typed)
    {
      long t = chunk._validTime.getTime();
      if (t >= from && t <= to)
        chosen.add(chunk);
    }
    return chosen;
  }

  private static SpdbMsg _chunkReply(SpdbMsg request, SpdbInfo request_info,
                                     List<StoredChunk> chunks)
    throws IOException
  {
    ByteArrayOutputStream refs = new ByteArrayOutputStream();
    CSerializableOutputStream ref_out = new CSerializableOutputStream(refs);
    ByteArrayOutputStream data = new ByteArrayOutputStream();
    for (StoredChunk chunk : chunks)
    {
      byte[] bytes = Files.readAllBytes(chunk._file.toPath());
      new ChunkReference(chunk._validTime, chunk._expireTime, chunk._dataType, chunk._dataType2,
                         data.size(), bytes.length).writeCSerial(ref_out);
      data.write(bytes);
    }

    SpdbInfo info = new SpdbInfo();
    info.setNChunks(chunks.size());
    info.setDataType(request_info.getDataType());
    info.setDataType2(request_info.getDataType2());
    info.setStartTime(request_info.getStartTime());
    info.setEndTime(request_info.getEndTime());
    info.setRequestTime(request_info.getRequestTime());
    info.setTimeMargin(request_info.getTimeMargin());
    if (!chunks.isEmpty())
      info.setLastValidTime(chunks.get(chunks.size() - 1)._validTime);

    SpdbMsg reply = _replyMsg(request);
    reply.addPart(_infoPart(info));
    reply.addPart(new SpdbInfo2Part(SpdbMsg.LeadTimeStorage.LEAD_TIME_NOT_APPLICABLE, false,
                                    new Date(0), SpdbMsg.SPDB_COMPRESSION_NONE));
    reply.addPart(new DsMsgPart(SpdbMsg.CHUNK_REF_PART, refs.toByteArray()));
    reply.addPart(new DsMsgPart(SpdbMsg.CHUNK_DATA_PART, data.toByteArray()));
    return reply;
  }

  /**
   * SpdbInfo gives its bytes only to the request classes of its package: a request built around
   * the reply's info hands over its info part.
   */
  private static DsMsgPart _infoPart(SpdbInfo info)
  {
    return (DsMsgPart) new GetLatestMsg("", info).getPartsByType(SpdbMsg.INFO_PART).nextElement();
  }

  private static SpdbMsg _replyMsg(SpdbMsg request)
  {
    SpdbMsg reply = new SpdbMsg(SpdbMsg.GET_RETURN_SUBTYPE);
    reply.setMode(request.getMode());
    return reply;
  }

  private static SpdbMsg _error(SpdbMsg request, String text)
  {
    SpdbMsg reply = _replyMsg(request);
    reply.setError(1);
    reply.addPart(new DsMsgPart(SpdbMsg.ERROR_STRING_PART, (text + "\0").getBytes()));
    return reply;
  }

  /**
   * @return the chunk files of the directory, in valid time order (then by name).
   */
  static List<StoredChunk> readChunks(File dir)
  {
    List<StoredChunk> chunks = new ArrayList<StoredChunk>();
    File[] files = dir.listFiles();
    if (files == null)
      return chunks;
    Arrays.sort(files);
    for (File file : files)
    {
      if (!file.getName().endsWith(CHUNK_SUFFIX))
        continue;
      String[] fields = file.getName()
        .substring(0, file.getName().length() - CHUNK_SUFFIX.length()).split("_");
      try
      {
        StoredChunk chunk = new StoredChunk();
        chunk._file = file;
        chunk._validTime = _timeFormat().parse(fields[0]);
        chunk._expireTime = _timeFormat().parse(fields[1]);
        chunk._dataType = Integer.parseInt(fields[2]);
        chunk._dataType2 = Integer.parseInt(fields[3]);
        chunks.add(chunk);
      }
      catch (ParseException | RuntimeException exc)
      {
        System.err.println("SpdbServer: skipping " + file + ", name not " +
                           "<valid>_<expire>_<type>_<type2>" + CHUNK_SUFFIX);
      }
    }
    Collections.sort(chunks, new Comparator<StoredChunk>()
    {
      public int compare(StoredChunk a, StoredChunk b)
      {
        return a._validTime.compareTo(b._validTime);
      }
    });
    return chunks;
  }

  /**
   * Store one chunk in the directory (made if missing) under the name described at the top.
   *
   * @return the file written
   */
  public static File writeChunk(File dir, Date validTime, Date expireTime, int dataType,
                                int dataType2, byte[] data)
    throws IOException
  {
    if (!dir.isDirectory() && !dir.mkdirs())
      throw new IOException("cannot make directory " + dir);
    String name = _timeFormat().format(validTime) + "_" + _timeFormat().format(expireTime) + "_" +
      dataType + "_" + dataType2;
    File file = new File(dir, name + CHUNK_SUFFIX);
    for (int n = 1; file.exists(); n++)
      file = new File(dir, name + "_" + n + CHUNK_SUFFIX);
    Files.write(file.toPath(), data);
    return file;
  }

  private static SimpleDateFormat _timeFormat()
  {
    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    format.setLenient(false);
    return format;
  }

  /**
   * A chunk file and what its name says.
   */
  static class StoredChunk
  {
    File _file;
    Date _validTime;
    Date _expireTime;
    int _dataType;
    int _dataType2;
  }

  public static void main(String[] args) throws IOException
  {
    if (args.length != 2)
    {
      System.err.println("usage: SpdbServer <port> <dataDir>");
      System.exit(2);
    }
    SpdbServer server = new SpdbServer(Integer.parseInt(args[0]), new File(args[1]));
    System.out.println("SPDB stand-in on localhost:" + server.getPort() + ", data in " +
                       new File(args[1]).getAbsolutePath());
    server.run();
  }

} // end class SpdbServer
