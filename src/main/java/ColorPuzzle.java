import java.util.Random;

import javax.microedition.lcdui.Graphics;

// The grid is columns wide and rows high, with an extra 
// border on each side to make calculations easier.
final class ColorPuzzle
{
    Random random = new Random();
    int width, height, offsetX;
    int columns= 12;
    int rows =  14;
    /**
     * Value 0 is empty; values 1 to the level count are tiles, drawn with palette[value - 1].
     */
    int grid[];
    int palette[] = new int[basePalette.length];
  static int basePalette[] = {0xff0000, 0x00ff00, 0x0000ff,
                              0xffff00, 0x00ffff, 0xff00ff,
                              0x008000, 0x800000, 0x000080,
                              0xff8000, 0x808080, 0xffffff};
public ColorPuzzle(int W, int H)
    {
        width = W; height = H;
        grid = new int[(columns + 2) * (rows + 2)];

        // Try to make cells square
        cellWidth = (width - columns - 1) / columns;
        cellHeight = cellWidth;

        // Center horizontally
        offsetX = (width - cellWidth * columns) >> 1;

        // Initialize grid with 0 (meaning the space is empty)
        for (int i = 0; i < grid.length; ++i)
            grid[i] = 0;
    }
void findMovable()
    {
        boolean more = true;
        // The outer variable walks columns and the inner one walks rows, so the first matching
        // cell sets cursorX to the column and cursorY to the row.
        for (int x = 1; more && x < (columns + 1); ++x)
            for (int y = 1; more && y < (rows + 1); ++y)
            {
                int t;
                // A tile can be removed only if a neighbour has the same nonzero value; the zero
                // border never matches.
                if (((t = grid[y + x * (rows + 2)]) != 0) &&
                    ((t == grid[y-1 + x * (rows + 2)]) ||
                     (t == grid[y+1 + x * (rows + 2)]) ||
                     (t == grid[y + (x-1) * (rows + 2)]) ||
                     (t == grid[y + (x+1) * (rows + 2)])))
                {
                    this.cursorX = x;
                    this.cursorY= y;
                    more = false;
                }
            }
    }
    /**
     * Returns true if the game is lost
     */
    private boolean hasNoMoves()
    {
        boolean over = true;
        for (int x = 1; over && x < (columns + 1); ++x)
            for (int y = 1; over && y < (rows + 1); ++y)
            {
                int t;
                // Same adjacency test as select, so the game is lost exactly when no cursor
                // position could remove anything.
                if (((t = grid[y + x * (rows + 2)]) != 0) &&
                    ((t == grid[y-1 + x * (rows + 2)]) ||
                     (t == grid[y+1 + x * (rows + 2)]) ||
                     (t == grid[y + (x-1) * (rows + 2)]) ||
                     (t == grid[y + (x+1) * (rows + 2)])))
                {
                    over = false;
                }
            }
        return over;
    }

    /**
     * Returns true if the game is cleared
     */
    private boolean isCleared()
    {
        boolean ok = true;
        for (int x = 1; ok && x < (columns + 1); ++x)
            for (int y = 1; ok && y < (rows + 1); ++y)
            {
                if (grid[y + x * (rows + 2)] != 0)
                    ok = false;
            }
        return ok;
    }

    public final void startGame(int level)
    {
        // Level 1 scores nothing, because each removal adds (n - 1) * scoreStep.
        scoreStep = level - 1;
        // Start with the same palette every time
        for (int i = 0; i < palette.length; ++i)
            palette[i] = basePalette[i];

        // The level is also the number of colors used, so shuffling picks a different subset of
        // the palette for each game.
        if (level < palette.length) // Shuffle only when not all colors are used
        {
            // Permutate old palette
            for (int i = 0; i < 6; ++i)
            {
                // Choose two random colors and swap places
                int first = random.nextInt() % palette.length;
                if (first < 0)
                    first = -first;
                int second = first;
                while (second == first)
                {
                    second = random.nextInt() % palette.length;
                    if (second < 0)
                        second = -second;
                }
                int t = palette[first];
                palette[first] = palette[second];
                palette[second] = t;
            }
        }
        fillBoard(level);

        cursorX = (columns + 2) >> 1;
        cursorY = (rows + 2) >> 1;
        falling = false;

        state = 0;
        score = 0;
        // Every cell starts filled, because fillBoard fills every column completely.
        remaining = rows * columns;
    }

    /** Helper function to return a random number between 0 and n - 1 */
    private int randomBelow(int n)
    {
        int t;
        if ((t = random.nextInt() % n) < 0)
            t = -t;
        return t;
    }

    private void fillBoard(int colors)
    {
        // Erase the board
        for (int i = 0; i < grid.length; ++i)
            grid[i] = 0;
        // Target: half the grid to be undeleted
        int n = 100;
        // Placements stop when this many doubles have fit or after 100 failed tries in a row, e.g.
        // 12 columns and 14 rows give (13 * 12) / 2 - 2 = 76.
        int t = ((rows-1) * columns) >> 1;
        
        t -= 2;
        while ((t > 0) && (n > 0))
        {
            // Choose a color, a column and a starting row at the top
            int color = randomBelow(colors) + 1;
            int column = randomBelow(columns) + 1;
            // Tiles are inserted in the lower half, e.g. 14 rows give a start row from 8 to 10,
            // and then fall.
            int startRow = randomBelow(rows >> 2) + 1 + (rows >> 1);
            // choose whether the double should be vertical or horizontal
            int horz = (column == columns) ? 0 : randomBelow(2);
            
            boolean ok = false;

            // See if the doubles will fall where we want them to
            int l = countEmpty(column);
            if (horz != 0)
                ok = (l > 0) && (countEmpty(column + 1) > 0);
            else
                ok = (l > 1);

            // If so, put them there and see where they fall
            if (ok)
            {
                // Each success resets the failure budget, so only 100 misses in a row end this
                // phase.
                --t;
                n = 100;

                if (horz != 0)
                {
                    insertTile(column + 1, startRow, color);
                }
                else
                    insertTile(column, startRow + 1, color);
                insertTile(column, startRow, color);
                
                // The two tiles settle before the next pair's space check, because countEmpty
                // assumes the gaps sit at the top.
                while (hasGaps())
                    dropTiles();
            }
            else
                n--;
        }

        // Fill the rest of the board so that it can be cleared
        for (int x = 1; x < (columns + 1); ++x)
        {
            int l = countEmpty(x);
            // Every column is topped up with same-colored vertical pairs, so removing in reverse
            // order can clear the board.
            while (l > 1)
            {
                // Choose a color but not a column since we'll keep trying until
                // we find a place we like
                int color = randomBelow(colors) + 1;
                int startRow = randomBelow(rows >> 2) + 1 + (rows >> 1);
                insertTile(x, startRow + 1, color);
                insertTile(x, startRow, color);
                l -= 2;
                
                while (hasGaps())
                    dropTiles();
            }
            // A single leftover space takes the color of the tile below it
            if (l == 1)
                grid[1 + x * (rows + 2)] = grid[2 + x * (rows + 2)];
        }
    }

    // This function is used by fillBoard and returns the number of empty
    // spaces in a column. Since we only check one column at a time (and 
    // since part of the board will be filled in order for the doubles to
    // fall with gravity) the spaces will ALWAYS be at the top.
    private int countEmpty(int column)
    {
        int l = 0;
        for (int i = 1; i < (rows + 1); ++i)
            if (grid[i + column * (rows + 2)] == 0)
                ++l;
        return l;
    }
    private void insertTile(int column, int row, int color)
    {
        // An occupied cell has the tiles at and above it pushed up one row to make room for the
        // new tile.
        if (grid[row + column * (rows + 2)] != 0)
        {
            // Shift stuff up to make room
            for (int i = 1; i <= row; ++i)
                grid[i - 1 + column * (rows + 2)] = grid[i + column * (rows + 2)];
        }
        grid[row + column * (rows + 2)] = color;
    }
    // Cell width and height are identical
    int cellWidth, cellHeight;
    // Returns the number of tiles removed
    private synchronized  int removeGroup(int column, int row)
    {
        // Cells are set to zero before recursing, so the flood fill never counts a cell twice and
        // stops at the zero border.
        int n = 1;
        int color = grid[row + column * (rows + 2)];
        grid[row + column * (rows + 2)] = 0;
        --remaining;

        if (color == grid[row - 1 + column * (rows + 2)])
            n += removeGroup(column, row - 1);
        if (color == grid[row + 1 + column * (rows + 2)])
            n += removeGroup(column, row + 1);
        if (color == grid[row + (column - 1) * (rows + 2)])
            n += removeGroup(column - 1, row);
        if (color == grid[row + (column +1 ) * (rows + 2)])
            n += removeGroup(column + 1, row);
        return n;
    }
    // Score and remaining are both package-visible so that the main game can 
    // quickly get at these values to display the score and check 
    // remaining
    int score, remaining;
    // Multiplied by (n - 1) in the score calculation - 
    // higher levels give more points
    private int scoreStep;
    int cursorX, cursorY;
    boolean falling;
    // Used for smooth falling animation between frames
    int fallTimer;

    public final synchronized void select()
    {
        // Don't even try when running the falling animation
        if (falling)
            return;

        // Find out if the cursor is at a non-empty square, and if so, get
        // the color of the tile.
        int color;
        // Single tiles with no matching neighbour cannot be removed.
        if (((color = grid[cursorY + cursorX * (rows + 2)]) != 0) &&
            ((color == grid[cursorY - 1 + cursorX * (rows + 2)]) ||
             (color == grid[cursorY + 1+ cursorX * (rows + 2)]) ||
             (color == grid[cursorY + (cursorX - 1) * (rows + 2)]) ||
             (color == grid[cursorY + (cursorX + 1) * (rows + 2)])))
        {
            score += (removeGroup(cursorX, cursorY) - 1) * scoreStep;
            falling = hasGaps();
            fallTimer = 0;
        }
    }

    public final void moveCursor(int deltaX, int deltaY)
    {
        cursorX += deltaX;
        cursorY += deltaY;
        // Wrap
        if (cursorX == 0)
            cursorX = columns;
        if (cursorY == 0)
            cursorY = rows;
        if (cursorX == columns + 1)
            cursorX = 1;
        if (cursorY == rows + 1)
            cursorY = 1;
    }

    // This function is only called when the board contains gaps - this
    // must be verified before calling this function.
    private void dropTiles()
    {
        // Go through every column
        for (int x = 1; x < (columns + 1); ++x)
        {
            // Find the lowest empty space in the column
            int y = rows; 
            // The loop ends at row 0, which is always zero, even when a column is full.
            while (grid[y + x * (rows + 2)]!= 0)
                --y;

            // Move all tiles above it down one step to fill the gap
            for (; y > 0; --y)
                grid[y + x * (rows + 2)]= grid[y - 1 + x * (rows + 2)];
        }
    }

    private boolean hasGaps()
    {
        // Go through every column
        boolean ok = true;
        for (int x = 1; ok && x < (columns + 1); ++x)
        {
            // Find the lowest empty space in the column
            int y= rows; 
            // A gap counts only when a tile sits above the lowest empty cell; empty space at the
            // top is fine.
            while (grid[y + x * (rows + 2)] != 0)
                --y;

            // Look for a tile above the gap
            while (grid[y + x * (rows + 2)] == 0 && y > 0)
                --y;
            if (y > 0)
                ok = false;
        }
        return !ok;
    }
    int frames;
    public final void paint(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, width, height);

        g.setColor(255);
        for (int x = 0; x < columns + 1; ++x)
            g.drawLine(offsetX + x * cellWidth, 0, offsetX + x * cellWidth, 0 + rows * cellHeight);
        for (int y = 0; y < rows + 1; ++y)
            g.drawLine(offsetX, y * cellHeight, offsetX + columns * cellWidth, y * cellHeight);

        if (falling)
        {
            ++fallTimer;
            // One row of drop happens every cellHeight frames, one pixel per frame.
            if (fallTimer == cellHeight)
            {
                fallTimer = 0;
                dropTiles();
                falling = hasGaps();
            }
        }
        for (int x = 1; x < columns + 1; ++x)
        {
            int offset = 0;
            for (int y = rows; y > 0; --y)
            {
                int color = grid[y + x * (rows + 2)];
                // Draw tiles with a smooth falling animation
                if (color == 0)
                {
                    // Tiles above the lowest gap in the column are shifted down by fallTimer
                    // pixels to animate the fall.
                    if (offset == 0)
                        offset = fallTimer;
                }
                else
                {
                    g.setColor(palette[color - 1]);
                    g.fillRect(offsetX + 1 + (x - 1) * cellWidth, offset + 1 + (y - 1) * cellHeight,
                               cellWidth - 1, cellHeight - 1);
                }
            }
        }

        // Info text
        g.setColor(0xFFFFFF);
        g.drawString(remaining + "/" + (columns * rows) + "  Score:" +score, 0, height, Graphics.BOTTOM | Graphics.LEFT);
        ++frames;
        // The status line alternates red and green on every frame.
        g.setColor((frames & 1) == 0 ? 0xFF0000 : 0x00FF00);

        if (falling)
        {
            g.drawString("Wait...", width, height, Graphics.BOTTOM | Graphics.RIGHT);
            g.drawRect(offsetX + (cursorX - 1) * cellWidth, 0 + (cursorY - 1) * cellHeight, cellWidth, cellHeight);
        }
        else if (isCleared())
        {
            g.drawString("You won!", width, height, Graphics.BOTTOM | Graphics.RIGHT);
            // state is set only here in paint, so it changes only when the board is redrawn.
            state = 1; // Tell the Main canvas that all tiles are cleared
        }
        else if (hasNoMoves())
        {
            g.drawString("Game Over!", width, height, Graphics.BOTTOM | Graphics.RIGHT);
            state = 2; // Tell the Main canvas that the game is lost
        }
        else
        {
            g.drawString("Move!", width, height, Graphics.BOTTOM | Graphics.RIGHT);
            g.drawRect(offsetX + (cursorX - 1) * cellWidth, 0 + (cursorY - 1) * cellHeight, cellWidth, cellHeight);
        }
    }
    int state;
}
