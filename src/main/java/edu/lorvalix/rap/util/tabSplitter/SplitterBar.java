package edu.lorvalix.rap.util.tabSplitter;

import java.awt.Canvas;

/**
 * The bar placed between two panels that share one tab of a TabSplitter.
 */
public class SplitterBar extends Canvas
  {
  }
