package edu.lorvalix.rap.graphs;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JComponent;

/**
 * A special kind of Graph which draws other Graphs. The Graphs are kept in a
 * GridBagLayout and drawn with the axes of this Graph.
 */
public class CompositeGraph extends Graph {
	/**
	 * Used only to warn when a component that is not a Graph is added.
	 */
	public static final Logger _log = Logger.getLogger(CompositeGraph.class.getName());

	/**
	 * Paint order of the members. A list passed to the constructor is kept as is, so add, insert
	 * and remove also change the caller's list.
	 */
	private List<Graph> _graphs;
	/**
	 * One shared constraints object puts every child in cell (0,0) with full fill and weight.
	 * Children therefore stack over the same area instead of being tiled.
	 */
	private GridBagConstraints _gbc;
	private GridBagLayout _gbl;

	/**
	 * CompositeGraphs are initialized with a list of Graphs.
	 * 
	 * @param xAxis
	 *          the X axis with which all embedded graphs will be drawn.
	 * @param yAxis
	 *          the Y axis with which all embedded graphs will be drawn.
	 * @param graphs
	 *          a list of Graphs to be drawn. If this parameter is null or empty,
	 *          this Graph works like a JPanel with a GridBagLayout.
	 */
	public CompositeGraph(Axis xAxis, Axis yAxis, List<Graph> graphs) {
		super(xAxis, yAxis);
		// A null list becomes an empty one, so the paint loops and add() never see null.
		if (graphs != null)
			_graphs = graphs;
		else
			_graphs = new ArrayList<Graph>();

		// All layers are enabled so render() always reaches the member loops; each member's own
		// paint mode filters further.
		this.setPaintMode(PaintMode.BACKGROUND, true);
		this.setPaintMode(PaintMode.DATA, true);
		this.setPaintMode(PaintMode.OVERLAY, true);

		_gbl = new GridBagLayout();
		setLayout(_gbl);

		_gbc = new GridBagConstraints();
		_gbc.gridx = 0;
		_gbc.gridy = 0;
		_gbc.fill = GridBagConstraints.BOTH;
		_gbc.anchor = GridBagConstraints.SOUTHWEST;
		_gbc.insets = new Insets(0, 0, 0, 0);
		_gbc.weightx = 1.0;
		_gbc.weighty = 1.0;

		// Members are marked so that their own paintComponent() draws nothing. They are painted
		// only through this graph's layer methods.
		for (Graph currGraph : _graphs) {
			if (currGraph instanceof Graph)
				currGraph.setIsCompositeMember(true);

			if (currGraph instanceof JComponent) {
				JComponent currGraphComponent = currGraph;
				currGraphComponent.setBackground(this.getBackground());
				currGraphComponent.setForeground(this.getForeground());
				_gbl.setConstraints(currGraphComponent, _gbc);
				super.add(currGraphComponent);
			}
		}
	}

	/**
	 * Adds a Graph or an ordinary Component.
	 * 
	 * @param component
	 *          the component to add.
	 */
	public Component add(Component component) {
		// Components that are not Graphs are still laid out by Swing. They are not part of
		// _graphs, so the layer painting here skips them.
		if (component instanceof Graph) {
			_graphs.add((Graph) component);
			if (component instanceof Graph)
				((Graph) component).setIsCompositeMember(true);
		} else {
			_log.warning("Adding a component to a CompositeGraph which is not a Graph:" + component);
		}

		_gbl.setConstraints(component, _gbc);
		return super.add(component);
	}

	/**
	 * Inserts the given component before the given Graph, or adds it if that
	 * Graph is not contained here.
	 * 
	 * @param component
	 *          the component to be inserted
	 * @param beforeGraph
	 *          the Graph before which the component is inserted
	 */
	public void insert(Component component, Graph beforeGraph) {
		// A null or unknown beforeGraph falls back to add(), which appends.
		if (beforeGraph == null || !_graphs.contains(beforeGraph)) {
			add(component);
			return;
		}

		// When beforeGraph is found, a component that is not a Graph is not added at all.
		if (component instanceof Graph) {
			int index = _graphs.indexOf(beforeGraph);
			_graphs.add(index, (Graph) component);
			if (component instanceof Graph) {
				((Graph) component).setIsCompositeMember(true);
			}
			_gbl.setConstraints(component, _gbc);
			// Swing's child order is appended at the end. Only the position in _graphs, and so the
			// paint order, reflects the insert.
			super.add(component);
		}
	}

	/**
	 * Removes a component
	 * 
	 * @param component
	 *          the component to be removed
	 */
	public void remove(Component component) {
		if (component instanceof Graph) {
			_graphs.remove(component);
		}

		super.remove(component);
	}

	/**
	 * Checks this container to see if it contains the specified Graph.
	 * 
	 * @param graph
	 *          The Graph.
	 */
	public boolean contains(Graph graph) {
		return _graphs.contains(graph);
	}

	// Graph
	public void paintBackground(Graphics g) {
		// Members paint in list order, so later graphs cover earlier ones. This graph's axes are
		// repainted after every member whose background layer is enabled, keeping the axes above
		// each one.
		for (Graph g2d : _graphs) {
			if (g2d.isPaintBackground()) {
				Graphics gCopy = g.create();
				try {
					g2d.paintBackground(gCopy);
				} finally {
					gCopy.dispose();
				}

				RenderableAxis renderableXAxis = _XAxis instanceof RenderableAxis
						? (RenderableAxis) _XAxis
						: null;
				RenderableAxis renderableYAxis = _YAxis instanceof RenderableAxis
						? (RenderableAxis) _YAxis
						: null;
				if (renderableXAxis != null && renderableXAxis.isPaintBackground()) {
					gCopy = g.create();
					try {
						renderableXAxis.paintBackground(gCopy, _YAxis);
					} finally {
						gCopy.dispose();
					}
				}
				if (renderableYAxis != null && renderableYAxis.isPaintBackground()) {
					gCopy = g.create();
					try {
						renderableYAxis.paintBackground(gCopy, _XAxis);
					} finally {
						gCopy.dispose();
					}
				}
			}

			// A DelegateGraph also gets the whole member list for this layer. This happens whether
			// or not its own layer flag is set.
			if (g2d instanceof DelegateGraph) {
				Graphics gCopy = g.create();
				try {
					((DelegateGraph) g2d).paintBackground(gCopy, _graphs);
				} finally {
					gCopy.dispose();
				}
			}
		}
	}

	public void paintData(Graphics g) {
		for (Graph g2d : _graphs) {
			// Disabled members skip only the data layer; their background and overlay are still
			// painted.
			if (!g2d.isEnabled())
				continue;

			if (g2d.isPaintData()) {
				Graphics gCopy = g.create();

				try {
					g2d.paintData(gCopy);
				} finally {
					gCopy.dispose();
				}

				RenderableAxis renderableXAxis = _XAxis instanceof RenderableAxis
						? (RenderableAxis) _XAxis
						: null;
				RenderableAxis renderableYAxis = _YAxis instanceof RenderableAxis
						? (RenderableAxis) _YAxis
						: null;
				if (renderableXAxis != null && renderableXAxis.isPaintData()) {
					gCopy = g.create();
					try {
						renderableXAxis.paintData(gCopy, _YAxis);
					} finally {
						gCopy.dispose();
					}
				}
				if (renderableYAxis != null && renderableYAxis.isPaintData()) {
					gCopy = g.create();
					try {
						renderableYAxis.paintData(gCopy, _XAxis);
					} finally {
						gCopy.dispose();
					}
				}
			}

			if (g2d instanceof DelegateGraph) {
				Graphics gCopy = g.create();
				try {
					((DelegateGraph) g2d).paintData(gCopy, _graphs);
				} finally {
					gCopy.dispose();
				}
			}
		}
	}

	public void paintOverlay(Graphics g) {
		for (Graph g2d : _graphs) {
			if (g2d.isPaintOverlay()) {
				Graphics gCopy = g.create();
				try {
					g2d.paintOverlay(gCopy);
				} finally {
					gCopy.dispose();
				}

				RenderableAxis renderableXAxis = _XAxis instanceof RenderableAxis
						? (RenderableAxis) _XAxis
						: null;
				RenderableAxis renderableYAxis = _YAxis instanceof RenderableAxis
						? (RenderableAxis) _YAxis
						: null;
				if (renderableXAxis != null && renderableXAxis.isPaintOverlay()) {
					gCopy = g.create();
					try {
						renderableXAxis.paintOverlay(gCopy);
					} finally {
						gCopy.dispose();
					}
				}
				if (renderableYAxis != null && renderableYAxis.isPaintOverlay()) {
					gCopy = g.create();
					try {
						renderableYAxis.paintOverlay(gCopy);
					} finally {
						gCopy.dispose();
					}
				}
			}

			if (g2d instanceof DelegateGraph) {
				Graphics gCopy = g.create();
				try {
					((DelegateGraph) g2d).paintOverlay(gCopy, _graphs);
				} finally {
					gCopy.dispose();
				}
			}
		}
	}

	/**
	 * Sets the foreground color of this component. This change is also made to
	 * any Graph components contained in this CompositeGraph.
	 * 
	 * @param color
	 *          the foreground color of this component
	 */
	public void setForeground(Color color) {
		super.setForeground(color);

		// _graphs is still null if this is called before the constructor assigns it, for example
		// from the superclass constructor. While printing, members get their own white background
		// through setSchemaForPrinting instead.
		if (this.getPrinting() || _graphs == null)
			return;

		for (Graph currGraph : _graphs) {
			if (currGraph instanceof JComponent)
				currGraph.setForeground(color);
		}
	}

	/**
	 * Sets the background color of this component. This change is also made to
	 * any Graph components contained in this CompositeGraph.
	 * 
	 * @param color
	 *          the background color of this component
	 */
	public void setBackground(Color color) {
		super.setBackground(color);
		// Graph starts out non-opaque. Setting a background here makes this graph opaque so Swing
		// fills it.
		super.setOpaque(true);

		if (this.getPrinting() || _graphs == null)
			return;

		for (Graph currGraph : _graphs) {
			if (currGraph instanceof JComponent)
				currGraph.setBackground(color);
		}
	}

	/**
	 * Sets whether this Graph is being layed out or rendered for printing. The
	 * setting is passed on to all contained Graphs.
	 * 
	 * @param printing
	 *          whether the this Graph is being used to layout and render the
	 *          schema.
	 */
	public void setSchemaForPrinting(boolean printing) {
		super.setSchemaForPrinting(printing);

		// Guards calls made before _graphs is assigned.
		if (_graphs == null)
			return;

		for (Graph g2d : _graphs) {
			g2d.setSchemaForPrinting(printing);
		}
	}
}
