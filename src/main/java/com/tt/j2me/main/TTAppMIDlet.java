/*
 * Entry MIDlet that shows an ad screen through VservManager before the game and then picks a game
 * screen by sensor support. Once VservManager.startMainApp is set, startApp runs the game
 * directly; before that it fills configHashTable a single time and hands control to
 * VservManager.showAtStart. startMainApp shows a LabyrinthCanvas and starts its sensor listening
 * when the sensor API property is present, and a FallbackScreen otherwise. pauseApp is passed on
 * only after the game has started.
 */
package com.tt.j2me.main;

import com.tt.j2me.helper.framework.TTMIDlet;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

import unnamed.FallbackScreen;
import unnamed.LabyrinthCanvas;

public class TTAppMIDlet
    extends TTMIDlet
{
    static Hashtable configHashTable;
    static MIDlet vservMidlet = null;
    /**
     * Stops a second VservManager from being built when startApp is called again before the game
     * has started.
     */
    static boolean isStartInstanceRunning = false;

    public TTAppMIDlet()
    {
    }

    public void init()
    {
    }
    
    public void startMainApp()
    {
        if(sensorSupported())
        {
            LabyrinthCanvas canvas = new LabyrinthCanvas(this);
            getDisplay().setCurrent(canvas);
            // Sensor listening begins only after the canvas has been made the current screen.
            canvas.listenSensor();
        }
        else
            getDisplay().setCurrent(new FallbackScreen(this));
    }

    public void pauseMainApp()
    {
    }

    public void destroyApp(boolean condition) 
    {
    
    
    }

    public boolean sensorSupported()
    {
        // Platforms that implement the Mobile Sensor API set this property, so null is taken to
        // mean there is no sensor support.
        String version = System.getProperty("microedition.sensor.version"); 
        if (version != null)
          return true;
       else
          return false;
    }


    public void pauseApp()
    {
        // Until the game has started there is nothing of its own to pause.
        if (!VservManager.startMainApp)
        {
            return;
        }
        pauseMainApp();
    }

    public void constructorMainApp()
    {
        super.constructorMainApp();
    }

    protected void startApp()
    {
        if (VservManager.startMainApp)
        {
            startMainApp();
        }
        else
        {

            if (isStartInstanceRunning == true)
            {
                return;
            }
            else
            {
                isStartInstanceRunning = true;
            }

            configHashTable = new Hashtable();

            configHashTable.put("staticAdOnlyOnFailure", "false");
            configHashTable.put("staticAdTemplate", "staticAd_start.txt");

            configHashTable.put("zoneId", "YOUR_ZONE_ID");
            configHashTable.put("viewMandatory", "false");
            configHashTable.put("staticAdPosition", "0");
            configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
            // Screen sizes written as width x height and separated by '|'.
            configHashTable.put("supportedScreens",
                                "352x288|300x250|216x162|168x126|120x90");
            configHashTable.put("showAds", new Boolean(true).toString());

            // Show the ad screen before the main app starts.
            new VservManager(this, configHashTable).showAtStart();
        }
    }
}
