import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// One of the game's text styles: a colour and an lcdui Font.
public final class GameFont
{

    public GameFont(int colour, int style, int size)
    {
        this.colour = colour;
        font = Font.getFont(Font.FACE_PROPORTIONAL, style, size);
    }

    public final void drawString(Graphics g, String text, int x, int y, int anchor)
    {
        g.setColor(colour);
        g.setFont(font);
        g.drawString(text, x, y, anchor);
    }

    private int colour;
    private Font font;
}
