import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// The help text, read from a resource and wrapped to the screen width.
// It is drawn from the current scroll position down to the bottom of the screen.
final class HelpScreen
{
    Font font = Font.getDefaultFont();
    int width, height;
    // Wrapped lines of the text
    Vector lines = new Vector();
    // First line on the screen
    int top;
    // Number of whole lines that fit on the screen
    int visibleLines;
public HelpScreen(String resource, int W, int H)
    {
        width = W; height = H;
        // Integer division counts only whole lines: a height of 220 with a 13-pixel font gives 16
        // lines.
        visibleLines = height / font.getHeight();
        String text = "";
        try
        {
            InputStream is = getClass().getResourceAsStream(resource);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int c;
            while ((c = is.read()) != -1)
                bytes.write(c);
            is.close();
            // All bytes are decoded at once, so a multi-byte UTF-8 character is never split. If
            // reading fails, text stays empty and there are no lines.
            text = new String(bytes.toByteArray(), "UTF-8");
        }
        catch (Exception e)
        {
        }
        // Each line of the text is a paragraph; line ends may be "\r\n"
        int start = 0;
        // A trailing "\n" adds no paragraph after it, but an empty line between two others does.
        while (start < text.length())
        {
            int end = text.indexOf('\n', start);
            if (end < 0)
                end = text.length();
            String paragraph = text.substring(start, end);
            if (paragraph.endsWith("\r"))
                paragraph = paragraph.substring(0, paragraph.length() - 1);
            wrap(paragraph);
            start = end + 1;
        }
    }

    // Splits one paragraph into lines no wider than the screen, breaking at
    // the last space that fits, or inside a word longer than a line
    private void wrap(String paragraph)
    {
        // A 2-pixel margin on each side, matching the x of 2 used in draw.
        int maxWidth = width - 4;
        // An empty paragraph still takes one blank line; the loop below does not run for it.
        if (paragraph.length() == 0)
            lines.addElement(paragraph);
        int start = 0;
        while (start < paragraph.length())
        {
            int end = start, lastSpace = -1;
            while (end < paragraph.length() &&
                   font.substringWidth(paragraph, start, end + 1 - start) <= maxWidth)
            {
                if (paragraph.charAt(end) == ' ')
                    lastSpace = end;
                ++end;
            }
            // A line breaks at its last space only if the paragraph goes on. A space at start
            // itself is not used, since that would give an empty line.
            if (end < paragraph.length() && lastSpace > start)
                end = lastSpace;
            // A character wider than the screen still takes a line of its own
            if (end == start)
                end = start + 1;
            lines.addElement(paragraph.substring(start, end));
            start = end;
            // Spaces at a break are dropped, so no wrapped line starts with a space.
            while (start < paragraph.length() && paragraph.charAt(start) == ' ')
                ++start;
        }
    }

    public final void draw(Graphics g)
    {
        g.setFont(font);
        for (int i = 0; i < visibleLines && top + i < lines.size(); ++i)
            g.drawString((String) lines.elementAt(top + i), 2, i * font.getHeight(),
                         Graphics.TOP | Graphics.LEFT);
    }

    public final void reset()
    {
        top = 0;
    }

    public final void scrollUp()
    {
        if (top > 0)
            --top;
    }

    // Stops when the last line is on the screen
    public final void scrollDown()
    {
        // top stops at lines.size() - visibleLines: 20 lines with 16 visible let top reach 4. A
        // text that fits on one screen never scrolls.
        if (top + visibleLines < lines.size())
            ++top;
    }
}
