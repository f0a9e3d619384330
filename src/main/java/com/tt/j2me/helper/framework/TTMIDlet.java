/*
 * Base MIDlet that owns the Display and a vibration on/off toggle. constructorMainApp must run
 * before getDisplay or vibration are used, because it fetches the Display and then calls the
 * subclass's init. exitApp calls destroyApp(false) and then notifyDestroyed, in that order.
 */
package com.tt.j2me.helper.framework;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class TTMIDlet extends MIDlet {

    private Display display;
    /**
     * Starts false, so vibration does nothing until changeVibrationStatus has been called once.
     */
    private boolean vibrationStatus;

    public TTMIDlet() {
    }

    public abstract void init();

    public void exitApp() {
        try {
            destroyApp(false);
            notifyDestroyed();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    public Display getDisplay() {
        return display;
    }

    public void changeVibrationStatus() {
        vibrationStatus = !(vibrationStatus);
    }

    public boolean getVibrationStatus() {
        return vibrationStatus;
    }

    /**
     * It will vibrate to phone.
     */
    public void vibration() {
        if (vibrationStatus) {
            // Vibrates for 200 milliseconds.
            display.vibrate(200);
        }
    }

    public void constructorMainApp() {
        display = Display.getDisplay(this);
        init();
    }
}
