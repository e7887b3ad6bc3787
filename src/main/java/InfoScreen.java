/*
 * Shows the main menu: four labels over a background image, with the shared MenuCursor moved by Up
 * and Down. Fire starts a race mode on the RaceCanvas, toggles sound in both menus, or ends the
 * MIDlet. Each time the menu is shown, showNotify first reads AirRacing.nextScreen. It may go
 * straight back into a race or copy the canvas score into the bank. Both the Fire path and the
 * restart code go through start.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The main menu, and the screen the race canvas hands over to with AirRacing.nextScreen. */
final class InfoScreen extends Canvas {

    private AirRacing owner;
    private Image background;
    String[] lines;
    String[] menuLabels = {
        "Time Trial", "Aces Races", "Sound On", "Exit"
    };
    /**
     * A copy of the bank after a save; after a bet race it equals canvas.totalScore.
     */
    int balance;

    public InfoScreen(AirRacing air) {
        owner = air;
        setFullScreenMode(true);
    }

    /** Drops the background while the race canvas holds its art; showNotify loads it again. */
    public final void prepare() {
        background = null;
    }

    public final void showNotify() {
        switch (AirRacing.nextScreen) {
            // The code is cleared before start, because start shows the canvas and the next
            // showing of this menu must not restart again.
            case 17:
                AirRacing.nextScreen = 0;
                start(owner.canvas.mode);
                return;
            case 18:
                // Saving with $70 staked from $500 leaves 430 here, so the score seen at this
                // point is the cash without the stake.
                owner.bank.balance = owner.canvas.totalScore;
                balance = owner.bank.balance;
                break;
            default:
                break;
        }
        AirRacing.nextScreen = 0;
        // Only reloaded when prepare has dropped it; if loading fails it stays null and paint
        // shows plain black behind the menu.
        if (background == null) {
            try {
                background = Image.createImage("/menubg.png");
            } catch (Exception ex) {
                System.out.println(new StringBuffer().append("Error in image loading").append(ex).toString());
            }
        }
    }

    /**
     * Draws the first count entries centred on x, each lineHeight below the last; count must not
     * exceed lines.length.
     */
    public final void drawWrapped(Graphics g, String[] lines, int x, int y, int count, int lineHeight, int style) {
        owner.font.select(style);
        for (int i = 0; i < count; i++) {
            owner.font.draw(g, lines[i], x, y + i * lineHeight, Graphics.TOP | Graphics.HCENTER);
        }
    }

    public final void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (background != null) {
            g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        // Still black from the fill above. The height is 4 labels × 16 + 4 = 68 px from y 64, so
        // the rows at 68, 84, 100 and 116 lie inside it.
        g.fillRect(24, 64, owner.screenWidth - 48, menuLabels.length * 16 + 4);
        for (int i = 0; i < menuLabels.length; i++) {
            if (i == owner.menu.index) {
                owner.font.select(2);
            } else {
                owner.font.select(1);
            }
            owner.font.draw(g, menuLabels[i], owner.screenWidth / 2, 68 + i * 16, Graphics.TOP | Graphics.HCENTER);
        }
    }

    public final void keyPressed(int keyCode) {
        switch (getGameAction(keyCode)) {
            case Canvas.UP:
                // Wraps around: Up on Time Trial (0) goes to Exit (3), and Down on Exit goes back
                // to 0.
                owner.menu.index = owner.menu.index <= 0 ? menuLabels.length - 1 : owner.menu.index - 1;
                break;
            case Canvas.DOWN:
                owner.menu.index = owner.menu.index >= menuLabels.length - 1 ? 0 : owner.menu.index + 1;
                break;
            case Canvas.FIRE:
                switch (owner.menu.index) {
                    case 0:
                        start(1);
                        break;
                    case 1:
                        start(2);
                        break;
                    case 2:
                        // The race menu's label is changed too, so both menus always show the same
                        // state; soundOff carries it to the race.
                        if (menuLabels[2].equals("Sound On")) {
                            menuLabels[2] = "Sound Off";
                            owner.canvas.menuItems[2] = "Sound Off";
                            owner.soundOff = 1;
                        } else {
                            menuLabels[2] = "Sound On";
                            owner.canvas.menuItems[2] = "Sound On";
                            owner.soundOff = 0;
                        }
                        break;
                    case 3:
                        // destroyApp cancels the game timer before the MIDlet reports itself
                        // destroyed.
                        owner.destroyApp(false);
                        owner.notifyDestroyed();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Repaints after every key, including keys that changed nothing.
        repaint();
    }

    /** Starts a mode as its menu item does: Time Trial from round 1, Aces Races with the cash in balance. */
    private void start(int mode) {
        RaceCanvas canvas = owner.canvas;
        canvas.mode = mode;
        if (mode == 1) {
            canvas.round = 1;
            // Only Time Trial is reset; Aces Races keeps whatever canvas.totalScore holds.
            canvas.qualifyTime = 120;
            canvas.totalScore = 0;
        }
        // A race menu left open when the player went to the main menu would otherwise still be
        // open on return.
        canvas.menuOpen = false;
        canvas.screen = 22;
        owner.display.setCurrent(canvas);
    }
}
