package edu.lorvalix.rap.jade.controller.command;

import edu.lorvalix.rap.jade.controller.SetClimoTimeRangeController;
import edu.lorvalix.rap.jade.util.JadeTimeRange;

import java.util.Iterator;
import java.util.List;

/**
 * SetClimoTimeRangeCommand is a JadeCommand that will set the currently
 * displayed Climo times.
 *
 */
public class SetClimoTimeRangeCommand extends JadeCommand
{
    /**
     * Stays null until setTimeRange is called; while null, execute changes nothing.
     */
    JadeTimeRange timeRange = null;

    /**
    * No argument Constructor.
    **/
    public SetClimoTimeRangeCommand()
    {
    }

    /**
    * Constructs a SetClimoTimeRangeCommand object from the List of
    * SetClimoTimeRangeController objects.
    *
    * @param targets List of SetClimoTimeRangeController objects that
    * will receive the timeRange.
    **/
    public SetClimoTimeRangeCommand( List targets )

    {
        // Targets are passed on as given; their type is not checked here.
        super( targets );
    }

    /**
    * Uses the targets to set the timeRange.
    *
    * @throws Exception For unhandled Exceptions that may be thrown
    * while executing, so the Invoker can catch and handle the
    * Exception.
    **/
    public void execute( ) throws Exception
    {
        if ( timeRange != null )
        {
            // Every target must be a SetClimoTimeRangeController, or the cast below throws
            // ClassCastException. Each target receives the same JadeTimeRange instance.
            Iterator iter = getTargets().iterator( );
            while ( iter.hasNext() )
            {
                SetClimoTimeRangeController controller =
                (SetClimoTimeRangeController) iter.next();

                controller.setTimeRange( timeRange );
            }
        }
    }

    /**
    * Sets the JadeTimeRange Object to set from this command.
    *
    * @param timeRange the JadeTimeRange object to update from this
    * setting.
    **/
    public void setTimeRange( JadeTimeRange timeRange )
    {
        this.timeRange = timeRange;
    }


}
