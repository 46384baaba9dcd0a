import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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

    // Presses and releases a key, then waits until the emulator has handled it
    void key(int code) throws Exception
    {
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        display.keyPressed(code);
        display.keyReleased(code);
        settle();
    }

    void keys(int action, int times) throws Exception
    {
        for (int i = 0; i < times; ++i)
            key(canvas.getKeyCode(action));
    }

    void settle() throws Exception
    {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(done::countDown);
        done.await(5, TimeUnit.SECONDS);
    }

    // The canvas keeps its screen, marks and tables private
    Object get(String name) throws Exception
    {
        Field f = QuadrikiCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(canvas);
    }

    int screen() throws Exception
    {
        return (Integer) get("screen");
    }

    // Waits for the game loop, which runs on a thread of its own
    static void waitFor(java.util.function.BooleanSupplier condition) throws Exception
    {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); ++i)
            Thread.sleep(25);
    }
}
