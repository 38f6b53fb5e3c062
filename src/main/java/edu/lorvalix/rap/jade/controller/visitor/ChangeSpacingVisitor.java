/*
 * Visitor with a spacing field and base-class visiting behaviour only.
 */
package edu.lorvalix.rap.jade.controller.visitor;

public class ChangeSpacingVisitor extends Visitor
{
    private double degreesSpacing;
}
