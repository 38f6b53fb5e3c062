package edu.lorvalix.rap.jade.controller.command;

import edu.lorvalix.rap.util.transfer.Deleteable;

import java.util.logging.Logger;

/**
 * This command disposes of an object by calling its delete() function.
 *
 */
public class DeleteCommand extends JadeCommand
{
   //the logging class
   private static final Logger _log = Logger.getLogger(DeleteCommand.class.getName());

   /**
    * Deletes one Deleteable target when the command executes.
    */
   public DeleteCommand(Deleteable objectToDelete)
   {
      addTarget(objectToDelete);
   }

   /** execute the command */
   public void execute()
   {
      if ( getTargets().isEmpty() )
         return;

      // Only the first target is deleted, and an empty target list returns above.
      Deleteable objectToDelete = (Deleteable)getTargets().get(0);
      objectToDelete.delete();
   }

}
