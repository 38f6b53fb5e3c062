/*
 * An empty public class with no fields or methods.
 */
package edu.lorvalix.rap.filter.view;

public class DataFilterRuleGUI {
}
