package edu.lorvalix.rap.jade.model.dataaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * DataDescImpl's equality, on which removeChild and the finders' list operations rest.
 */
public class DataDescImplTest {

    /** Removing the second of two plain childless descs leaves the first. */
    @Test
    public void removeChildRemovesTheGivenDesc() {
        DataDescImpl parent = new DataDescImpl("radars");
        DataDescImpl north = new DataDescImpl("north");
        DataDescImpl south = new DataDescImpl("south");
        parent.addChild(north);
        parent.addChild(south);
        parent.removeChild(south);
        assertEquals(1, parent.getChildren().size());
        assertSame(north, parent.getChildren().get(0));
    }
}
