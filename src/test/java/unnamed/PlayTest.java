package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;

/**
 * Playing by tilting: pause and resume, the goal and the next level, a hole and trying again, and
 * what is saved surviving a new canvas.
 */
public class PlayTest {

    private static Body ball() {
        return (Body) get(menu(), "ball");
    }

    private static int elapsed() {
        return ((Integer) get(menu(), "elapsedTime")).intValue();
    }

    /** Tilts toward each of D, U, L, R in turn until the ball rests or the level ends. */
    private static void roll(String moves) throws Exception {
        for (char move : moves.toCharArray()) {
            // Readings are "x y z" lines for the sensor stub; any character other than D, U or R
            // tilts left.
            tilt(move == 'D' ? "9 0 9" : move == 'U' ? "-9 0 9" : move == 'R' ? "0 9 9" : "0 -9 9");
            sleep(300);
            // Waits until the level is no longer playing (state 1) or the speed falls below 1.0 in
            // 12-bit fixed point.
            waitFor(() -> menu().state != 1 || Math.abs(ball().velocity.x) + Math.abs(ball().velocity.y) < 4096);
        }
        // Lying flat again keeps the ball from being pushed during the next checks.
        tilt("0 0 9.8");
        sleep(200);
    }

    @Test
    public void playPauseClearFailAndKeepWhatIsSaved() throws Exception {
        toMainMenu();
        tap(200, 70);
        tap(70, 100);
        assertEquals(1, menu().state);

        // Tilting rolls the ball.
        int y = ball().getPosition().y();
        roll("D");
        assertTrue(ball().getPosition().y() > y + 50);

        // Pause by the button, and when hidden; the paused time is not counted.
        tap(20, 20);
        assertEquals(8, screen());
        int time = elapsed();
        sleep(1500);
        tap(200, 80);
        assertEquals(3, screen());
        sleep(200);
        // Of the 1500 ms spent paused, less than 1000 may show up in the elapsed time.
        assertTrue(elapsed() - time < 1000);
        canvas.hideNotify();
        assertEquals(8, screen());
        canvas.showNotify();
        tap(200, 80);
        assertEquals(1, menu().state);

        // The goal: cleared screen, best time saved; Next unlocks and opens level 2.
        roll("RURD");
        assertEquals(2, menu().state);
        assertTrue(Integer.parseInt(record("LABYRINTHTIME", 1)) < 100000);
        tap(370, 210);
        assertEquals(1, menu().state);
        assertEquals(2, ((Integer) get(menu(), "currentLevel")).intValue());
        assertEquals("2", record("LABYRINTHLEVELS", 1));

        // A hole: failed screen; Try again puts the ball back at its start.
        y = ball().getPosition().y();
        roll("RUL");
        assertEquals(3, menu().state);
        tap(370, 210);
        assertEquals(1, menu().state);
        assertEquals(y, ball().getPosition().y());

        // Back to the main menu through the pause menu's last item, chosen by key, and the
        // confirmation.
        tap(20, 20);
        canvas.keyPressed(UP);
        canvas.keyPressed(FIRE);
        assertEquals(7, screen());
        tap(90, 175);
        assertEquals(2, screen());

        // A new canvas reads back the unlocked levels and the best time.
        MenuScreen fresh = (MenuScreen) get(new LabyrinthCanvas(midlet), "menu");
        assertEquals(2, ((Integer) get(fresh, "unlockedLevels")).intValue());
        assertTrue(((int[]) get(fresh, "bestTimes"))[0] < 100000);
    }
}
