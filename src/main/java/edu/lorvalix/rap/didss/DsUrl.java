package edu.lorvalix.rap.didss;

import java.io.Serializable;

/**
 * A data server URL:
 * <pre>
 *   protocol ':' [translator [':' params]] '//' host ':' [port] ':' file ['?' args]
 * </pre>
 * for example mdvp:://localhost:5440:mdv/radar, spdbp:://host::spdb/metar (empty port: the
 * server's default) or spdbp:Metar2Symprod:simple//host:8080:spdb/metar?use_http=true. Where the
 * text after host ':' starts with '/', it is all file and the port is unset (http://host:/query).
 * A URL without '//' names no host: protocol ':' [[translator] ':'] file, a local file.
 */
public class DsUrl implements Serializable
{

  /**
   * Port value of a URL that names none.
   */
  private static final int PORT_UNSET = -999;

  private String _protocol;
  private String _translator;
  private String _params;
  private String _host;
  private int _port = PORT_UNSET;
  private String _file;
  private String _args;
  private String _tunnelUrl;

  public DsUrl(String url) throws DsUrlInvalidException
  {
    if (url == null)
      throw new DsUrlInvalidException("null URL");
    int colon = url.indexOf(':');
    if (colon <= 0)
      throw new DsUrlInvalidException("no protocol in URL: " + url);
    _protocol = url.substring(0, colon);
    String rest = url.substring(colon + 1);

    int query = rest.indexOf('?');
    if (query >= 0)
    {
      _args = rest.substring(query + 1);
      rest = rest.substring(0, query);
    }

    int slashes = rest.indexOf("//");
    if (slashes < 0)
    {
      // local form: [[translator] ':'] file
      int sep = rest.indexOf(':');
      _translator = sep < 0 ? "" : rest.substring(0, sep);
      _file = rest.substring(sep + 1);
      return;
    }

    String mid = rest.substring(0, slashes);
    int sep = mid.indexOf(':');
    _translator = sep < 0 ? mid : mid.substring(0, sep);
    _params = sep < 0 ? null : mid.substring(sep + 1);

    String loc = rest.substring(slashes + 2);
    sep = loc.indexOf(':');
    if (sep <= 0)
      throw new DsUrlInvalidException("no host ':' in URL: " + url);
    _host = loc.substring(0, sep);
    loc = loc.substring(sep + 1);
    if (loc.startsWith("/"))
    {
      _file = loc;
      return;
    }
    sep = loc.indexOf(':');
    if (sep < 0)
      throw new DsUrlInvalidException("no ':' after the port in URL: " + url);
    if (sep > 0)
    {
      try
      {
        _port = Integer.parseInt(loc.substring(0, sep));
      }
      catch (NumberFormatException exc)
      {
        throw new DsUrlInvalidException("bad port in URL: " + url);
      }
    }
    _file = loc.substring(sep + 1);
  }

  public DsUrl(DsUrl url)
  {
    _protocol = url._protocol;
    _translator = url._translator;
    _params = url._params;
    _host = url._host;
    _port = url._port;
    _file = url._file;
    _args = url._args;
    _tunnelUrl = url._tunnelUrl;
  }

  public String getProtocol()
  {
    return _protocol;
  }

  public String getHost()
  {
    return _host;
  }

  /**
   * @return the port, or -999 if the URL names none.
   */

  public int getPort()
  {
    return _port;
  }

  public void setPort(int port)
  {
    _port = port;
  }

  /**
   * @return the path, without the '?' arguments.
   */

  public String getFile()
  {
    return _file;
  }

  /**
   * @return true if the URL names no host, so the data is a file on this machine.
   */

  public boolean isLocalFile()
  {
    return _host == null;
  }

  public boolean isLocalhost()
  {
    return _host == null || _host.equals("localhost") || _host.equals("127.0.0.1");
  }

  public String getTunnelUrl()
  {
    return _tunnelUrl;
  }

  public void setTunnelUrl(String tunnel_url)
  {
    _tunnelUrl = tunnel_url;
  }

  @Override
  public String toString()
  {
    StringBuilder url = new StringBuilder(_protocol).append(':').append(_translator);
    if (_host == null)
    {
      // file:/data/x.mdv stays a Java URL (MdvRetrieverFileImpl opens it as one)
      if (_translator.length() > 0)
        url.append(':');
      url.append(_file);
    }
    else
    {
      if (_params != null)
        url.append(':').append(_params);
      url.append("//").append(_host).append(':');
      if (_port != PORT_UNSET && _port != 0)
        url.append(_port);
      url.append(':').append(_file);
    }
    if (_args != null)
      url.append('?').append(_args);
    return url.toString();
  }

  @Override
  public boolean equals(Object obj)
  {
    return (obj instanceof DsUrl) && toString().equals(obj.toString());
  }

  @Override
  public int hashCode()
  {
    return toString().hashCode();
  }

} // end class DsUrl
