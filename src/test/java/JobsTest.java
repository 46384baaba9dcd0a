/*
 * Starts the MIDlet in the emulator for each test and reaches every menu job by pressing keys
 * through Phone, then reads the canvas's private state by reflection. The screen numbers the tests
 * expect are 0 title, 1 menu, 2 game, 5 hall of fame, 6 about, 7 help and 8 options. The menu
 * items opened by position are 0 new game, 1 level, 2 hall of fame, 3 options, 4 help, 5 quit and
 * 6 about.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

// One test for each job in the player's list, run through the emulator's keys
public class JobsTest
{
    @Test
    public void startShowsTitleThenMenuAndDealsANewGame() throws Exception
    {
        Phone phone = new Phone();
        assertEquals(0, phone.screen());
        phone.keys(Canvas.DOWN, 1);
        assertEquals(1, phone.screen());
        // Up on the first item should stay there, so Fire opens the new game: a full 168-tile
        // board in state 0, playing.
        phone.keys(Canvas.UP, 1);
        phone.keys(Canvas.FIRE, 1);
        assertEquals(2, phone.screen());
        assertEquals(168, phone.canvas.field.remaining);
        assertEquals(0, phone.canvas.field.state);
    }

    @Test
    public void menuFrameStopsAtTheEndsAndLevelStaysBetweenTwoAndTwelve() throws Exception
    {
        Phone phone = Phone.menu();
        // The menu frame should stop at item 6 going down and at 0 going up, not wrap around.
        phone.keys(Canvas.DOWN, 9);
        assertEquals(6, phone.get("menuMark"));
        phone.keys(Canvas.UP, 8);
        assertEquals(0, phone.get("menuMark"));
        phone.keys(Canvas.DOWN, 1);
        // Ten Rights on the level item should stop at 12. Fire on it is expected to take 12 round
        // to 2, and Left cannot go below 2.
        phone.keys(Canvas.RIGHT, 10);
        assertEquals(12, phone.canvas.level);
        phone.keys(Canvas.FIRE, 1);
        assertEquals(2, phone.canvas.level);
        phone.keys(Canvas.LEFT, 1);
        assertEquals(2, phone.canvas.level);
    }

    @Test
    public void fireRemovesAGroupScoresAndTheTilesAboveFall() throws Exception
    {
        Phone phone = Phone.playing();
        ColorPuzzle field = phone.canvas.field;
        // A group of three in the bottom corner. Two of its tiles are in column 5.
        Phone.board(field, 5, 13, 5, 14, 6, 14);
        // Column 5 loses two tiles, so the tile now in row 12 should end up in row 14.
        int above = field.grid[Phone.cell(5, 12)];
        // the cursor starts at column 7, row 8
        phone.keys(Canvas.LEFT, 2);
        // Two Lefts from column 7 reach column 5, and six Downs from row 8 reach row 14, on the
        // group.
        phone.keys(Canvas.DOWN, 6);
        phone.keys(Canvas.FIRE, 1);
        assertEquals(165, field.remaining);
        // Three tiles give (3-1) * (3-1) = 4.
        assertEquals((3 - 1) * (3 - 1), field.score);
        // The fall starts with select but is finished by the game loop, which runs on its own
        // thread.
        assertTrue(field.falling);
        Phone.waitFor(() -> !field.falling);
        assertEquals(above, field.grid[Phone.cell(5, 14)]);
        // Column 5 lost two tiles, so its top two rows, 1 and 2, should be empty.
        assertEquals(0, field.grid[Phone.cell(5, 2)]);
        // the canvas shows the board that the game loop draws
        Image shown = Image.createImage(176, 220);
        phone.canvas.paint(shown.getGraphics());
        int[] pixel = new int[1];
        // Samples a pixel three pixels inside the cell at column 1, row 14, whose top edge is 13
        // cell heights down. The alpha byte is masked off, and the palette is indexed by colour
        // minus one.
        shown.getRGB(pixel, 0, 1, field.offsetX + 3, 13 * field.cellHeight + 3, 1, 1);
        assertEquals(field.palette[field.grid[Phone.cell(1, 14)] - 1], pixel[0] & 0xFFFFFF);
        // Down from row 14 should wrap to row 1.
        phone.keys(Canvas.DOWN, 1);
        assertEquals(1, field.cursorY);
    }

    @Test
    public void leftSoftKeyMovesTheCursorOntoARemovableTile() throws Exception
    {
        Phone phone = Phone.playing();
        ColorPuzzle field = phone.canvas.field;
        Phone.board(field, 2, 3, 3, 3);
        // Key code -6 should move the cursor onto the first cell of the only pair.
        phone.key(-6);
        assertEquals(2, field.cursorX);
        assertEquals(3, field.cursorY);
    }

    @Test
    public void rightSoftKeyPausesAndResumesTheSameBoard() throws Exception
    {
        Phone phone = Phone.playing();
        int[] board = phone.canvas.field.grid.clone();
        // Key code -7 should leave the game for the menu, with a way back. The wait lets the game
        // thread end before the second press resumes play on the same grid.
        phone.key(-7);
        assertEquals(1, phone.screen());
        assertTrue(phone.canvas.backEnabled);
        Phone.waitFor(() -> phone.get("gameThread") == null);
        phone.key(-7);
        assertEquals(2, phone.screen());
        assertArrayEquals(board, phone.canvas.field.grid);
    }

    @Test
    public void aWinningScoreGoesIntoTheHallOfFameUnderTheNameGiven() throws Exception
    {
        Phone phone = Phone.playing();
        ColorPuzzle field = phone.canvas.field;
        // Every cell in colour 3 makes a single group of 168. The cursor's start cell takes it
        // all, and the board should then report state 1, cleared.
        for (int column = 1; column <= 12; ++column)
            for (int row = 1; row <= 14; ++row)
                field.grid[Phone.cell(column, row)] = 3;
        phone.keys(Canvas.FIRE, 1);
        Phone.waitFor(() -> field.state == 1);
        // The test expects 334, written as 167 * 2, for this whole-board group.
        assertEquals(167 * 2, field.score);
        // Fire on the cleared board should ask for a name, offering Guest and allowing at most
        // five characters.
        phone.keys(Canvas.FIRE, 1);
        Phone.waitFor(() -> phone.current() instanceof TextBox);
        TextBox box = (TextBox) phone.current();
        assertEquals("Enter your name", box.getTitle());
        assertEquals("Guest", box.getString());
        assertEquals(5, box.getMaxSize());
        box.setString("Al");
        DisplayAccess display = MIDletBridge.getMIDletAccess(phone.midlet).getDisplayAccess();
        // Presses the first command of the name box through the emulator, as the phone's OK would.
        Command ok = ((CommandUI) display.getCurrentUI().getCommandsUI().elementAt(0)).getCommand();
        display.commandAction(ok, box);
        Phone.waitFor(() -> phone.current() == phone.canvas);

        // The new score of 334 is expected at index 7, with the name padded to five characters.
        // Gena's 300 moves down to index 8, and Zina is now the last entry.
        assertEquals(5, phone.screen());
        Vector names = (Vector) phone.get("highScoreNames");
        int[] scores = (int[]) phone.get("highScores");
        assertEquals("Al   ", names.elementAt(7));
        assertEquals(334, scores[7]);
        assertEquals("Gena ", names.elementAt(8));
        assertEquals(300, scores[8]);
        assertEquals("Zina ", names.elementAt(9));
    }

    @Test
    public void hallOfFameShowsTheDefaultsAndAnyKeyGoesBack() throws Exception
    {
        // Item 2 should show the default table, from Misha's 1000 down to Tanya's 100, and any key
        // should return to the menu.
        Phone phone = Phone.open(2);
        assertEquals(5, phone.screen());
        Vector names = (Vector) phone.get("highScoreNames");
        int[] scores = (int[]) phone.get("highScores");
        assertEquals("Misha", names.elementAt(0));
        assertEquals(1000, scores[0]);
        assertEquals("Tanya", names.elementAt(9));
        assertEquals(100, scores[9]);
        phone.keys(Canvas.LEFT, 1);
        assertEquals(1, phone.screen());
    }

    @Test
    public void optionsToggleEachFlagAndStepTheSound() throws Exception
    {
        // Item 3 opens options. Fire on option 1 is expected to take the flags from 3 to 2, and
        // Fire on option 3 to take them to 0.
        Phone phone = Phone.open(3);
        assertEquals(8, phone.screen());
        phone.keys(Canvas.DOWN, 1);
        phone.keys(Canvas.FIRE, 1);
        assertEquals(2, phone.canvas.optionFlags);
        phone.keys(Canvas.DOWN, 2);
        phone.keys(Canvas.FIRE, 1);
        assertEquals(0, phone.canvas.optionFlags);
        phone.keys(Canvas.UP, 1);
        // Up reaches the sound item, where the test expects 78 after three Lefts and one Right.
        phone.keys(Canvas.LEFT, 3);
        phone.keys(Canvas.RIGHT, 1);
        assertEquals(78, phone.canvas.soundLevel);
        // Three Ups reach the top item, on which Fire should return to the menu.
        phone.keys(Canvas.UP, 3);
        phone.keys(Canvas.FIRE, 1);
        assertEquals(1, phone.screen());
    }

    @Test
    public void helpScrollsGoesBackAndOpensAgainAtTheTop() throws Exception
    {
        Phone phone = Phone.open(4);
        assertEquals(7, phone.screen());
        HelpScreen help = (HelpScreen) phone.get("helpScreen");
        // Scrolling can only move if the help text is longer than one screen.
        assertTrue(help.lines.size() > help.visibleLines);
        phone.keys(Canvas.DOWN, 3);
        phone.keys(Canvas.UP, 1);
        // Three Downs and one Up leave the first shown line at index 2.
        assertEquals(2, help.top);
        phone.keys(Canvas.LEFT, 1);
        assertEquals(1, phone.screen());
        // The menu frame is still on help, so Fire reopens it, and reopening should start at the
        // top again.
        phone.keys(Canvas.FIRE, 1);
        assertEquals(7, phone.screen());
        assertEquals(0, help.top);
    }

    @Test
    public void aboutGoesBackToTheMenu() throws Exception
    {
        // Item 6 opens about, and Down should return to the menu.
        Phone phone = Phone.open(6);
        assertEquals(6, phone.screen());
        phone.keys(Canvas.DOWN, 1);
        assertEquals(1, phone.screen());
    }

    @Test
    public void quitSavesTheSettingsAndTheNextStartReadsThemBack() throws Exception
    {
        Phone phone = Phone.menu();
        phone.keys(Canvas.DOWN, 1);
        // Two Rights on the level item, which the next start should read back as level 5.
        phone.keys(Canvas.RIGHT, 2);
        phone.canvas.soundLevel = 40;
        phone.canvas.optionFlags = 1;
        // With nameIndex 0, the new name replaces the top entry of the table.
        phone.canvas.nameIndex = 0;
        phone.canvas.setPlayerName("Quit");
        // Four more Downs reach item 5, quit. Quitting should end this MIDlet and store one record
        // of 152 bytes.
        phone.keys(Canvas.DOWN, 4);
        phone.keys(Canvas.FIRE, 1);
        assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
        RecordStore store = RecordStore.openRecordStore("hOptions", false);
        assertEquals(1, store.getNumRecords());
        assertEquals(152, store.getRecordSize(1));

        // The constructor of a new main is expected to load the saved settings into its canvas,
        // which is read from the "game" field.
        QuadrikiCanvas next = (QuadrikiCanvas) Phone.get(new main(), "game");
        assertEquals(5, next.level);
        assertEquals(40, next.soundLevel);
        assertEquals(1, next.optionFlags);
        assertEquals("Quit ", ((Vector) Phone.get(next, "highScoreNames")).elementAt(0));

        Phone game = Phone.playing();
        // The pound key during play should not add a second record to the store.
        game.key(Canvas.KEY_POUND);
        assertEquals(1, RecordStore.openRecordStore("hOptions", false).getNumRecords());
    }

    @Test
    public void musicPlaysFromStartAndStopsOnPauseOrSoundOff() throws Exception
    {
        Phone phone = Phone.open(3);
        Player music = (Player) phone.get("midiMusic");
        // The music is expected to be playing once the game has started, to pause with pauseApp
        // and resume with startApp.
        assertEquals(Player.STARTED, music.getState());
        phone.midlet.pauseApp();
        assertEquals(Player.PREFETCHED, music.getState());
        phone.midlet.startApp();
        assertEquals(Player.STARTED, music.getState());

        // From a sound level of 1, one Left on the sound item reaches 0 and should stop the music,
        // and one Right starts it again.
        phone.canvas.soundLevel = 1;
        phone.keys(Canvas.DOWN, 2);
        phone.keys(Canvas.LEFT, 1);
        assertEquals(Player.PREFETCHED, music.getState());
        phone.keys(Canvas.RIGHT, 1);
        assertEquals(Player.STARTED, music.getState());
        // Ending the MIDlet should stop the music.
        phone.midlet.destroyApp(true);
        assertEquals(Player.PREFETCHED, music.getState());
    }
}
