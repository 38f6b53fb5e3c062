/*
 * Visitor whose constructor attaches one listener; visiting uses base-class behaviour.
 */
package edu.lorvalix.rap.jade.controller.visitor;

public class SimpleVisitor extends Visitor
{
  public SimpleVisitor(VisitorListener listener)
  {
    addVisitorListener(listener);
  }
}
