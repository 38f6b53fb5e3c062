package edu.lorvalix.rap.jade.controller.command;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/** 
 * This command changes the visibility of a DataLayerView from one state to another.
 *
 */
public class DLViewVisibilityCommand extends JadeCommand
{

  /** the logging class */
  private static final Logger _log = Logger.getLogger( DLViewVisibilityCommand.class.getName() );

  /** attribute used when storing this command in XML */
  public static final String SET_VISIBLE_ATTRIB = "setVisible";

  /**
   * Defaults to false. The no-arg XML constructor relies on resolveXMLObjectRefs to read the real
   * value from the setVisible attribute.
   */
  private boolean _visible = false;


  /** 
   * This constructor is for commands read in from XML.
   */
  public DLViewVisibilityCommand()
  {
  }


  /**
   * Constructor:  create a Jade Command to change the DataLayerView from one
   * visibility state to another.
   *
   * @param viewToChange DataLayerView to change
   */
  public DLViewVisibilityCommand( DataLayerView viewToChange, boolean visible )
  {
    if ( viewToChange == null )
    {
      StringBuffer msg = new StringBuffer();
      msg.append( "DLViewVisibilityCommand( DataLayerView ) " );
      msg.append( "constructor received a null DataLayerView parameter." );
      _log.severe( msg.toString() );
      return;
    }
    _visible = visible;
    addTarget( viewToChange );
  }

  /**
   * Constructs the command without a target.
   *
   * @param visible the new visibility value
   */
  public DLViewVisibilityCommand(boolean visible)
  {
    _visible = visible;
  }

  /**
   * execute the command
   */
  public void execute()
  {
    Iterator viewIter = getTargets().iterator();
    while (viewIter.hasNext())
    {
      DataLayerView dlView = (DataLayerView)viewIter.next();
      try
      {
        // Each view is set on its own. A failure on one view is logged with its stack trace, and
        // the remaining views are still updated.
        dlView.setVisible( _visible );
      }
      catch (Throwable t)
      {
        StringBuffer msg = new StringBuffer();
        msg.append( "Could not setVisible( " ).append( _visible ).append( " ) on " );
        msg.append( "the DataLayerView " ).append(dlView.getId());
        msg.append( " in DLViewVisibilityCommand.execute()." );
        _log.log( RapLogLevel.DVLPR_WARNING, msg.toString() );
        LoggerUtils.logStackTrace(_log, t);
      }
    }
  }


  /**
   * This method initializes any "static" data from an XML element representation; i.e.
   * any data that does not come from resolved references.
   */
  public void initFromXML( Element element, Map objMap ) throws Exception
  {
    // Nothing extra is read here. The visibility is read in resolveXMLObjectRefs, next to the view
    // reference it belongs to.
    super.initFromXML( element, objMap );
  }


  /**
   * This method resolves Jade object references; i.e. any data whose XML representation
   * is in the form of an ID which is then resolved into an object, such as a pointer to
   * some other JadeComponent.
   */
  public void resolveXMLObjectRefs( Element element, Map objMap ) throws Exception
  {
    super.resolveXMLObjectRefs( element, objMap );

    //Get the DataLayerView's id (assumes it is already resolved)
    Attribute dlViewAttrib = JadeXMLUtils.getReqdAttribute( element, "DataLayerView" );
    // The view is looked up directly by id in objMap, so it must already have been resolved into
    // the map.
    DataLayerView dlView = (DataLayerView)objMap.get( dlViewAttrib.getValue() );
    if ( dlView == null )
    {
      StringBuffer msg = new StringBuffer();
      msg.append( "DLViewVisibilityCommand( DataLayerView ) " );
      msg.append( "constructor received a null DataLayerView parameter." );
      _log.severe( msg.toString() );
      return;
    }

    Attribute visibilityAttrib = JadeXMLUtils.getReqdAttribute( element, SET_VISIBLE_ATTRIB );
    // A value that JDOM can't read as a boolean throws, and that exception leaves this method
    // without adding a target.
    _visible = visibilityAttrib.getBooleanValue();
    // The target is added only after both attributes have been read. A missing view returns before
    // the visibility is read.
    addTarget( dlView );
  }


  /**
   *  Returns a string to identify this command
   *
   * @return the visible state
   */
  public String toString()
  {
    return "DLViewVisibilityCommand visible = " + _visible;
  }

  /**
   * This method writes the command to an XML element.
   */
  public Element toXML( Map objMap )
  {
    Element ourElement = super.toXML( objMap );

    Iterator viewIter = getTargets().iterator();
    while (viewIter.hasNext())
    {
      DataLayerView dlView = (DataLayerView)viewIter.next();
      // The element holds a single DataLayerView attribute, so with several targets only the last
      // id is kept. With no targets, neither attribute is written.
      ourElement.setAttribute( "DataLayerView", dlView.getId() );
      ourElement.setAttribute( SET_VISIBLE_ATTRIB, "" + _visible );
    }

    return ourElement;
  }

}
