import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the MIDlet the way MicroEmulator runs it (headless, memory record store)
// and presses the phone's keys through the emulator's display.
final class Phone
{
    main midlet;
    QuadrikiCanvas canvas;

    Phone() throws Exception
    {
        // The old MIDlet is kept so that one left over from an earlier start is not taken. The
        // loop polls for up to 200 times 50 ms.
        MIDlet previous = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] {"--usesystemclassloader", "main"});
        // startApp runs on the emulator's thread and shows the canvas a moment later
        for (int i = 0; i < 200 && canvas == null; ++i)
        {
            MIDlet m = MIDletBridge.getCurrentMIDlet();
            if (m instanceof main && m != previous && Display.getDisplay(m).getCurrent() instanceof QuadrikiCanvas)
            {
                midlet = (main) m;
                canvas = (QuadrikiCanvas) Display.getDisplay(m).getCurrent();
            }
            else
                Thread.sleep(50);
        }
        if (canvas == null)
            throw new IllegalStateException("the MIDlet did not start");
    }

    Displayable current()
    {
        return Display.getDisplay(midlet).getCurrent();
    }

    // Presses and releases a key, then waits until the emulator has handled it or the MIDlet has ended
    void key(int code) throws Exception
    {
        Display display = Display.getDisplay(midlet);
        DisplayAccess access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        access.keyPressed(code);
        access.keyReleased(code);
        // callSerially runs after the queued key events, so the latch opening means they were
        // handled. The wait is at most 100 times 50 ms and ends early once quit has removed the
        // MIDlet.
        CountDownLatch done = new CountDownLatch(1);
        display.callSerially(done::countDown);
        for (int i = 0; i < 100 && !done.await(50, TimeUnit.MILLISECONDS); ++i)
            if (MIDletBridge.getMIDletContext(midlet) == null)
                return;
    }

    void keys(int action, int times) throws Exception
    {
        for (int i = 0; i < times; ++i)
            key(canvas.getKeyCode(action));
    }

    // The title screen leads to the menu
    static Phone menu() throws Exception
    {
        Phone phone = new Phone();
        phone.keys(Canvas.FIRE, 1);
        return phone;
    }

    // Opens the menu's item: 0 is "new game"
    static Phone open(int item) throws Exception
    {
        Phone phone = menu();
        phone.keys(Canvas.DOWN, item);
        phone.keys(Canvas.FIRE, 1);
        return phone;
    }

    static Phone playing() throws Exception
    {
        return open(0);
    }

    // The canvas keeps its screen, marks and tables private, and main its canvas
    static Object get(Object owner, String name)
    {
        try
        {
            // getDeclaredField finds only fields declared on the object's own class, not inherited
            // ones.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        }
        catch (ReflectiveOperationException e)
        {
            throw new RuntimeException(e);
        }
    }

    Object get(String name)
    {
        return get(canvas, name);
    }

    int screen()
    {
        return (Integer) get("screen");
    }

    static int cell(int column, int row)
    {
        // Columns are 16 cells apart, so rows 1 to 14 never run into the next column: (5, 14) is
        // 94.
        return row + column * 16;
    }

    // Fills the board so that only the given cells (column, row pairs) match, in colour 3.
    // The group is written first, so the running game never sees a board without moves.
    static void board(ColorPuzzle field, int... group)
    {
        boolean[] inGroup = new boolean[field.grid.length];
        for (int i = 0; i < group.length; i += 2)
        {
            inGroup[cell(group[i], group[i + 1])] = true;
            field.grid[cell(group[i], group[i + 1])] = 3;
        }
        for (int column = 1; column <= 12; ++column)
            for (int row = 1; row <= 14; ++row)
                if (!inGroup[cell(column, row)])
                    field.grid[cell(column, row)] = 1 + ((column + row) & 1);
    }

    // Waits for the game loop, which runs on a thread of its own
    static void waitFor(BooleanSupplier condition) throws Exception
    {
        // The wait is 400 times 25 ms at most. On timeout it returns quietly, and the caller's
        // assert then fails.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); ++i)
            Thread.sleep(25);
    }
}
