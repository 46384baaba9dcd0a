/*
 * Checks the rules behind the menu: where a final score goes in the ten-place table, how names are
 * fitted to five characters, what an unreadable saved record gives, and the limits of the sound
 * level. endGame reaches the table by ending a game with no moves.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

// The rules of the records and settings behind the menu
public class QuadrikiCanvasTest
{
    // Ends a game that has no moves left with the given score
    static Phone endGame(int score) throws Exception
    {
        Phone phone = Phone.playing();
        ColorPuzzle field = phone.canvas.field;
        // With no group listed, the board is a two-colour checkerboard with no moves. The loop
        // should then set state 2 before the score is forced.
        Phone.board(field);
        Phone.waitFor(() -> field.state == 2);
        field.score = score;
        // Fire after the end of the game either asks for a name or, if the score earns no place,
        // returns to the menu.
        phone.keys(Canvas.FIRE, 1);
        return phone;
    }

    @Test
    public void anEqualScoreGoesAfterTheEntryAndOneNotAboveTheTenthGetsNoPlace() throws Exception
    {
        Phone phone = endGame(300);
        // A score equal to the 300 already at index 7 goes after it, at index 8, which pushes 200
        // down to the last place.
        assertEquals(8, phone.canvas.nameIndex);
        int[] scores = (int[]) phone.get("highScores");
        assertEquals(300, scores[7]);
        assertEquals(300, scores[8]);
        assertEquals(200, scores[9]);

        // A score of 100 only equals the tenth entry, so it gets no place: the game goes back to
        // the menu and the table is unchanged.
        phone = endGame(100);
        assertEquals(1, phone.screen());
        assertEquals(100, ((int[]) phone.get("highScores"))[9]);
    }

    @Test
    public void aNameIsPaddedOrCutToFiveCharacters() throws Exception
    {
        Phone phone = new Phone();
        Vector names = (Vector) phone.get("highScoreNames");
        phone.canvas.nameIndex = 3;
        // Names longer than five characters are cut, and shorter ones are padded with spaces.
        phone.canvas.setPlayerName("Alexander");
        assertEquals("Alexa", names.elementAt(3));
        phone.canvas.setPlayerName("Al");
        assertEquals("Al   ", names.elementAt(3));
    }

    @Test
    public void aShortRecordGivesTheDefaults() throws Exception
    {
        new Phone();
        RecordStore store = RecordStore.openRecordStore("hOptions", true);
        // A nine-byte record is far shorter than the 152 bytes a quit stores, so the new canvas
        // should fall back to a sound level of 80, flags of 3 and the ten default names.
        store.addRecord(new byte[] {0, 0, 0, 5, 0, 0, 0, 7, 0}, 0, 9);
        QuadrikiCanvas canvas = (QuadrikiCanvas) Phone.get(new main(), "game");
        assertEquals(80, canvas.soundLevel);
        assertEquals(3, canvas.optionFlags);
        Vector names = (Vector) Phone.get(canvas, "highScoreNames");
        assertEquals(10, names.size());
        assertEquals("Misha", names.elementAt(0));
    }

    @Test
    public void theSoundLevelStopsAtZeroAndAHundred() throws Exception
    {
        Phone phone = Phone.open(3);
        // Two Downs reach the sound item. Two Rights from 99 should stop at 100, and two Lefts
        // from 1 should stop at 0.
        phone.keys(Canvas.DOWN, 2);
        phone.canvas.soundLevel = 99;
        phone.keys(Canvas.RIGHT, 2);
        assertEquals(100, phone.canvas.soundLevel);
        phone.canvas.soundLevel = 1;
        phone.keys(Canvas.LEFT, 2);
        assertEquals(0, phone.canvas.soundLevel);
    }
}
