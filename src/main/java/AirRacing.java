/*
 * Builds the game's shared objects once, on the first start: the font, the bank, the menu cursor,
 * the race canvas and the main menu. It then loads the music and any saved pilot history, starts a
 * repaint timer and shows the main menu. The screens reach each other through this object and the
 * static nextScreen code.
 */
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class AirRacing extends MIDlet {

    /**
     * Read and cleared by InfoScreen.showNotify: 17 restarts the canvas's current mode, 18 banks
     * canvas.totalScore, and any other value just shows the menu.
     */
    static int nextScreen;
    int screenWidth = 128;
    int screenHeight = 160;
    /**
     * 1 while sound is off, 0 while on; the Sound menu items set it.
     */
    int soundOff;
    String saveText;
    Display display;
    RaceCanvas canvas;
    InfoScreen infoScreen;
    GameTimer timer;
    GameFont font;
    Font bigFont;
    Player music;
    Bank bank;
    MenuCursor menu;

    public final void startApp() {
        // Guards against a second startApp call, which would otherwise rebuild every screen and
        // schedule another timer.
        if (display == null) {
            display = Display.getDisplay(this);
            font = new GameFont();
            bigFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
            bank = new Bank();
            menu = new MenuCursor();
            canvas = new RaceCanvas(this);
            canvas.setFullScreenMode(true);
            infoScreen = new InfoScreen(this);
            try {
                // If loading fails, music stays null.
                music = Manager.createPlayer(getClass().getResourceAsStream("/music.mid"), "audio/midi");
            } catch (Exception ex) {
                System.out.println(new StringBuffer().append("Error in music loading").append(ex).toString());
            }
            // Null when no record exists or the store fails, and the canvas then keeps its own
            // starting history.
            saveText = SaveStore.load();
            if (saveText != null) {
                canvas.parseSaveData(saveText);
            }
            timer = new GameTimer(display);
            // The first repaint comes after 100 ms, then one every 100 ms.
            new Timer().schedule(timer, 100, 100);
            display.setCurrent(infoScreen);
        }
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
        timer.cancel();
    }
}
