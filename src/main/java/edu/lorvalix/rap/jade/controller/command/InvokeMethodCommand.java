/*
 * Calls one reflected method, with a fixed argument array, on each target given to the
 * constructor. Execute first checks that the method is public and then invokes it on every target
 * in list order. The same argument array is passed to each call.
 */
package edu.lorvalix.rap.jade.controller.command;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * This class invokes a public method on the targets.
 */
public class InvokeMethodCommand extends JadeCommand
{

   //the logging class
   private static final Logger _log = Logger.getLogger(InvokeMethodCommand.class.getName());

   private Method _method = null;
   private Object[] _params = {};

   public InvokeMethodCommand(Method m, Object[] params, List targets)
   {
      super(targets);

      if (m == null)
      {
         _log.severe("InvokeMethodCommand got a null Method param");
         return;
      }
      _method = m;

      // A null params array leaves _params as the empty array, so the method is then invoked with
      // no arguments.
      if (params == null)
      {
         _log.severe("InvokeMethodCommand got a null params param");
         return;
      }
      _params = params;
   }

   // execute the command
   public void execute() throws Exception
   {
      int modifier = _method.getModifiers();
      // Only the method's own modifiers are checked here. A non-public method is logged and is not
      // invoked on any target.
      if (!Modifier.isPublic(modifier))
      {
         _log.severe("The method " + _method.getName() +
                     " is not public on the class or interface " +
                     _method.getDeclaringClass().getName() +
                     " as required in InvokeMethodCommand.execute.");
         return;
      }

      Iterator targetIter = getTargets().iterator();
      while (targetIter.hasNext() )
      {
         Object target = targetIter.next();
         // An exception from any invocation propagates out of execute and ends the loop, so the
         // remaining targets are not called.
         _method.invoke(target, _params);
      }
   }


   /** 
    * @return a string that identifies this command a bit better
    */
   public String toString()
   {
      return "InvokeMethodCommand method = " + _method.getName();
   }

}
