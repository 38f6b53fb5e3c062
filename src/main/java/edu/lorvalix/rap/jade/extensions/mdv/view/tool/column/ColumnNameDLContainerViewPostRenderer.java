package edu.lorvalix.rap.jade.extensions.mdv.view.tool.column;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DLContainerViewPostRenderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

public class ColumnNameDLContainerViewPostRenderer extends JadeXMLizableImpl implements DLContainerViewPostRenderer {

  /**
   *  Our XML tag name.
   */
  private static final String COLUMNNAMEDLCONTAINERVIEWPOSTRENDERER_XML_ELEMENT = "PostRenderer";


  /**
   *  Returns our XML element name.
   */
  public String getXMLElementName() {

    return COLUMNNAMEDLCONTAINERVIEWPOSTRENDERER_XML_ELEMENT;
  }

  /**
   *  This PostRenderer renders a String with the name of the DL for which
   *  the container has been created.
   */
  public void render(DLContainerView view, Graphics g) {
    
    Graphics2D graphics2D = (Graphics2D)g;
    
    String soundingName = view.getName();
    
    JAM jam;
    Color soundingColor = null;
    
    try {

      // If the JAM or the registry lookup fails, the label is not drawn at all.
      jam = JAMLocator.getJAMLocator().getJAM(view.getJAMId());
      soundingColor = jam.getRegistry().getColor(soundingName);
    }
    catch (Exception ex) {
                   
      // couldn't find JAM - return
      return;
    }
    
    // The font is set first so the metrics read below match the label's size.
    graphics2D.setFont(new Font("DIALOG", Font.BOLD, 14));
    
    // Use this point on the DLContainerView as the starting location for the text
    int vertOffset = view.getHeight() - 2;
    // After rotation the ascent extends to the left of the baseline, so a baseline at ascent+1
    // keeps the glyphs inside the left edge.
    int horizOffset = graphics2D.getFontMetrics().getAscent()+1;
    
    // A 270 degree rotation makes the name read bottom to top along the left side.
    Font labelFont = graphics2D.getFont().deriveFont(AffineTransform.getRotateInstance(Math.toRadians(270)));
    
    graphics2D.setFont(labelFont);
    graphics2D.setStroke(new BasicStroke(2.0F));
    graphics2D.setPaint(Color.BLACK);
    
    graphics2D.drawString(soundingName, horizOffset, vertOffset);
  }
}
