/*
 * Runs a full-screen puzzle game on a MIDP GameCanvas as one state machine keyed by the screen
 * field: paint draws whichever screen is current, and keyPressed moves between screens and drives
 * the menus. A separate game thread, started from the menu, keeps drawing the ColorPuzzle field
 * into the off-screen buffer until the screen leaves the game. Settings and a ten-entry hall of
 * fame are read from a record store in the constructor and written back before quitting, so
 * writeSettings and readSettings must keep the same byte layout. A looping MIDI player plays
 * music, and the musicIdle flag, shared by key handling and the player listener, stops start from
 * being called again while it plays.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

// canvas for all game functions

final class QuadrikiCanvas extends GameCanvas implements Runnable, PlayerListener {

    // variables for game logic
    //
    // sound volume (0 - off)
    int soundLevel;
    // bit 1 - vibroalarm, bit 2 - backlight
    int optionFlags;
    /**
     * Copied from field.score when a finished game is dismissed, then compared against the hall of
     * fame.
     */
    int score;
    /**
     * The game loop in run keeps going only while this is positive; startNewGame sets it to 3.
     */
    int lives;
    /**
     * Kept between MIN_LEVEL and MAX_LEVEL by the menu keys and saved with the settings, so the
     * last chosen level comes back after a restart.
     */
    int level = 3;
    private main midlet;
    /**
     * Null means no game loop is running; run clears it as its last step, and the menu checks it
     * before starting another thread.
     */
    private volatile Thread gameThread = null;
    // current screen
    private int screen = 0;
    // selected item of main menu
    private int menuMark = 0;
    // selected item of options menu
    private int optionMark = 0;
    // lowest level: the tiles have 2 colours
    private final int MIN_LEVEL = 2;
    // highest level: the tiles have all 12 colours of the palette
    private final int MAX_LEVEL = 12;
    // position of new record in hall of fame
    int nameIndex;
    // images
    private Image quadImage, logoImage, copyrightImage, splashImage;
    // object for manipulations with current puzzle
    ColorPuzzle field;
    // help screen object
    private HelpScreen helpScreen;
    // hall of fame data
    private Vector highScoreNames = new Vector();
    /**
     * Sorted from highest to lowest and paired by index with highScoreNames; both always hold ten
     * entries once loading or reset has finished.
     */
    private int[] highScores = new int[10];
    // background music
    private Player midiMusic = null;
    /**
     * True when the MIDI player may be started; playMusic clears it, stopMusic and playerUpdate
     * set it again.
     */
    private boolean musicIdle = true;

    // do main initializations
    public QuadrikiCanvas(main midlet) {
        // Passing false keeps key events flowing to keyPressed instead of only to the game
        // key-state bits.
        super(false);
        setFullScreenMode(true);
        this.midlet = midlet;
        // Loads before the player is created, so setSoundVolume below applies the saved volume.
        loadSettings();
        // The help text and the puzzle field are both sized to the full-screen canvas, so
        // setFullScreenMode must come first.
        helpScreen = new HelpScreen("/h.txt", getWidth(), getHeight());
        // image gfx
        logoImage = null;
        quadImage = null;
        copyrightImage = null;
        splashImage = null;
        // creating a background music player
        InputStream midiMidIS = this.getClass().getResourceAsStream("/a.mid");
        midiMusic = null;
        try {
            // If the resource is missing or MIDI is unsupported, midiMusic stays null and
            // setSoundVolume returns early; playMusic and stopMusic swallow the resulting
            // exception.
            midiMusic = Manager.createPlayer(midiMidIS, "audio/midi");
            midiMusic.addPlayerListener(this);
            // A loop count of -1 makes the player repeat the tune without end.
            midiMusic.setLoopCount(-1);
            // Prefetching acquires the player's resources now, so the later start is quick.
            midiMusic.prefetch();
        } catch (Exception e) {
        }
        // The images load on their own, so a device without MIDI still gets them.
        try {
            logoImage = Image.createImage("/e.png");
            quadImage = Image.createImage("/quad.png");
            copyrightImage = Image.createImage("/copyr.png");
            splashImage = Image.createImage("/spl01.png");
        } catch (Exception e) {
        }
        // Applies the loaded soundLevel, which VolumeControl takes on its 0 to 100 scale.
        setSoundVolume();
        field = new ColorPuzzle(getWidth(), getHeight());
    }

    // array of string with menu items
    // all items are drawn in one color (except menuMark, selected item)
    String menuItems[] = {"new game", "", "Hall of Fame", "options",
        "help", "quit", "about"};
    // shows "Back" in menu to resume a paused game
    boolean backEnabled = false;
    boolean menuMarkerEnable = false;

    /**
     * Called by the media system on its own thread, which is why musicIdle is written under the
     * canvas lock.
     */
    public final void playerUpdate(Player player, String event, Object data) {
        // if music stopped or finished, player may be started again
        // Only the stop and end-of-media events make the player free to start again. All other
        // events are ignored.
        if (event != STOPPED && event != END_OF_MEDIA) {
            return;
        }
        synchronized (this) {
            musicIdle = true;
        }
    }

    public final void paint(Graphics cg) {

        // Each case paints the entire canvas for one value of screen; values 3 and 4 have no case
        // and draw nothing.
        switch (screen) {
            case 0:// Title/Splashscreen
                cg.setColor(0x000000);
                cg.fillRect(0, 0, getWidth(), getHeight());
                //centering and drawing copyright
                cg.drawImage(copyrightImage, (getWidth() - copyrightImage.getWidth()) >> 1, getHeight() - 7, Graphics.BOTTOM | Graphics.LEFT);
                //centering and drawing splash screen
                int noquadspacer = (getHeight() - splashImage.getHeight()) >> 1;
                noquadspacer -= 11;
                cg.drawImage(splashImage, (getWidth() - splashImage.getWidth()) >> 1, noquadspacer, Graphics.TOP | Graphics.LEFT);
                //centering and drawing quadriki logo
                int quadspacer = (getWidth() - quadImage.getWidth()) >> 1;
                quadspacer -= 5;
                // The logo is bottom-anchored 108 pixels below the splash top and shifted 5 pixels
                // left of centre, so it sits over the splash image.
                cg.drawImage(quadImage, quadspacer, noquadspacer + 108, Graphics.BOTTOM | Graphics.LEFT);
                break;

            case 1://Menu
                cg.setColor(0x000000);
                cg.fillRect(0, 0, getWidth(), getHeight());
                Font sf = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
                cg.setFont(sf);
                // Vertical start that centres all seven items; for example, a 320-pixel screen
                // with 20-pixel lines gives (320 - 140) / 2 = 90.
                int dy = (getHeight() - (menuItems.length * sf.getHeight())) >> 1;
                // The logo is drawn only when the space above the centred menu can hold it;
                // otherwise the menu keeps its centred start.
                if (dy >= quadImage.getHeight()) {
                    int my = ((getHeight() - (menuItems.length * sf.getHeight())) - quadImage.getHeight()) >> 1;
                    cg.drawImage(quadImage, (getWidth() - quadImage.getWidth()) >> 1, my - (quadImage.getHeight() >> 1), 0);
                    // With the example above and a 40-pixel logo, my = (180 - 40) / 2 = 70, the
                    // logo top is 70 - 20 = 50, and the items now start at 110.
                    dy = my + quadImage.getHeight();
                }
                int ay = dy;
                // The second item is rebuilt on every paint so it always shows the current level.
                menuItems[1] = "level: " + level;
                for (int i = 0; i < menuItems.length; i++) {
                    if (i == menuMark) {
                        cg.setColor(0xFFDE00);
                        // The highlight box is placed from the block's start ay plus menuMark
                        // rows, not from the moving dy.
                        cg.drawRect(10, ay + (sf.getHeight() * menuMark), getWidth() - 20, sf.getHeight());
                    } else {
                        cg.setColor(0x008AFF);
                    }
                    cg.drawString(menuItems[i], (getWidth() - sf.stringWidth(menuItems[i])) >> 1, dy, 0);
                    dy += sf.getHeight();
                }
                // Set only when a game was left with a live field, so the soft-key hint shows just
                // when resuming is possible.
                if (backEnabled) {
                    cg.setColor(0x008AFF);
                    cg.drawString("Back", getWidth(), getHeight(),
                            Graphics.BOTTOM | Graphics.RIGHT);
                }
                break;

            case 2: // game
                // the game loop draws the field into the off-screen buffer; show that buffer
                super.paint(cg);
                break;

            case 5: // Hall Of Fame
                cg.setColor(0x000000);
                cg.fillRect(0, 0, getWidth(), getHeight());
                Font hf = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
                String h = "Hall of Fame";
                cg.setFont(hf);
                cg.setColor(0xFFDE00);
                cg.drawString(h, (getWidth() - hf.stringWidth(h)) >> 1, 1,
                        Graphics.TOP | Graphics.LEFT);
                for (int i = 0; i < 10; i++) {
                    // Red falls and blue rises down the table: row 0 gets 255 << 16 (pure red),
                    // and row 9 gets red 30 and blue 225.
                    cg.setColor((((10 - i) * 25) + 5) << 16 | (i * 25));
                    // The rank is right-aligned at x = 25 and the name left-aligned at x = 28, so
                    // the columns line up whatever the rank's width.
                    cg.drawString((i + 1) + ".", 25, 20 + i * hf.getHeight(),
                            Graphics.TOP | Graphics.RIGHT);
                    cg.drawString((String) highScoreNames.elementAt(i), 28,
                            20 + i * hf.getHeight(), Graphics.TOP | Graphics.LEFT);
                    cg.drawString(Integer.toString(highScores[i]), getWidth() - 25,
                            20 + i * hf.getHeight(),
                            Graphics.TOP | Graphics.RIGHT);
                }
                break;

            case 6: //splash screen (about)
                Font lf = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
                cg.setFont(lf);
                cg.setColor(0x7c7c7c);
                cg.fillRect(0, 0, getWidth(), getHeight());

                int spacer = 10;
                int txtcol = 0x000090;
                int headspacer;
                // Leaves room below the six text lines, which start at y = 10, one font height
                // apart.
                headspacer = (10 + (lf.getHeight() * 6));
                // Centres the logo vertically in the space left below the text block.
                cg.drawImage(logoImage, (getWidth() - logoImage.getWidth()) >> 1, headspacer + ((getHeight() - headspacer - logoImage.getHeight()) >> 1), Graphics.TOP | Graphics.LEFT);
                cg.setColor(txtcol);
                String q = "Quadriki v1.0";
                cg.drawString(q, (getWidth() - lf.stringWidth(q)) >> 1, spacer, Graphics.TOP | Graphics.LEFT);
                spacer += lf.getHeight();
                q = "(c) Sample Studio";
                cg.drawString(q, (getWidth() - lf.stringWidth(q)) >> 1, spacer, Graphics.TOP | Graphics.LEFT);
                spacer += lf.getHeight();
                q = "code: Alex Petrov";
                cg.drawString(q, (getWidth() - lf.stringWidth(q)) >> 1, spacer, Graphics.TOP | Graphics.LEFT);
                spacer += lf.getHeight();
                q = "gfx: Ivan Smirnov";
                cg.drawString(q, (getWidth() - lf.stringWidth(q)) >> 1, spacer, Graphics.TOP | Graphics.LEFT);
                spacer += lf.getHeight();
                q = "sfx: Oleg Volkov";
                cg.drawString(q, (getWidth() - lf.stringWidth(q)) >> 1, spacer, Graphics.TOP | Graphics.LEFT);
                spacer += lf.getHeight();
                q = "www.studio.example";
                cg.drawString(q, (getWidth() - lf.stringWidth(q)) >> 1, spacer, Graphics.TOP | Graphics.LEFT);
                break;

            case 7: // help screen
                cg.setColor(0x000000);
                cg.fillRect(0, 0, getWidth(), getHeight());
                cg.setColor(0x008AFF);
                helpScreen.draw(cg);
                break;

            case 8: // options
                cg.setColor(0x000000);
                cg.fillRect(0, 0, getWidth(), getHeight());
                Font of = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
                String s;
                int x;
                cg.setFont(of);
                // Centres the four option rows; ob keeps this start for the highlight box, while
                // oy moves down row by row.
                int oy = getHeight() - 4 * of.getHeight();
                oy >>= 1;
                int oa = oy, ob = oy;
                // The logo is centred in the space above the rows only when that space is taller
                // than the logo.
                if (oy > quadImage.getHeight()) {
                    oa = oy - quadImage.getHeight();
                    oa >>= 1;
                    cg.drawImage(quadImage, (getWidth() - quadImage.getWidth())
                            >> 1, oa, 0);
                }
                x = (getWidth() - of.stringWidth("Back")) >> 1;
                cg.setColor(optionMark == 0 ? 0xFFDE00 : 0x008AFF);
                cg.drawString("Back", x, oy, Graphics.TOP | Graphics.LEFT);
                oy += of.getHeight();

                s = "Vibroalarm: ";
                // Bit value 1 of optionFlags holds the vibroalarm setting; bit value 2 holds the
                // backlight.
                s += (optionFlags & 1) == 1 ? "on" : "off";
                x = (getWidth() - of.stringWidth(s)) >> 1;
                cg.setColor(optionMark == 1 ? 0xFFDE00 : 0x008AFF);
                cg.drawString(s, x, oy, Graphics.TOP | Graphics.LEFT);
                oy += of.getHeight();

                s = "Sound: ";
                // A sound level of 0 doubles as the off state, so there is no separate mute flag.
                s += soundLevel > 0 ? Integer.toString(soundLevel) : "off";
                x = (getWidth() - of.stringWidth(s)) >> 1;
                cg.setColor(optionMark == 2 ? 0xFFDE00 : 0x008AFF);
                cg.drawString(s, x, oy, Graphics.TOP | Graphics.LEFT);
                oy += of.getHeight();

                s = "Backlight: ";
                s += (optionFlags & 2) == 2 ? "on" : "off";
                x = (getWidth() - of.stringWidth(s)) >> 1;
                cg.setColor(optionMark == 3 ? 0xFFDE00 : 0x008AFF);
                cg.drawString(s, x, oy, Graphics.TOP | Graphics.LEFT);

                cg.setColor(0xFFDE00);
                // Same highlight rule as the main menu: the row start plus optionMark rows.
                cg.drawRect(10, ob + (of.getHeight() * optionMark), getWidth() - 20, of.getHeight());
                break;
        }
    }

    protected final synchronized void keyRepeated(int key) {
        // Repeats are treated as new presses, so holding a direction keeps moving the cursor or
        // changing a value.
        keyPressed(key);
    }

    protected final synchronized void keyPressed(int inputKey) {
        int key = inputKey;
        try {
            // Game actions are tried first; when the device gives none, 0 comes back and the raw
            // code is used, so direction and fire cases can also match raw codes.
            key = getGameAction(key);
        } catch (Exception e) {
            key = inputKey;
        } // to emulators with incorrect keyboard
        if (key == 0) {
            key = inputKey;
        }
        switch (screen) {
            case 0: // splash screen
                // Any key leaves the title screen.
                screen = 1;
                repaint();
                break;

            case 1: // main menu
                // Raw key codes are checked here, apart from the game actions in the next switch,
                // so the soft key still works when it maps to no action.
                switch (inputKey) {
                    case -7:
                        // resume paused game
                        if (backEnabled) {
                            // Only one game thread may exist. gameThread is cleared at the end of
                            // run(), so a new thread is started only after the previous loop has
                            // fully exited.
                            if (gameThread == null) {
                                gameThread = new Thread(this);
                                gameThread.start();
                                screen = 2;
                            } else {
                                System.out.println("gameThread!=null");
                            }
                        }
                }

                // Up and down clamp at the first and last item instead of wrapping; left and right
                // change only the level item.
                switch (key) {
                    case UP:
                        menuMark--;
                        if (menuMark < 0) {
                            menuMark = 0;
                        }
                        repaint();
                        break;
                    case LEFT:
                        if (menuMark != 1) {
                            break;
                        }
                        level--;
                        if (level < MIN_LEVEL) {
                            level = MIN_LEVEL;
                        }
                        repaint();
                        break;
                    case DOWN:
                        menuMark++;
                        if (menuMark >= menuItems.length) {
                            menuMark = menuItems.length - 1;
                        }
                        repaint();
                        break;
                    case RIGHT:
                        if (menuMark != 1) {
                            break;
                        }
                        level++;
                        if (level > MAX_LEVEL) {
                            level = MAX_LEVEL;
                        }
                        repaint();
                        break;
                    case FIRE:
                        switch (menuMark) {
                            case 0:
                                // Refuses to start while the previous loop is still running, since
                                // run clears gameThread only after it exits.
                                if (gameThread != null) {
                                    break;
                                }
                                // The field must be reset before the thread starts, because run
                                // paints it straight away.
                                startNewGame();
                                gameThread = new Thread(this);
                                gameThread.start();
                                screen = 2;
                                break;
                            case 2:
                                screen = 5;
                                repaint();
                                break;
                            case 3:
                                screen = 8;
                                repaint();
                                break;
                            case 4:
                                helpScreen.reset();
                                screen = 7;
                                repaint();
                                break;
                            case 5:
                                saveSettings();
                                midlet.quit();
                                break;
                            case 6:
                                screen = 6;
                                repaint();
                                break;
                            case 1:
                                // Fire on the level item wraps from 12 back to 2, unlike right,
                                // which stops at 12.
                                level++;
                                if (level > MAX_LEVEL) {
                                    level = MIN_LEVEL;
                                }
                                repaint();
                                break;
                        }
                        break;
                }
                break;

            case 2: // game
                // A nonzero field state means the game is over, so the next key of any kind ends
                // it and nothing is passed to the field.
                if (field.state != 0) {
                    score = field.score;
                    // For example, with the default scores 1000 down to 100 and a score of 550,
                    // the position is 5.
                    nameIndex = findScorePosition();
                    if (nameIndex != -1) {
                        // Shifts entries from the insertion point down by one, so the old tenth
                        // entry falls off; the new name is written later by setPlayerName.
                        for (int i = 9; i > nameIndex; i--) {
                            highScoreNames.setElementAt(
                                    highScoreNames.elementAt(i - 1), i);
                            highScores[i] = highScores[i - 1];
                        }
                        highScores[nameIndex] = score;
                        // The name box fills the slot that the loop above left holding a copy of
                        // the entry below it.
                        midlet.showNameBox();
                        screen = 5;
                    } else {
                        screen = 1;
                    }
                    backEnabled = false;
                    repaint();
                    break;
                }
                switch (inputKey) {
                    case -7:
                        // Back is offered in the menu only if the game was left while still
                        // running.
                        backEnabled = field.state == 0;
                        screen = 1;
                        repaint();
                        break;
                    case -6:
                        // Only an active game may search for a movable tile.
                        if (field.state == 0) {
                            field.findMovable();
                        }
                        break;
                    case KEY_POUND:
                        // Settings and scores are saved here, as in the menu quit, because this
                        // path also leaves the application.
                        saveSettings();
                        midlet.quit();
                        break;
                }
                // Runs after the raw-code switch, so a key that leaves the game may still reach
                // this switch, which matches only movement and fire.
                switch (key) {
                    case UP:
                        field.moveCursor(0, -1); // y
                        break;
                    case DOWN:
                        field.moveCursor(0, 1);  // y
                        break;
                    case LEFT:
                        field.moveCursor(-1, 0); // x
                        break;
                    case RIGHT:
                        field.moveCursor(1, 0);  // x
                        break;
                    case FIRE:
                        field.select();
                        break;
                }
                break;

            case 5: // Hall Of Fame
                screen = 1;
                repaint();
                break;

            case 6: // About screen
                screen = 1;
                repaint();
                break;

            case 7: // help screen
                switch (key) {
                    case UP:
                        helpScreen.scrollUp();
                        break;
                    case DOWN:
                        helpScreen.scrollDown();
                        break;
                    default:
                        // Any key other than up or down closes help, and repaint below then draws
                        // the menu.
                        screen = 1;
                }
                repaint();
                break;

            case 8: // options menu
                switch (key) {
                    case UP:
                        if (optionMark > 0) {
                            optionMark--;
                        }
                        break;
                    case DOWN:
                        if (optionMark < 3) {
                            optionMark++;
                        }
                        break;
                    case LEFT:
                        if (optionMark != 2) {
                            break;
                        }
                        // Lowering the level to 0 stops the music instead of setting the volume to
                        // 0.
                        if (soundLevel > 0) {
                            soundLevel--;
                            if (soundLevel == 0) {
                                stopMusic();
                            } else {
                                setSoundVolume();
                            }
                        }
                        break;
                    case RIGHT:
                        if (optionMark != 2) {
                            break;
                        }
                        if (soundLevel < 100) {
                            soundLevel++;
                            setSoundVolume();
                            // Music starts again only on the step from 0 to 1; higher steps just
                            // change the volume.
                            if (soundLevel == 1) {
                                playMusic();
                            }
                        }
                        break;
                    case FIRE:
                        switch (optionMark) {
                            case 0:
                                screen = 1;
                                break;
                            case 1:
                                optionFlags ^= 1;
                                break;
                            case 2:
                                // The sound row changes only with left and right, so fire does
                                // nothing here.
                                break;
                            case 3:
                                optionFlags ^= 2;
                                break;
                        }
                        break;
                }
                repaint();
        }
    }

    // manage sound hardware:
    // start music player (in case when player was off!)
    final synchronized void playMusic() {
        // musicIdle blocks a second start() while the player is still playing. stopMusic() and
        // playerUpdate() set it back to true when playback stops or ends.
        if (soundLevel <= 0 || !musicIdle) {
            // Returns early when sound is off or the player has already been started.
            return;
        }
        try {
            synchronized (this) {
                musicIdle = false;
                midiMusic.start();
            }
        } catch (Exception ignore) {
        }
    }

    // stop music playing
    final synchronized void stopMusic() {
        try {
            // Throws when midiMusic is null; that case is caught, and musicIdle then keeps its
            // value.
            midiMusic.stop();
            // the player is free again: the emulator's MIDI player posts no "stopped" event
            musicIdle = true;
        } catch (Exception ignore) {
        }
        // Stopping music during play also pauses the game: it moves to the menu with Back enabled,
        // and the game loop exits on its next check of screen.
        if (screen == 2) {
            backEnabled = true;
            screen = 1;
        }
    }

    // prepare a new game
    private void startNewGame() {
        score = 0;
        // The loop in run needs lives above 0 to start.
        lives = 3; // default
        field.startGame(level);
        // Asks the VM to reclaim memory from the old field before the game loop begins.
        System.gc();
    }

    // main game loop
    public final void run() {
        // This is the off-screen buffer of the GameCanvas; nothing reaches the display until
        // flushGraphics.
        Graphics cg = getGraphics();
        boolean working;
        synchronized (this) {
            // Read under the canvas lock because keyPressed, which is synchronized, changes screen
            // on another thread.
            working = (screen == 2);
        }
        while (working && (lives > 0)) {
            field.paint(cg);
            flushGraphics();

            try {
                // About 15 frames a second; the field is redrawn each time, whether or not a key
                // was pressed.
                Thread.sleep(66);
            } catch (Exception e) {
            }
            synchronized (this) {
                working = (screen == 2);
            }
        }
        // After the loop ends, the now-current screen, usually the menu, is drawn into the buffer
        // so the game frame is not left on display.
        paint(cg);
        flushGraphics();
        repaint();
        // Cleared last, so a new game cannot start until this loop has fully finished.
        gameThread = null;
    }

    // special function to ajust name format to:
    // exactly 5 symbols
    public final void setPlayerName(String nameForSave) {
        String newName;

        // Pads short names with spaces and cuts long ones, so "ab" becomes "ab   " and "abcdefg"
        // becomes "abcde"; readSettings reads exactly five chars per name.
        if (nameForSave.length() <= 5) {
            newName = nameForSave;
            while (newName.length() < 5) {
                newName += ' ';
            }
        } else {
            newName = nameForSave.substring(0, 5);
        }
        // nameIndex was set by keyPressed when the game ended, and this replaces the copied entry
        // left there by the shift.
        highScoreNames.setElementAt(newName, nameIndex);
    }

    // LOAD Options & Records
    // if loading fails for any reason -> resetSettings();
    private void loadSettings() {
        boolean reset = true;
        RecordStore aRS = null;
        try {
            // Opening without create makes a missing store throw, which is caught and leads to
            // default values.
            if ((aRS = RecordStore.openRecordStore("hOptions", false)).getNumRecords() > 0) {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(aRS.getRecord(1)));
                // Partly read data still triggers a reset, and resetSettings clears the name list
                // before refilling it.
                reset = !readSettings(dis);
                dis.close();
            }
        } catch (Exception ignore) {
            reset = true;
        }
        try {
            // Also runs when opening failed and aRS is still null; the resulting exception is
            // caught.
            aRS.closeRecordStore();
        } catch (Exception ignore) {
        }
        if (reset) {
            resetSettings();
        }
    }

    // saveSettings
    // save all preferences
    private void saveSettings() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        writeSettings(dos);
        byte dataArray[] = baos.toByteArray();
        try {
            RecordStore aRS;
            // An empty store gets its first record, which holds ID 1; after that, record 1 is
            // overwritten in place.
            if ((aRS = RecordStore.openRecordStore("hOptions", true)).getNumRecords() == 0) {
                aRS.addRecord(dataArray, 0, dataArray.length);
            } else {
                aRS.setRecord(1, dataArray, 0, dataArray.length);
            }
            aRS.closeRecordStore();
        } catch (Exception ignore) {
        }
    }

    private void resetSettings() {
        soundLevel = 80;
        // 3 sets both flag bits, so vibroalarm and backlight start on.
        optionFlags = 3;
        resetHighScores();
    }

    // writeSettings
    // write all data to DataOutputStream
    private void writeSettings(DataOutputStream dos) {
        try {

            // The layout is 13 ints followed by 10 names of 5 UTF-16 chars, 52 + 100 = 152 bytes,
            // and readSettings must read it in this order.
            dos.writeInt(soundLevel);
            dos.writeInt(level);
            dos.writeInt(optionFlags);
            for (int i = 0; i < 10; i++) {
                dos.writeInt(highScores[i]);
            }
            for (int i = 0; i < 10; i++) {
                // Each char takes two bytes; names are kept at exactly five chars by setPlayerName
                // and the default list.
                dos.writeChars((String) highScoreNames.elementAt(i));
            }
        } catch (Exception ignore) {
        }
    }

    // readSettings
    // read all data from DataInputStream
    private boolean readSettings(DataInputStream dis) {
        boolean result = false;

        try {
            soundLevel = dis.readInt();
            level = dis.readInt();
            optionFlags = dis.readInt();
            for (int i = 0; i < 10; i++) {
                highScores[i] = dis.readInt();
            }
            for (int i = 0; i < 10; i++) {
                String s = "";
                for (int j = 0; j < 5; j++) {
                    // Reads five two-byte chars per name, the width that writeSettings produced.
                    s += dis.readChar();
                }
                // Names are appended, so this expects an empty list, which holds on the
                // constructor path where it is called.
                highScoreNames.addElement(s);
            }
            result = true;
        } catch (Exception ignore) {
        }
        return result;
    }

    // set sound level by current sound value
    private void setSoundVolume() {
        if (midiMusic == null) {
            return;
        }
        VolumeControl vc = (VolumeControl) midiMusic.getControl("VolumeControl");
        if (vc == null) {
            return;
        }
        // Values outside 0 to 100 are clamped by VolumeControl itself.
        vc.setLevel(soundLevel);
    }

    // reset hall of fame data
    private void resetHighScores() {
        for (int i = 0; i < 10; i++) {
            // Default scores fall by 100 per row, from 1000 at the top down to 100.
            highScores[i] = (10 - i) * 100;
        }
        // Cleared first so the list holds exactly ten names even after a partial read.
        highScoreNames.removeAllElements();
        // Every default name is five chars long, matching the width of the saved record.
        highScoreNames.addElement("Misha");
        highScoreNames.addElement("Kolya");
        highScoreNames.addElement("Katya");
        highScoreNames.addElement("Sasha");
        highScoreNames.addElement("Nadya");
        highScoreNames.addElement("Dima ");
        highScoreNames.addElement("Lena ");
        highScoreNames.addElement("Gena ");
        highScoreNames.addElement("Zina ");
        highScoreNames.addElement("Tanya");
    }

    // find user score in high score table
    // if user score less than all items -> return -1
    // if score is equal existing item - it is AFTER it
    private int findScorePosition() {
        int position = -1;
        // Stops at the first stored score strictly lower, so a tie goes after the existing entry:
        // a score of 500 against the defaults lands at position 6.
        for (int i = 0; i < 10 && position == -1; i++) {
            if (score > highScores[i]) {
                position = i; // insert item here
            }
        }
        return position;
    }
}
