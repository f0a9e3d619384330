package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Without the sensor API the game shows its fallback screen, whose Exit ends the app.
 */
public class FallbackTest {

    @Test
    public void fallbackScreenWithoutSensorApiAndExitEndsTheApp() throws Exception {
        // false leaves the sensor property unset, so the game finds no sensor API.
        Displayable screen = Phone.start(false);
        assertTrue(screen instanceof FallbackScreen);
        assertNotNull(MIDletBridge.getMIDletContext(Phone.midlet));
        ((FallbackScreen) screen).commandAction((Command) Phone.get(screen, "exitCommand"), screen);
        // A null context means the MIDlet has been ended.
        assertNull(MIDletBridge.getMIDletContext(Phone.midlet));
    }
}
