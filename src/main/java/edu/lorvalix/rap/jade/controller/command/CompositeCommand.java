package edu.lorvalix.rap.jade.controller.command;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Runs several JadeCommands, in the order they were added, as one command. Each child gets
 * this command's JAM id before it runs.
 */
public class CompositeCommand extends JadeCommand
{
  /** the commands to run, in order */
  private List _commands = new ArrayList();

  /**
   * Constructor.
   */
  public CompositeCommand()
  {
  }

  /**
   * Adds a command to run after those already added.  A null command is ignored.
   *
   * @param command the JadeCommand to add
   */
  public void addCommand( JadeCommand command )
  {
    if ( command != null )
      _commands.add( command );
  }

  /**
   * Runs the child commands in order.  A child that throws stops the ones after it.
   */
  public void execute() throws Exception
  {
    Iterator iter = _commands.iterator();
    while ( iter.hasNext() )
    {
      JadeCommand command = (JadeCommand) iter.next();
      command.setJAMId( getJAMId() );
      command.execute();
    }
  }
}
