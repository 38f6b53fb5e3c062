package edu.lorvalix.rap.util.awt;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
* The Histogram class allows a simple histogram with bars and/or lines to be generated.
* The setData() method allows int or double data to be displayed.
* Values can be put into the display using the addData() call.
*/

public class Histogram extends Canvas
{
	/**
	*Constant for plotting bars (histogram style plot type).
	*/
	public static final String PLOT_TYPE_BAR = "Plot Type Bar";

	/**
	*Constant for plotting a line (ie, timeline plot)
	*/
	public static final String PLOT_TYPE_LINE = "Plot Type Line";

	/**
	 * Draws both the bars and a line through their top centres.
	 */
	public static final String PLOT_TYPE_BAR_AND_LINE = "Plot Type Bar And Line";

	/**
	*Default height of the window.
	*/
	public static final int DEFAULT_HEIGHT = 800;

	/**
	*Default width of the window.
	*/
	public static final int DEFAULT_WIDTH = 800;

	/**
	 * Parallel to yData: element i of xData is the label for element i of yData. paint and
	 * getMaxYData cast every yData element to Double.
	 */
	private Vector xData;
	private Vector yData;
	private String mainTitle = "";
	private String xAxisLabel = "";
	private String yAxisLabel = "";
	private String plotType = PLOT_TYPE_BAR;

	//these are used as a default if a size is not set
	private int virtualWidth = DEFAULT_WIDTH;
	private int virtualHeight = DEFAULT_HEIGHT;

	public Histogram()
	{
		xData = new Vector();
		yData = new Vector();
	}

	

	/**
	*Adds data to the histogram.
	*@param x Label for x axis.
	*@param y Value of data point.
	*/
	public void addData(Object x, Double y)
	{
		// Both vectors grow together, so their indexes stay aligned.
		xData.addElement(x);
		yData.addElement(y);
	}

	/**
	*Sets the title of the canvas.
	*/
	public void setTitle(String mainTitle)
	{
		this.mainTitle = mainTitle;
	}

	/**
	*Sets the labels displayed on the x and y axis of the canvas.
	*/
	public void setAxisLabels(String xAxisLabel, String yAxisLabel)
	{
		this.xAxisLabel = xAxisLabel;
		this.yAxisLabel = yAxisLabel;
	}

	/**
	*Sets the way the bars are painted
	*@param plotType Must be one of PLOT_TYPE_BAR, PLOT_TYPE_LINE or PLOT_TYPE_BAR_AND_LINE.
	*/
	public void setPlotType(String plotType)
	{
		//if not one of these, then just leave it as it is--default is PLOT_TYPE_BAR

		if(plotType.equals(PLOT_TYPE_BAR) || plotType.equals(PLOT_TYPE_LINE) || plotType.equals( PLOT_TYPE_BAR_AND_LINE ))
		{
			this.plotType = plotType;
		}
	}

	/**
	*Paints the canvas
	*/
	public void paint(Graphics g)
	{
		

		// Nothing can be drawn without a Graphics, so this returns silently.
		if(g == null)
		{
			return;
		}

		//get size
		int width = getWidth() == 0 ? virtualWidth : getWidth();
		// A canvas that has not been laid out yet reports size 0, so the virtual size is used
		// instead.
		int height = getHeight() == 0 ? virtualHeight : getHeight();

		//setup constants
		int plotStartBottom = height - 60;
		// Margins are 100 px on the left, 60 px on the right and 60 px top and bottom. For 800x800
		// this gives a 640x680 plot with its baseline at y=740.
		int plotStartLeft = 100;
		int plotWidth = width - (plotStartLeft + 60);
		int plotHeight = height - 120;
		// Each slot is 92% bar and 8% gap. With 640 px and 10 bins: 64 px per slot, a 58 px bar
		// and 5 px of spacing.
		int barWidth = (int) ( (double)plotWidth / xData.size() * .92 );
		int barSpacing = (int) ( (double)plotWidth / xData.size() * .08 );

		// Pixels per data unit, chosen so the largest value spans the full plot height.
		double yScale = plotHeight / getMaxYData();

		int offCenter = 0;
		
		Font barFont = new Font("Monospaced", Font.PLAIN, 10);
		FontMetrics barFontMetrics = g.getFontMetrics(barFont);

		Font axisFont = new Font("Monospaced", Font.PLAIN, 17);
		g.getFontMetrics(axisFont);

		Font titleFont = new Font("Monospaced", Font.PLAIN, 25);
		g.getFontMetrics(titleFont);

		Font hashFont = new Font("Monospaced", Font.PLAIN, 12);
		FontMetrics hashFontMetrics = g.getFontMetrics(hashFont);

		int lastCenterX = 0;
		int lastCenterY = 0;

		//clear background
		g.setColor(Color.white);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.black);

		//draw axes and labels
		g.drawLine(plotStartLeft, plotStartBottom, plotStartLeft, plotStartBottom - plotHeight);
		g.drawLine(plotStartLeft, plotStartBottom, plotStartLeft + plotWidth, plotStartBottom);
		drawXAxisLabel((Graphics2D) g, axisFont, Color.black);
		drawYAxisLabel((Graphics2D) g, axisFont, Color.black);
		drawTitle((Graphics2D) g, titleFont, Color.black);

		//draw curves and labels
		for(int i=0; i<xData.size(); i++)
		{
			String xColumn = xData.elementAt(i).toString();
			double yColumn = ( (Double) yData.elementAt(i) ).doubleValue();
			// Half the spacing goes before each bar, so x is the bar's left edge.
			int x = plotStartLeft + (barWidth + barSpacing) * i + barSpacing / 2;
			// This is a bar height in pixels. The screen y is plotStartBottom - y because AWT y
			// grows downward.
			int y = (int) (yColumn * yScale);
			int xCenter = x + barWidth / 2;

			//draw bar
			if(plotType.equals(PLOT_TYPE_BAR) || plotType.equals(PLOT_TYPE_BAR_AND_LINE) )
			{
				g.setColor(Color.lightGray);
				g.fillRect(x, plotStartBottom - y, barWidth, y);
				g.setColor(Color.black);
				g.drawRect(x, plotStartBottom - y, barWidth, y);
			}

			if(plotType.equals(PLOT_TYPE_LINE)|| plotType.equals(PLOT_TYPE_BAR_AND_LINE) )
			{
				// A segment needs a previous point, so the first point is only recorded.
				if(i > 0)
				{
					g.setColor(Color.black);
					g.drawLine(lastCenterX, plotStartBottom - lastCenterY, xCenter, plotStartBottom - y);
				}

				lastCenterX = xCenter;
				lastCenterY = y;
			}

			//draw Y label
			offCenter = ((barWidth + barSpacing) / 2 ) - barFontMetrics.stringWidth("" + yColumn) / 2;
			g.setColor(Color.red);
			g.setFont(barFont);
			g.drawString("" + yColumn, x - barSpacing / 2 + offCenter, plotStartBottom - y - 1);

			//draw X label
			offCenter = ((barWidth + barSpacing) / 2 ) - barFontMetrics.stringWidth("" + xColumn) / 2;
			g.setColor(Color.black);
			g.setFont(barFont);
			g.drawString("" + xColumn, x - barSpacing / 2 + offCenter, plotStartBottom + 15);
		}

		//draw tick marks and values on the y axis
		g.setColor(Color.black);
		g.setFont(hashFont);

		double maxYValue = getMaxYData();
		// Example: max 680 gives (int)74.8 * 10 = 740, then order 100 and interval 10. Because 680
		// / 100 >= 5, the interval becomes 30 and ticks are drawn at 30, 60, ... 660.
		int maxScale = Math.max((int)(maxYValue * 0.11) * 10, (int) maxYValue);
		int order = (int) Math.pow(10, (int) (Math.log(maxScale) / Math.log(10)));
		int interval = order / 10;
		
		// When maxScale is below 10, order / 10 is 0. The floor of 1 keeps the loop advancing.
		if(interval == 0)
		{
			interval = 1;
		}

		if( (maxYValue / order) >= 5 )
		{
			interval = interval * 3;
		}

		// Ticks stop at the largest value and never go above the tallest bar.
		for(int i = interval; i <= maxScale - interval && i <= (int) (maxYValue); i += interval)
		{
			int x = plotStartLeft;
			int y = plotStartBottom - (int)(i * yScale);
			int textWidth = hashFontMetrics.stringWidth("" + i);


			g.drawLine(x, y, x-5, y);
			g.drawString("" + i, x-5-textWidth-2, y + hashFontMetrics.getHeight() / 3);
		}

		
	}

	/**
	 * Starts at 0, so all-negative data yields 0.
	 */
	private double getMaxYData()
	{
		double maxYValue = 0;

		//get max
		for(int i=0; i<yData.size(); i++)
		{
			double yColumn = ((Double) yData.elementAt(i)).doubleValue();

			if(yColumn > maxYValue)
			{
				maxYValue = yColumn;
			}
		}

		return maxYValue;
	}

	private void drawXAxisLabel(Graphics2D g2, Font font, Color color)
	{
		FontMetrics fm = g2.getFontMetrics(font);
		int width = getWidth() == 0 ? virtualWidth : getWidth();
		int height = getHeight() == 0 ? virtualHeight : getHeight();

		// Centred horizontally, 25 px above the bottom edge and below the bar labels drawn at
		// baseline + 15.
		int x = (width - fm.stringWidth( xAxisLabel )) / 2;
		int y = height - 25;

		g2.setColor(color);
		g2.setFont(font);
		g2.drawString(xAxisLabel, x, y);
	}

	private void drawYAxisLabel(Graphics2D g2, Font font, Color color)
	{
		int width = getWidth() == 0 ? virtualWidth : getWidth();
		int height = getHeight() == 0 ? virtualHeight : getHeight();
		FontMetrics fm = g2.getFontMetrics(font);

		// After the rotation below, this places the text bottom-to-top 25 px from the left edge,
		// centred on half the height. For height 800 and a 100 px wide label it starts at screen
		// (25, 450).
		int x = height - fm.stringWidth( yAxisLabel ) / 2;
		int y = height - (height / 2) + 25;


		g2.setColor(color);
		g2.setFont(font);
		g2.rotate(-Math.PI / 2, height / 2, height);
		g2.drawString(yAxisLabel, x, y);
		// Undoes the rotation so later drawing is not rotated.
		g2.rotate(Math.PI / 2, height / 2, height);
	}

		

	private void drawTitle(Graphics2D g2, Font font, Color color)
	{
		int width = getWidth() == 0 ? virtualWidth : getWidth();
		int height = getHeight() == 0 ? virtualHeight : getHeight();
		boolean correctFontSize = false;
		int fontSize = 25;

		//shrink the font until the title fits the width
		while(!correctFontSize)
		{
			font = new Font("Monospaced", Font.PLAIN, fontSize);
			FontMetrics fm = g2.getFontMetrics(font);

			if(width > fm.stringWidth(mainTitle))
			{
				correctFontSize = true;
			}
			else
			{
				fontSize--;
			}

		}

		FontMetrics fm = g2.getFontMetrics(font);

		int x = (width - fm.stringWidth(mainTitle)) / 2;
		int y = 30;

		g2.setColor(color);
		g2.setFont(font);
		g2.drawString(mainTitle, x, y);
	}

	/**
	*Sets the size used for drawing while the canvas itself has no size.
	*/
	public void setVirtualSize(int virtualWidth, int virtualHeight)
	{
		this.virtualWidth = virtualWidth;
		this.virtualHeight = virtualHeight;
	}

	/**
	*Sets the histogram data display, given an array of int values and a bin size.
	*/
	public void setData(int[] data, double binSize)
	{
		// Converted so both overloads share the same binning code.
		double[] doubleData = new double[ data.length ];
		
		for(int i=0; i<data.length; i++)
		{
			doubleData[i] = (double) data[i];
		}

		setData(doubleData, binSize);
	}

	/**
	*Sets the histogram data display, given an array of double values and a bin size.
	*/
	public void setData(double[] data, double binSize)
	{
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		int[] binArray = null;
		int bins = 0;

		for(int j=0; j<data.length; j++)
		{
			if(data[j] > max)
			{
				max = data[j];
			}

			if(data[j] < min)
			{
				min = data[j];
			}
		}

		// Only true when no element updated min or max, i.e. the array is empty or every value is
		// NaN. The current data is left unchanged.
		if(min > max)
		{
			return;
		}

		// The +1 gives max its own bin because upper bounds are exclusive. Example: min 0, max 10,
		// binSize 2 gives 5 + 1 = 6 bins, [0,2) through [10,12).
		bins = (int) ((max - min) / binSize) + 1;
		binArray = new int[bins];

		for(int i=0; i<binArray.length; i++)
		{
			double lowerBound = min + i * binSize;
			double upperBound = lowerBound + binSize;

			for(int j=0; j<data.length; j++)
			{
				// Bins are half-open [lower, upper). Every value is tested against every bin.
				if(data[j] >= lowerBound && data[j] < upperBound)
				{
					binArray[i]++;
				}
			}
		}

		//now set data
		this.clearData();
		for(int i=0; i<binArray.length; i++)
		{
			String lowerBoundString = min + i * binSize + "      ";
			// The trailing spaces keep substring(0, 4) from throwing on short numbers. For example
			// 2.0 becomes "2.0 ".
			String upperBoundString = min + i * binSize + binSize + "      ";

			// Only the upper bound is shown, cut to four characters, e.g. -0.4 gives "< -0.4".
			String xLabel = "< " + upperBoundString.substring(0, 4);

			this.addData(xLabel, new Double(binArray[i]));
		}
	}

	/**
	*Clears data from the graph.
	*/
	public void clearData()
	{
		xData.clear();
		yData.clear();
	}

	public static void main(String args[])
	{
		JFrame f = new JFrame("Histogram");
		new JPanel();
		Histogram h = new Histogram();

		f.getContentPane().add(h);
		f.setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
		f.setVisible(true);

        	h.setTitle("Beautiful Histogram of Random Data");
        	h.setAxisLabels("Probability", "Frequency");
		double[] data = new double[8000];

		for(int i=0; i<data.length; i++)
		{
			// 8000 uniform values in [-0.5, 0.5).
			data[i] = Math.random() - 0.5;
		}

		h.setPlotType(Histogram.PLOT_TYPE_BAR_AND_LINE);
		h.setData(data, 0.1);
		// setData does not repaint, so this is needed to show the new bins.
		h.repaint();
	}
}
