/*
 * Stand-in for the DsServer MDV data server (and the latest-data-info server) that the mdvp:// and
 * ldatap:// URLs name; neither can be had here. It answers on localhost, over the message layer of
 * didss/dsserver, from the MDV files in the data directory it is given (made by MdvSampleData or
 * any files the mdv.core classes read).
 */
package edu.lorvalix.rap.stubs.mdv;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.didss.DsUrlInvalidException;
import edu.lorvalix.rap.dsserver.DsServerMsg;
import edu.lorvalix.rap.dsserver.UrlPart;
import edu.lorvalix.rap.dsserver.dsldatainfo.DsLdataMsg;
import edu.lorvalix.rap.euclid.PointOutsideGridException;
import edu.lorvalix.rap.mdv.core.Field;
import edu.lorvalix.rap.mdv.core.FieldData;
import edu.lorvalix.rap.mdv.core.FieldHdr;
import edu.lorvalix.rap.mdv.core.MasterHdr;
import edu.lorvalix.rap.mdv.core.Mdv;
import edu.lorvalix.rap.mdv.core.MdvNotYetImplementedException;
import edu.lorvalix.rap.mdv.core.MdvxPjg;
import edu.lorvalix.rap.mdv.core.VlevelHdr;
import edu.lorvalix.rap.mdv.core.VsectSamplePt;
import edu.lorvalix.rap.mdv.core.VsectSegment;
import edu.lorvalix.rap.mdv.core.VsectWayPt;
import edu.lorvalix.rap.mdv.exts.msg.FieldHeaderFileFieldPart;
import edu.lorvalix.rap.mdv.exts.msg.FieldHeaderFilePart;
import edu.lorvalix.rap.mdv.exts.msg.FieldHeaderPart;
import edu.lorvalix.rap.mdv.exts.msg.FileSearchPart;
import edu.lorvalix.rap.mdv.exts.msg.MasterHeaderPart;
import edu.lorvalix.rap.mdv.exts.msg.MdvMsg;
import edu.lorvalix.rap.mdv.exts.msg.PathInUsePart;
import edu.lorvalix.rap.mdv.exts.msg.ReadFieldNamePart;
import edu.lorvalix.rap.mdv.exts.msg.ReadFieldNumPart;
import edu.lorvalix.rap.mdv.exts.msg.ReadPlaneNumLimitsPart;
import edu.lorvalix.rap.mdv.exts.msg.ReadVlevelLimitsPart;
import edu.lorvalix.rap.mdv.exts.msg.ReadVlevelTypePart;
import edu.lorvalix.rap.mdv.exts.msg.ReadVsectNSamplesPart;
import edu.lorvalix.rap.mdv.exts.msg.ReadVsectWayPtsPart;
import edu.lorvalix.rap.mdv.exts.msg.ReplyMsg;
import edu.lorvalix.rap.mdv.exts.msg.SingleBufferPart;
import edu.lorvalix.rap.mdv.exts.msg.TimeListOptionsPart;
import edu.lorvalix.rap.mdv.exts.msg.TimeListPart;
import edu.lorvalix.rap.mdv.exts.msg.VlevelHeaderFileFieldPart;
import edu.lorvalix.rap.mdv.exts.msg.VlevelHeaderFilePart;
import edu.lorvalix.rap.mdv.exts.msg.VlevelHeaderPart;
import edu.lorvalix.rap.mdv.exts.msg.VsectSamplePtsPart;
import edu.lorvalix.rap.mdv.exts.msg.VsectSegmentsPart;
import edu.lorvalix.rap.stubs.StandInServer;
import edu.lorvalix.rap.util.geo.LonLatPoint;
import edu.lorvalix.rap.util.greatCircle.GreatCircle;
import edu.lorvalix.rap.util.greatCircle.RangeBearing;
import edu.lorvalix.rap.util.unit.IcaoStdAtmos;
import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Serves MDV requests (time list, all headers, read volume, vertical section, time-height) and
 * latest-data-info messages on one localhost port.
 * <p>
 * A URL's path names a directory under the data directory (or an absolute one) holding
 * yyyymmdd/hhmmss.mdv files, or names one MDV file, which is then read whatever the search asks.
 * Fields go back as uncompressed 32-bit floats whatever encoding is asked for, and the stand-in
 * holds no forecast data, so the generate-time and forecast time lists are empty. A request's
 * vlevel type is answered from the data's own levels: pressure (mb), height (km) and flight level
 * are turned into one another with the project's standard atmosphere (util.unit.IcaoStdAtmos),
 * and a type with no such conversion gets the data's levels as they are. Samples take the nearest
 * grid cell.
 * <p>
 * Failures answer with the reply's error field set (MdvMsg.NO_DATA_ERROR for an unknown path or
 * no data in the time margin, GET_ERROR_ERROR for an unknown field or a bad request) and the text
 * in an error-string part.
 * <p>
 * Arguments: port dataDir.
 */
public class MdvDataServer extends StandInServer
{
  /** Name of the file in the data directory to which ldata writes are appended. */
  public static final String LDATA_LOG = "ldata_info.log";

  private final File _dataDir;
  private final IcaoStdAtmos _atmos = new IcaoStdAtmos();

  /**
   * @param port     The port to listen on; 0 takes a free one.
   * @param dataDir  The directory relative URL paths are resolved against.
   */
  public MdvDataServer(int port, File dataDir) throws IOException
  {
    super("MdvDataServer", port);
    _dataDir = dataDir;
  }

  public static void main(String[] args) throws Exception
  {
    if (args.length != 2)
    {
      System.err.println("usage: MdvDataServer port dataDir");
      System.exit(2);
    }
    MdvDataServer server = new MdvDataServer(Integer.parseInt(args[0]), new File(args[1]));
    System.out.println("MDV data server stand-in on localhost:" + server.getPort() +
                       ", data in " + new File(args[1]).getAbsolutePath());
    server.run();
  }

  /**
   * Answer the messages of one connection in turn until the client closes it.
   */
  @Override
  protected void serve(Socket socket) throws IOException
  {
    final Connection state = new Connection();
    answerMessages(socket, new Answerer()
      {
        public DsServerMsg answer(DsServerMsg request)
        {
          DsServerMsg reply = MdvDataServer.this.answer(request, state);
          DsMsgPart url = part(request, 1);
          System.out.println("MdvDataServer: request " + request.getType() + "/" + request.getSubType() +
                             (url == null ? "" : " " + new UrlPart(url).getUrlString()) +
                             (reply.hasError() ? " failed: " + reply.getErrorStrings().nextElement() : ""));
          return reply;
        }
      });
  }

  /** What one connection remembers between messages: the URL an ldata open named. */
  private static class Connection
  {
    String ldataUrl;
  }

  /** A request the server cannot answer with data. */
  private static class RequestException extends Exception
  {
    final int code;

    RequestException(int code, String text)
    {
      super(text);
      this.code = code;
    }
  }

  DsServerMsg answer(DsServerMsg request, Connection state)
  {
    if (request.getType() == MdvMsg.REQUEST_MESSAGE_TYPE)
    {
      try
      {
        return answerMdv(request);
      }
      catch (RequestException exc)
      {
        return errorReply(new ReplyMsg(request.getSubType()), exc.code, exc.getMessage());
      }
      catch (Exception exc)
      {
        exc.printStackTrace();
        return errorReply(new ReplyMsg(request.getSubType()), MdvMsg.GET_ERROR_ERROR,
                          "Request failed: " + exc);
      }
    }
    if (request.getType() == DsLdataMsg.MESSAGE_TYPE)
      return answerLdata(request, state);
    return errorReply(new DsServerMsg(request.getType(), request.getSubType()), -1,
                      "Unknown message type " + request.getType());
  }

  private static DsServerMsg errorReply(DsServerMsg reply, int code, String text)
  {
    reply.setError(code);
    reply.addPart(new DsMsgPart(DsServerMsg.ERR_STRING_PART,
                                (text + "\0").getBytes(StandardCharsets.UTF_8)));
    return reply;
  }

  //------------------------------------------------------------------
  //  MDV requests
  //

  private DsServerMsg answerMdv(DsServerMsg request) throws Exception
  {
    String url = new UrlPart(requiredPart(request, 1)).getUrlString();
    File path = resolve(url);
    switch (request.getSubType())
    {
      case MdvMsg.COMPILE_TIME_LIST_SUBTYPE:
        return timeList(request, path);
      case MdvMsg.READ_ALL_HDRS_SUBTYPE:
        return allHeaders(request, path);
      case MdvMsg.READ_VOLUME_SUBTYPE:
        return readVolume(request, path);
      case MdvMsg.READ_VSECTION_SUBTYPE:
        return readVsection(request, path);
      case MdvMsg.COMPILE_TIME_HEIGHT_SUBTYPE:
        return timeHeight(request, path);
      default:
        throw new RequestException(MdvMsg.GET_ERROR_ERROR,
                                   "Unsupported MDV request subtype " + request.getSubType());
    }
  }

  private DsServerMsg timeList(DsServerMsg request, File path) throws Exception
  {
    TimeListOptionsPart options = new TimeListOptionsPart(requiredPart(request, MdvMsg.TIME_LIST_OPTIONS_PART));
    ReplyMsg reply = new ReplyMsg(request.getSubType());
    Vector valid = new Vector();
    List<Date> times = new ArrayList<Date>(listFiles(path).keySet());
    long start = options.getStartTime().getTime();
    long end = options.getEndTime().getTime();
    switch (options.getMode())
    {
      case TimeListOptionsPart.TIME_LIST_VALID_MODE:
      case TimeListOptionsPart.TIME_LIST_VALID_MULT_GEN:
        for (Date time : times)
        {
          if (time.getTime() >= start && time.getTime() <= end)
            valid.add(time);
        }
        break;
      case TimeListOptionsPart.TIME_LIST_FIRST_MODE:
      case TimeListOptionsPart.TIME_LIST_LAST_MODE:
        for (Date time : times)
        {
          if (time.getTime() >= start && time.getTime() <= end)
          {
            if (options.getMode() == TimeListOptionsPart.TIME_LIST_LAST_MODE)
              valid.clear();
            if (valid.isEmpty())
              valid.add(time);
          }
        }
        break;
      case TimeListOptionsPart.TIME_LIST_CLOSEST:
      case TimeListOptionsPart.TIME_LIST_FIRST_BEFORE:
      case TimeListOptionsPart.TIME_LIST_FIRST_AFTER:
        Date found = search(times, options.getMode() - TimeListOptionsPart.TIME_LIST_CLOSEST + 1,
                            options.getSearchTime(), options.getTimeMargin());
        if (found != null)
          valid.add(found);
        break;
      default:
        // generate and forecast lists: the stand-in serves no forecast data
        break;
    }
    System.out.println("MdvDataServer: time list mode " + options.getMode() + " " + options.getStartTime() +
                       " to " + options.getEndTime() + ": " + valid.size() + " times");
    reply.addPart(new TimeListPart(false, valid, MdvMsg.VALID_TIME_LIST_PART));
    if (options.getMode() == TimeListOptionsPart.TIME_LIST_VALID_MULT_GEN)
    {
      Vector gen = new Vector();
      for (int i = 0; i < valid.size(); i++)
        gen.add(new Date(0));
      reply.addPart(new TimeListPart(false, gen, MdvMsg.GEN_TIME_LIST_PART));
    }
    return reply;
  }

  private DsServerMsg allHeaders(DsServerMsg request, File path) throws Exception
  {
    Mdv mdv = readMdv(findFile(request, path));
    ReplyMsg reply = new ReplyMsg(request.getSubType());
    for (Field field : mdv.getFields())
      reply.addPart(new FieldHeaderFilePart(field.getFieldHeader()));
    for (Field field : mdv.getFields())
      reply.addPart(new VlevelHeaderFilePart(field.getVlevelHeader()));
    return reply;
  }

  private DsServerMsg readVolume(DsServerMsg request, File path) throws Exception
  {
    Mdv mdv = readMdv(findFile(request, path));
    List<Field> fields = selectFields(request, mdv);
    MasterHdr master = (MasterHdr) mdv.getMasterHdr().clone();
    Mdv out = new Mdv(master);
    int maxNz = 0;
    // Every cell of each picked plane is returned. The request's horizontal-limit, remap and
    // decimation parts are never read here, whereas a real MDV server applies them to the volume
    // it sends back.
    for (Field field : fields)
    {
      FieldHdr hdr = field.getFieldHeader();
      Levels levels = selectLevels(request, field);
      float[][] planes = new float[levels.planes.length][];
      for (int k = 0; k < planes.length; k++)
      {
        planes[k] = new float[hdr.getNx() * hdr.getNy()];
        for (int y = 0; y < hdr.getNy(); y++)
        {
          for (int x = 0; x < hdr.getNx(); x++)
            planes[k][y * hdr.getNx() + x] = value(field, x, y, levels.planes[k]);
        }
      }
      out.addField(makeField(hdr, hdr.getNx(), hdr.getNy(), levels, planes));
      master.setVlevelType(levels.type);
      maxNz = Math.max(maxNz, planes.length);
    }
    master.setFieldsNMax(fields.get(0).getFieldHeader().getNx(),
                         fields.get(0).getFieldHeader().getNy(), maxNz);
    master.setOffsets();
    out.updateDataOffsets();

    ReplyMsg reply = new ReplyMsg(request.getSubType());
    reply.addPart(new SingleBufferPart(out));
    if (request.partExists(MdvMsg.READ_FIELD_FILE_HEADERS_PART))
    {
      for (Field field : fields)
        reply.addPart(new FieldHeaderFileFieldPart(field.getFieldHeader()));
      for (Field field : fields)
        reply.addPart(new VlevelHeaderFileFieldPart(field.getVlevelHeader()));
    }
    return reply;
  }

  private DsServerMsg readVsection(DsServerMsg request, File path) throws Exception
  {
    File file = findFile(request, path);
    Mdv mdv = readMdv(file);
    List<Field> fields = selectFields(request, mdv);
    Vector wayPts = new ReadVsectWayPtsPart(requiredPart(request, MdvMsg.READ_VSECT_WAYPTS_PART)).getWayPts();
    if (wayPts.isEmpty())
      throw new RequestException(MdvMsg.GET_ERROR_ERROR, "No way points in the vertical section request");
    int nSamples = 0;
    if (request.partExists(MdvMsg.READ_VSECT_NSAMPLES_PART))
      nSamples = new ReadVsectNSamplesPart(part(request, MdvMsg.READ_VSECT_NSAMPLES_PART)).getNumSamples();

    // segments between the way points, great-circle lengths in km
    Vector segments = new Vector();
    float totalKm = 0;
    for (int i = 1; i < wayPts.size(); i++)
    {
      VsectWayPt from = (VsectWayPt) wayPts.get(i - 1);
      VsectWayPt to = (VsectWayPt) wayPts.get(i);
      RangeBearing rb = GreatCircle.lonLat2RangeBearing(from.getLon(), from.getLat(), to.getLon(), to.getLat());
      segments.add(new VsectSegment((float) rb.getRange(), (float) rb.getBearing()));
      totalKm += rb.getRange();
    }

    // samples at the centres of equal steps along the path; one sample for a single point
    Vector samplePts = new Vector();
    float dx = 0;
    if (totalKm <= 0)
    {
      VsectWayPt pt = (VsectWayPt) wayPts.get(0);
      samplePts.add(new VsectSamplePt(pt.getLon(), pt.getLat(), 0));
    }
    else
    {
      if (nSamples <= 0)
        nSamples = 100;
      dx = totalKm / nSamples;
      int seg = 0;
      float segStart = 0;
      for (int k = 0; k < nSamples; k++)
      {
        float dist = (k + 0.5f) * dx;
        while (seg < segments.size() - 1 && dist > segStart + ((VsectSegment) segments.get(seg)).getLength())
        {
          segStart += ((VsectSegment) segments.get(seg)).getLength();
          seg++;
        }
        VsectWayPt from = (VsectWayPt) wayPts.get(seg);
        VsectSegment segment = (VsectSegment) segments.get(seg);
        LonLatPoint pt = GreatCircle.lonLatPlusRangeBearing(from.getLon(), from.getLat(),
                                                            dist - segStart, segment.getAzimuth());
        samplePts.add(new VsectSamplePt(pt.getLongitude(), pt.getLatitude(), seg));
      }
    }
    int n = samplePts.size();

    MasterHdr master = (MasterHdr) mdv.getMasterHdr().clone();
    ReplyMsg reply = new ReplyMsg(request.getSubType());
    List<DsMsgPart> fieldParts = new ArrayList<DsMsgPart>();
    int maxNz = 0;
    for (Field field : fields)
    {
      Levels levels = selectLevels(request, field);
      MdvxPjg proj = projection(field);
      float[][] planes = new float[levels.planes.length][n];
      for (int k = 0; k < n; k++)
      {
        VsectSamplePt pt = (VsectSamplePt) samplePts.get(k);
        int[] xy = cell(proj, pt.getLat(), pt.getLon());
        for (int z = 0; z < planes.length; z++)
          planes[z][k] = xy == null ? MdvSampleData.MISSING : value(field, xy[0], xy[1], levels.planes[z]);
      }
      Field out = makeField(field.getFieldHeader(), n, 1, levels, planes);
      FieldHdr hdr = out.getFieldHeader();
      hdr.setProjectionType(Mdv.PROJ_VSECTION);
      hdr.setGridDx(dx);
      hdr.setGridMinX(dx / 2);
      hdr.setGridDy(1);
      hdr.setGridMinY(0);
      // a single level (terrain) still spans one unit: the cross-section layer's vertical extent is nz * dz
      if (levels.values.length == 1)
        hdr.setGridDz(1);
      fieldParts.add(new FieldHeaderPart(hdr));
      fieldParts.add(new VlevelHeaderPart(out.getVlevelHeader()));
      // FieldDataPart(FieldData) writes the record words around the data, which its reading side
      // does not expect, so the part is built from the bare plane data.
      fieldParts.add(new DsMsgPart(MdvMsg.FIELD_DATA_PART, out.getData().getByteVolumeData()));
      master.setVlevelType(levels.type);
      maxNz = Math.max(maxNz, planes.length);
    }
    master.setNFields(fields.size());
    master.setFieldsNMax(n, 1, maxNz);
    master.setDataDimension(2);
    reply.addPart(new MasterHeaderPart(master));
    reply.addPart(new ReadVsectWayPtsPart(wayPts));
    reply.addPart(new VsectSamplePtsPart(dx, samplePts));
    reply.addPart(new VsectSegmentsPart(segments));
    reply.addPart(new PathInUsePart(file.getPath()));
    for (DsMsgPart part : fieldParts)
      reply.addPart(part);
    return reply;
  }

  private DsServerMsg timeHeight(DsServerMsg request, File path) throws Exception
  {
    TimeListOptionsPart options = new TimeListOptionsPart(requiredPart(request, MdvMsg.TIME_LIST_OPTIONS_PART));
    Vector wayPts = new ReadVsectWayPtsPart(requiredPart(request, MdvMsg.READ_VSECT_WAYPTS_PART)).getWayPts();
    if (wayPts.isEmpty())
      throw new RequestException(MdvMsg.GET_ERROR_ERROR, "No way point in the time-height request");
    VsectWayPt pt = (VsectWayPt) wayPts.get(0);

    Vector times = new Vector();
    List<File> files = new ArrayList<File>();
    for (Map.Entry<Date, File> entry : listFiles(path).entrySet())
    {
      long time = entry.getKey().getTime();
      if (time >= options.getStartTime().getTime() && time <= options.getEndTime().getTime())
      {
        times.add(entry.getKey());
        files.add(entry.getValue());
      }
    }
    if (files.isEmpty())
      throw new RequestException(MdvMsg.NO_DATA_ERROR, "No data between " + options.getStartTime() +
                                 " and " + options.getEndTime() + " in " + path);

    // columns[field][time][level]
    Mdv first = null;
    List<Field> firstFields = null;
    List<Levels> levelsList = new ArrayList<Levels>();
    List<float[][]> columns = new ArrayList<float[][]>();
    for (int t = 0; t < files.size(); t++)
    {
      Mdv mdv = readMdv(files.get(t));
      List<Field> fields = selectFields(request, mdv);
      if (first == null)
      {
        first = mdv;
        firstFields = fields;
        for (Field field : fields)
        {
          Levels levels = selectLevels(request, field);
          levelsList.add(levels);
          columns.add(new float[levels.planes.length][files.size()]);
        }
      }
      for (int f = 0; f < fields.size(); f++)
      {
        Field field = fields.get(f);
        Levels levels = levelsList.get(f);
        int[] xy = cell(projection(field), pt.getLat(), pt.getLon());
        for (int z = 0; z < levels.planes.length; z++)
          columns.get(f)[z][t] = xy == null ? MdvSampleData.MISSING : value(field, xy[0], xy[1], levels.planes[z]);
      }
    }

    MasterHdr master = new MasterHdr((Date) times.firstElement(), (Date) times.firstElement());
    master.setDataDimension(2);
    master.setVlevelIncluded(true);
    master.setDatasetName(first.getMasterHdr().getDatasetName());
    master.setDatasetSource(first.getMasterHdr().getDatasetSource());
    master.setDatasetInfo(first.getMasterHdr().getDatasetInfo());
    Mdv out = new Mdv(master);
    int maxNz = 0;
    for (int f = 0; f < firstFields.size(); f++)
    {
      Field field = makeField(firstFields.get(f).getFieldHeader(), files.size(), 1,
                              levelsList.get(f), columns.get(f));
      field.getFieldHeader().setProjectionType(Mdv.PROJ_TIME_HEIGHT);
      out.addField(field);
      master.setVlevelType(levelsList.get(f).type);
      maxNz = Math.max(maxNz, levelsList.get(f).planes.length);
    }
    master.setFieldsNMax(files.size(), 1, maxNz);
    master.setOffsets();
    out.updateDataOffsets();

    ReplyMsg reply = new ReplyMsg(request.getSubType());
    reply.addPart(new SingleBufferPart(out));
    reply.addPart(new TimeListPart(false, times, MdvMsg.VALID_TIME_LIST_PART));
    return reply;
  }

  //------------------------------------------------------------------
  //  Files and times
  //

  private File resolve(String url) throws RequestException
  {
    String path;
    try
    {
      path = new DsUrl(url).getFile();
    }
    catch (DsUrlInvalidException exc)
    {
      throw new RequestException(MdvMsg.GET_ERROR_ERROR, "Invalid URL " + url + ": " + exc.getMessage());
    }
    File file = new File(path);
    if (!file.isAbsolute())
      file = new File(_dataDir, path);
    if (!file.exists())
      throw new RequestException(MdvMsg.NO_DATA_ERROR, "No such data path " + path + " for URL " + url);
    return file;
  }

  /**
   * @return the data files of a directory (yyyymmdd/hhmmss.mdv) by time, or a single file keyed
   *         by its master header's centroid time.
   */
  private TreeMap<Date, File> listFiles(File path) throws IOException
  {
    TreeMap<Date, File> files = new TreeMap<Date, File>();
    if (path.isFile())
    {
      files.put(readMdv(path).getMasterHdr().getTimeCentroid(), path);
      return files;
    }
    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    File[] days = path.listFiles();
    if (days == null)
      return files;
    for (File day : days)
    {
      String[] names = day.isDirectory() && day.getName().matches("\\d{8}") ? day.list() : null;
      if (names == null)
        continue;
      for (String name : names)
      {
        if (!name.matches("\\d{6}\\.mdv"))
          continue;
        try
        {
          files.put(format.parse(day.getName() + name.substring(0, 6)), new File(day, name));
        }
        catch (ParseException exc)
        {
          // not a data file name after all
        }
      }
    }
    return files;
  }

  /**
   * @param mode  FileSearchPart mode: 0 last, 1 closest, 2 first before, 3 first after.
   * @return the time found within the margin (seconds), or null.
   */
  private static Date search(List<Date> times, int mode, Date time, int marginSecs)
  {
    Date best = null;
    long margin = marginSecs * 1000L;
    for (Date candidate : times)
    {
      long diff = candidate.getTime() - (time == null ? 0 : time.getTime());
      boolean ok;
      switch (mode)
      {
        case FileSearchPart.READ_LAST_MODE:
          ok = true;
          break;
        case FileSearchPart.READ_FIRST_BEFORE_MODE:
          ok = diff <= 0 && -diff <= margin;
          break;
        case FileSearchPart.READ_FIRST_AFTER_MODE:
          ok = diff >= 0 && diff <= margin;
          break;
        default:
          ok = Math.abs(diff) <= margin;
          break;
      }
      if (!ok)
        continue;
      if (best == null || mode == FileSearchPart.READ_LAST_MODE ||
          (mode == FileSearchPart.READ_FIRST_BEFORE_MODE && candidate.after(best)) ||
          (mode != FileSearchPart.READ_FIRST_BEFORE_MODE && mode != FileSearchPart.READ_FIRST_AFTER_MODE &&
           Math.abs(diff) < Math.abs(best.getTime() - time.getTime())))
        best = candidate;
    }
    return best;
  }

  /**
   * The file a read request's search part picks. A path naming a file is read as it is; the
   * forecast modes look for the valid time gen time + lead, there being no forecast data here.
   */
  private File findFile(DsServerMsg request, File path) throws Exception
  {
    if (path.isFile())
      return path;
    FileSearchPart search = new FileSearchPart(requiredPart(request, MdvMsg.FILE_SEARCH_PART));
    TreeMap<Date, File> files = listFiles(path);
    int mode = search.getSearchMode();
    Date time = search.getSearchTime();
    if (mode == FileSearchPart.READ_BEST_FORECAST_MODE || mode == FileSearchPart.READ_SPECIFIED_FORECAST_MODE)
    {
      time = new Date(time.getTime() + search.getForecastLead() * 1000L);
      mode = FileSearchPart.READ_CLOSEST_MODE;
    }
    if (mode < FileSearchPart.READ_LAST_MODE)
      throw new RequestException(MdvMsg.NO_DATA_ERROR, path + " is not a file");
    Date found = search(new ArrayList<Date>(files.keySet()), mode, time, search.getSearchMargin());
    if (found == null)
      throw new RequestException(MdvMsg.NO_DATA_ERROR, "No data in " + path + " for " + time +
                                 " within " + search.getSearchMargin() + " s (search mode " + mode + ")");
    return files.get(found);
  }

  private static Mdv readMdv(File file) throws IOException
  {
    CSerializableInputStream in =
      new CSerializableInputStream(new BufferedInputStream(new FileInputStream(file)));
    try
    {
      return new Mdv(in);
    }
    finally
    {
      in.close();
    }
  }

  //------------------------------------------------------------------
  //  Fields and levels
  //

  /**
   * @return the fields the request names (by name or number, in request order), or all.
   */
  private static List<Field> selectFields(DsServerMsg request, Mdv mdv) throws RequestException
  {
    List<Field> fields = new ArrayList<Field>();
    for (Enumeration parts = request.getPartsByType(MdvMsg.READ_FIELD_NAME_PART); parts.hasMoreElements(); )
    {
      String name = new ReadFieldNamePart((DsMsgPart) parts.nextElement()).getFieldName();
      Field field = mdv.getField(name);
      if (field == null)
        throw new RequestException(MdvMsg.GET_ERROR_ERROR, "Field " + name + " not found in " + mdv);
      fields.add(field);
    }
    for (Enumeration parts = request.getPartsByType(MdvMsg.READ_FIELD_NUM_PART); parts.hasMoreElements(); )
    {
      int num = new ReadFieldNumPart((DsMsgPart) parts.nextElement()).getFieldNum();
      Field field = mdv.getField(num);
      if (field == null)
        throw new RequestException(MdvMsg.GET_ERROR_ERROR, "Field number " + num + " not found in " + mdv);
      fields.add(field);
    }
    if (fields.isEmpty())
      fields.addAll(mdv.getFields());
    if (fields.isEmpty())
      throw new RequestException(MdvMsg.NO_DATA_ERROR, "No fields in " + mdv);
    return fields;
  }

  /** The planes picked from a field, with their levels in the vlevel type handed back. */
  private static class Levels
  {
    int type;
    int[] planes;
    float[] values;
  }

  /**
   * Pick a field's planes by the request's plane-number or vlevel limits; the levels are turned
   * into the vlevel type asked for where the standard atmosphere allows. Limits that hold no
   * level pick the level nearest their middle.
   */
  private Levels selectLevels(DsServerMsg request, Field field) throws RequestException
  {
    int nz = field.getFieldHeader().getNz();
    VlevelHdr vhdr = field.getVlevelHeader();
    int nativeType = vhdr == null ? field.getFieldHeader().getVlevelType() : vhdr.getVlevelTypes()[0];
    float[] values = new float[nz];
    for (int z = 0; z < nz; z++)
      values[z] = vhdr == null ? field.getFieldHeader().getGridMinZ() + z * field.getFieldHeader().getGridDz()
                               : vhdr.getVlevelParams()[z];

    Levels levels = new Levels();
    levels.type = nativeType;
    if (request.partExists(MdvMsg.READ_VLEVEL_TYPE_PART))
    {
      int wanted = new ReadVlevelTypePart(part(request, MdvMsg.READ_VLEVEL_TYPE_PART)).getVlevelType();
      float[] converted = convertLevels(values, nativeType, wanted);
      if (converted != null)
      {
        values = converted;
        levels.type = wanted;
      }
    }

    List<Integer> picked = new ArrayList<Integer>();
    if (request.partExists(MdvMsg.READ_PLANE_NUM_LIMITS_PART))
    {
      ReadPlaneNumLimitsPart limits = new ReadPlaneNumLimitsPart(part(request, MdvMsg.READ_PLANE_NUM_LIMITS_PART));
      for (int z = Math.max(0, limits.getMinPlaneNum()); z <= Math.min(nz - 1, limits.getMaxPlaneNum()); z++)
        picked.add(z);
    }
    else if (request.partExists(MdvMsg.READ_VLEVEL_LIMITS_PART) && nz > 0)
    {
      ReadVlevelLimitsPart limits = new ReadVlevelLimitsPart(part(request, MdvMsg.READ_VLEVEL_LIMITS_PART));
      float lo = Math.min(limits.getMinVlevel(), limits.getMaxVlevel());
      float hi = Math.max(limits.getMinVlevel(), limits.getMaxVlevel());
      for (int z = 0; z < nz; z++)
      {
        if (values[z] >= lo && values[z] <= hi)
          picked.add(z);
      }
      if (picked.isEmpty())
      {
        int nearest = 0;
        for (int z = 1; z < nz; z++)
        {
          if (Math.abs(values[z] - (lo + hi) / 2) < Math.abs(values[nearest] - (lo + hi) / 2))
            nearest = z;
        }
        picked.add(nearest);
      }
    }
    else
    {
      for (int z = 0; z < nz; z++)
        picked.add(z);
    }
    if (picked.isEmpty())
      throw new RequestException(MdvMsg.NO_DATA_ERROR, "No planes within the requested limits");
    levels.planes = new int[picked.size()];
    levels.values = new float[picked.size()];
    for (int k = 0; k < picked.size(); k++)
    {
      levels.planes[k] = picked.get(k);
      levels.values[k] = values[picked.get(k)];
    }
    return levels;
  }

  /**
   * @return the levels in the wanted vlevel type, or null where no conversion is known.
   */
  private float[] convertLevels(float[] values, int from, int to)
  {
    if (from == to)
      return values;
    float[] converted = new float[values.length];
    for (int i = 0; i < values.length; i++)
    {
      double metres;
      switch (from)
      {
        case Mdv.VERT_TYPE_PRESSURE:
          metres = _atmos.pres2ht(values[i]);
          break;
        case Mdv.VERT_TYPE_Z:
          metres = values[i] * 1000.0;
          break;
        case Mdv.VERT_FLIGHT_LEVEL:
          metres = values[i] * 30.48;
          break;
        default:
          return null;
      }
      switch (to)
      {
        case Mdv.VERT_TYPE_PRESSURE:
          converted[i] = (float) _atmos.ht2pres(metres);
          break;
        case Mdv.VERT_TYPE_Z:
          converted[i] = (float) (metres / 1000.0);
          break;
        case Mdv.VERT_FLIGHT_LEVEL:
          converted[i] = (float) (metres / 30.48);
          break;
        default:
          return null;
      }
    }
    return converted;
  }

  /**
   * A float field holding the given planes, its header made from the source field's.
   */
  private static Field makeField(FieldHdr source, int nx, int ny, Levels levels, float[][] planes)
  {
    FieldHdr hdr = new FieldHdr(0, source.getFieldName(), source.getFieldNameLong());
    hdr.setUnits(source.getUnits());
    hdr.setProjectionType(source.getProjectionType());
    hdr.setProjOriginLat(source.getProjOriginLat());
    hdr.setProjOriginLon(source.getProjOriginLon());
    for (int i = 0; i < 8; i++)
      hdr.setProjParam(i, source.getProjParam(i));
    hdr.setGridDx(source.getGridDx());
    hdr.setGridDy(source.getGridDy());
    hdr.setGridMinX(source.getGridMinX());
    hdr.setGridMinY(source.getGridMinY());
    hdr.setForecastDelta(source.getForecastDelta());
    hdr.setForecastTime(source.getForecastTime());
    hdr.setNx(nx);
    hdr.setNy(ny);
    hdr.setNativeVlevelType(source.getNativeVlevelType());
    return MdvSampleData.floatField(hdr, levels.type, levels.values, planes);
  }

  /**
   * @return a field's value at a cell, MdvSampleData.MISSING where the file marks it bad or
   *         missing.
   */
  private static float value(Field field, int x, int y, int z)
  {
    FieldData data = field.getData();
    double value = data.getData(x, y, z);
    if (value == data.getCookedBadDataValue() || value == data.getCookedMissingDataValue())
      return MdvSampleData.MISSING;
    return (float) value;
  }

  private static MdvxPjg projection(Field field) throws RequestException
  {
    try
    {
      return new MdvxPjg(field.getFieldHeader());
    }
    catch (MdvNotYetImplementedException exc)
    {
      throw new RequestException(MdvMsg.GET_ERROR_ERROR, exc.getMessage());
    }
  }

  /**
   * @return the x, y index of the cell nearest the point, or null outside the grid.
   */
  private static int[] cell(MdvxPjg proj, double lat, double lon)
  {
    try
    {
      return proj.latlon2xyIndex(lat, lon);
    }
    catch (PointOutsideGridException exc)
    {
      return null;
    }
  }

  private static DsMsgPart part(DsServerMsg request, int type)
  {
    Enumeration parts = request.getPartsByType(type);
    return parts.hasMoreElements() ? (DsMsgPart) parts.nextElement() : null;
  }

  private static DsMsgPart requiredPart(DsServerMsg request, int type) throws RequestException
  {
    DsMsgPart found = part(request, type);
    if (found == null)
      throw new RequestException(MdvMsg.INCOMPLETE_REQUEST_ERROR, "Request lacks a part of type " + type);
    return found;
  }

  //------------------------------------------------------------------
  //  Latest-data-info messages
  //

  /**
   * Acknowledge an ldata open, write or close; a write's info is appended to LDATA_LOG in the
   * data directory, after the URL the open named.
   */
  private DsServerMsg answerLdata(DsServerMsg request, Connection state)
  {
    DsServerMsg reply = new DsServerMsg(DsLdataMsg.MESSAGE_TYPE, request.getSubType());
    reply.setMode(request.getSubType());
    reply.setCategory(8389424);
    switch (request.getSubType())
    {
      case DsLdataMsg.DS_LDATA_OPEN:
        DsMsgPart urlPart = part(request, 1);
        if (urlPart == null)
          return errorReply(reply, -1, "ldata open without a URL");
        state.ldataUrl = new UrlPart(urlPart).getUrlString();
        return reply;
      case DsLdataMsg.DS_LDATA_WRITE:
        if (state.ldataUrl == null)
          return errorReply(reply, -1, "ldata write before open");
        DsMsgPart info = part(request, DsLdataMsg.DS_LDATA_INFO_XML_ID);
        String text = info == null ? "" : DsServerMsg.textBeforeNul(info.getData());
        try
        {
          _dataDir.mkdirs();
          Writer writer = new OutputStreamWriter(new FileOutputStream(new File(_dataDir, LDATA_LOG), true),
                                                 StandardCharsets.UTF_8);
          try
          {
            writer.write(state.ldataUrl + "\n" + text + "\n");
          }
          finally
          {
            writer.close();
          }
        }
        catch (IOException exc)
        {
          return errorReply(reply, -1, "ldata write failed: " + exc);
        }
        return reply;
      case DsLdataMsg.DS_LDATA_CLOSE:
        state.ldataUrl = null;
        return reply;
      default:
        return reply;
    }
  }

} // end class MdvDataServer
