package edu.lorvalix.rap.jade.view.tool.overview;

import edu.lorvalix.rap.jade.view.DLContainerView;

import java.awt.BorderLayout;

import javax.swing.JFrame;

/**
 * The Frame used to display an overview DLContainerView.
 */
public class OverviewFrame extends JFrame
{
       // Attributes.

    private DLContainerView _overviewDLCV;

       // Constructors. (Public)

      /**
       * @param overviewDLCV The DLContainerView that this overview frame
       *    represents.
       */
    public OverviewFrame
   (DLContainerView overviewDLCV)
    {  super("Overview");

       this._overviewDLCV = overviewDLCV;

       // This runs an overridable method from the constructor, so an override sees its own
       // subclass fields still unset.
       this.initFrame();
    }

       // Virtual Functions (not declared final and often overriden by sub-classes).

      /** Initialize this JFrame (this is called automatically from the constructor).
       */
    protected void initFrame()
    {  this.setTitle
   ("Overview");

       this.setLocation
(0,0);

       this.setSize
(300,350);

   this.setDefaultCloseOperation(HIDE_ON_CLOSE);

       this.getContentPane().setLayout(new BorderLayout());
       // A Swing component has only one parent, so adding this view to another container removes
       // it from here.
       this.getContentPane().add(this._overviewDLCV, BorderLayout.CENTER);
    }

       // Accessor ("getter") Functions.

      /**
       * Retrieve the overview DLContainerView object that this OverviewFrame
       * is displaying.
       */
    public DLContainerView getOverviewDLContainerView()
    {  return this._overviewDLCV;
    }
}
