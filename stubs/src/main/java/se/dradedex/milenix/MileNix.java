// Stand-in of the MileNix host: the host program's main class.
package se.dradedex.milenix;

import java.util.logging.Logger;

public class MileNix {
    public static final Logger logger = Logger.getLogger("milenix");
}
