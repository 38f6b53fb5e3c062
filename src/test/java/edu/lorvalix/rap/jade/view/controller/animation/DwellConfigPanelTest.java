/*
 * Checks that a panel made with no arguments, and given its controller afterwards, sets the
 * controller's minimum dwell when initLayout runs.
 */
package edu.lorvalix.rap.jade.view.controller.animation;

import static org.junit.Assert.assertEquals;

import edu.lorvalix.rap.jade.controller.animation.TimeAnimationController;

import org.junit.Test;

public class DwellConfigPanelTest
{
    @Test
    public void defaultConstructorThenInitLayoutConfiguresTheController()
    {
        TimeAnimationController controller = new TimeAnimationController();
        DwellConfigPanel panel = new DwellConfigPanel();
        panel.setAnimationController( controller );

        panel.initLayout();

        // 2500 ms ends up on the controller, and the panel holds one child.
        assertEquals( 2500, controller.getMinimumDwellDelayMs() );
        assertEquals( 1, panel.getComponentCount() );
    }
}
