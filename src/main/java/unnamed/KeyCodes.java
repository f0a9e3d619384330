package unnamed;

/**
 * Key codes and timings shared by the canvas and the menu screen. The soft keys are the host's
 * codes; back() and fire() are the codes the touch code sends to MenuScreen.handleKey for the left
 * and right buttons.
 */
public final class KeyCodes {
    /**
     * Logo-screen passes before the main menu, about two seconds on the host.
     */
    public static final int LOADING_TICKS = 800;

    /**
     * Pause before a tap leaves the splash screen.
     */
    public static final int TAP_DELAY_MS = 200;

    /**
     * Distance in pixels of the version text from the right edge.
     */
    public static final int TEXT_MARGIN = 5;

    private KeyCodes() {
    }

    public static int leftSoftKey() {
        // MenuTest sends rightSoftKey to leave the help screen.
        return -6;
    }

    public static int rightSoftKey() {
        return -7;
    }

    /**
     * Canvas.LEFT: the left button (main menu, pause).
     */
    public static int back() {
        // Must stay equal to Canvas.LEFT (2) and Canvas.RIGHT (5); the touch code relies on these
        // values.
        return 2;
    }

    /**
     * Canvas.RIGHT: the right button (next level, try again).
     */
    public static int fire() {
        return 5;
    }
}
