/*
 * Draws strings in the small plain system font, in the colour chosen by the last select call.
 * After drawing, it puts back the caller's Graphics colour.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** The game's text: the small system font in style 0 black, 1 white or 2 yellow. */
final class GameFont {

    private Font small = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private int color;

    public final void select(int style) {
        switch (style) {
            case 1:
                color = 0xFFFFFF;
                break;
            case 2:
                color = 0xFFFF00;
                break;
            // Any style other than 1 or 2, 0 included, gives black.
            default:
                color = 0x000000;
                break;
        }
    }

    public final void draw(Graphics g, String text, int x, int y, int anchor) {
        // The colour is saved so that the caller's own fills keep their colour after the text is
        // drawn.
        int previous = g.getColor();
        g.setFont(small);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
        g.setColor(previous);
    }
}
