/*
 * Shows a name box with one OK command and keeps a high-score table as five score and name pairs
 * in the "scores" record store. The constructor loads that table into the menu canvas arrays. When
 * OK is pressed, commandAction takes the typed name and returns to the menu canvas. saveScore
 * sorts the arrays, which carry a sixth, unsaved row, and writes back the first five.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

// Asks for the player's name and keeps the top five scores in a record store.
public final class NameEntry extends TextBox
    implements CommandListener
{

    public NameEntry(Wushu_N60 owner)
    {
        // The box accepts at most 12 characters of any kind.
        super("Your name", "", 12, TextField.ANY);
        midlet = owner;
        // If OK is pressed with an empty box, this default stays as the name, or the last name
        // entered stays.
        playerName = "Player";
        addCommand(new Command("OK", Command.OK, 1));
        setCommandListener(this);
        // midlet.menuCanvas must already exist here, because each loaded row is written straight
        // into its arrays.
        byte data[] = ProgressStore.read("scores");
        if(data != null)
        {
            try
            {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                for(int row = 0; row < 5; row++)
                {
                    midlet.menuCanvas.topScores[row] = in.readInt();
                    midlet.menuCanvas.topScoreNames[row] = in.readUTF();
                }
            }
            catch(Exception e)
            {
                // If a record is short or malformed, the rows read before the failure stay loaded
                // and the rest keep their previous values.
                e.printStackTrace();
            }
        }
    }

    public void commandAction(Command command, Displayable displayable)
    {
        if(getString().length() > 0)
        {
            playerName = getString();
        }
        Wushu_N60.screen = 16;
        midlet.display.setCurrent(midlet.menuCanvas);
    }

    // Orders the six entries highest first and stores the top five.
    public final void saveScore()
    {
        int scores[] = midlet.menuCanvas.topScores;
        String names[] = midlet.menuCanvas.topScoreNames;
        // This is an adjacent-swap sort run over every slot, with length minus one passes, so the
        // highest score ends first. Each name moves with its score. For example, 50,40,30,20,10
        // with 25 in slot 5 becomes 50,40,30,25,20, and 10 falls to slot 5.
        for(int pass = 0; pass < scores.length - 1; pass++)
        {
            for(int row = scores.length - 1; row > 0; row--)
            {
                if(scores[row] > scores[row - 1])
                {
                    int score = scores[row];
                    scores[row] = scores[row - 1];
                    scores[row - 1] = score;
                    String name = names[row];
                    names[row] = names[row - 1];
                    names[row - 1] = name;
                }
            }
        }
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Only rows 0 to 4 are written, in the same int-then-UTF layout that the constructor
            // reads.
            for(int row = 0; row < 5; row++)
            {
                out.writeInt(scores[row]);
                out.writeUTF(names[row]);
            }
            ProgressStore.write("scores", bytes.toByteArray());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    String playerName;
    private Wushu_N60 midlet;
}
