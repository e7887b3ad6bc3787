import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/** The game loop: run every 100 ms, it repaints the displayed canvas, which advances one frame. */
final class GameTimer extends TimerTask {

    int ticks;
    private Display display;

    public GameTimer(Display display) {
        this.display = display;
    }

    /**
     * Runs on the Timer's own thread; a displayed screen that isn't a Canvas is skipped.
     */
    public final void run() {
        Displayable current = display.getCurrent();
        if (current instanceof Canvas) {
            ((Canvas) current).repaint();
        }
    }
}
