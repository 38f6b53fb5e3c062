package edu.lorvalix.rap.jade.extensions.file;

import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * <p> This class manages a History of URLs, the most recent of which is
 * 'current'. jar: URLs read from the data file are ignored. </p>
 * 
 * <p> This class also stores named URLs and sets a single named URL as the
 * default configuration to load when the tool starts. </p>
 * 
 * <p> The FileMgr supports persistence between sessions via a user-specified
 * data file name. The data file is stored as an XML Document in the user's home
 * directory. </p>
 * 
 * <p> The FileMgr has a user-specifed flag "_promptUser" which signals the
 * active object requesting the load that is should or should not prompt the
 * user in a GUI with a menu of available URLs. </p>
 */
public class FileMgr {

  private Logger _log = Logger.getLogger( FileMgr.class.toString() );

  private static final String DEFAULT_DATA_FILE_NAME = ".jadeFileMgr.dat";

  /**
   * XML Data File Element Names and Attributes
   */
  private static final String FILE_MANAGER_ELEMENT = "FileManager";

  private static final String PROMPT_USER_ATTR = "promptUser";

  private static final String CURRENT_URL_ELEMENT = "CurrentURL";

  private static final String URL_ELEMENT = "URL";

  /**
   * Default history cap. The history vector starts with room for one more than this, because
   * setCurrentURL inserts before trimming back down.
   */
  public static final int MAX_HISTORY_SIZE = 5;

  /**
   * Control the history size. Only the most recent _maxHistorySize URLs will be
   * maintained if more are heald here.
   */
  private int _maxHistorySize = MAX_HISTORY_SIZE;

  /**
   * By default, this FileMgr does not store a default URL in its recent URLs.
   * If the default is users, this name is the key to use to retreive that
   * default URL when the tool it started. A list of named URLs can be stored in
   * the FileMgr for selection as well.
   */
  private String _defaultConfigFileName = "Default";

  /**
   * Parallel to _namedUrlValues: the name at index i labels the URL at index i. Names are unique.
   */
  private List _namedUrlNames = new Vector();

  private List _namedUrlValues = new Vector();

  /**
   * Data File information
   */
  private URL _dataFileURL;

  /**
   * Current is the URL for the most recent load. It is basically the history's
   * most recent URL, and is the file the object looks for when the prompt flag
   * is set to 'false'.
   */
  private URL _currentURL;

  /**
   * List of recently accessed URLs
   */
  private Vector<URL> _recentUrls = new Vector<URL>( MAX_HISTORY_SIZE + 1 );

  /**
   * This flag controls whether the use is prompted by the client object (true)
   * or if a particular URL is used by default (false).
   */
  private boolean _promptUser = true;

  /**
   * FileMgr Listeners
   */
  private Vector _fileMgrListeners = new Vector();

  /**
   * No argument constructor, whereupon this FileMgr will look for its data file
   * in the user's home directory.
   */
  public FileMgr() {

    // Resolves to the data file in the home directory, e.g. "file:/home/a/.jadeFileMgr.dat".
    this( DEFAULT_DATA_FILE_NAME );
  }

  /**
   * <p> Constructs this FileMgr object using the specific data file name to
   * store its history in the user's home directory. The data file structure is
   * a serialized XML Document. </p>
   * 
   * @param dataFileName
   *          The name the data file that will be looked for within the user's
   *          home directory.
   */
  public FileMgr( String dataFileName ) {

    try {

      this._dataFileURL = new URL( "file:" + System.getProperty( "user.home" )
          + File.separatorChar + dataFileName );

    } catch ( MalformedURLException mue ) {

      // If we can't find the user's home directory, then we probably
      // won't be able to find any file in there. If this is the case, then
      // this FileMgr can't be initialized.
      this._log.warning( "Could not get default FileMgr data file URL:"
          + System.getProperty( "user.home" ) + dataFileName
          + ". FileMgr cannot be initialized." );

      this._log.log( RapLogLevel.METHOD_BOUNDARY, getClass().toString(),
          "no args constructor: " + mue );

      // _dataFileURL stays null and every field keeps its default; nothing is loaded.
      return;
    }

    this.initFromFile( this._dataFileURL );
  }

  /**
   * Constructs this FileMgr using the specified data file URL.
   */
  public FileMgr( URL dataFileURL ) {

    this._dataFileURL = dataFileURL;
    this.initFromFile( dataFileURL );
  }

  /**
   * Sets the maximum history size for this FileMgr. If there are
   * currently more than _maxHistorySize URLs in the FileMgr, the most recent
   * _maxHistorySize URLs will be maintained and the remaining entries will be
   * dropped from the FileMgr.
   * 
   * @param size
   *          The maximum number of recent URLs to keep in memory for this
   *          FileMgr.
   */
  public void setMaxHistorySize( int size ) {

    // Index 0 is the newest entry, so this keeps the newest entries. A history of 5 with size 3
    // keeps indices 0 to 2. A size of 0 empties the history, and a negative size makes the Vector
    // constructor throw. Listeners are not notified.
    Vector<URL> recent = new Vector<URL>( size );

    for ( int count = 0; count < size && count < this._recentUrls.size(); count++ ) {

      recent.add( this._recentUrls.get( count ) );
    }

    // Any list obtained earlier from getRecentURLs no longer reflects the history after this swap.
    this._recentUrls = recent;
    this._maxHistorySize = size;
  }

  /**
   * <p> Initializes the contents of this FileMgr from an XML data file with the
   * name specified in the constructor. If the specified file is not found in
   * the user's home directory or if it cannot be parsed into keys into the
   * history, then default or previously set values for these fields will be
   * used. </p>
   */
  private void initFromFile( URL dataFileURL ) {

    Element rootElement = null;

    // First we open a connection, and read the data file - set the rootElement.
    try {
      // Non-validating parser. On any read or parse failure below, every field keeps its default
      // or earlier value.
      SAXBuilder builder = new SAXBuilder( false );

      // Do not resolve external entities from the data file
      builder.setFeature( "http://xml.org/sax/features/external-general-entities", false );
      builder.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );

      Document document = builder.build( dataFileURL );

      rootElement = document.getRootElement();

    } catch ( IOException ioe ) {

      // Nothing we can do here - print a message to the user and
      this._log
          .warning( "Cannot read File "
              + "Manager history data file, "
              + dataFileURL
              + ". FileMgr will "
              + "be initialized with default options." );

      this._log.log( RapLogLevel.METHOD_BOUNDARY, "initFromFile", ioe );

      return;

    } catch ( JDOMException jde ) {

      // Could not parse the file? let the user know
      this._log
          .severe( "Cannot parse "
              + "File Manager history data file, "
              + dataFileURL );

      this._log.throwing( getClass().getName(), "initFromFile", jde );

      return;
    }

    // Check the root element. If it is not what we except, stop parsing the
    // document.
    if ( !rootElement.getName().equals( FILE_MANAGER_ELEMENT ) ) {

      this._log
          .severe( "Root element of File Manager history data file must be \""
              + FILE_MANAGER_ELEMENT + "\"!" + " Aborting..." );

      // Nothing is taken from a file with the wrong root, not even promptUser.
      return;
    }

    // Next, load up the root element attributes, starting with the promptUser
    // attribute.
    Attribute promptUser;
    // A missing attribute leaves _promptUser unchanged (true by default). An unparsable value is
    // logged and ignored.
    if ( null != ( promptUser = rootElement.getAttribute( PROMPT_USER_ATTR ) ) ) {
      try {
        this._promptUser = promptUser.getBooleanValue();

      } catch ( DataConversionException ex ) {

        this._log.warning( "Could not parse "
            + "the FileMgr's boolean \"" + PROMPT_USER_ATTR
            + "\" attribute, who's value " + "is: "
            + promptUser.getValue() );
      }
    }

    // Now the children - CurrentURL and URL.
    Iterator i = rootElement.getChildren().iterator();
    Element element;
    String curUrl;

    while ( i.hasNext() ) {

      element = (Element) i.next();

      // Children are read in file order. If several CurrentURL elements appear, the last valid one
      // wins.
      if ( element.getName().equals( CURRENT_URL_ELEMENT ) ) {

        curUrl = element.getTextNormalize();

        // getTextNormalize trims the text, so surrounding whitespace cannot hide the jar: prefix.
        if ( curUrl.startsWith( "jar:" ) ) {
          continue;
        }

        // Set the URL to the URL object
        try {

          this._currentURL = new URL( curUrl );

        } catch ( MalformedURLException ex ) {

          this._log.warning( "Could not create "
              + "a URL from the FileMgr's \"" + CURRENT_URL_ELEMENT
              + "\" element, who's value is: "
              + element.getTextNormalize() );

        }

      } else if ( element.getName().equals( URL_ELEMENT ) ) {

        curUrl = element.getTextNormalize();

        if ( curUrl.startsWith( "jar:" ) ) {
          continue;
        }

        try {

          // Entries are appended in file order without de-duplication or trimming. A file holding
          // more than _maxHistorySize entries is only cut back by the next setCurrentURL or
          // setMaxHistorySize call.
          this._recentUrls.add( new URL( element.getTextNormalize() ) );

        } catch ( MalformedURLException ex ) {

          this._log.warning( "Could not create "
              + "a URL from the FileMgr's \"" + URL_ELEMENT
              + "\" element, who's value is: "
              + element.getTextNormalize() );

        }
      }
    }
  }

  /**
   * Dumps the information in this FilMgr to its defined data file.
   */

  public void saveToFile() {

    // Only promptUser, the current URL and the history are written. Named URLs and the history
    // size are not persisted.
    Element rootElement = new Element( FILE_MANAGER_ELEMENT );

    // Put the attributes of rootElement in place.
    rootElement.setAttribute( PROMPT_USER_ATTR, Boolean
        .toString( this._promptUser ) );

    // Add each component
    Element currentURL, url;
    if ( null != this._currentURL ) {
      currentURL = new Element( CURRENT_URL_ELEMENT );
      currentURL.setText( this._currentURL.toString() );

      rootElement.addContent( currentURL );
    }

    for ( URL recentUrl : this._recentUrls ) {

      url = new Element( URL_ELEMENT );

      url.setText( recentUrl.toString() );

      rootElement.addContent( url );
    }

    // Prepare the document and writers, then output the document using those.
    File xmlFile = new File( this._dataFileURL.getFile() );
    FileWriter out = null;

    try {
      // false truncates the file, so the whole document is rewritten each time.
      out = new FileWriter( xmlFile, false );

      XMLOutputter outputter = new XMLOutputter();
      outputter.setFormat( Format.getPrettyFormat() );
      outputter.output( new Document( rootElement ), out );

    } catch ( IOException ioe ) {

      this._log.warning( "Could not save FileMgr preferences "
          + "to File Manager data file: " + this._dataFileURL + "!" );

      // A failed write is only logged; the caller gets no indication.
      this._log.log( RapLogLevel.METHOD_BOUNDARY, getClass()
          .toString(), "dumpToFile: " + ioe );

    } finally {
      // The writer is closed whether or not output succeeded.
      if ( out != null ) {
        try {
          out.close();
        } catch ( IOException ignored ) {
          // nothing more to do
        }
      }
    }
  }

  /**
   * Sets the current value for the named default to configs to the one
   * specified. Here only one default config is allowed.
   */
  public void setDefaultURL( URL defaultURL ) {

    // Replaces any URL already stored under the default name. A null URL is rejected with a
    // warning.
    addNamedUrl( _defaultConfigFileName, defaultURL );
  }

  /**
   * Gets the URL whose name is the default configuration name specified for
   * this FileMgr
   */
  public URL getDefaultURL() {

    return getNamedUrlForName( _defaultConfigFileName );
  }

  /**
   * Returns the URL last used or null if there is no current URL.
   */
  public URL getCurrentURL() {

    return this._currentURL;
  }

  /**
   * Sets a new 'current' URL or places it on the tope of the recent URL stick
   * and make the most recent the new current. If this URL already appears in
   * the recent list, then it is moved to position 0. If this URL is not already
   * in the list, then it is added at position 0.
   */
  public void setCurrentURL( URL newCurrentURL ) {

    // The current URL is set even when it is null or a named URL. Those cases leave the history
    // untouched and notify nobody.
    this._currentURL = newCurrentURL;

    // Named URLs are not kept in the recent list.
    if ( this._namedUrlValues.contains( newCurrentURL )
        || null == newCurrentURL ) {

      return;
    }

    // indexOf and contains rely on URL.equals, which can resolve host names. Move-to-front
    // example: [A,B,C] with B becomes [B,A,C].
    int idx = this._recentUrls.indexOf( newCurrentURL );

    if ( idx != -1 ) {

      this._recentUrls.remove( idx );

      this._recentUrls.insertElementAt( newCurrentURL, 0 );

    } else {

      this._recentUrls.insertElementAt( newCurrentURL, 0 );
    }

    // Make sure the recent file list does not get any longer than
    // defined.
    while ( this._recentUrls.size() > this._maxHistorySize ) {
      // Trimming from the tail drops the oldest entries. With a cap of 5, adding a sixth new URL
      // discards the one at index 5.
      this._recentUrls.removeElementAt( this._recentUrls.size() - 1 );
    }

    this.notifyFileMgrListeners( new FileMgrEvent( this ) );
  }

  /**
   * Removes the specified URL from the list of recent URLs. If this URL is the
   * current URL, then the FileMgr's current URL is removed as well.
   * 
   * @param urlToRemove
   *          The URL th seek and destory :)
   * @return boolean True if the URL was removed, False otherwise ( for example
   *         the URL was not found)
   */
  public boolean removeURL( URL urlToRemove ) {

    int idx = this._recentUrls.indexOf( urlToRemove );

    if ( this._recentUrls.contains( urlToRemove ) ) {

      // Only the first equal entry is removed. Duplicates can exist when they were loaded from the
      // data file.
      this._recentUrls.remove( urlToRemove );

      // The current URL is cleared only when it equals the removed entry. A current URL absent
      // from the history makes this method return false without touching it.
      if ( this._currentURL != null && this._currentURL.equals( urlToRemove ) ) {

        this._currentURL = null;
      }

      this.notifyFileMgrListeners( new FileMgrEvent( this ) );

      return true;
    }

    return false;
  }

  /**
   * Tells the caller whether they should prompt the user for a URL, or load the
   * current URL. false means use the current URL.
   * 
   * @return true means prompt and false means no prompt
   */
  public boolean promptUser() {

    return this._promptUser;
  }

  /**
   * Determines whether the client object should query the User for a value.
   * True means the use should be prompted for the URL, false means not to
   * prompt.
   * 
   * @param promptUser
   *          The new flag.
   */
  public void setPromptUser( boolean promptUser ) {

    this._promptUser = promptUser;
  }

  /**
   * Returns a list of the URLs stored in the history. History size is set with
   * setMaxHistorySize.
   */
  public List getRecentURLs() {

    // This returns the live vector. Changes made through it skip the size cap and listener
    // notification.
    return this._recentUrls;
  }

  /**
   * <p> Stores the URL in the FileMgr's set of named URLs. The name is the
   * label that will appear in the menu to users for this URL. If an existingf
   * URL already exists with this name, the previous one will be replace by this
   * URL. </p>
   * 
   * @param name
   *          The name we want to assign to the URl
   * @param url
   *          The URL we want to give a name
   */
  public void addNamedUrl( String name, URL url ) {

    if ( name == null || url == null ) {
      this._log.warning( "Null name "
          + "or url specified for named url. Name: " + name + " url: " + url );

      return;
    }

    // check that the name is not already present
    int idx = this._namedUrlNames.indexOf( name );

    // A replaced name is removed and re-added at the end, so [X,Y] after re-adding X becomes
    // [Y,X].
    if ( idx != -1 ) {
      this._namedUrlNames.remove( idx );
      this._namedUrlValues.remove( idx );
    }

    // put the values in the lists
    this._namedUrlNames.add( name );
    this._namedUrlValues.add( url );

    // if the current is not set, set it as this one
    if ( this._currentURL == null ) {

      // With no current URL, the newest history entry is chosen, else the first stored named URL.
      // The named list cannot be empty here because an entry was just added. Picking a history
      // entry makes setCurrentURL notify too, so listeners may be called twice.
      String curUrl = null;

      if ( this._recentUrls.size() > 0 ) {
        curUrl = this._recentUrls.get( 0 ).toString();

      } else if ( this._namedUrlNames.size() > 0 ) {
        curUrl = this._namedUrlValues.get( 0 ).toString();
      }

      if ( curUrl != null ) {
        try {
          URL currentURL = new URL( curUrl );

          setCurrentURL( currentURL );

        } catch ( MalformedURLException ex ) {
          LoggerUtils.logStackTrace( this._log, ex );
        }
      }
    }

    // Listeners are notified on every successful add, including a replacement.
    notifyFileMgrListeners( new FileMgrEvent( this ) );
  }

  /**
   * Retrieves the named URLs in the FileMgr as a list of Strings, in tha same
   * order as the URLs aappear in the URL list.
   */
  public List getNamedUrlNames() {

    // Like getRecentURLs, this returns the live list, not a copy.
    return this._namedUrlNames;
  }

  /**
   * Returns true if a URL has been stored with the specified name and false
   * otherwise.
   */
  public boolean hasNamedUrl( String name ) {

    if ( this._namedUrlNames.contains( name ) ) {
      return true;
    }

    return false;
  }

  /**
   * Returns true if the specified URL has been stored under a name and false
   * otherwise.
   */
  public boolean hasNamedUrl( URL url ) {

    if ( this._namedUrlValues.contains( url ) ) {
      return true;
    }

    return false;

  }

  /**
   * Returns the URL object associated with the supplied name, or null if this
   * name is not currently associated with any URL.
   */
  public URL getNamedUrlForName( String name ) {

    int idx = this._namedUrlNames.indexOf( name );

    if ( idx != -1 ) {

      return (URL) this._namedUrlValues.get( idx );
    }

    return null;
  }

  /**
   * Returns the String name associated with the supplied URL, or null if this
   * URL is not currently associated with any name.
   */
  public String getNameForNamedUrl( URL url ) {

    int idx = this._namedUrlValues.indexOf( url );

    if ( idx != -1 ) {

      return (String) this._namedUrlNames.get( idx );
    }

    return null;
  }

  public String getDefaultConfigFileName() {

    return this._defaultConfigFileName;
  }

  public void setDefaultConfigFileName( String name ) {

    if ( name == null ) {
      throw new NullPointerException();
    }

    this._defaultConfigFileName = name;
  }

  /*************************************************************************
   * Observer Pattern Methods
   ************************************************************************/
  /**
   * Adds the specified listener to this FileMgr's list of listeners, if it
   * isn't already present.
   */
  public void addFileMgrListener( FileMgrListener listener ) {

    // A null listener is silently ignored, and an equal listener already registered is not added
    // twice.
    if ( null == listener ) {
      return;
    }

    if ( !this._fileMgrListeners.contains( listener ) ) {

      this._fileMgrListeners.addElement( listener );
    }
  }

  /**
   * Occurs when the file manager has changed in some way.
   */
  private void notifyFileMgrListeners( FileMgrEvent event ) {

    // Listeners run synchronously in registration order on the caller's thread. A listener that
    // throws stops the rest. Registering a listener during notification makes the Vector iterator
    // throw ConcurrentModificationException.
    Iterator iter = this._fileMgrListeners.iterator();

    while ( iter.hasNext() ) {
      ( (FileMgrListener) iter.next() ).fileMgrChanged( event );
    }
  }
}
