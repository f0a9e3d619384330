/*
 * Runs the game's front end on one full-screen canvas: splash, logo, main menu, options, help,
 * about, exit confirmation and pause menu, and hands the rooms screen to a MenuScreen. The byte
 * screenState decides what paint draws, what each pass of the run loop does and how keys and taps
 * are read, while previousState holds the screen that back or "no" returns to. Pointer releases
 * mostly set selectedIndex and replay a key through keyPressed, so keys and taps share one set of
 * actions. The sound setting is kept as record 1 of the "LABYRINTHSOUND" record store. An
 * accelerometer listener feeds tilt averages, which paint copies into accelX and accelY.
 */
package unnamed;

import com.tt.j2me.helper.framework.SoundPlayer;
import com.tt.j2me.helper.framework.BaseCanvas;
import com.tt.j2me.helper.framework.RecordStoreManager;
import com.tt.j2me.helper.framework.TextLoader;
import com.tt.j2me.main.TTAppMIDlet;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.DataListener;
import javax.microedition.sensor.SensorConnection;
import javax.microedition.sensor.SensorInfo;
import javax.microedition.sensor.SensorManager;

/**
 * The canvas serves as the game-loop thread (run), the key and pointer target and the sensor
 * DataListener. Its fields are shared between the event thread and the loop thread, and almost
 * every state change goes through setState, which repaints at once.
 */
public final class LabyrinthCanvas extends BaseCanvas implements Runnable, DataListener {

    private TTAppMIDlet midlet;
    private TextLoader textLoader;
    /**
     * Paints and takes input while screenState is STATE_ROOMS. Its state field (0, 1, 2 or 3 in
     * the shown checks) also picks the pointer handling when screenState matches none of the
     * canvas's own screens.
     */
    private MenuScreen menu;
    /**
     * A new manager is made for each access, then closed and set to null, so this field is null
     * between uses.
     */
    private RecordStoreManager recordStore;
    public Image menuBgImage;
    private Image background;
    public Image tabImage;
    private Image splashImage, logoImage, newGameImage, optionImage, helpImage, aboutUsImage, exitImage,
            exitConfirmImage, resumeImage, optionTabImage,
            startOnImage, optionsOnImage, helpOnImage, aboutUsOnImage, exitOnImage, resumeOnImage,
            soundImage, onImage, yesImage, noImage, yesOnImage, noOnImage, backImage, aboutText, backOnImage;
    /**
     * Help scroll offset. The run loop lowers it by 2 every 50 ms while help shows, and keyPressed
     * resets it to 100 whenever the main menu opens an item.
     */
    private int scrollPosition = 100;
    private Image titleImage, buttonImage;
    public Image mainMenuOnImage, mainMenuImage;
    private Image mainMenuExitImage, oviImage, oviPressedImage,
            helpText;
    /**
     * Hover flags are set by pointerPressed for the button under the finger and all cleared by
     * pointerReleased. While a flag is set, paint draws that button's "ON" image.
     */
    private boolean startHover = false, optionsHover = false,
            helpHover = false, aboutUsHover = false, exitHover = false, backHover = false;
    /**
     * Held flags for the left and right corners and soft-key strips, and for the yes/no buttons.
     * They follow the same press-sets, release-clears pattern as the hover flags.
     */
    public boolean leftHeld = false, rightHeld = false;
    /**
     * Set once in initialize from getWidth and getHeight. Every draw position and the bottom strip
     * checks are computed from these values.
     */
    public static int screenWidth, screenHeight;
    /**
     * Index of the highlighted item. The main menu uses 0 to 4, the pause menu 0 to 3, options 0
     * to optionItems.length - 1, and the rooms grid uses column + row × 5.
     */
    public int selectedIndex = 0;
    /**
     * Volatile because the loop thread reads it. It is cleared only when exit is confirmed from
     * the main menu.
     */
    private volatile boolean running = true;
    private String versionText = "Version ";
    private int scrollLimit = -100;
    /**
     * Holds initialize's result. While false, keyPressed ignores every key, and since taps act
     * through keyPressed, most taps do nothing either.
     */
    private boolean appReady = false;
    /**
     * Both start at -1. For previousState, -1 means there is no screen to return to.
     */
    private byte screenState = -1,
            previousState = -1;
    static final byte STATE_SPLASH_INIT = 0,
            STATE_LOGO_SCREEN = 1,
            STATE_MENU = 2,
            STATE_ROOMS = 3,
            STATE_OPTIONS = 4,
            STATE_HELP = 5,
            STATE_ABOUTUS = 6,
            STATE_EXIT = 7, STATE_PAUSE = 8;
    /**
     * Counts loop passes on the logo screen up to KeyCodes.LOADING_TICKS. A key or a tap sets it
     * straight to the limit to skip ahead.
     */
    private int loadingTicks = 0;
    private String[] helpLines, aboutLines, optionItems;

    /**
     * The order matters. Full-screen mode comes before initialize reads the screen size, images
     * load before the splash state is painted, and the loop thread starts last, once every field
     * it reads is set.
     */
    public LabyrinthCanvas(TTAppMIDlet midlet) {
        super();
        setFullScreenMode(true);
        // Seeds lastTime, so the first frameDelta in run measures from construction and the splash
        // timer counts from here.
        lastTime = System.currentTimeMillis();
        appReady = initialize(midlet);
        // This replaces the MenuScreen that initialize created, so the rooms screen in use is the
        // one built after the images loaded.
        menu = new MenuScreen(this);//initialize rooms screen
        setState(STATE_SPLASH_INIT);
        new Thread(this).start();
    }
    /**
     * Integer copies of tiltX and tiltY, truncated toward zero at the end of each paint.
     */
    public int accelX;
    public int accelY;
    /**
     * Per-axis averages written by dataReceived.
     */
    private double tiltX;
    private double tiltY;
    private double tiltZ;
    /**
     * Static connection state shared by listenSensor, findAccelerometer and signalSensorStop.
     * sensorDone ends listenSensor's wait.
     */
    private static SensorConnection sensorConnection = null;
    private SensorInfo[] sensorInfos;
    private static boolean sensorDone = false;
    /**
     * Becomes true at the first matching sensor. It is static and is not cleared in the shown
     * code.
     */
    private static boolean sensorUrlFound = false;

    /**
     * Loads a PNG from the jar's /image folder; for example, "new game" becomes "/image/new
     * game.png". On failure it prints the path and error and returns null. Only some paint
     * branches test for null before drawing.
     */
    private static Image loadImage(String name) {
        Image image = null;
        String path = "/image/" + name + ".png";
        try {
            image = Image.createImage(path);
        } catch (Exception ex) {
            System.out.println("Exception in creating Image " + path);
            System.out.println("Exception is " + ex.toString());
        }
        return image;
    }

    /**
     * Sets up helpers, reads the screen size, loads every image and then loads the sound setting.
     * Any exception stops the rest and returns false, which leaves appReady false.
     */
    private boolean initialize(TTAppMIDlet midlet) {
        try {
            this.midlet = midlet;
            textLoader = new TextLoader();
            menu = new MenuScreen(this);
            recordStore = new RecordStoreManager();

            // These are read after setFullScreenMode(true) in the constructor, so they describe
            // the full-screen canvas.
            screenWidth = getWidth();
            screenHeight = getHeight();

            // The splash image is loaded first because the splash screen is the first one painted.
            splashImage = loadImage("splash");

            logoImage = loadImage("logo");
            newGameImage = loadImage("new game");
            optionImage = loadImage("option");
            helpImage = loadImage("help");
            aboutUsImage = loadImage("about us");
            exitImage = loadImage("exit");
            mainMenuExitImage = loadImage("exit to main menu");
            startOnImage = loadImage("startON");
            optionsOnImage = loadImage("optionsON");
            helpOnImage = loadImage("helpON");
            aboutUsOnImage = loadImage("about_usON");
            exitOnImage = loadImage("exitON");
            exitConfirmImage = loadImage("want to exit");
            yesImage = loadImage("yes");
            noImage = loadImage("no");
            yesOnImage = loadImage("yesON");
            noOnImage = loadImage("noON");
            backImage = loadImage("back");
            backOnImage = loadImage("backON");
            resumeImage = loadImage("resume");
            resumeOnImage = loadImage("resumeON");
            mainMenuImage = loadImage("main_menu");
            mainMenuOnImage = loadImage("main-menuON");
            tabImage = loadImage("tab");
            titleImage = loadImage("title");
            optionTabImage = loadImage("Optiontab");
            buttonImage = loadImage("button");
            soundImage = loadImage("sound");
            onImage = loadImage("on");
            loadImage("off");
            aboutText = loadImage("text_abt_us");
            background = loadImage("MenuBg1");
            helpText = loadImage("help_text");
            oviImage = loadImage("ovi");
            oviPressedImage = loadImage("ovi1");

            // getAppProperty returns null when the descriptor lacks the key, and the concatenation
            // then yields "Version null".
            versionText = versionText + midlet.getAppProperty("MIDlet-Version");
            recordStore = new RecordStoreManager();
            // The first pass makes sure record 1 exists, seeded from SoundPlayer's current
            // default, so that the read and update calls later always have a record 1.
            recordStore.open("LABYRINTHSOUND");
            if (!recordStore.hasRecords()) {
                recordStore.addRecord("" + SoundPlayer.getInstance().isSoundEnabled());
            }
            // Closing and dropping the manager before the second open, followed by gc and yield,
            // is the same release pattern saveSoundSetting uses.
            recordStore.close();
            recordStore = null;
            System.gc();
            Thread.yield();

            System.out.println("status  " + 0);

            String status;
            // Second pass: reads record 1 and applies it to SoundPlayer. "" + boolean was stored,
            // so the text is "true" or "false", and any text other than "true" turns sound off.
            recordStore = new RecordStoreManager();
            recordStore.open("LABYRINTHSOUND");
            if (recordStore.hasRecords()) {
                status = recordStore.readRecord(1);
                if (status.equals("true")) {
                    SoundPlayer.getInstance().setSoundEnabled(true);
                } else {
                    SoundPlayer.getInstance().setSoundEnabled(false);
                }
            } else {
                SoundPlayer.getInstance().setSoundEnabled(true);
                recordStore.addRecord("true");
            }
            recordStore.close();
            recordStore = null;
            System.gc();
            Thread.yield();
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }
        return true;
    }

    /**
     * Overwrites record 1 with the current SoundPlayer setting. It relies on initialize having
     * created record 1, and it runs on every sound tap in options and when options is opened from
     * the pause menu.
     */
    private void saveSoundSetting() {
        recordStore = new RecordStoreManager();
        recordStore.open("LABYRINTHSOUND");
        recordStore.setRecord(1, "" + SoundPlayer.getInstance().isSoundEnabled());
        recordStore.close();
        recordStore = null;
        System.gc();
        Thread.yield();
    }

    /**
     * Synchronized because wait and notify need this object's monitor. It blocks the calling
     * thread until signalSensorStop sets sensorDone and calls notify, then removes the listener
     * and closes the connection. It returns at once when no accelerometer opens.
     */
    public final synchronized void listenSensor() {
        System.out.println("initsensor");
        try {
            sensorConnection = findAccelerometer();
        } catch (Exception e) {
            System.out.println("Exception -> " + e.toString());
        }
        if (sensorConnection == null) {
            return;
        }
        try {
            // A buffer size of 3 makes each dataReceived call carry three values per channel,
            // which dataReceived averages.
            sensorConnection.setDataListener(this, 3);
            // The loop checks sensorDone again after each wake, so a wake without the flag set, or
            // an ignored interrupt, goes back to waiting.
            while (!sensorDone) {
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }
            sensorConnection.removeDataListener();
        } catch (IllegalMonitorStateException e) {
            System.out.println("IllegalMonitorStateException " + e.toString());
        } catch (IllegalArgumentException e) {
            System.out.println("IllegalArgumentException " + e.toString());
        }
        try {
            sensorConnection.close();
        } catch (IOException e) {
            System.out.println("IOException " + e.toString());
        }
        // The static connection is dropped only when the stop flag ended the wait, so the next
        // listenSensor call searches again.
        if (sensorDone) {
            sensorConnection = null;
        }
    }

    /**
     * Asks SensorManager for "acceleration" sensors in any context (null), picks the first whose
     * first channel has data type 1, JSR 256's ChannelInfo.TYPE_DOUBLE (which dataReceived reads
     * with getDoubleValues), and opens its URL as a SensorConnection. It returns null when no
     * sensor is listed or the open fails.
     */
    private SensorConnection findAccelerometer() {
        try {
            sensorInfos = SensorManager.findSensors("acceleration", null);
        } catch (Exception e) {
            System.out.println("Exception -> " + e.toString());
        }
        if (sensorInfos.length == 0) {
            return null;
        }
        int[] sensorDataType = new int[sensorInfos.length];
        String sensorUrl = "";
        // i moves on only when a sensor does not match, so after the loop it still points at the
        // chosen sensor.
        int i = 0;
        // When no sensor has a type-1 channel, the loop ends after the last sensor and sensorUrl
        // stays empty, so the open below fails.
        while (!sensorUrlFound && i < sensorInfos.length) {
            sensorDataType[i] = sensorInfos[i].getChannelInfos()[0].getDataType();
            if (sensorDataType[i] == 1) {
                sensorUrl = sensorInfos[i].getUrl();
                sensorUrlFound = true;
            } else {
                i++;
            }
        }
        try {
            return (SensorConnection) Connector.open(sensorUrl);
        } catch (IOException e) {
            System.out.println("IOException -> " + e.toString());
        }
        return null;
    }

    /**
     * Reads channels 0, 1 and 2 (x, y, z), averages the three buffered values of each and
     * repaints. For example, x values 0.2, 0.4 and 0.6 give tiltX = 0.4, and paint then stores
     * accelX = 0. It expects at least three channels of three values each, and isDataLost is not
     * consulted.
     */
    public final void dataReceived(SensorConnection sensor, Data[] data, boolean isDataLost) {
        if (sensor == null || data == null) {
            return;
        }
        double[][] doubleData = new double[3][3];
        double[] avg = new double[3];
        for (int i = 0; i < 3; i++) {
            doubleData[i] = data[i].getDoubleValues();
            double sum = 0.0D;
            for (int j = 0; j < 3; j++) {
                sum += doubleData[i][j];
            }
            avg[i] = (sum / 3.0D);
        }
        tiltX = avg[0];
        tiltY = avg[1];
        tiltZ = avg[2];
        repaint();
    }

    /**
     * refresh paints synchronously, so the new screen is drawn before setState returns. This holds
     * on the loop thread as well as the event thread.
     */
    public final void setState(byte newState) {
        screenState = newState;
        refresh();
    }

    /**
     * This also repaints, so callers that set both states trigger two paints.
     */
    private void setPreviousState(byte newState) {
        previousState = newState;
        refresh();
    }

    /**
     * Draws the screen chosen by screenState. Anchor 3 is Graphics.HCENTER | VCENTER, so each
     * image is centred on the given point. After the switch, the latest tilt is copied into accelX
     * and accelY.
     */
    public final void paint(Graphics g) {
        switch (screenState) {
            case STATE_SPLASH_INIT:
                g.setColor(0xffffff);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                // Only the splash image is drawn after the fill, so the font set on the line above
                // affects nothing in this case.
                g.drawImage(splashImage, screenWidth / 2, screenHeight / 2, 3);
                break;
            case STATE_LOGO_SCREEN:
                g.drawImage(logoImage, screenWidth / 2, screenHeight / 2, 3);
                g.setColor(0xffffff);
                // Anchor 40 is RIGHT | BOTTOM, which puts the version text in the bottom-right
                // corner, KeyCodes.TEXT_MARGIN in from the right edge.
                g.drawString(versionText, screenWidth - KeyCodes.TEXT_MARGIN, screenHeight, 40);
                break;
            case STATE_MENU: {
                drawBackground(g);
                drawTitle(g);
                // The button layout matches selectedIndex and the tap rectangles. Index 0 (new
                // game) is centred at y 70, 1 (options) is 100 left of centre at y 115, 2 (help)
                // is 100 right at y 115, 3 (about) is at y 160 and 4 (exit) at y 205. On a
                // 400-wide screen, new game sits at (200, 70), inside the tap box 125–300 × 45–90.
                g.drawImage(buttonImage, screenWidth / 2, 70, 3);
                g.drawImage(buttonImage, screenWidth / 2 - 100, 115, 3);
                g.drawImage(buttonImage, screenWidth / 2 + 100, 115, 3);
                g.drawImage(buttonImage, screenWidth / 2, 160, 3);

                g.drawImage(buttonImage, screenWidth / 2, 205, 3);

                // Each label is drawn over its button background, using the "ON" variant while its
                // hover flag is set. Null images are skipped, so a missing label leaves only the
                // button background.
                if (!startHover) {
                    if (newGameImage != null) {
                        g.drawImage(newGameImage, screenWidth / 2, 70, 3);
                    }
                } else {
                    if (startOnImage != null) {
                        g.drawImage(startOnImage, screenWidth / 2, 70, 3);
                    }
                }
                if (!optionsHover) {
                    if (optionImage != null) {
                        g.drawImage(optionImage, screenWidth / 2 - 100, 115, 3);
                    }
                } else {
                    if (optionsOnImage != null) {
                        g.drawImage(optionsOnImage, screenWidth / 2 - 100, 115, 3);
                    }
                }
                if (!helpHover) {
                    if (helpImage != null) {
                        g.drawImage(helpImage, screenWidth / 2 + 100, 115, 3);
                    }
                } else {
                    if (helpOnImage != null) {
                        g.drawImage(helpOnImage, screenWidth / 2 + 100, 115, 3);
                    }
                }

                if (!aboutUsHover) {
                    if (aboutUsImage != null) {
                        g.drawImage(aboutUsImage, screenWidth / 2, 160, 3);
                    }

                } else {
                    if (aboutUsOnImage != null) {
                        g.drawImage(aboutUsOnImage, screenWidth / 2, 160, 3);
                    }
                }

                if (!exitHover) {
                    if (exitImage != null) {
                        g.drawImage(exitImage, screenWidth / 2, 205, 3);
                    }
                } else {
                    if (exitOnImage != null) {
                        g.drawImage(exitOnImage, screenWidth / 2, 205, 3);
                    }
                }

                break;
            }
            case STATE_ROOMS: {
                menu.paint(g);
                break;
            }
            // Needs optionItems, which keyPressed loads before every switch to this state. Each
            // pass of the loop redraws the back button, title, tab and labels, and only the part
            // for items 0 and 1 depends on the item.
            case STATE_OPTIONS: {
                String item;
                String[] opts = optionItems;
                drawBackground(g);
                for (int count = opts.length,
                        i = 0; i < count; i++) {
                    item = opts[i];
                    g.setColor(0xffffff);
                    if (screenState == STATE_OPTIONS) {
                        if (!backHover) {
                            g.drawImage(backImage, screenWidth - 25, screenHeight - 25, 3);
                        } else {
                            g.drawImage(backOnImage, screenWidth - 25, screenHeight - 25, 3);
                        }
                        drawTitle(g);
                        g.drawImage(optionTabImage, screenWidth / 2, screenHeight / 2 + 15, 3);
                        g.drawImage(optionImage, screenWidth / 2, screenHeight / 2 - 45, 3);
                        g.drawImage(soundImage, screenWidth / 2, screenHeight / 2 + 8, 3);
                        if (!leftHeld) {
                            g.drawImage(oviImage, screenWidth / 2, screenHeight / 2 + 65, 3);
                        } else {
                            g.drawImage(oviPressedImage, screenWidth / 2, screenHeight / 2 + 65, 3);
                        }

                        // The sound marker moves between two rows. With a 400×240 screen, the size
                        // pointerReleased's full-screen checks cover, it lands at (259, 121) when
                        // sound is on and (259, 148) when off. These points fall inside the press
                        // bands 105–130 (turn on) and 135–155 (turn off).
                        if (item.equals(optionItems[0])) {
                            if (SoundPlayer.getInstance().isSoundEnabled()) {
                                g.drawImage(onImage, screenWidth / 2 + 59, screenHeight / 2 + 1, 3);
                            } else {
                                g.drawImage(onImage, screenWidth / 2 + 59, screenHeight / 2 + 28, 3);
                            }

                        } else if (item.equals(optionItems[1])) {
                            // Anchor 17 is HCENTER | TOP, with rows 30 px apart, so item 1 is
                            // drawn at y 60 with "On" or "Off" appended from the MIDlet's
                            // vibration status.
                            if (midlet.getVibrationStatus()) {
                                g.drawString(item + "On", screenWidth / 2, 30 * (i + 1), 17);
                            } else {
                                g.drawString(item + "Off", screenWidth / 2, 30 * (i + 1), 17);
                            }
                        } else {
                            g.drawString(item, screenWidth / 2, 30 * (i + 1), 17);
                        }
                    } else {
                        g.drawString(item, screenWidth / 2, 30 * (i + 1), 17);
                    }
                }
                break;
            }
            case STATE_HELP: {
                drawBackground(g);
                drawTitle(g);
                // Help and about share a layout offset 20 px left of centre: the tab, the section
                // label above it and a text image inside it.
                g.drawImage(tabImage, screenWidth / 2 - 20, screenHeight / 2 + 10, 3);
                g.drawImage(helpImage, screenWidth / 2 - 20, screenHeight / 2 - 50, 3);
                g.drawImage(helpText, screenWidth / 2 - 20, screenHeight / 2 + 20, 3);

                if (!backHover) {
                    g.drawImage(backImage, screenWidth - 25, screenHeight - 25, 3);
                } else {
                    g.drawImage(backOnImage, screenWidth - 25, screenHeight - 25, 3);
                }

                break;
            }
            case STATE_ABOUTUS: {
                drawBackground(g);
                drawTitle(g);
                g.drawImage(tabImage, screenWidth / 2 - 20, screenHeight / 2 + 10, 3);
                g.drawImage(aboutUsImage, screenWidth / 2 - 20, screenHeight / 2 - 52, 3);
                g.drawImage(aboutText, screenWidth / 2 - 20, screenHeight / 2 + 22, 3);
                if (!backHover) {
                    g.drawImage(backImage, screenWidth - 25, screenHeight - 25, 3);
                } else {
                    g.drawImage(backOnImage, screenWidth - 25, screenHeight - 25, 3);
                }

                break;
            }
            case STATE_EXIT: {
                drawBackground(g);
                drawTitle(g);
                g.drawImage(tabImage, screenWidth / 2, screenHeight / 2 + 10, 3);
                // inGameMenu picks the wording. It is false when exit came from the main menu
                // (quit the app) and true when it came from the pause menu (leave to the main
                // menu).
                if (!inGameMenu) {
                    g.drawImage(exitImage, screenWidth / 2, screenHeight / 2 - 52, 3);
                    g.drawImage(exitConfirmImage, screenWidth / 2, screenHeight / 2 + 10, 3);

                } else {
                    g.drawImage(mainMenuImage, screenWidth / 2, screenHeight / 2 - 52, 3);
                    g.drawImage(mainMenuExitImage, screenWidth / 2, screenHeight / 2 + 10, 3);
                }
                g.setColor(0xffffff);
                // On a 400×240 screen, "no" is centred at (315, 185) and "yes" at (85, 185). These
                // match the release boxes 272–350 and 45–135 over 160–190.
                if (!rightHeld) {
                    g.drawImage(noImage, screenWidth - 85, screenHeight - 55, 3);
                } else {
                    g.drawImage(noOnImage, screenWidth - 85, screenHeight - 55, 3);
                }
                if (!leftHeld) {
                    g.drawImage(yesImage, 85, screenHeight - 55, 3);
                } else {
                    g.drawImage(yesOnImage, 85, screenHeight - 55, 3);
                }

                break;
            }
            // The four pause buttons sit at y 80, 115, 150 and 185, matching selectedIndex 0 to 3
            // and the tap bands 65–95, 95–130, 130–170 and 170–200. The fourth slot uses the exit
            // hover flag but shows the main-menu image.
            case STATE_PAUSE:
                drawBackground(g);
                drawTitle(g);
                g.drawImage(optionTabImage, screenWidth / 2, screenHeight / 2 + 15, 3);
                g.drawImage(menu.buttonsImage, screenWidth / 2, 80, 3);
                g.drawImage(menu.buttonsImage, screenWidth / 2, 115, 3);
                g.drawImage(menu.buttonsImage, screenWidth / 2, 150, 3);
                g.drawImage(menu.buttonsImage, screenWidth / 2, 185, 3);
                if (!startHover) {
                    if (resumeImage != null) {
                        g.drawImage(resumeImage, screenWidth / 2, 80, 3);
                    }
                } else {
                    if (resumeOnImage != null) {
                        g.drawImage(resumeOnImage, screenWidth / 2, 80, 3);
                    }
                }
                if (!optionsHover) {
                    if (optionImage != null) {
                        g.drawImage(optionImage, screenWidth / 2, 115, 3);
                    }
                } else {
                    if (optionsOnImage != null) {
                        g.drawImage(optionsOnImage, screenWidth / 2, 115, 3);
                    }
                }
                if (!helpHover) {
                    if (helpImage != null) {
                        g.drawImage(helpImage, screenWidth / 2, 150, 3);
                    }
                } else {
                    if (helpOnImage != null) {
                        g.drawImage(helpOnImage, screenWidth / 2, 150, 3);
                    }
                }
                if (!exitHover) {
                    if (mainMenuImage != null) {
                        g.drawImage(mainMenuImage, screenWidth / 2, 185, 3);
                    }
                } else {
                    if (mainMenuOnImage != null) {
                        g.drawImage(mainMenuOnImage, screenWidth / 2, 185, 3);
                    }
                }
                break;
            default:
                break;
        }
        // The cast truncates toward zero, so -1.7 becomes -1. accelX and accelY only change when a
        // paint runs.
        accelX = (int) tiltX;
        accelY = (int) tiltY;
    }

    public final void drawTitle(Graphics g) {
        g.drawImage(titleImage, screenWidth / 2, 25, 3);
    }

    public final void drawBackground(Graphics g) {
        g.drawImage(background, screenWidth / 2, screenHeight / 2, 3);
    }

    /**
     * serviceRepaints makes the queued paint finish before this returns. A state change is
     * therefore on screen before the caller moves on.
     */
    public final void refresh() {
        repaint();
        serviceRepaints();
    }
    private long previousTime, lastTime;
    /**
     * frameCount counts loop passes within the current second, and elapsedMs holds the part of
     * that second already used.
     */
    private int frameDelta = 0, frameCount = 0, elapsedMs = 0;
    /**
     * Milliseconds since construction. It is not reset on state changes, so the splash test sees
     * total running time.
     */
    private int stateTimer = 0;

    /**
     * The loop runs until running is cleared. Each pass measures the time since the previous pass,
     * then advances the current screen: the splash timeout, logo loading, one rooms update while
     * playing, or a help scroll step.
     */
    public final void run() {
        while (running) {
            previousTime = lastTime;
            lastTime = System.currentTimeMillis();
            frameDelta = (int) (lastTime - previousTime);
            elapsedMs += frameDelta;
            frameCount++;
            // Subtracting 1000 instead of zeroing keeps the overshoot; for example, 1030 leaves
            // 30.
            if (elapsedMs >= 1000) {
                elapsedMs -= 1000;
                frameCount = 0;
            }
            stateTimer += frameDelta;
            // While hidden, nothing advances. The loop still spins without sleeping, because only
            // the logo, help and playing cases sleep.
            if (!paused) {
                switch (screenState) {
                    case STATE_SPLASH_INIT: {
                        try {
                            // The splash moves to the logo screen once 3000 ms have passed since
                            // construction.
                            if (stateTimer >= 3000) {
                                setState(STATE_LOGO_SCREEN);
                            }
                        } catch (Exception e) {
                        }
                        break;
                    }
                    case STATE_LOGO_SCREEN: {
                        try {
                            // The menu background is loaded again on each pass while the logo
                            // shows, and the last load remains in menuBgImage.
                            menuBgImage = loadImage("MenuBg");
                            if (loadingTicks >= KeyCodes.LOADING_TICKS) {
                                Thread.sleep(1);
                                Thread.yield();
                                // Leaving the logo screen starts the background music if sound is
                                // on, then drops the logo and splash images, which paint draws
                                // only in those two states.
                                setState(STATE_MENU);
                                if (SoundPlayer.getInstance().isSoundEnabled()) {
                                    SoundPlayer.getInstance().playBackground();
                                }
                                logoImage = null;
                                splashImage = null;
                            } else {
                                loadingTicks++;
                                Thread.sleep(1);
                                Thread.yield();
                            }
                        } catch (Exception ex) {
                        }
                        break;
                    }
                    case STATE_ROOMS: {
                        // Only the playing sub-state (menu.state 1) updates and sleeps; the other
                        // rooms sub-states do neither on this thread.
                        if (menu.state == 1) {
                            menu.update();
                            // One world step is 1/30 s, so a fast screen must not run the world
                            // faster than that.
                            try {
                                Thread.sleep(1000 / 30);
                            } catch (InterruptedException e) {
                            }
                        }
                        break;
                    }
                    case STATE_HELP: {
                        try {
                            // Starting at 100 in steps of 2, it reaches -100 after 100 steps
                            // (about 5 s at 50 ms each). The next pass resets it to 180, from
                            // where it takes 140 steps to return to -100.
                            if (scrollPosition > scrollLimit) {
                                scrollPosition -= 2;
                            } else {
                                scrollPosition = 180;
                            }
                            // sleep to slow down the scroll effect for each line
                            Thread.sleep(50);
                            refresh();
                        } catch (Exception ex) {
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Puts the highlight back on the first item and repaints. The count argument is not read.
     */
    public final void resetSelection(int count) {
        selectedIndex = 0;
        refresh();
    }

    /**
     * Moves the highlight with wrap-around over count items. With count 5, UP from 0 goes to 4 and
     * DOWN from 4 reaches 5, which wraps to 0. Other actions only repaint.
     */
    public final void moveSelection(int direction, int count) {
        switch (direction) {
            case UP: {
                selectedIndex--;
                if (selectedIndex < 0) {
                    selectedIndex = count - 1;
                }
                break;
            }
            case DOWN: {
                selectedIndex++;
                if (selectedIndex == count) {
                    selectedIndex = 0;
                }
                break;
            }
        }
        refresh();
    }

    /**
     * A held key repeats the same handling as a press, so holding UP keeps moving the highlight.
     */
    protected final void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    /**
     * Keypad key 5 (KEY_NUM5) is treated like FIRE. Pointer taps set selectedIndex and then send
     * KEY_NUM5 to reuse these paths.
     */
    public final void keyPressed(int keyCode) {
        // While init has failed, every key and every tap-replayed key is dropped here.
        if (!appReady) {
            return;
        }
        // getGameAction maps the key to a game action such as UP, DOWN or FIRE, so arrow keys and
        // their keypad equivalents act the same way.
        int action = getGameAction(keyCode);
        switch (screenState) {
            case STATE_LOGO_SCREEN:
                // Setting the counter to the limit makes the next loop pass leave the logo screen.
                loadingTicks = KeyCodes.LOADING_TICKS;
                break;
            case STATE_MENU: {
                if (action == FIRE || keyCode == KEY_NUM5) {
                    // Each entry loads what its screen needs before switching. New game loads the
                    // rooms images, scrolls to the top and selects sub-state 0, the grid. Help,
                    // options and about load their text.
                    switch (selectedIndex) {
                        case 0: {
                            selectedIndex = 0;
                            menu.loadImages();
                            menu.scrollOffset = 0;
                            menu.setState((byte) 0);
                            setState(STATE_ROOMS);
                            break;
                        }
                        case 2: {
                            selectedIndex = 0;
                            helpLines = textLoader.loadText("help");
                            setState(STATE_HELP);
                            break;
                        }
                        case 1: {
                            selectedIndex = 0;
                            optionItems = textLoader.loadText("option");
                            setState(STATE_OPTIONS);
                            break;
                        }
                        case 3: {
                            selectedIndex = 0;
                            aboutLines = textLoader.loadText("about");
                            setState(STATE_ABOUTUS);
                            break;
                        }
                        case 4: {
                            selectedIndex = 0;
                            inGameMenu = false;
                            setState(STATE_EXIT);
                            break;
                        }
                    }
                    // Every menu choice records the menu as the return target and restarts the
                    // help scroll at 100.
                    setPreviousState(STATE_MENU);
                    scrollPosition = 100;
                    return;
                }
                if (action == UP || action == DOWN) {
                    moveSelection(action, 5);
                }
                return;
            }
            case STATE_ROOMS:
                // On the rooms screen, every key goes to MenuScreen unchanged.
                menu.handleKey(keyCode);
                return;
            case STATE_HELP:
            case STATE_ABOUTUS: {
                // Only the right soft key acts here. It frees the loaded text, returns to
                // previousState and then clears the return target.
                if (keyCode == KeyCodes.rightSoftKey()) {
                    if (aboutLines != null) {
                        aboutLines = null;
                    }
                    if (helpLines != null) {
                        helpLines = null;
                    }
                    setState(previousState);
                    setPreviousState((byte) -1);
                }
                return;
            }
            case STATE_OPTIONS: {
                if (action == FIRE || keyCode == KEY_NUM5) {
                    // Only item 2 has a fire action, which asks the platform to open the store
                    // address. Items 0 and 1 are changed by taps instead.
                    switch (selectedIndex) {
                        case 2: {
                            try {
                                midlet.platformRequest("http://store.ovi.mobi");
                            } catch (Exception ex) {
                                System.out.println("Exception : " + ex.toString());
                            }
                            break;
                        }
                    }
                    refresh();
                    return;
                }
                // Back clears optionItems, so the options screen cannot be painted again until the
                // text is reloaded on entry.
                if (keyCode == KeyCodes.rightSoftKey()) {
                    selectedIndex = 0;
                    setState(previousState);
                    setPreviousState((byte) -1);
                    optionItems = null;
                    return;
                }
                if (action == UP || action == DOWN) {
                    moveSelection(action, optionItems.length);
                }
                break;
            }
            case STATE_EXIT: {
                // With keyCode == KEY_NUM5, this condition only returns for key 5. Every other key
                // also does nothing here, since the case simply breaks.
                if (keyCode != KeyCodes.leftSoftKey() && action != FIRE && keyCode == KEY_NUM5) {
                    return;
                }
                break;
            }
            case STATE_PAUSE: {
                // The four pause items are resume, options, help and leave to the main menu.
                // Options, help and leave set the pause menu as the return target, so their back
                // or "no" action returns here.
                if (action == FIRE || keyCode == KEY_NUM5) {
                    switch (selectedIndex) {
                        case 0: {
                            selectedIndex = 0;
                            // Resuming stops the background music if sound is on, clears the
                            // return target and goes back to the rooms screen.
                            if (SoundPlayer.getInstance().isSoundEnabled()) {
                                SoundPlayer.getInstance().stop();
                            }
                            setPreviousState((byte) -1);
                            setState(STATE_ROOMS);
                            break;
                        }
                        case 1: {
                            optionItems = textLoader.loadText("option");
                            setPreviousState(STATE_PAUSE);
                            setState(STATE_OPTIONS);
                            // The current sound setting is written to the store as soon as options
                            // opens from the pause menu.
                            saveSoundSetting();
                            break;
                        }
                        case 2: {
                            selectedIndex = 0;
                            helpLines = textLoader.loadText("help");
                            setPreviousState(STATE_PAUSE);
                            setState(STATE_HELP);
                            break;
                        }
                        case 3: {
                            selectedIndex = 0;
                            // inGameMenu = true switches the exit screen to its main-menu wording.
                            // pointerReleased then sees previousState == STATE_PAUSE and leaves to
                            // the main menu instead of quitting.
                            inGameMenu = true;
                            setPreviousState(STATE_PAUSE);
                            setState(STATE_EXIT);
                            break;
                        }
                    }
                } else if (action == UP || action == DOWN) {
                    moveSelection(action, 4);
                }
                break;
            }
        }
    }

    /**
     * Synchronized so notify holds the same monitor that listenSensor waits on. It wakes that
     * wait, after which the listener is removed and the connection closed.
     */
    private synchronized void signalSensorStop() {
        sensorDone = true;
        notify();
    }
    private int lastPressX, lastPressY, releaseX;
    /**
     * Volatile because the event thread writes them and the loop thread reads paused. paused is
     * set by hideNotify and cleared by showNotify.
     */
    private volatile boolean inGameMenu = false, paused = false;

    /**
     * A press only highlights: it sets hover or held flags and, on the rooms grid, the selected
     * cell. The action itself happens in pointerReleased. Coordinates are made non-negative first.
     */
    protected final void pointerPressed(
            int x,
            int y) {

        x = Math.abs(x);
        y = Math.abs(y);
        lastPressX = x;
        lastPressY = y;
        if (screenState == STATE_MENU) {
            // Each rectangle surrounds one main-menu button. For example, a press at (200, 70)
            // highlights new game, and one at (300, 115) highlights help.
            if (x < 300 && x > 125 && y < 90 && y > 45) {
                startHover = true;
            } else if (x < 375 && x > 230 && y < 130 && y > 90) {
                helpHover = true;
            } else if (x < 160 && x > 30 && y < 140 && y > 90) {
                optionsHover = true;
            } else if (x < 300 && x > 125 && y < 175 && y > 135) {
                aboutUsHover = true;
            } else if (x < 300 && x > 125 && y < 235 && y > 175) {
                exitHover = true;
            }
        } else if (screenState == STATE_OPTIONS) {
            System.out.println("Optionx= " + x + "y= " + y);
            // Sound is switched on or off right away on press rather than on release, with the new
            // value saved at once. The band at y 160–190 highlights item 2 through leftHeld, which
            // paint shows as the pressed image.
            if (x < 280 && x > 245 && y < 130 && y > 105) {
                SoundPlayer.soundEnabled = true;
                SoundPlayer.getInstance().playBackground();

                saveSoundSetting();

            }

            if (x < 280 && x > 245 && y < 155 && y > 135) {
                SoundPlayer.soundEnabled = false;
                saveSoundSetting();
                SoundPlayer.getInstance().stop();

            } else if (x < 280 && x > 120 && y < 190 && y > 160) {
                selectedIndex = 2;
                leftHeld = true;
            }

        } else if (screenState == STATE_HELP) {
            // On help, about and exit, a press inside 240 × 320 just repaints the current screen
            // through setState.
            if (x < 240 && x > 0 && y < 320 && y > 0) {
                setState(STATE_HELP);
            }

        } else if (screenState == STATE_ABOUTUS) {
            if (x < 240 && x > 0 && y < 320 && y > 0) {
                setState(STATE_ABOUTUS);
            }

        } else if (screenState == STATE_EXIT) {
            if (x < 240 && x > 0 && y < 320 && y > 0) {
                setState(STATE_EXIT);
            }
        } else if (screenState == STATE_PAUSE) {
            // The pause rectangles span x 155–245 and follow the four button rows at y 80, 115,
            // 150 and 185.
            if (x < 245 && x > 155 && y < 95 && y > 65) {
                startHover = true;
            } else if (x < 245 && x > 155 && y < 130 && y > 95) {
                optionsHover = true;
            } else if (x < 245 && x > 155 && y < 170 && y > 130) {
                helpHover = true;
            } else if (x < 245 && x > 155 && y < 200 && y > 170) {
                exitHover = true;
            }

        } else if (menu.state == 0) {
            if (!menu.dragging && y > 30 && y < 210) {
                // Hit test over the rooms grid: row centres come from yPositions moved up by
                // scrollOffset, and column centres from xPositions, each with half the item image
                // as margin. An index of column + row × 5 assumes five columns.
                for (int row = 0; row < menu.yPositions.length; row++) {
                    // For example, with yPositions[1] = 150, a cell height of 40 and scrollOffset
                    // 60, row 1 spans y 70 to 110. A press at y = 90 in column 2 gives
                    // selectedIndex 2 + 1 × 5 = 7.
                    if (y > menu.yPositions[row] - menu.cellImage.getHeight() / 2 - menu.scrollOffset
                            && y
                            < menu.yPositions[row] + menu.cellImage.getHeight() / 2 - menu.scrollOffset) {
                        for (int column = 0; column < menu.xPositions.length; column++) {
                            if (x > menu.xPositions[column] - menu.cellImage.getWidth() / 2
                                    && x < menu.xPositions[column] + menu.cellImage.getWidth() / 2) {
                                selectedIndex = column + row * 5;
                                menu.selectedColumn = column;
                                menu.selectedRow = row;
                            }
                        }
                    }
                }
            }
        } else if (menu.state == 1) {
            // During play, a press in the top-left 100 × 60 area highlights leftHeld, while the
            // release acts only in the top-left 50 × 50 corner.
            if (x < 100 && x > 0 && y < 60 && y > 0) {
                leftHeld = true;
            }
        } else if (menu.state == 3) {
            if (x < 100 && x > 0 && y < 240 && y > 180) {
                leftHeld = true;
            } else if (x < 400 && x > 340 && y < 240 && y > 180) {
                rightHeld = true;
            }
        }

        // Both branches handle the bottom 50 px strip. Outside exit, rooms and menu, the zones
        // start 150 px either side of centre; inside those three they start at 100 px. On a
        // 400-wide screen, that is x < 50 or x > 350 against x < 100 or x > 300.
        if (screenState != STATE_EXIT && screenState != STATE_ROOMS && screenState != STATE_MENU) {
            if (y > screenHeight - 50) {
                if (x < screenWidth / 2 - 150) {
                    leftHeld = true;
                    System.out.println("pLeft");

                } else if (x > screenWidth / 2 + 150) {
                    backHover = true;
                    rightHeld = true;
                    System.out.println("pRight");
                }
            }
        } else {
            if (y > screenHeight - 50) {
                if (x < screenWidth / 2 - 100) {
                    leftHeld = true;
                    System.out.println("Left");

                } else if (x > screenWidth / 2 + 100) {
                    backHover = true;
                    rightHeld = true;
                    System.out.println("Right");
                }
            }
        }
        // The press position becomes the starting point for the first drag delta.
        menu.lastDragY = y;
    }

    protected final void pointerDragged(int x, int y) {
        // Scrolls only in the grid sub-state. Movement must exceed 10 px from the press before it
        // counts as a drag, and the vertical bound is compared with screenWidth.
        if (menu.state == 0 && y > 20 && y < screenWidth - 20) {
            if (Math.abs(lastPressY - y) > 10) {
                // det is the finger's upward movement since the last drag event, and it is added
                // to scrollOffset. For example, with a height of 240, the offset stays between 0
                // and 800 - 240 = 560, and a 30 px upward drag from offset 550 is clamped to 560.
                int det = menu.lastDragY - y;
                int totalCategoryScrollHeight = 800;
                if (totalCategoryScrollHeight > getHeight()) {
                    System.out.println("det=" + det);
                    menu.scrollOffset += det;
                    if (menu.scrollOffset < 0) {
                        menu.scrollOffset = 0;
                    } else if (menu.scrollOffset + getHeight()
                            > totalCategoryScrollHeight) {
                        menu.scrollOffset = totalCategoryScrollHeight - getHeight();
                    }
                }
                // dragging = true makes the release skip cell selection, so ending a scroll does
                // not open a room.
                menu.dragging = true;
                repaint();
                menu.lastDragY = y;
            }
        }
        repaint();
    }

    /**
     * All highlights are cleared first so the next paint shows the normal images. A release in the
     * bottom strip becomes a soft-key press, using the same zone widths as pointerPressed. Then
     * the current screen's tap handling runs, mostly by setting selectedIndex and replaying
     * KEY_NUM5 through keyPressed.
     */
    protected final void pointerReleased(int x, int y) {
        releaseX = x;
        aboutUsHover = false;
        exitHover = false;
        helpHover = false;
        optionsHover = false;
        startHover = false;
        backHover = false;
        leftHeld = false;
        rightHeld = false;
        x = Math.abs(x);
        y = Math.abs(y);
        if (screenState != STATE_EXIT && screenState != STATE_ROOMS && screenState != STATE_MENU) {
            if (y > screenHeight - 50) {
                if (x < screenWidth / 2 - 150) {
                    keyPressed(KeyCodes.leftSoftKey());
                    System.out.println("rLeft");
                } else if (x > screenWidth / 2 + 150) {
                    keyPressed(KeyCodes.rightSoftKey());
                    System.out.println("rRight");
                }
            }
        } else {
            if (y > screenHeight - 50) {
                if (x < screenWidth / 2 - 100) {
                    keyPressed(KeyCodes.leftSoftKey());
                    System.out.println("rLeft");
                } else if (x > screenWidth / 2 + 100) {
                    keyPressed(KeyCodes.rightSoftKey());
                    System.out.println("rRight");
                }
            }
        }
        if (screenState == STATE_LOGO_SCREEN) {
            // Any tap on the 400 × 240 area skips the logo the same way a key does.
            if (x < 400 && x > 0 && y < 240 && y > 0) {
                loadingTicks = KeyCodes.LOADING_TICKS;
            }
        } else if (screenState == STATE_SPLASH_INIT) {
            // A tap on the splash waits KeyCodes.TAP_DELAY_MS on the event thread, then shows the
            // logo without waiting for the 3 s timeout.
            if (x < 400 && x > 0 && y < 240 && y > 0) {
                try {
                    Thread.sleep(KeyCodes.TAP_DELAY_MS);
                    setState(STATE_LOGO_SCREEN);
                } catch (Exception e) {
                }
            }
        } else if (screenState == STATE_MENU) {
            // These are the press rectangles again, except that the options box ends at y 130 here
            // instead of 140.
            if (x < 300 && x > 125 && y < 90 && y > 45) {
                selectedIndex = 0;
                keyPressed(KEY_NUM5);
            } else if (x < 375 && x > 230 && y < 130 && y > 90) {
                selectedIndex = 2;
                keyPressed(KEY_NUM5);
            } else if (x < 160 && x > 30 && y < 130 && y > 90) {
                selectedIndex = 1;
                keyPressed(KEY_NUM5);
            } else if (x < 300 && x > 125 && y < 175 && y > 135) {
                selectedIndex = 3;
                keyPressed(KEY_NUM5);
            } else if (x < 300 && x > 125 && y < 235 && y > 175) {
                selectedIndex = 4;
                keyPressed(KEY_NUM5);
            }

        } else if (screenState == STATE_OPTIONS) {
            System.out.println("Optionx= " + x + "y= " + y);
            if (x < 272 && x > 252 && y < 128 && y > 108) {
                // sound toggling is handled in pointerPressed
            } else if (x < 280 && x > 120 && y < 190 && y > 160) {
                selectedIndex = 2;
                keyPressed(KEY_NUM5);
            }


        } else if (screenState == STATE_EXIT) {
            // "Yes" from the pause route returns to the main menu and clears the return target.
            // From the main-menu route, it ends the sensor wait, stops the loop and exits the
            // MIDlet, in that order. "No" returns to previousState.
            if (x < 135 && x > 45 && y < 190 && y > 160) {
                if (previousState == STATE_PAUSE) {
                    setState(STATE_MENU);
                    setPreviousState((byte) -1);
                    System.gc();
                } else {
                    signalSensorStop();
                    running = false;
                    midlet.exitApp();
                }
            } else if (x < 350 && x > 272 && y < 190 && y > 160) {
                setState(previousState);
                setPreviousState((byte) -1);
            }


        } else if (screenState == STATE_PAUSE) {
            System.out.println("Pausex= " + x + "y= " + y);
            // Before the resume path, tick is called on menu.stopwatch.
            if (x < 245 && x > 155 && y < 95 && y > 65) {
                selectedIndex = 0;
                menu.stopwatch.tick();
                keyPressed(KEY_NUM5);

            } else if (x < 245 && x > 155 && y < 130 && y > 95) {
                selectedIndex = 1;
                keyPressed(KEY_NUM5);

            } else if (x < 245 && x > 155 && y < 170 && y > 130) {
                selectedIndex = 2;
                keyPressed(KEY_NUM5);
            } else if (x < 245 && x > 155 && y < 200 && y > 170) {

                selectedIndex = 3;
                keyPressed(KEY_NUM5);
            }
        } else if (menu.state == 0) {
            // a horizontal swipe is not a tap
            if (Math.abs(releaseX - lastPressX) > 30) {
                return;
            }
            // The swipe check above uses the raw x values from this release and the last press.
            if (!menu.dragging && y > 30 && y < 230) {
                for (int row = 0; row < menu.yPositions.length; row++) {
                    if (y > menu.yPositions[row] - menu.cellImage.getHeight() / 2 - menu.scrollOffset
                            && y < menu.yPositions[row] + menu.cellImage.getHeight()
                            / 2 - menu.scrollOffset) {
                        for (int column = 0; column < menu.xPositions.length; column++) {
                            if (x > menu.xPositions[column] - menu.cellImage.getWidth() / 2
                                    && x < menu.xPositions[column] + menu.cellImage.getWidth() / 2) {
                                // Each matching cell sets the index and replays KEY_NUM5. In the
                                // rooms state, keyPressed passes that key on to MenuScreen.
                                selectedIndex = column + row * 5;
                                keyPressed(KEY_NUM5);
                            }
                        }
                    }
                }
            }
        } else if (menu.state == 1) {
            // A tap in the top-left corner during play sends KeyCodes.back() to MenuScreen, but
            // only when the pause menu is not the return target.
            if (previousState == STATE_PAUSE) {
            } else if (x < 50 && x > 0 && y < 50 && y > 0) {
                menu.handleKey(KeyCodes.back());
            }
        } else if (menu.state == 3) {
            // In sub-states 3 and 2, the bottom-left 100 × 60 corner sends KeyCodes.back() and the
            // bottom-right corner sends KeyCodes.fire() to MenuScreen.
            if (x < 100 && x > 0 && y < 240 && y > 180) {
                menu.handleKey(KeyCodes.back());
            } else if (x < 400 && x > 340 && y < 240 && y > 180) {
                menu.handleKey(KeyCodes.fire());
            }
        } else if (menu.state == 2) {
            if (x < 100 && x > 0 && y < 240 && y > 180) {
                menu.handleKey(KeyCodes.back());
            } else if (x < 400 && x > 340 && y < 240 && y > 180) {
                menu.handleKey(KeyCodes.fire());
            }
        }
        // The press and drag state is cleared, so the next gesture starts fresh; lastDragY set
        // to -1 means no drag is in progress.
        lastPressX = x;
        lastPressY = y;
        menu.dragging = false;
        menu.lastDragY = -1;
    }

    /**
     * Acts only after a hide. It restarts the background music when sound is on, unless the logo
     * or splash shows or the rooms screen is in sub-state 2 or 3. Clearing paused lets the run
     * loop advance again.
     */
    public final void showNotify() {
        if (paused) {
            if (menu.state != 3 && menu.state != 2
                    && screenState != STATE_LOGO_SCREEN && screenState != STATE_SPLASH_INIT) {
                if (SoundPlayer.getInstance().isSoundEnabled()) {
                    SoundPlayer.getInstance().playBackground();
                }
            }
            paused = false;
        }
    }

    /**
     * The paused flag makes this act once per hide. The music stops, and a game in progress
     * switches to the pause menu so play does not resume on its own when the canvas is shown
     * again.
     */
    public final void hideNotify() {
        if (!paused) {
            paused = true;
            if (SoundPlayer.getInstance().isSoundEnabled()) {
                SoundPlayer.getInstance().stop();
            }
            // a running game goes to the pause menu
            if (screenState == STATE_ROOMS && menu.state == 1) {
                setState(STATE_PAUSE);
            }
        }
    }
}
