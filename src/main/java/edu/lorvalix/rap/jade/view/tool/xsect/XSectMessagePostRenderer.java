/*
 * Shows a centred text message over a container view when any cross-section layer view in it has a
 * data layer whose path is missing or has zero total length. render asks noXSectSet for that check
 * and draws the message only when it is true. Otherwise render draws nothing.
 */
package edu.lorvalix.rap.jade.view.tool.xsect;

import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.xsect.XSectDataLayer;
import edu.lorvalix.rap.jade.model.xsect.XSectPath;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DLContainerViewPostRenderer;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.util.swing.Formatter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

public class XSectMessagePostRenderer implements DLContainerViewPostRenderer
{
	private String _noXSectMessage = "No cross section selected";  
	private String _noVisibleXSectViewsMessage = "2D Data"; 
	private Color _textColor = Color.RED;
	private Font _textFont = new Font("Arial",Font.PLAIN,24);
	
	/* (non-Javadoc)
	 * @see edu.lorvalix.rap.jade.view.DLContainerViewPostRenderer#render(edu.lorvalix.rap.jade.view.DLContainerView, java.awt.Graphics)
	 */
	public void render(DLContainerView view, Graphics g)
	{
		boolean noXSectSet = noXSectSet(view);
		String message = null;
		// The message stays null unless a cross-section is unset, and a null message skips all
		// drawing.
		if( noXSectSet )
		{
			message = _noXSectMessage;
		}
		if( message != null )
		{
			g.setFont(_textFont);
			g.setColor(_textColor);
			FontMetrics metrics = g.getFontMetrics();
			Rectangle2D textBounds = metrics.getStringBounds(message, g);
			// The text is centred on the view. For example, a view 400 high and text 28 high gives
			// y = 200 - 14 = 186; x is found the same way from the widths.
			int y = view.getHeight()/2 - (int)textBounds.getHeight()/2;
			int x = view.getWidth()/2 - (int)textBounds.getWidth()/2;
			Formatter.drawCleanString(message, g, _textFont, x, y, 0.0d, _textColor, view.getBackground() );
		}
	}
	
	// True as soon as one cross section layer has no usable path
	private boolean noXSectSet( DLContainerView dlcv )
	{
		for(DataLayerView dlv : dlcv.getDataLayerViews())
		{
			if(dlv instanceof XSectDataLayerView )
			{
				DataLayer dl = dlv.getDataLayer();
				// A cross-section layer view whose data layer is not an XSectDataLayer is passed
				// over without affecting the result.
				if( dl instanceof XSectDataLayer )
				{
					XSectPath p = ((XSectDataLayer)dl).getPath();
					// A path of zero total length counts as unset, the same as a null path.
					if( p != null && p.getTotalLengthKm() != 0 )
					{
						continue;
					}
					return true;
				}
			}
		}
		// This is also reached when the container has no layer views or none of them are
		// cross-section views.
		return false;
	}

}
