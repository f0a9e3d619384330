// Stand-in for the Vserv ad manager (an ad service): shows no ad and hands over to the game
// at once, as the ad flow does after its ad.
package com.tt.j2me.main;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservManager
{
    /** Set once the ad flow has handed over to the game; TTAppMIDlet reads it. */
    public static boolean startMainApp = false;

    private final MIDlet midlet;

    /** The config (zone id, ad templates, ...) is not used: no ad is shown. */
    public VservManager(MIDlet midlet, Hashtable config)
    {
        this.midlet = midlet;
    }

    /** Shows no ad: marks the game started, then builds and starts it. */
    public void showAtStart()
    {
        startMainApp = true;
        TTAppMIDlet app = (TTAppMIDlet) midlet;
        app.constructorMainApp();
        app.startMainApp();
    }
}
