/*
 * Drives the main menu through taps and key presses on one emulator started once in startGame,
 * checking screenState after each action. Tests run in name order, so the z_ prefix puts the exit
 * test last, and each test relies on the one before leaving the menu on screen 2.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import com.tt.j2me.helper.framework.SoundPlayer;

/**
 * The main menu and the screens it opens. Each test starts and ends on the main menu; exit is last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @BeforeClass
    public static void startGame() throws Exception {
        start(true);
        assertEquals(0, screen());
        // The first tap leaves the splash; on screen 1 versionText holds the version built from
        // the MIDlet-Version property.
        tap(200, 120);
        waitFor(() -> screen() == 1);
        String version = (String) get(canvas, "versionText");
        assertEquals("Version " + midlet.getAppProperty("MIDlet-Version"), version);
        tap(200, 120);
        waitFor(() -> screen() == 2);
    }

    @Test
    public void keysMoveTheSelectionAndFireOpensIt() throws Exception {
        canvas.keyPressed(DOWN);
        canvas.keyPressed(DOWN);
        canvas.keyPressed(FIRE);
        assertEquals(5, screen());
        // The right soft key returns from screen 5 to the menu.
        canvas.keyPressed(KeyCodes.rightSoftKey());
        assertEquals(2, screen());
        // UP from the first item wraps to the last one: exit.
        canvas.keyPressed(UP);
        canvas.keyPressed(FIRE);
        assertEquals(7, screen());
        tap(310, 175);
        assertEquals(2, screen());
    }

    @Test
    public void helpAndAboutGoBackToTheMenu() throws Exception {
        tap(300, 110);
        assertEquals(5, screen());
        // Headless mode never paints, so the screen is painted before it is tapped.
        paint();
        tap(380, 230);
        assertEquals(2, screen());
        tap(200, 155);
        assertEquals(6, screen());
        paint();
        tap(380, 230);
        assertEquals(2, screen());
    }

    @Test
    public void soundSettingIsSavedAndReadBackByANewCanvas() throws Exception {
        tap(95, 110);
        assertEquals(4, screen());
        paint();
        tap(260, 145);
        assertFalse(SoundPlayer.isSoundEnabled());
        assertEquals("false", record("LABYRINTHSOUND", 1));
        // Forcing the flag back on and building a new canvas shows that the canvas reads the
        // stored false back from the record store.
        SoundPlayer.setSoundEnabled(true);
        new LabyrinthCanvas(midlet);
        assertFalse(SoundPlayer.isSoundEnabled());
        tap(260, 118);
        assertTrue(SoundPlayer.isSoundEnabled());
        assertEquals("true", record("LABYRINTHSOUND", 1));
        tap(380, 230);
        assertEquals(2, screen());
    }

    @Test
    public void z_exitAsksFirstAndYesEndsTheApp() throws Exception {
        tap(200, 205);
        assertEquals(7, screen());
        tap(310, 175);
        assertEquals(2, screen());
        tap(200, 205);
        // The sensor delivery thread is still running before the exit, and must stop within ten
        // seconds after it.
        assertTrue(sensorDelivering());
        tap(90, 175);
        assertFalse((Boolean) get(canvas, "running"));
        assertNull(MIDletBridge.getMIDletContext(midlet));
        waitFor(() -> !sensorDelivering());
    }

    /**
     * Finds the sensor thread by its name among all live threads.
     */
    private static boolean sensorDelivering() {
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.isAlive() && thread.getName().equals("sensor delivery"))
                return true;
        return false;
    }
}
