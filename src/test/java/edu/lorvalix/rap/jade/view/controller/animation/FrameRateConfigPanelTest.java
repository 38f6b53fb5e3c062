/*
 * Checks that a panel made with no arguments, and given its controller afterwards, sets the
 * controller's minimum frame delay when initLayout runs.
 */
package edu.lorvalix.rap.jade.view.controller.animation;

import static org.junit.Assert.assertEquals;

import edu.lorvalix.rap.jade.controller.animation.TimeAnimationController;

import org.junit.Test;

public class FrameRateConfigPanelTest
{
    @Test
    public void defaultConstructorThenInitLayoutConfiguresTheController()
    {
        TimeAnimationController controller = new TimeAnimationController();
        FrameRateConfigPanel panel = new FrameRateConfigPanel();
        panel.setAnimationController( controller );

        panel.initLayout();

        // 250 ms ends up on the controller, and the panel holds one child.
        assertEquals( 250, controller.getMinimumFrameDelayMs() );
        assertEquals( 1, panel.getComponentCount() );
    }
}
