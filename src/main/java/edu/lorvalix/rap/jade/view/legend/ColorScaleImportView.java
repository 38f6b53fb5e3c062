/*
 * Declares a public class in the legend package that has no fields, constructors or methods.
 */
package edu.lorvalix.rap.jade.view.legend;

public class ColorScaleImportView {}
