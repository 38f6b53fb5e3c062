package edu.lorvalix.rap.jade.controller.command;

import edu.lorvalix.rap.jade.controller.visitor.Visitable;
import edu.lorvalix.rap.jade.controller.visitor.Visitor;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.Iterator;
import java.util.logging.Logger;

/**
 * VisitTargetsCommand lets a Visitor go visit the targets with itself.
 *
 */
public class VisitTargetsCommand extends JadeCommand {

  private static final Logger _log =
      Logger.getLogger( VisitTargetsCommand.class.getName() );

  private Visitor _visitor = null;

  /**
   * Constructs an adding visitor command with a single Visitable target
   * and a single Visitor.
   *
   * @param target the Visitable to which this Visitor is applied.
   * @param visitor the Visitor under consideration.
   */
  public VisitTargetsCommand( Visitable target, Visitor visitor ) {

    super();

    // With a null argument, the command is left with no target and no visitor, and the error is
    // only logged.
    if ( target == null || visitor == null ) {
      _log.severe(
          "VisitTargetsCommand( Visitable, Visitor ) constructor " +
          "received a null target or visitor parameter." );
      return;
    }
    _visitor = visitor;
    addTarget( target );
  }

  /**
   * Constructs an adding visitor command given a Visitor.
   * 
   * @param   visitor     The Visitor under consideration.
   */
  public VisitTargetsCommand( Visitor visitor ) {

    // Targets are added later through addVisitableTarget.
    super();
    _visitor = visitor;
  }

  /**
   * Adds the Visitable target upon which the VisitorCommand to operates
   *
   * @param   target      the visitable target to act on.
   */
  public void addVisitableTarget( Visitable target ) {

    // Same as addTarget, but only a Visitable is accepted at compile time.
    super.addTarget( target );
  }

  /**
   * Causes the Visitable target(s) to acceptVisitor( ) for the Visitor
   * that this VisitorCommand was constructed with.
   *
   * @see Visitor
   */
  public void execute() {

    if ( _visitor == null ) {
      _log.log( RapLogLevel.DVLPR_WARNING,
          "Cannot visit with a null visitor in VisitTargetsCommand.execute()" );
    }
    // Each target decides how to accept the visitor. Targets must be Visitable, or the cast throws
    // ClassCastException.
    Iterator visitableIter = getTargets().iterator();
    while ( visitableIter.hasNext() ) {
      Visitable visitable = ( Visitable ) visitableIter.next();
      visitable.acceptVisitor( _visitor );
    }
  }

  /**
   * Removes the Visitable target upon which the VisitorCommand to operates
   *
   * @param   target      the visitable target to no longer act on.
   */
  public boolean removeVisitableTarget( Visitable target ) {

    // Returns whatever removeTarget reports for this target.
    return super.removeTarget( target );
  }

  public String toString() {

    return "VisitTargetsCommand visitor = " + _visitor.toString();
  }
}
