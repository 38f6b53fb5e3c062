/*
 * Draws a semi-transparent rounded box of text lines over a DLContainerView and sizes the box from
 * font metrics on every render. Each line's font comes from a default or title font plus the
 * line's relative size. setFont rebuilds both defaults and refits any lines already set, so it can
 * be called before or after setMessages.
 */
package edu.lorvalix.rap.jade.view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Map;

import org.jdom.Element;

/**
 * Provide a text box to be displayed on the screen.
 *
 */
public class DLContainerViewTextDraggablePostRenderer extends DLContainerViewDraggablePostRenderer
{

	/**
	 * Null until a setMessages call; render draws nothing while it is null or empty.
	 */
	private MsgLine[] _msgs = null;

	private Font _defaultFont = new Font("Arial", Font.PLAIN, 14);
	private Font _defaultTitleFont =
		new Font("Arial", Font.BOLD, 14);

  public void setMessages(String[] msgs, boolean useTitle)
  {
    _msgs = new MsgLine[msgs.length];
    for (int i = 0; i < msgs.length; i++)
    {
      // Only the first line can be a title, e.g. ["Legend","a","b"] with useTitle gives a bold 14
      // title and two plain 14 lines, all white.
      boolean title = useTitle && i == 0;
      Font font = title ? _defaultTitleFont : _defaultFont;
      _msgs[i] = new MsgLine(msgs[i], font, Color.white, title, 0);
    }
  }

  public void setMessages(MsgLine[] msgs)
	{
		// The given array is kept, not copied, and only lines without a font get one; a title with
		// relative size 2 gets the bold default at 14 + 2 = 16.
		_msgs = msgs;
		for (MsgLine msg: _msgs)
		{
			if (msg.getFont() == null)
			{
				msg.setFont(
					msg.isTitle() ? new Font(
					_defaultTitleFont.getName(),
					_defaultTitleFont.getStyle(),
					_defaultTitleFont.getSize() + msg.getRelSize())
					: new Font(_defaultFont.getName(),
										 _defaultFont.getStyle(),
										 _defaultFont.getSize() + msg.getRelSize()));
			}
		}
	}

  public void setMessages(String[] msgs)
  {
    setMessages(msgs, false);
  }

	public void setFont(Font font)
	{
		_defaultFont = font;
		// A bold default gives a title one point larger; any other style gives a bold title of the
		// same size.
		if (_defaultFont.getStyle() == Font.BOLD)
		{
			_defaultTitleFont =
				new Font(_defaultFont.getName(),
								 _defaultFont.getStyle(),
								 1 + _defaultFont.getSize());
		}
		else
		{
			_defaultTitleFont =
				new Font(_defaultFont.getName(), Font.BOLD,
								 _defaultFont.getSize());

		}
		// Every existing line is refitted here, replacing fonts that were set explicitly on a
		// MsgLine.
		if (_msgs != null)
		{
			for (MsgLine msg: _msgs)
			{
				Font f = msg.isTitle() ?
					new Font(_defaultTitleFont.getName(),
									 _defaultTitleFont.getStyle(),
									 _defaultTitleFont.getSize() +
									 msg.getRelSize()) :
					new Font(_defaultFont.getName(), _defaultFont.getStyle(),
									 _defaultFont.getSize() + msg.getRelSize());
				msg.setFont(f);

			}
		}
		repaint();
	}

	/**
	 * Perform the rendering on the DLContainerView.
	 *
	 * @param view the DLContainerView to be rendered.
	 * @param g the graphics object
	 */
	public void render(DLContainerView view, Graphics g)
	{
		if (g == null)
		{
			return;
		}

		if (!isVisible())
		{
			return;
		}


		if (_msgs != null && _msgs.length > 0)
		{
			determineSize(g);
			Point origin = getPosition();
			Dimension size = getSize();
			// background
			g.setColor(new Color(0,0,0,128));
			g.fillRoundRect(origin.x, origin.y, size.width, size.height, 10, 10);
			// border
			g.setColor(Color.white);
			g.drawRoundRect(origin.x, origin.y, size.width, size.height, 10, 10);
			// message text
			FontMetrics fm = g.getFontMetrics(_msgs[0].getFont());
			int x = 10;
			int y = 5;
			for (MsgLine msg: _msgs)
			{
				fm = g.getFontMetrics(msg.getFont());
				// The baseline moves down before each draw, so the first line sits at 5 + height +
				// 5; with two 17-pixel lines the baselines are at 27 and 49.
				y += fm.getHeight() + 5;
				g.setFont(msg.getFont());
				g.setColor(msg.getColor());
				g.drawString(msg.getText(), origin.x + x, origin.y + y);
			}

		}

	}

	private void determineSize(Graphics g)
	{
		int height = 0;
		int width = 0;
		for (MsgLine msg: _msgs)
		{
			FontMetrics fm = g.getFontMetrics(msg.getFont());
			height += fm.getHeight() + 5 ;
			width = Math.max(width, fm.stringWidth(msg.getText()));
		}
		// margins
		height += 10;
		// Width gets 20 here and 20 more in the setSize call, 40 in all; two 17-pixel lines give a
		// height of 22 + 22 + 10 = 54.
		width += 20;
		setSize(width + 20, height);
	}

	public void resolveXMLObjectRefs(Element e, Map bucket) throws Exception
	{
		super.resolveXMLObjectRefs(e, bucket);

	}


}
