package edu.lorvalix.rap.graphs;

import java.awt.Graphics;
import java.util.List;

/**
 * A graph which supports rendering underneath the other Graphs in a
 * CompositeGraph.
 */
public abstract class DelegateGraph extends Graph {
	/**
	 * Subclasses also get the full member list of the enclosing CompositeGraph. They are called
	 * after their own layer method for every layer, even when that layer is disabled.
	 */
	public DelegateGraph(Axis xAxis, Axis yAxis) {
		super(xAxis, yAxis);
	}
	
	/**
	 * Paints the background for all Graphs in a CompositeGraph.
	 * @param g the Graphics context in which to paint.
	 * @param graphs the Graphs which are being drawn over.
	 */
	abstract public void paintBackground(Graphics g, List<? extends Graph> graphs);

	/**
	 * Paints the data for all Graphs in a CompositeGraph.
	 * @param g the Graphics context in which to paint.
	 * @param graphs the Graphs which are being drawn over.
	 */
  abstract public void paintData(Graphics g, List<? extends Graph> graphs);

  /**
   * Paints the overlay for all Graphs in a CompositeGraph.
	 * @param g the Graphics context in which to paint.
	 * @param graphs the Graphs which are below us (so that we should draw above them)
	 */
  abstract public void paintOverlay(Graphics g, List<? extends Graph> graphs);
}
