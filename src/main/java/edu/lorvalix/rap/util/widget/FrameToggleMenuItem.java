package edu.lorvalix.rap.util.widget;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

/**
 * Convenience class for handling showing frames. When
 * clicked, this JMenuItem will show the supplied frame by setting
 * its visibility to true.
 */
public class FrameToggleMenuItem extends JMenuItem
{
    private Frame _frame = null;

    /**
     * The listener captures f, which is why it is final. Clicking only ever shows the frame and
     * never hides it.
     */
    public FrameToggleMenuItem(String text, final Frame f)
    {
        super(text);

        addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    f.setVisible(true);
                }
            });
    }
}
