package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.tt.j2me.helper.framework.RecordStoreManager;
import com.tt.j2me.main.TTAppMIDlet;

/**
 * Starts the game in MicroEmulator's headless mode, in this JVM, and plays it as a player would:
 * taps, keys and tilt lines for the stand-in accelerometer.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, FIRE = -5;

    static TTAppMIDlet midlet;
    static LabyrinthCanvas canvas;
    private static PipedOutputStream tilt;

    static Displayable start(boolean sensor) throws Exception {
        // Set before the host starts, so the game sees the sensor API from the start.
        if (sensor)
            System.setProperty("microedition.sensor.version", "1.2");
        // tilt() lines reach the sensor through System.in, which must be replaced before the host
        // starts.
        PipedInputStream in = new PipedInputStream();
        tilt = new PipedOutputStream(in);
        System.setIn(in);
        // --rms memory keeps records in memory only. 400 x 240 matches the image that paint()
        // draws and the tap coordinates the tests use.
        Thread host = new Thread(() -> Headless.main(new String[] { "--usesystemclassloader", "--rms",
                "memory", "--resizableDevice", "400", "240", "com.tt.j2me.main.TTAppMIDlet" }));
        // Daemon, so the JVM can end while the host is still running.
        host.setDaemon(true);
        host.start();
        // The MIDlet's own display: asking Display.getDisplay from here could race its creation.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != null
                && ((TTAppMIDlet) MIDletBridge.getCurrentMIDlet()).getDisplay() != null
                && ((TTAppMIDlet) MIDletBridge.getCurrentMIDlet()).getDisplay().getCurrent() != null);
        midlet = (TTAppMIDlet) MIDletBridge.getCurrentMIDlet();
        Displayable current = midlet.getDisplay().getCurrent();
        // canvas is set only when the first screen is the game canvas; with the fallback screen it
        // is left as it was.
        if (current instanceof LabyrinthCanvas)
            canvas = (LabyrinthCanvas) current;
        return current;
    }

    /** Starts the game and goes past the splash and the logo with a tap each. */
    static void toMainMenu() throws Exception {
        start(true);
        tap(200, 120);
        tap(200, 120);
        waitFor(() -> screen() == 2);
    }

    static void tilt(String xyz) throws Exception {
        tilt.write((xyz + "\n").getBytes());
        tilt.flush();
    }

    /** Paints the canvas (headless mode never does) and returns the picture. */
    static Image paint() {
        Image image = Image.createImage(400, 240);
        canvas.paint(image.getGraphics());
        return image;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops alpha, so pixels compare as 0xRRGGBB.
        return rgb[0] & 0xffffff;
    }

    static void tap(int x, int y) {
        // A press and a release at the same point, with no drag in between.
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
    }

    static String record(String store, int id) {
        RecordStoreManager records = new RecordStoreManager();
        records.open(store);
        String value = records.readRecord(id);
        records.close();
        return value;
    }

    static byte screen() {
        return ((Byte) get(canvas, "screenState")).byteValue();
    }

    static MenuScreen menu() {
        return (MenuScreen) get(canvas, "menu");
    }

    static Object get(Object owner, String name) {
        try {
            // Only the owner's own class is searched, not its superclasses, so the name must match
            // a field declared there.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits up to ten seconds, painting all the while, as the phone would. */
    static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (canvas != null)
                paint();
            Thread.sleep(20);
        }
    }

    static void sleep(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            paint();
            Thread.sleep(20);
        }
    }
}
