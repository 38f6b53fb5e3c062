/*
 * Base for formatters that turn a double into display text.
 */
package edu.lorvalix.rap.jade.model.data;

public abstract class ValueFormatter
{
  public abstract String formatValue(double value);
}
