/*
 * Builds HelpScreen from the /h.txt resource and checks that wrapped lines fit the width, keep all
 * the text, and that scrolling stops at both ends.
 */
import static org.junit.Assert.*;

import java.util.Scanner;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

// Wrapping and scrolling of the help text
public class HelpScreenTest
{
    @BeforeClass
    public static void startThePhone() throws Exception
    {
        // fonts need the emulator's device
        new Phone();
    }

    @Test
    public void longLinesWrapWithinTheWidthAndKeepTheText()
    {
        // A 60-pixel width forces the help text to wrap.
        HelpScreen help = new HelpScreen("/h.txt", 60, 220);
        // With the \A delimiter, the Scanner returns the whole resource as one token.
        String text = new Scanner(getClass().getResourceAsStream("/h.txt"), "UTF-8").useDelimiter("\\A").next();
        StringBuffer wrapped = new StringBuffer();
        for (int i = 0; i < help.lines.size(); ++i)
        {
            String line = (String) help.lines.elementAt(i);
            assertTrue(line, Font.getDefaultFont().stringWidth(line) <= 60);
            wrapped.append(line);
        }
        // Whitespace is stripped from both sides because the wrapping drops line ends, carriage
        // returns and the spaces at each break.
        assertEquals(text.replaceAll("\\s", ""), wrapped.toString().replaceAll("\\s", ""));
    }

    @Test
    public void scrollingStopsAtBothEndsOfTheText()
    {
        HelpScreen help = new HelpScreen("/h.txt", 176, 220);
        help.scrollUp();
        assertEquals(0, help.top);
        for (int i = 0; i < help.lines.size(); ++i)
            help.scrollDown();
        // This expects the text to be longer than one 220-pixel screen. Then top stops when the
        // last line is on the screen.
        assertEquals(help.lines.size() - help.visibleLines, help.top);
    }
}
