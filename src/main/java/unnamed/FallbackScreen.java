/*
 * Builds a one-message form with a single Exit command and makes itself the form's command
 * listener, so choosing Exit reaches commandAction, which hands control to the MIDlet's exitApp.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import com.tt.j2me.main.TTAppMIDlet;

/**
 * Shown instead of the game when the phone has no sensor API. Exit ends the app.
 */
public final class FallbackScreen extends Form implements CommandListener {
    private TTAppMIDlet midlet;
    private Command exitCommand = new Command("Exit", Command.EXIT, 1);

    public FallbackScreen(TTAppMIDlet midlet) {
        super("Labyrinth");
        this.midlet = midlet;
        append("This game needs a phone with an accelerometer (sensor API).");
        addCommand(exitCommand);
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        // Any other command is ignored; the form adds no other.
        if (c == exitCommand) {
            midlet.exitApp();
        }
    }
}
