package edu.lorvalix.rap.util.tabSplitter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;

/**
 * A BorderLayout panel drawn with a raised border around its contents.
 */
public class BorderPanel extends Panel
  {
  public BorderPanel()
    {
    super(new BorderLayout());
    }

  public Insets getInsets()
    {
    return new Insets(2, 2, 2, 2);
    }

  public void paint(Graphics g)
    {
    Dimension d = getSize();
    g.setColor(getBackground());
    g.draw3DRect(0, 0, d.width - 1, d.height - 1, true);
    super.paint(g);
    }
  }
