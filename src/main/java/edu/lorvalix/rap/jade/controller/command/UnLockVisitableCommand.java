package edu.lorvalix.rap.jade.controller.command;

import edu.lorvalix.rap.jade.controller.visitor.Visitable;
import edu.lorvalix.rap.jade.controller.visitor.VisitorLock;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * UnLockVisitableCommand Locks or Unlocks a Visitable object.
 *
 */
public class UnLockVisitableCommand extends JadeCommand
{
    private static final Logger _log =
        Logger.getLogger( UnLockVisitableCommand.class.getName() );

    /**
     * True adds _lockType to each target's lock; false removes it.
     */
    private boolean _lock = true;
    private String _lockType;

    /**
    * Constructs a Unlock Command tied directly to the Visitable
    * object which will be acted upon.
    * @param visitable The visitable target to add its Unlocks to.
    * @param lockType The VisitorLock type.
    * @param lock  New Lock state.
    **/
    public UnLockVisitableCommand( Visitable visitable, String lockType,
                              boolean lock )
    {
        super();
        addTarget( visitable );
        _lock = lock;
        _lockType = lockType;
    }

    /**
    * Constructs a UnLock Command tied directly to a list Visitable
    * objects which will be acted upon.
    * @param visitables List of Visitable targets to add their Unlocks to.
    * @param lockType The VisitorLock type.
    * @param lock  New Lock state.
    **/
    public UnLockVisitableCommand( List visitables, String lockType,
                              boolean lock )
    {
        super( visitables );
        _lock = lock;
        _lockType = lockType;
    }

    /**
    * executes the Locks on the Targets.
    **/
    public void execute()
    {
        if ( getTargets().isEmpty() ) return;

        // A null lockType is logged and nothing is changed.
        if ( null == _lockType )
        {
          _log.log( RapLogLevel.DVLPR_WARNING,
                    "UnLockVisitableCommand cannot have a null lockType" );
          return;
        }

        Iterator i = getTargets().iterator();
        while( i.hasNext() )
        {
            Visitable visitable = ( Visitable ) i.next();
            // Targets that report themselves not lockable are skipped.
            if ( ! visitable.isLockable() ) continue;

            VisitorLock lock = visitable.getVisitorLock();
            boolean lockChanged = false;

            if ( _lock ) lockChanged = lock.addLockType( _lockType );
            else         lockChanged = lock.removeLockType( _lockType );

            // setVisitorLock is called only when add or remove reports a change. Adding a type
            // already present, or removing an absent one, leaves the target untouched.
            if ( lockChanged ) visitable.setVisitorLock( lock );
        }
    }
}
