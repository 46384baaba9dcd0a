/*
 * Drives ColorPuzzle directly, with no game loop or keys, by setting the cursor and the grid by
 * hand and then checking what select, paint, moveCursor and findMovable leave behind. The emulator
 * is started once so that images can be made. Phone.board builds boards on which only the listed
 * cells share a colour.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

// The rules of the board, on a puzzle of its own
public class ColorPuzzleTest
{
    /**
     * JUnit builds a new instance for each test, so every test gets a fresh 176 by 220 puzzle.
     */
    ColorPuzzle field = new ColorPuzzle(176, 220);
    static Graphics screen;

    @BeforeClass
    public static void startThePhone() throws Exception
    {
        // images need the emulator's device
        new Phone();
        // An off-screen image of the puzzle's size, used only as the target of paint calls.
        screen = Image.createImage(176, 220).getGraphics();
    }

    @Test
    public void onlyAGroupIsRemovedAndScored() throws Exception
    {
        field.startGame(4);
        // An L of four tiles in colour 3. Every other tile gets colour 1 or 2 in a checkerboard,
        // so no other neighbours match.
        Phone.board(field, 4, 10, 4, 11, 5, 11, 6, 11);
        // a lone tile, then an empty cell
        field.cursorX = 1;
        field.cursorY = 1;
        // Cell (1,1) gets colour 1 because (1+1)&1 is 0, and both of its neighbours get colour 2.
        // It is a lone tile, so selecting it, and then the emptied cell, should leave all 168 (12
        // by 14) tiles and a score of 0.
        field.select();
        field.grid[Phone.cell(1, 1)] = 0;
        field.select();
        assertEquals(168, field.remaining);
        assertEquals(0, field.score);

        int[] before = field.grid.clone();
        field.cursorX = 5;
        field.cursorY = 11;
        field.select();
        assertEquals(164, field.remaining);
        // A group of n tiles is expected to score (n-1) squared, here 3 * 3 = 9.
        assertEquals((4 - 1) * (4 - 1), field.score);
        int removed = 0;
        for (int i = 0; i < before.length; ++i)
            if (field.grid[i] != before[i])
                ++removed;
        // Right after select, before any paint drives a fall, only the four group cells should
        // differ.
        assertEquals(4, removed);
    }

    @Test
    public void tilesAboveAGapFallUntilNoGapIsLeft() throws Exception
    {
        field.startGame(3);
        Phone.board(field, 8, 5, 8, 6, 8, 7);
        int[] before = field.grid.clone();
        field.cursorX = 8;
        field.cursorY = 6;
        field.select();
        // Each paint call advances the fall. The frame cap keeps a fall that never ends from
        // hanging the test.
        for (int frame = 0; field.falling && frame < 1000; ++frame)
            field.paint(screen);
        for (int row = 1; row <= 3; ++row)
            assertEquals(0, field.grid[Phone.cell(8, row)]);
        // Three tiles were removed from column 8, so each tile above the gap moves down three
        // rows: the tile from row 1 lands in row 4, and the one from row 4 lands in row 7.
        for (int row = 4; row <= 7; ++row)
            assertEquals(before[Phone.cell(8, row - 3)], field.grid[Phone.cell(8, row)]);
        // Row 8, below the removed group, must not move.
        assertEquals(before[Phone.cell(8, 8)], field.grid[Phone.cell(8, 8)]);
    }

    @Test
    public void theCursorWrapsAtAllFourEdges()
    {
        // With no game dealt, stepping left and up from the corner (1,1) is expected to wrap to
        // column 12 and row 14, and stepping back wraps to 1.
        field.cursorX = 1;
        field.cursorY = 1;
        field.moveCursor(-1, 0);
        field.moveCursor(0, -1);
        assertEquals(12, field.cursorX);
        assertEquals(14, field.cursorY);
        field.moveCursor(1, 0);
        field.moveCursor(0, 1);
        assertEquals(1, field.cursorX);
        assertEquals(1, field.cursorY);
    }

    @Test
    public void theHintLandsOnARemovableTile()
    {
        field.startGame(12);
        // On a random level-12 board, the hint should move the cursor to a tile that select can
        // remove.
        field.findMovable();
        field.select();
        assertTrue(field.remaining < 168);
    }

    @Test
    public void paintTellsAClearedBoardFromOneWithoutMoves()
    {
        field.startGame(3);
        // With no group, the board is a two-colour checkerboard with no moves, and paint should
        // report state 2. An all-zero grid counts as cleared, state 1.
        Phone.board(field);
        field.paint(screen);
        assertEquals(2, field.state);
        field.startGame(3);
        for (int i = 0; i < field.grid.length; ++i)
            field.grid[i] = 0;
        field.paint(screen);
        assertEquals(1, field.state);
    }

    @Test
    public void aDealtBoardIsFullInTheLevelsColours()
    {
        field.startGame(5);
        for (int column = 1; column <= 12; ++column)
            for (int row = 1; row <= 14; ++row)
            {
                int tile = field.grid[Phone.cell(column, row)];
                assertTrue(tile >= 1 && tile <= 5);
            }
        assertEquals(168, field.remaining);
    }
}
