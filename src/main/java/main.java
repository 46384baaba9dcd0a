/*
 * Shows the game canvas and plays its music when the app starts, and stops the music on pause or
 * destroy. On request it switches to a name box, and its OK command hands the entered name to the
 * canvas and shows the canvas again.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class main extends MIDlet
    implements CommandListener
{
    public main() 
    {
        game = new QuadrikiCanvas(this);
        // The name is limited to five characters and starts out as "Guest".
        nameBox = new TextBox("Enter your name", "Guest", 5, TextField.ANY);
        nameBox.addCommand(okCommand);
        nameBox.setCommandListener(this);
    }

    public final void showNameBox()
    {
        Display.getDisplay(this).setCurrent(nameBox);
    }

    public final void startApp()
    {
        Display.getDisplay(this).setCurrent(game);
        game.playMusic();
    }

    public final void pauseApp()
    {
        game.stopMusic();
    }

    public final void destroyApp(boolean unconditional)
    {
        game.stopMusic();
    }

    final void quit()
    {
        // The music is stopped first, since notifyDestroyed does not call destroyApp.
        destroyApp(false);
        notifyDestroyed();
    }
    public final void commandAction(Command c, Displayable s)
    {
        // Only the OK command reaches the canvas; any other command is just printed.
        if (c.equals(okCommand))
        {
            game.setPlayerName(nameBox.getString());
            Display.getDisplay(this).setCurrent(game);
        }
        else
            System.out.println("zaebis: " + c); 
    }
    private QuadrikiCanvas game;
    private final static Command okCommand = new Command("OK", Command.OK, 1);
    TextBox nameBox;
}
