/*
 * Runs the level-select grid, in-level play and the cleared and failed result screens, all driven
 * by one byte state that paint, handleKey and update each switch on. Progress and per-level best
 * times are kept in two record stores: they are read in the constructor and written again when a
 * level is cleared or advanced. Picking an unlocked level loads its physics file into a LevelMap,
 * and initLevel sorts the bodies into ball, holes and goal. update then steps the world under tilt
 * gravity and tests the holes, while paint tests the goal and switches to the result screens.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.tt.j2me.helper.framework.SoundPlayer;

public final class MenuScreen {
    private LabyrinthCanvas canvas;
    /**
     * Starts at -1, which matches no case, so paint draws nothing and handleKey only refreshes
     * until setState picks a screen.
     */
    public byte state = -1;

    /**
     * One record-store helper serves both stores; every method here opens and closes around its
     * own work, so only one store is open at a time.
     */
    private com.tt.j2me.helper.framework.RecordStoreManager settings;
    private Image pauseButton;
    private Image pauseButtonOn;
    private Image lostImage;
    /**
     * paint skips the whole level grid while this is null, as it is after releaseImages until
     * loadImages runs again.
     */
    public Image cellImage;
    private Image selectedCellImage;
    private Image lockImage;
    private Image lockedLevelImage;
    private Image tryAgainImage;
    public Image buttonsImage;
    private Image levelClearedImage;
    private Image nextImage;
    private Image tryAgainOnImage;
    private Image nextOnImage;
    private Image congratsImage;

    private LevelMap world;
    /**
     * Filled from the world by initLevel; holes reuses these same indices.
     */
    private Body[] bodies;

    private Body ball;
    private Body[] holes;
    private Body goal;

    /**
     * Accumulates stopwatch deltas in update and is reset on every load, restart and release; it
     * is compared with bestTimes and shown divided by 1000.
     */
    private int elapsedTime = 0;
    /**
     * Set by update when the ball drops into a hole; the next update then switches to the failed
     * screen, and every key that leaves a result screen clears it.
     */
    private boolean fellIntoHole = false;

    /**
     * Cell centres of the level grid: 5 columns by 10 rows gives 50 cells, one per bestTimes slot;
     * rows are drawn shifted up by scrollOffset.
     */
    public final int[] xPositions = { 70, 130, 195, 260, 325 };
    public final int[] yPositions = { 100, 165, 230, 295, 360, 430, 490, 560, 620, 685 };
    public boolean dragging = false;
    /**
     * -1 means no cell is highlighted; paint needs both column and row to be set before drawing
     * the selection frame.
     */
    int selectedColumn = -1;
    int selectedRow = -1;

    /**
     * Becomes true once fire picks an unlocked level, and the selection frame is only drawn after
     * that.
     */
    private boolean levelSelected = false;
    public int scrollOffset = 0;
    /**
     * One-based; it indexes bestTimes as currentLevel - 1 and the time store as record
     * currentLevel.
     */
    private int currentLevel = 1;
    /**
     * Levels numbered up to this count are playable; higher ones draw a lock.
     */
    private int unlockedLevels = 1;
    public int lastDragY = -1;
    private int[] bestTimes;
    /**
     * Counts paint steps while levelLocked is set, and so sets how long the locked notice stays on
     * screen.
     */
    private int flashTicks = 0;
    public com.tt.j2me.helper.framework.FrameTimer stopwatch;

    /**
     * Set when fire picks a level above unlockedLevels; paint clears it once flashTicks passes
     * 250.
     */
    private boolean levelLocked;

    private CollisionResult holeHit;
    private CollisionResult goalHit;

    /**
     * Reads the unlocked count from record 1 of the level store if one exists, keeping the default
     * 1 on first run, then writes it back and loads the best times.
     */
    public MenuScreen(LabyrinthCanvas canvas) {
        this.canvas = canvas;
        this.settings = new com.tt.j2me.helper.framework.RecordStoreManager();
        new Timer();
        this.bestTimes = new int[50];
        this.stopwatch = new com.tt.j2me.helper.framework.FrameTimer();

        this.settings.open("LABYRINTHLEVELS");
        if(this.settings.hasRecords()==true){
        // The stored text is trimmed before parsing; text that is not a number throws
        // NumberFormatException out of the constructor.
        this.unlockedLevels = Integer.parseInt(this.settings.readRecord(1).trim());
        }
        this.settings.close();

        // Writing straight back creates record 1 on first run, so later calls can overwrite it
        // with setRecord.
        this.saveUnlockedLevels();
        this.loadBestTimes();
    }

    // Save currently unlocked levels to rms
    private void saveUnlockedLevels() {
        this.settings.open("LABYRINTHLEVELS");
        // Overwrites record 1 when the store already has data, otherwise adds it as the first
        // record, e.g. "1" on a fresh install.
        if (this.settings.hasRecords() == true) {
            this.settings.setRecord(1, this.unlockedLevels + "");
        } else {
            this.settings.addRecord(this.unlockedLevels + "");
        }
        this.settings.close();
    }

    // Load best time records from rms
    private void loadBestTimes() {
        this.settings.open("LABYRINTHTIME");
        // Records 1 to 50 fill slots 0 to 49, so record n holds the best time of level n.
        if (this.settings.hasRecords() == true) {
            for (int i = 0; i < this.bestTimes.length; i++) {
                String bestTime = this.settings.readRecord(i + 1).trim();
                this.bestTimes[i] = Integer.parseInt(bestTime);
            }
        } else {
            // On an empty store, seeds one "100000" record per level so that every level record
            // exists; any run shorter than that counts as a new best, and it is shown as 100
            // because the HUD divides by 1000.
            for (int i = 0; i < this.bestTimes.length; i++)
                this.settings.addRecord("100000");
        }
        this.settings.close();
    }

    // Save best time record to rms
    private void saveBestTimes() {
        this.settings.open("LABYRINTHTIME");
        if (this.settings.hasRecords() == true) {
            // Writes the current run into the record numbered after the level, e.g. level 3 writes
            // record 3, which maps to bestTimes[2].
            this.settings.setRecord(this.currentLevel, "" + this.elapsedTime);
        }
        // Copies every record that readAll returns, by position, back into bestTimes so the HUD
        // shows the new best at once.
        String[] rms = this.settings.readAll();
        for (int i = 0; i < rms.length; i++)
            this.bestTimes[i] = Integer.parseInt(rms[i].trim());
        this.settings.close();
    }

    public final void paint(Graphics g) {
        int count;

        switch (this.state) {

            case 0: // level selection
                this.canvas.drawBackground(g);
                this.canvas.drawTitle(g);
                g.drawImage(canvas.tabImage,
                        LabyrinthCanvas.screenWidth / 2 - 3,
                        LabyrinthCanvas.screenHeight / 2 + 10,
                        Graphics.VCENTER | Graphics.HCENTER);
                // One-based number of the cell being drawn, and so the level number it shows.
                count = 0;
                if (this.cellImage != null) {
                    for (int y = 0; y < this.yPositions.length; y++) {
                        for (int x = 0; x < this.xPositions.length; x++) {
                            // Limits the grid to 50 levels; with 5 columns and 10 rows every cell
                            // passes.
                            if (y * this.xPositions.length + x < 50) {
                                count++;

                                // Clips each cell to a band from y=65 to screenHeight-40, so rows
                                // scrolled above or below it are cut off.
                                g.setClip(0, 65, LabyrinthCanvas.screenWidth,
                                        LabyrinthCanvas.screenHeight - 80 - 25);
                                g.drawImage(this.cellImage, this.xPositions[x],
                                        this.yPositions[y] - this.scrollOffset,
                                        Graphics.VCENTER | Graphics.HCENTER);

                                // The frame is drawn only when not dragging, after a level was
                                // chosen, and only over the matching cell.
                                if (this.selectedCellImage != null
                                        && !this.dragging
                                        && this.levelSelected
                                        && this.selectedColumn != -1
                                        && this.selectedRow != -1
                                        && this.selectedColumn == x
                                        && this.selectedRow == y) {
                                    g.drawImage(this.selectedCellImage,
                                            this.xPositions[this.selectedColumn],
                                            this.yPositions[this.selectedRow]
                                                    - this.scrollOffset,
                                            Graphics.VCENTER | Graphics.HCENTER);
                                    g.setColor(255, 255, 255);
                                }
                                // Cells numbered above the unlocked count get the lock icon; the
                                // rest show their number, drawn 10 px above the cell centre.
                                if (count > this.unlockedLevels) {
                                    if (this.lockImage != null)
                                        g.drawImage(this.lockImage,
                                                this.xPositions[x],
                                                this.yPositions[y]
                                                        - this.scrollOffset,
                                                Graphics.VCENTER | Graphics.HCENTER);
                                } else {
                                    g.setColor(255, 255, 255);
                                    g.setFont(Font.getFont(Font.FACE_SYSTEM,
                                            Font.STYLE_BOLD, Font.SIZE_LARGE));
                                    g.drawString("" + count,
                                            this.xPositions[x],
                                            this.yPositions[y]
                                                    - this.scrollOffset - 10,
                                            Graphics.TOP | Graphics.HCENTER);
                                }
                                // This runs once per cell, not once per frame, so a full 50-cell
                                // paint adds 50 and the notice lasts about five paints (250 / 50).
                                if (this.levelLocked)
                                    this.flashTicks++;
                                // While the count is below 250 the notice shows; the first count
                                // above 250 clears the flag and the counter.
                                if (this.flashTicks < 250 && this.levelLocked) {
                                    if (this.selectedColumn != -1
                                            && this.selectedRow != -1) {
                                        // currentLevel is set even for a locked pick in handleKey,
                                        // so this test tells a locked pick from an unlocked one.
                                        if (this.currentLevel > this.unlockedLevels) {
                                            if (this.lockedLevelImage != null) {
                                                g.drawImage(this.lockedLevelImage,
                                                        LabyrinthCanvas.screenWidth / 2,
                                                        LabyrinthCanvas.screenHeight / 2,
                                                        Graphics.VCENTER | Graphics.HCENTER);
                                            }
                                        }
                                    }
                                } else if (this.flashTicks > 250) {
                                    this.levelLocked = false;
                                    this.flashTicks = 0;
                                }
                            }
                        }
                    }
                }
                return;

            case 1: // playing
                // Gameplay backdrop, centred, drawn before the world so the bodies appear on top.
                g.drawImage(this.canvas.menuBgImage,LabyrinthCanvas.screenWidth / 2,LabyrinthCanvas.screenHeight / 2,Graphics.VCENTER | Graphics.HCENTER);
                if (this.world != null)
                    this.world.draw(g);
                // The pause icon swaps to its pressed art while the canvas reports the left soft
                // key held.
                if (!this.canvas.leftHeld) {
                    if (this.pauseButton != null)
                        g.drawImage(this.pauseButton, 20, 20, Graphics.VCENTER | Graphics.HCENTER);
                } else {
                    if (this.pauseButtonOn != null)
                        g.drawImage(this.pauseButtonOn, 20, 20,Graphics.VCENTER | Graphics.HCENTER);
                }
                // A cheap 24 x 24 box (±12) around the goal guards the full collision test; e.g.
                // goal at (100,200) and ball at (110,195) pass, ball at (113,200) does not.
                if (this.goal != null
                        && this.ball != null
                        && this.ball.getPosition().x() >= this.goal.getPosition()
                                .x() - 12 && this.ball.getPosition().x() <= this.goal.getPosition()
                                .x() + 12
                        && this.ball.getPosition().y() >= this.goal.getPosition()
                                .y() - 12 && this.ball.getPosition().y() <= this.goal.getPosition()
                                .y() + 12) {
                    // The goal is detected here in paint, not in update, so a clear is only
                    // noticed when a frame is drawn.
                    this.goalHit = CollisionChecker.check(this.goal,
                            this.ball);
                    if (this.goalHit != null) {
                        // The time store is rewritten only when this run beats the stored best for
                        // the level.
                        if (this.elapsedTime < this.bestTimes[this.currentLevel - 1]) {
                            saveBestTimes();
                            loadBestTimes();
                        }
                        // Removing the ball stops the world from moving it further while the
                        // cleared screen is up.
                        this.world.removeBody(this.ball);
                        if(SoundPlayer.isSoundEnabled()){
                        SoundPlayer.getInstance().play(1);
                        }
                        setState((byte) 2);
                    }
                }
                // HUD along the top edge: labels in blue, values in white, placed at fixed offsets
                // from the screen centre.
                g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
                        Font.SIZE_SMALL));
                g.setColor(0, 0, 255);
                g
                        .drawString("YourTime :", LabyrinthCanvas.screenWidth / 2, 1,
                                Graphics.TOP | Graphics.HCENTER);
                g
                        .drawString("BestTime :", LabyrinthCanvas.screenWidth / 2 + 110, 1,
                                Graphics.TOP | Graphics.HCENTER);
                g.drawString("Level :",LabyrinthCanvas.screenWidth / 2 - 90, 1,Graphics.TOP | Graphics.HCENTER);
                g.setColor(255, 255, 255);
                // Integer division shows whole units, e.g. an elapsed 12345 shows as 12.
                g.drawString("" + this.elapsedTime / 1000,LabyrinthCanvas.screenWidth / 2 + 43, 1,
                        Graphics.TOP | Graphics.HCENTER);
                g.drawString(
                        "" + this.bestTimes[this.currentLevel - 1] / 1000, LabyrinthCanvas.screenWidth / 2 + 153, 1,Graphics.TOP | Graphics.HCENTER);
                g.drawString(
                        "" + this.currentLevel, LabyrinthCanvas.screenWidth / 2 - 63, 1,Graphics.TOP | Graphics.HCENTER);
                return;

            case 2: // level cleared
                this.canvas.drawBackground(g);
                g.drawImage(this.canvas.tabImage, LabyrinthCanvas.screenWidth / 2,LabyrinthCanvas.screenHeight / 2,
                        Graphics.VCENTER | Graphics.HCENTER);
                // The last level, 50, shows the congratulations art in place of the cleared banner
                // and gets no next button.
                if (this.currentLevel < 50) {
                    if (this.levelClearedImage != null) {
                        g.drawImage(this.levelClearedImage, LabyrinthCanvas.screenWidth / 2, LabyrinthCanvas.screenHeight / 2,
                                Graphics.VCENTER | Graphics.HCENTER);
                    }
                } else if (this.congratsImage != null) {
                    g.drawImage(this.congratsImage, LabyrinthCanvas.screenWidth / 2,LabyrinthCanvas.screenHeight / 2,
                            Graphics.VCENTER | Graphics.HCENTER);
                }
                if (this.buttonsImage != null) {
                    // The button backdrop sits under both soft-key labels, 85 px in from each
                    // side; the right one is left out on the last level.
                    g.drawImage(this.buttonsImage,85,LabyrinthCanvas.screenHeight - 20,Graphics.VCENTER | Graphics.HCENTER);
                    if(this.currentLevel<50){
                    g.drawImage(this.buttonsImage,LabyrinthCanvas.screenWidth -85,LabyrinthCanvas.screenHeight - 20, Graphics.VCENTER | Graphics.HCENTER);
                    }
                }
                // The main-menu label shows its pressed art while the left soft key is held.
                if (!this.canvas.leftHeld) {
                    if (this.canvas.mainMenuImage != null)
                        g.drawImage(this.canvas.mainMenuImage,85,LabyrinthCanvas.screenHeight - 20,Graphics.VCENTER | Graphics.HCENTER);
                } else {
                    if (this.canvas.mainMenuOnImage != null)
                        g.drawImage(this.canvas.mainMenuOnImage,85,LabyrinthCanvas.screenHeight - 20,Graphics.VCENTER | Graphics.HCENTER);
                }
                if (this.currentLevel < 50) {
                     if (!this.canvas.rightHeld) {
                        if (this.nextImage != null)
                            g.drawImage(this.nextImage,LabyrinthCanvas.screenWidth - 85,LabyrinthCanvas.screenHeight - 20, Graphics.VCENTER | Graphics.HCENTER);
                    } else {
                        if (this.nextImage != null)
                            g.drawImage(this.nextOnImage,LabyrinthCanvas.screenWidth - 85, LabyrinthCanvas.screenHeight - 20,Graphics.VCENTER | Graphics.HCENTER);
                    }
                }
                return;

            case 3: // level failed
                this.canvas.drawBackground(g);
                g.drawImage(this.canvas.tabImage, LabyrinthCanvas.screenWidth / 2,
                        LabyrinthCanvas.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                if (this.lostImage != null)
                    g.drawImage(this.lostImage, LabyrinthCanvas.screenWidth / 2,
                            LabyrinthCanvas.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                // Both backdrops are always drawn here, since retry is always offered after a
                // failure.
                if (this.buttonsImage != null) {
                    g.drawImage(this.buttonsImage, 85,
                            LabyrinthCanvas.screenHeight - 20, Graphics.VCENTER
                                    | Graphics.HCENTER);

                    g.drawImage(this.buttonsImage, LabyrinthCanvas.screenWidth - 85,
                            LabyrinthCanvas.screenHeight - 20, Graphics.VCENTER
                                    | Graphics.HCENTER);
                }
                if (!this.canvas.leftHeld) {
                    if (this.canvas.mainMenuImage != null)
                        g.drawImage(this.canvas.mainMenuImage, 85,
                                LabyrinthCanvas.screenHeight - 20, Graphics.VCENTER
                                        | Graphics.HCENTER);
                } else {
                    if (this.canvas.mainMenuOnImage != null)
                        g.drawImage(this.canvas.mainMenuOnImage, 85,
                                LabyrinthCanvas.screenHeight - 20, Graphics.VCENTER
                                        | Graphics.HCENTER);
                }
                // The try-again label shows its pressed art while the right soft key is held.
                if (!this.canvas.rightHeld) {
                    if (this.tryAgainImage != null)
                        g.drawImage(this.tryAgainImage,LabyrinthCanvas.screenWidth - 85, LabyrinthCanvas.screenHeight - 20,
                        Graphics.VCENTER | Graphics.HCENTER);
                } else {
                    if (this.tryAgainOnImage != null)
                        g.drawImage(this.tryAgainOnImage,LabyrinthCanvas.screenWidth - 85, LabyrinthCanvas.screenHeight - 20,
                        Graphics.VCENTER | Graphics.HCENTER);
                }
        }
    }

    /**
     * Builds the resource path from the level number, e.g. level 7 reads "/levels/level7.phy"; any
     * failure is swallowed and leaves the world fields as they were.
     */
    private void loadLevel() {
        this.stopwatch.tick();
        try {
            DataReader lr = new DataReader("/levels/level"
                    + currentLevel + ".phy");
            this.world = new LevelMap(LevelReader.read(lr));
            this.world.setMode(0);
            initLevel(this.world);
        } catch (Exception e) {
        }
    }

    public final void loadImages() {
        // All images load in one try block, so a failure stops the later loads and leaves those
        // images null; paint checks each one before drawing it.
        try {
            this.cellImage = Image.createImage("/image/bg_level_number.png");
            this.selectedCellImage = Image
                    .createImage("/image/level_selection.png");
            this.lockImage = Image.createImage("/image/lock.png");
            this.lockedLevelImage = Image
                    .createImage("/image/level_locked.png");
            this.lostImage = Image.createImage("/image/lost.png");
            this.pauseButton = Image.createImage("/image/pause_button.png");
            this.pauseButtonOn = Image
                    .createImage("/image/pauseON.png");
            this.buttonsImage = Image
                    .createImage("/image/buttonsoft.png");
            this.tryAgainImage = Image.createImage("/image/tryagain.png");
            this.levelClearedImage = Image
                    .createImage("/image/levelcleared.png");
            this.nextImage = Image.createImage("/image/next.png");
            this.tryAgainOnImage = Image
                    .createImage("/image/tryagainON.png");
            this.nextOnImage = Image.createImage("/image/nextON.png");
            this.congratsImage = Image.createImage("/image/congrats.png");
        } catch (Exception e) {
        }
    }

    public final void handleKey(int key) {
        int gameAction = this.canvas.getGameAction(key);
        switch (this.state) {
        case 0:
            if ((gameAction == Canvas.FIRE) || (key == Canvas.KEY_NUM5)) {
                // The level is recorded before the lock test so paint can show the locked notice
                // for it.
                this.currentLevel = (this.canvas.selectedIndex + 1);
                if (this.canvas.selectedIndex + 1 <= this.unlockedLevels) {
                    this.levelSelected = true;
                    loadLevel();
// Music is stopped before play starts, and the timer is cleared so the run begins from 0.
if(SoundPlayer.isSoundEnabled()) SoundPlayer.getInstance().stop();
                    this.elapsedTime = 0;
                    setState((byte) 1);
                } else {
                    this.levelLocked = true;
                }
            } else if ((gameAction == Canvas.UP) || (gameAction == Canvas.DOWN)) {
                // Arrow keys move the grid selection, bounded by the number of levels (50).
                this.canvas.moveSelection(gameAction, this.bestTimes.length);
            }
            break;

        case 1:
            // Back pauses: the canvas takes over with its pause state, its selection reset to the
            // first entry, and the background music resumes.
            if (key == KeyCodes.back()) {
                this.canvas.setState(LabyrinthCanvas.STATE_PAUSE);
                this.canvas.resetSelection(0);
if(SoundPlayer.isSoundEnabled()) SoundPlayer.getInstance().playBackground();
            } else if ((key == KeyCodes.fire()) || (gameAction == Canvas.UP)
                    || (gameAction == Canvas.DOWN) || (gameAction == Canvas.RIGHT)) {
            } else if (gameAction == Canvas.LEFT) {
            }
            break;

        // Fire on the cleared screen goes to the next level: images are reloaded, the level number
        // advances, the next level unlocks if it was not already, and the new count is saved. E.g.
        // clearing level 3 with 3 unlocked gives level 4 with 4 unlocked.
        case 2:
            if (key == KeyCodes.fire()) {
                // On level 50 fire does nothing, matching the missing next button.
                if (this.currentLevel < 50) {
                    releaseImages();
                    loadImages();
                    this.currentLevel += 1;
                    if (this.currentLevel > this.unlockedLevels)
                        this.unlockedLevels += 1;
                    restartLevel();
                    this.fellIntoHole = false;
                    setState((byte) 1);
                    saveUnlockedLevels();
if(SoundPlayer.isSoundEnabled()) SoundPlayer.getInstance().stop();
                }
            } else if (key == KeyCodes.back()) {
                // Back also advances and unlocks the next level before returning to the menu, so
                // progress is kept either way.
                if (this.currentLevel < 50) {
                    this.currentLevel += 1;
                    if (this.currentLevel > this.unlockedLevels)
                        this.unlockedLevels += 1;
                    saveUnlockedLevels();
                }
                // Images are released but not reloaded on this path, so the grid stays blank until
                // loadImages runs again.
                releaseImages();
                this.fellIntoHole = false;
                this.canvas.setState(LabyrinthCanvas.STATE_MENU);
if(SoundPlayer.isSoundEnabled()) {
SoundPlayer.getInstance().stop();
SoundPlayer.getInstance().playBackground();
}
            }
            break;

        case 3:
            // Fire on the failed screen replays the same level with a fresh world and timer.
            if (key == KeyCodes.fire()) {
                releaseImages();
                loadImages();
                restartLevel();
                this.fellIntoHole = false;
                setState((byte) 1);
if(SoundPlayer.isSoundEnabled()) SoundPlayer.getInstance().stop();
            } else if (key == KeyCodes.back()) {
                releaseImages();
                this.fellIntoHole = false;
                this.canvas.setState(LabyrinthCanvas.STATE_MENU);
if(SoundPlayer.isSoundEnabled()) {
SoundPlayer.getInstance().stop();
SoundPlayer.getInstance().playBackground();
}
            }
            break;
        }

        // Every key press, handled or not, ends with a repaint request.
        this.canvas.refresh();
    }

    /**
     * Drops the world, all body references and every image, and zeroes the timer; callers that
     * keep playing must call loadImages and load a level again.
     */
    private void releaseImages() {
        this.world = null;
        this.bodies = null;
        this.ball = null;
        this.holes = null;
        this.goal = null;
        this.holeHit = null;
        this.goalHit = null;
        this.elapsedTime = 0;
        this.cellImage = null;
        this.selectedCellImage = null;
        this.lockImage = null;
        this.lockedLevelImage = null;
        this.lostImage = null;
        this.pauseButton = null;
        this.pauseButtonOn = null;
        this.buttonsImage = null;
        this.tryAgainImage = null;
        this.levelClearedImage = null;
        this.nextImage = null;
        this.tryAgainOnImage = null;
        this.nextOnImage = null;
        this.congratsImage = null;
    }

    /**
     * Zeroes the timer and rebuilds the world from the level file for currentLevel.
     */
    private void restartLevel() {
        this.elapsedTime = 0;
        loadLevel();
    }

    public final void update() {
        // Acts on a hole hit found by the previous call, so the failed screen appears one update
        // later while the world still steps in between.
        if (this.fellIntoHole) {
            setState((byte) 3);
        }
        if (this.world != null)
            this.world.step();
        // Tilt drives gravity with the axes swapped and scaled by 50: accelY feeds x and accelX
        // feeds y, e.g. accelY = 2 gives an x pull of 100.
        Vec2 dir = Vec2.of(this.canvas.accelY*50,this.canvas.accelX*50);
        this.world.setGravity(dir);
        int i = 0;
        // Null slots belong to bodies that are not holes, because initLevel stores holes at their
        // body index.
        while (i < this.holes.length) {
            if (this.holes[i] == null || this.ball == null) {
                i++;
                continue;
            }
            // Same ±12 box pre-check as for the goal before the costly collision test.
            if ((this.ball.getPosition().x() >= this.holes[i].getPosition().x() - 12)
                    && (this.ball.getPosition().x() <= this.holes[i].getPosition()
                            .x() + 12)
                    && (this.ball.getPosition().y() >= this.holes[i]
                            .getPosition().y() - 12)
                    && (this.ball.getPosition().y() <= this.holes[i]
                            .getPosition().y() + 12)) {
                this.holeHit = CollisionChecker.check(this.holes[i],
                        this.ball);
            }
            // Returning here skips the stopwatch, so the clock stops on the frame the ball falls
            // in.
            if (this.holeHit != null) {
if(SoundPlayer.isSoundEnabled()) SoundPlayer.getInstance().play(2);
                this.world.removeBody(this.ball);
                this.fellIntoHole = true;

                return;
            }
            i++;
        }
        // Time builds up only on frames where no hole was hit.
        this.stopwatch.tick();
        this.elapsedTime += this.stopwatch.getDelta();
        this.canvas.refresh();
    }

    public final void setState(byte state) {
        // Every state change also asks the canvas for a repaint, so the new screen appears without
        // waiting for another event.
        this.state = state;

        this.canvas.refresh();
    }

    /**
     * Sorts the loaded bodies: a one-vertex body is the ball if isBall, otherwise a hole; a
     * six-vertex body is the goal; all other bodies are ignored here. When several match, a later
     * one replaces an earlier one.
     */
    private void initLevel(LevelMap world) {
        this.world = world;
        this.bodies = world.getBodies();

        // Holes are stored at the same index as in bodies, so slots for the ball, goal and other
        // bodies stay null.
        this.holes = new Body[this.bodies.length - 1];
        for (int i = 0; i < this.bodies.length; i++) {
            if ((this.bodies[i] != null)
                    && (this.bodies[i].getVertices().length == 1)
                    && (this.bodies[i].isBall())) {
                this.ball = this.bodies[i];
            } else if ((this.bodies[i] != null)
                    && (this.bodies[i].getVertices().length == 1)
                    && (!this.bodies[i].isBall())) {
                this.holes[i] = this.bodies[i];
            } else if ((this.bodies[i] != null)
                    && (this.bodies[i].getVertices().length == 6)) {
                this.goal = this.bodies[i];
            }
        }
    }
}
