/*
 * Wraps a config panel in a modal, fixed-size dialog with OK and Cancel buttons. OK pushes the
 * panel's edits to the controller and then hides the dialog, while Cancel only hides it. Closing
 * the window calls the panel's cancel, which reloads the panel from the controller and drops
 * unapplied edits.
 */
package edu.lorvalix.rap.jade.extensions.latestmodtime;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class LatestModTimeControllerConfigFrame extends JDialog {
  private LatestModifiedTimeControllerConfigPanel _panel;

  public LatestModTimeControllerConfigFrame(LatestModifiedTimeControllerConfigPanel panel) {
    // A null panel fails at once, before any component is built.
    if (panel==null){
      throw new NullPointerException();
    }

    this._panel = panel;

    this.setResizable(false);
    this.setModal(true);

    this.addWindowListener(new WindowAdapter(){
      public void windowClosed(WindowEvent e){
        _panel.cancel();
      }
    });

    this.setLayout(new BorderLayout());

    this.add(_panel, BorderLayout.CENTER);

    JPanel southPane = new JPanel();
    this.add(southPane, BorderLayout.SOUTH);
    southPane.setLayout(new BorderLayout());

    JButton apply = new JButton(" OK ");
    southPane.add(apply, BorderLayout.WEST);
    apply.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        _panel.applyChangesToController();
        setVisible(false);
      }
    });

    JButton cancel = new JButton(" Cancel ");
    southPane.add(cancel, BorderLayout.EAST);
    cancel.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        setVisible(false);
      }
    });

    // Sizes the dialog to fit the panel and buttons, and because the dialog is not resizable this
    // size stays.
    this.pack();
  }
}
