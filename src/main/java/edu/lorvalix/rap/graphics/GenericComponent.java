package edu.lorvalix.rap.graphics;

import java.awt.Component;

/**
 * Declares no members; all behaviour is inherited from Component.
 */
public class GenericComponent extends Component {

    // Since Component class is now abstract, instances of Component can no
    // longer be constructed directly. This class provides a generic (non-abstract)
    // equivalent to use instead of java.awt.Component.

}
