package edu.lorvalix.rap.jade.view.tool.overview;

import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.widget.ImageMap;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The Frame that displays an OverviewDLContainerView on one side and
 * an ImageMap Domain Miniselector on the other.
 */
public class OverviewDomainFrame extends OverviewFrame
{
    // Static Utilities.

       // Logging System Access.
    private static Logger _log =
 Logger.getLogger(OverviewDomainFrame.class.getName());

       // Attributes.

    private ImageMap _domainSelector;
    /**
     * Explicit initializers run only after the superclass constructor returns, so this null is set
     * before the constructor stores the color and does not overwrite it.
     */
    private Color _backgroundColor = null;

       // Constructors. (Public)
    
      /**
       * Constructor which requires an overview DL and a domain panel with
       * image map.  The background color defaults to white.
       * 
       * @param overviewDLContainerView for overview panel
       * @param domainSelector ImageMap domain selector panel
       */
    public OverviewDomainFrame
(DLContainerView overviewDLContainerView, ImageMap domainSelector)
    {  this(overviewDLContainerView, domainSelector, Color.WHITE);
    }
    
      /**
       * Constructor which requires an overview DL, a domain panel with
       * image map, and a background color.
       * 
       * @param overviewDLContainerView for overview panel
       * @param domainSelector ImageMap domain selector panel
       * @param backgroundColor color to use in the frame and panel backgrounds
       */
    public OverviewDomainFrame (DLContainerView overviewDLContainerView, 
                                ImageMap domainSelector,
                                Color backgroundColor)
    {  super(overviewDLContainerView);
       
       this._domainSelector = domainSelector;
       this._backgroundColor = backgroundColor;
       
       // This is the second call: the superclass constructor already invoked this override while
       // both fields were still unset.
       this.initFrame();
    }
    
       // Virtual Functions (not declared final and often overriden by sub-classes).
    
      /** 
       * Initialize the Frame with the two components, map miniselector on
       * the left and overview on the right
       */
    protected void initFrame()
    { // Test for invalid args.
      // This also guards that first call from the OverviewFrame constructor, when _domainSelector
      // is still null, so the superclass's BorderLayout setup never runs for this class.
      if ((null == this.getOverviewDLContainerView()) ||
   (null == this._domainSelector))
   return;

     // Initialize frame.  It uses a BoxLayout and so needs to be
     // explicitly set to accept left to right orientation.
      this.getContentPane().setLayout(new BoxLayout
 (this.getContentPane(), BoxLayout.X_AXIS));
      this.getContentPane().setBackground(_backgroundColor);
      this.setTitle
   ("Overview");
      this.setLocation
 (0,0);
      this.setSize
 (600,600);
      // Closing only hides the frame, so it and its components can be shown again.
      this.setDefaultCloseOperation(HIDE_ON_CLOSE);
      
      
    //DOMAIN SELECTOR
      // Domain Selector Panel
      JPanel domainSelectorPanel = new JPanel();
      domainSelectorPanel.setLayout(new BorderLayout());
      JLabel domainLabel = new JLabel("Domain Selector:");
       
      domainSelectorPanel.add(domainLabel, BorderLayout.NORTH);
      domainSelectorPanel.add(this._domainSelector, BorderLayout.CENTER);
      domainSelectorPanel.setBackground(_backgroundColor);
      this.getContentPane().add(domainSelectorPanel);
      
      //get the overview panel across the way
      // Current Domain Panel
      JPanel curDomainPanel = new JPanel();
      curDomainPanel.setLayout(new BorderLayout());
      this.getContentPane().add(curDomainPanel);
      JLabel overviewLabel = new JLabel(" Current Domain:");
      curDomainPanel.add(overviewLabel, BorderLayout.NORTH);
      curDomainPanel.setBackground(_backgroundColor);
      curDomainPanel.add(this.getOverviewDLContainerView(), BorderLayout.CENTER);
      this.getContentPane().add(curDomainPanel, BorderLayout.CENTER);

      
         // Now, complete the layout.
      this.validate();
      // pack() resizes the frame to its components' preferred sizes, replacing the 600x600 set
      // above.
      this.pack();
   }
    
}
