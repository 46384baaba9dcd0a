import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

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
        phone.keys(Canvas.UP, 1);
        phone.keys(Canvas.FIRE, 1);
        assertEquals(2, phone.screen());
        assertEquals(168, phone.canvas.field.remaining);
        assertEquals(0, phone.canvas.field.state);
    }
}
