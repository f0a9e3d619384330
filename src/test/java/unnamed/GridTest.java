package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;

/**
 * The level grid: locked levels stay locked, keys and a drag move over it, a tap opens a level.
 */
public class GridTest {

    @Test
    public void lockedLevelShowsItsMessageDragScrollsAndTapOpens() throws Exception {
        toMainMenu();
        // From the main menu, this tap opens screen 3, the level grid.
        tap(200, 70);
        assertEquals(3, screen());
        MenuScreen menu = menu();
        assertEquals(0, menu.state);

        // A locked level: the tap shows its message, and state stays 0.
        tap(130, 100);
        assertEquals(0, menu.state);
        // The locked-level message covers the middle of the grid.
        assertEquals(0x8c1e1e, pixel(paint(), 200, 120));

        // From level 2, UP goes to level 1 and then wraps to the last of the 50.
        canvas.keyPressed(UP);
        canvas.keyPressed(UP);
        assertEquals(49, canvas.selectedIndex);
        canvas.keyPressed(DOWN);
        assertEquals(0, canvas.selectedIndex);

        canvas.pointerPressed(200, 200);
        canvas.pointerDragged(200, 150);
        canvas.pointerReleased(200, 150);
        // The drag of 50 pixels upward scrolls the grid by the same 50.
        assertEquals(50, menu.scrollOffset);
        assertEquals(0, menu.state);

        // The same cell, shifted up by the scroll offset; state 1 means a level is open and its
        // ball exists.
        tap(70, 100 - 50);
        assertEquals(1, menu.state);
        assertNotNull(get(menu, "ball"));
    }
}
