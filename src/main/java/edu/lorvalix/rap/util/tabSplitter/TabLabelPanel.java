package edu.lorvalix.rap.util.tabSplitter;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A panel that shows a component under a button labelled with its
 * tab name.  Pressing the button separates the component back into
 * its own tab of the enclosing TabSplitter.
 */

class TabLabelPanel extends Panel implements ActionListener {
Component comp;
Button nameButton;

public TabLabelPanel(String text, Component c, TabSplitter t)
  {
  super();

  comp = c;
  nameButton = new Button(text);
  nameButton.addActionListener(this);
  setLayout(new BorderLayout());
  BorderPanel b = new BorderPanel();
  b.add("Center", nameButton);
  add("North", b);
  add("Center", c);
  }

/**
 * Assumes this panel sits in a container that is itself a direct child of a TabSplitter; any other
 * nesting makes the cast fail.
 */
public void actionPerformed(ActionEvent e)
  {
  ((TabSplitter)getParent().getParent()).separateTabs(this);
  }

public Component getComponent()
  {
  return comp;
  }

public String getTabName()
  {
  return nameButton.getLabel();
  }

/**
 * The component leaves this panel, but the field keeps it, so getComponent still returns it
 * afterwards.
 */
public Component removeComponent()
  {
  remove(comp);
  return comp;
  }
}
