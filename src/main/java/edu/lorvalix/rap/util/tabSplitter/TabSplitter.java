package edu.lorvalix.rap.util.tabSplitter;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.Beans;
import java.util.Vector;

/**
 * A card-layout panel that shows a labelled tab for each of its components.
 */

public class TabSplitter extends Panel 
  implements MouseListener
{
  private static Cursor DEF_CURSOR = new Cursor(Cursor.DEFAULT_CURSOR);
  private static Cursor HAND_CURSOR = new Cursor(Cursor.HAND_CURSOR);

  protected transient ActionListener aActionListener = null;
  private Rectangle bothRect;
  Color fieldBorderColor = null;
  Color fieldTabColor = null;
  private int firstVisible = 0;
  private Graphics graphics;
  private int hslop = 4;
  private Image image;
  private int lastH = 0;
  private int lastW = 0;
  private Polygon leftArrow;
  private Polygon rightArrow;
  private int selected = 0;
  /**
   * One polygon per component from firstVisible onward, so the polygon for component i is at index
   * i - firstVisible.
   */
  private Vector tabs;
  private boolean tooManyTabs = false;
  private int vslop = 4;
  private String[] fieldTabText=null;

  private Color[] fieldTabTextColor=null;

  /**
   * -1 means the last mouse press was not on a tab.
   */
  private int tabBeingDragged = -1;

  private TabEventListener tabEventListener;

public TabSplitter() {
	super();
	initialize();
}
/**
 * Adds a component, repainting at design time.
 */
protected void addImpl(Component comp, Object constraints, int index) 
  {
  super.addImpl(comp, constraints, index);

  if (Beans.isDesignTime())
    repaint();
  }

/**
 * Selects a tab, reporting any exception instead of throwing it.
 * @param e the mouse event
 */
private void selectTabSafely(MouseEvent e) {
  // Any Throwable is printed here, so a failed selection does not propagate out of the mouse
  // handler.
  try
    {
    this.selectTab(e);
    }
  catch (Throwable exception)
    {
    this.handleException(exception);
    }
}

/**
 * This method draws the tabs and their labels.
 * @param g the graphics to draw on
 */

protected final void drawTabs(Graphics g) {
  this.getSize();
  FontMetrics fm = g.getFontMetrics();
  this.setupTabPolygons(g);
  g.setColor(this.getTabColor());
  Font currentFont = g.getFont();
  Font boldFont = new Font(currentFont.getName(), Font.BOLD, currentFont.getSize());
  Component[] comp = this.getComponents();
  Color textColor = null;
  String text = null;

  if (comp.length == 0) {
    g.setColor(Color.black);
    g.drawString("Could not get panels list.", 10, 20);
    }
  // Once scrolled, the arrows stay visible so the user can scroll back. Otherwise they appear when
  // a tab's right edge passes the next/previous button.
  tooManyTabs = firstVisible != 0;
  // Draws from the last tab down to firstVisible and skips the selected one. The extra pass at
  // firstVisible-1 draws the selected tab last and in bold, so it lies on top; a scrolled-off
  // selection gets no extra pass.
  for (int num = comp.length-1, tabNum=0; num > firstVisible-2; num--) {
    // The selected tab is drawn last, so that it lies on top.
    if (num == firstVisible-1) {
      if (selected >= firstVisible && selected < comp.length) {
	tabNum = selected;
	g.setFont(boldFont);
	} else {
	break;
	}
      }
    else if (num == selected)
      continue;
    else
      {
      tabNum = num;
      }
    g.setColor(this.getTabColor());
    Polygon p = (Polygon)tabs.elementAt(tabNum-firstVisible);
    g.fillPolygon(p);
    int[] x = p.xpoints;
    int[] y = p.ypoints;
    g.drawLine(x[0], y[0], x[11], y[11]);
    int i;
    g.setColor(this.getTabColor().darker());
    for (i = 10; i > 7; i--)
      g.drawLine(x[i], y[i], x[i+1], y[i+1]);
    g.setColor(this.getTabColor().brighter());
    for (i = 0; i < 5; i++)
      {
      g.drawLine(x[i], y[i], x[i+1], y[i+1]);
      if (tabNum == this.selected)
	g.drawLine(x[11 - i] - 1, y[11 - i], x[11 - i - 1] - 1, y[11 - i - 1]);
      }
    g.drawLine(x[5], y[5], x[6], y[6]);
    g.drawLine(x[6], y[6], x[7], y[7]);
    g.drawLine(x[7], y[7], x[8], y[8]);
    if (tabNum == this.selected)
      {
      g.drawLine(x[0], y[0], 2, y[0]);
      Dimension d = this.getSize();
      g.drawLine(x[11] - (tabNum==this.selected ? 1 : 0), y[0], d.width - 4, y[0]);
      g.setColor(this.getTabColor());
      }
    textColor=null;
    text=null;
    // Labels and colours are indexed by component index. The colour array must be at least as long
    // as the label array. A component without a label gets placeholder text.
    if (this.getTabText() != null &&
	tabNum < this.getTabText().length)
      {
      textColor = this.getTabTextColor()[tabNum];
      text = this.getTabText()[tabNum];
      }
    else 
      {
      text = "<not assigned>";
      g.setColor(Color.red);
      }
    g.setColor(textColor);
    // Text starts hslop pixels past the left slope and sits vslop plus the font descent above the
    // baseline at y = 25.
    g.drawString(text, x[5] + hslop, y[0] - (fm.getDescent() + vslop));
    if (x[11] > bothRect.x)
      this.tooManyTabs = true;
    }
  g.setFont(currentFont);
  g.setColor(this.getTabColor());
  // The next/previous button is split on its diagonal. A plus sign is drawn in the upper-right
  // half and a minus sign in the lower-left half; with width 24 the offsets are 12, 6 and 3.
  g.fill3DRect(bothRect.x, bothRect.y, bothRect.width - 1, bothRect.height - 1, true);
  g.setColor(this.getTabColor().brighter());
  g.drawLine(bothRect.x + 3, bothRect.y + 3, bothRect.x + bothRect.width - 6, bothRect.y + bothRect.width - 6);
  g.setColor(this.getForeground());
  int w2 = bothRect.width/2, w4 = bothRect.width/4, w8 = bothRect.width/8;
  g.drawLine(bothRect.x + w2, bothRect.y + w4,
    bothRect.x + w2 + w4, bothRect.y + w4);
  g.drawLine(bothRect.x + w2 + w8, bothRect.y + w8,
    bothRect.x + w2 + w8, bothRect.y + w4 + w8);
  g.drawLine(bothRect.x + w8, bothRect.y + w2 + w8,
    bothRect.x + w4 + w8, bothRect.y + w2 + w8);
  if (this.tooManyTabs)
    {
    g.setColor(this.getBorderColor());
    // A 13-pixel strip left of the button covers tab ends that would run under the arrows.
    g.fillRect(bothRect.x - 13, 0, 13, 25);
    g.setColor(this.getTabColor());
    g.fillPolygon(this.leftArrow);
    g.fillPolygon(this.rightArrow);
    g.setColor(this.getTabColor().brighter());
    g.drawPolygon(this.leftArrow);
    g.drawPolygon(this.rightArrow);
    }
  }

/**
 * Getter method.
 * @return java.awt.Color
 */
public java.awt.Color getBorderColor() {
	if (fieldBorderColor == null) {
		{
			try {
				fieldBorderColor = new java.awt.Color( 0 , 0 , 0 );
			} catch (java.lang.Throwable ivjExc) {
				System.err.println("Exception creating borderColor property.");
			}
		}
	};
	return fieldBorderColor;
}

/** 
   Returns insets of TabSplitter.
   @return insets 
   The insets of TabSplitter */

public Insets getInsets()
  {
  // Leave room for the tabs at the top...
  return new Insets(29,6,6,6);
  }

/**
 * Getter method.
 * @return java.awt.Color
 */
public java.awt.Color getTabColor() {
	if (fieldTabColor == null) {
		{
			try {
				fieldTabColor = new java.awt.Color( 0 , 0 , 0 );
			} catch (java.lang.Throwable ivjExc) {
				System.err.println("Exception creating tabColor property.");
			}
		}
	};
	return fieldTabColor;
}

/**
 * Getter method.
 * @return the tab labels
 */
public String[] getTabText() 
  {
  return fieldTabText;
  }

/**
 * Getter method.
 * @return the tab label colors
 */
public Color[] getTabTextColor() 
  {
  return fieldTabTextColor;
  }


/**
 * Getter method.
 * @return the label of the given tab
 */
public String getTabText(int index) 
  {
  // Throws if no labels are set or the index is beyond the array.
  return getTabText()[index];
  }

/**
 * Getter method.
 * @return the label color of the given tab
 */
public Color getTabTextColor(int index) 
  {
  return getTabTextColor()[index];
  }



/**
 * Prints an uncaught exception to stdout.
 */
private void handleException(Throwable exception) {

	System.out.println("--------- UNCAUGHT EXCEPTION ---------");
	exception.printStackTrace(System.out);
}
/**
 * Registers this panel as its own mouse listener.
 */
private void initConnections() 
  {
  this.addMouseListener(this);
  }
/**
 * Sets up the initial properties of the panel.
 */
private void initialize() 
  {
  tabs = new Vector();

  this.setBorderColor(Color.gray);
  this.setTabColor(Color.lightGray);
  this.setName("TabPanel");
  // CardLayout shows one component at a time. Cards are shown by component name, so each component
  // needs a distinct name.
  this.setLayout(new CardLayout());
  this.setBackground(new Color( 12632256 ));
  this.setSize(426, 240);
  this.initConnections();
  }

public static void main(String[] args) 
  {
  throw new RuntimeException("TabPanel cannot be run as a 'main'!");
  }

public void mouseClicked(MouseEvent e) {
}

public void mouseEntered(MouseEvent e)
  {
  }

public void mouseExited(MouseEvent e) 
  {
  // Leaving the panel cancels the press, so a later release selects any tab.
  tabBeingDragged = -1;
  this.setCursor(DEF_CURSOR);
  }
/**
 * Remembers which tab the mouse was pressed on.
 * @param e the mouse event
 */
public void mousePressed(MouseEvent e)
  {
  tabBeingDragged = -1;
  // The selected tab is checked first because it is drawn over its neighbours. The ascending scan
  // then matches the drawing order, where a lower-index tab covers the one to its right.
  if (selected <= firstVisible ||
      !((Polygon)tabs.elementAt(selected - firstVisible)).contains(e.getX(), e.getY()))
    {
    for (int i = firstVisible; i < this.getComponentCount(); i++)
      {
      if (((Polygon)tabs.elementAt(i - firstVisible)).contains(e.getX(), e.getY()))
        {
        tabBeingDragged = i;
        break;
        }
      }
    }
  else
    {
    tabBeingDragged = selected;
    }

  if (tabBeingDragged != -1)
    this.setCursor(HAND_CURSOR);
  }

public void mouseReleased(MouseEvent e) 
  {
  this.setCursor(DEF_CURSOR);
  if (e.getSource() == this)
    selectTabSafely(e);
  }
/**
 * Allow programmatical selection of next panel.
 */
public void next() {
	((java.awt.CardLayout)getLayout()).next(this);
	// Wraps past the last tab; with 3 tabs, 2 goes to 0.
	selected = ++selected % getComponentCount();
	// When scrolling is active, the strip scrolls so the new selection is the first visible tab.
	if (tooManyTabs)
	  firstVisible = selected;
	repaint();
	}
/**
 * Paints the border, the tabs and the components through an offscreen image.
 * @param g the graphics to paint on
 */
public void paint(Graphics g) {
  Dimension d = this.getSize();
  // The offscreen image is rebuilt only when the size changes, and the old Graphics is disposed
  // before it is replaced.
  if (d.width != lastW || d.height != lastH || image == null)
    {
    image = createImage(d.width, d.height);
    if (graphics != null)
      {
      graphics.dispose();
      }
    graphics = image.getGraphics();
    lastW = d.width;
    lastH = d.height;
    }
  graphics.setColor(this.getBorderColor());
  graphics.fillRect(0, 0, d.width, d.height);
  graphics.setColor(this.getBackground());
  graphics.fill3DRect(2, 25, d.width - 4, d.height - 27, true);
  graphics.setColor(this.getTabColor());
  graphics.draw3DRect(4, 27, d.width - 8, d.height - 31, false);
  this.drawTabs(graphics);
  // The tabs are drawn from the image first, and then super.paint draws the child components over
  // it.
  g.drawImage(image, 0, 0, this);
  super.paint(g);
}
/**
 * Allow programmatical selection of previous panel. 
 */
public void previous() {
	((java.awt.CardLayout)getLayout()).previous(this);
	if (--selected < 0)
	  selected = getComponentCount() - 1;
	if (tooManyTabs)
	  firstVisible = selected;
	repaint();
	}

public void remove(int index) 
  {
  getComponent(index);
  super.remove(index);
  // Removing the shown last card makes CardLayout show the first one.
  if (index < selected)
    selected--;
  else if (selected >= getComponentCount())
    selected = 0;
  // Repaints only at design time; at run time the caller must repaint.
  if (Beans.isDesignTime())
    repaint();
  }
public void remove(Component comp) 
  {
  super.remove(comp);
  if (Beans.isDesignTime())
    repaint();
  }

public void removeAll() 
  {
  super.removeAll();
  if (Beans.isDesignTime())
    repaint();
  }

protected void selectTab(MouseEvent e)
  {
  if (bothRect.contains(e.getX(), e.getY()))
    {
    // Clicks above-right of the button's diagonal go next and below-left go previous; an offset of
    // (18, 4) means next.
    if (e.getX() - bothRect.x > e.getY() - bothRect.y)
      next();
    else
      previous();
    }
  else if (tooManyTabs && rightArrow.contains(e.getX(), e.getY()))
    {
    shiftRight();
    }
  else if (tooManyTabs && leftArrow.contains(e.getX(), e.getY()))
    {
    shiftLeft();
    }
  else if (selected < firstVisible ||
           !((Polygon)tabs.elementAt(selected - firstVisible)).contains(e.getX(), e.getY()))
    {
    if (selected < firstVisible ||
	!((Polygon)tabs.elementAt(selected - firstVisible)).contains(e.getX(), e.getY()))
      {
      for (int i = firstVisible; i < this.getComponentCount(); i++)
	{
	// On release, a tab is selected only if the press was on that same tab or on no tab.
	if (((Polygon)tabs.elementAt(i - firstVisible)).contains(e.getX(), e.getY()) &&
	    (tabBeingDragged == i || tabBeingDragged == -1))
	  {
	  selected = i;
	  Component[] comp = getComponents();
	  ((java.awt.CardLayout)getLayout()).show(this, comp[i].getName());
	  if (tabEventListener != null)
	    tabEventListener.clickOnTab(comp[i].getName());	    
	  repaint();
	  break;
	  }
	}
      }
    }
  }

/**
 * Moves the label panel's component out of its split tab into a new last tab and selects it. The
 * panel's parent must be a direct child of this splitter; otherwise the search loops run past the
 * arrays and throw.
 */
public void separateTabs(TabLabelPanel labelPanel)
  {
  Container parent = labelPanel.getParent();
  Component[] tabComps = getComponents();
  int parentNum;

  // Figure out which tab the TabLabelPanel is in.
  for (parentNum = 0; tabComps[parentNum] != parent; parentNum++)
    ;

  Component[] splitterComps = parent.getComponents();
  int childNum;
  for (childNum = 0; splitterComps[childNum] != labelPanel; childNum++)
    ;

  // If there's a splitterbar on either side, remove that too.
  if (childNum > 0 && splitterComps[childNum-1] instanceof SplitterBar)
    parent.remove(splitterComps[childNum-1]);
  else if (childNum < splitterComps.length-1 && splitterComps[childNum+1] instanceof SplitterBar)
    parent.remove(splitterComps[childNum+1]);

  parent.remove(labelPanel);
  Component tabComponent = labelPanel.removeComponent();
  String tabName = labelPanel.getTabName();

  // The label array is written in place, so it must already have room for the new last index.
  add(tabComponent.getName(), tabComponent);
  selected = getComponentCount()-1;
  setTabText(selected, tabName);

  tabComponent.invalidate();
  ((java.awt.CardLayout)getLayout()).show(this, tabComponent.getName());

  // With one panel left, the split container is dissolved and its component returns as a plain tab
  // at the container's old index.
  if (parent.getComponentCount() == 1)
    {
    labelPanel = (TabLabelPanel)(parent.getComponent(0));
    parent.remove(labelPanel);
    remove(parent);

    tabComponent = labelPanel.getComponent();
    tabComponent.invalidate();
    tabName = labelPanel.getTabName();

    add(tabComponent, tabComponent.getName(), parentNum);
    // remove(parent) moved the selection down one; the insert moves the separated tab back to last.
    selected = getComponentCount()-1;
    setTabText(parentNum, tabName);
    }
  else
    {
    // Rebuilds the split tab's label from its panels' names, with each bar becoming " / ", for
    // example "A / B".
    String newTabText = "";
    splitterComps = parent.getComponents();
    for (int i = 0; i < splitterComps.length; i++)
      {
      if (splitterComps[i] instanceof TabLabelPanel)
	newTabText += ((TabLabelPanel)(splitterComps[i])).getTabName();
      else
	newTabText += " / ";
      }

    setTabText(parentNum, newTabText);
    }

  repaint();
  }

/**
 * Setter method.
 * @param borderColor java.awt.Color
 */
public void setBorderColor(java.awt.Color borderColor) 
  {
	fieldBorderColor = borderColor;
  }

/**
 * Setter method.
 * @param tabColor java.awt.Color
 */
public void setTabColor(java.awt.Color tabColor) 
  {
	fieldTabColor = tabColor;
  }

/**
 * Setter method.
 * @param tabText the tab labels
 */
public void setTabText(String[] tabText) 
  {
  fieldTabText = tabText;
  }

/**
 * Setter method.
 * @param tabTextColor the tab label colors
 */
public void setTabTextColor(Color[] tabTextColor) 
  {
  fieldTabTextColor = tabTextColor;
  }


/**
 * Setter method.
 * @param tabText the label of the given tab
 */
public void setTabText(int index, String tabText) 
  {
  // Writes in place; the array must already exist and be long enough.
  fieldTabText[index] = tabText;
  }

/**
 * Setter method.
 * @param tabTextColor the label color of the given tab
 */
public void setTabTextColor(int index, Color tabTextColor) 
  {
  fieldTabTextColor[index] = tabTextColor;
  }



/**
 * Sets up the polygons used to draw tabs
 * @param g the graphics used to measure the labels
 */
protected final void setupTabPolygons(Graphics g)
  {
  Dimension dim = this.getSize();

  // Arrays for the coordinates of the "empty" tab.
  int[] x = new int[6];
  int[] y = new int[12];

  // A 24x24 button, 2 pixels in from the top and right edges.
  this.bothRect = new Rectangle(dim.width - 26, 2, 24, 24);

  x[0] = 2;
  x[1] = 11;
  x[2] = 11;
  y[0] = 11;
  y[1] = 7;
  y[2] = 15;
  // The left arrow's tip is at (2, 11). The right arrow mirrors it against the button's left edge.
  leftArrow = new Polygon(x, y, 3);
  x[0] = bothRect.x - x[0];
  x[1] = bothRect.x - x[1];
  x[2] = bothRect.x - x[2];
  rightArrow = new Polygon(x, y, 3);
  FontMetrics fm = g.getFontMetrics();

  // The left half of a tab outline runs from the bottom corner (0, 25) up to the top at (14, 2).
  // The right half mirrors it through y[11 - i] = y[i].
  x[0] = 0; x[1] = 3; x[2] = 4; x[3] = 9; x[4] = 11; x[5] = 14;
  y[0] = 25; y[1] = 23; y[2] = 22; y[3] = 5; y[4] = 4; y[5] = 2;
  g.drawString(" ", 10, 10);
  int i;
  for (i = 0; i < 6; i++)
    y[11 - i] = y[i];

  int[] tabX = new int[12];

  g.setColor(Color.lightGray);

  Font currentFont = g.getFont();
  Font boldFont = new Font(currentFont.getName(), Font.BOLD, currentFont.getSize());

  int tempXOff = 8;
  Component[] comp = this.getComponents();

  tabs.removeAllElements();

  for (int num = firstVisible; num < comp.length; num++)
    {
    // The selected label is measured in bold, so its polygon fits the bold text that drawTabs
    // draws.
    if (num == this.selected)
      {
      g.setFont(boldFont);
      fm = g.getFontMetrics();
      }

    String text;
    if (getTabText() != null && num < this.getTabText().length)
      {
      text = this.getTabText()[num];
      }
    else
      {
      text = "<not assigned>";
      }

    int textWidth = fm.stringWidth(text);

    for (i = 0; i < 6; i++)
      tabX[i] = x[i] + tempXOff;

    // Tab width is 2*14 + 2*4 + textWidth. With a text width of 40, the first tab spans 8 to 84.
    // Stepping back 14 starts the next tab at 70, so neighbouring slopes overlap.
    tempXOff += (x[5] - x[0])*2 + hslop*2 + textWidth; 

    for (i = 0; i < 6; i++)
      tabX[11 - i] = tempXOff - x[i];

    tempXOff -= x[5];

    if (num == this.selected)
      {
      g.setFont(currentFont);
      fm = g.getFontMetrics();
      }
    Polygon p = new Polygon(tabX, y, 12);
    tabs.addElement(p);
    }
  }

/**
 * Allow programmatical shift left.
 */
public void shiftLeft() 
  {
  // Keeps firstVisible at 0 or above.
  if (firstVisible > 0) firstVisible--;
  repaint();
  }

/**
 * Allow programmatical shift right.
 */
public void shiftRight()
  {
  // Keeps at least one tab visible.
  if (firstVisible < this.getComponentCount()-1) firstVisible++;
  repaint();
  }

/**
 * Holds only one listener, and a new one replaces the old. Null stops the notifications.
 */
public void setTabEventListener (TabEventListener listener) {
	tabEventListener = listener;
}

}
