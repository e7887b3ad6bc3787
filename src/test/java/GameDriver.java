import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Starts the real MIDlet in MicroEmulator's headless mode and plays it: keys go through the
 * emulator's display, and the frames that the game loop would paint run on the display's own thread.
 */
abstract class GameDriver {

    /**
     * Key codes as the emulator's canvas gives them: negative for the game keys, ASCII for *, #
     * and 0.
     */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int STAR = 42;
    static final int POUND = 35;
    static final int ZERO = 48;

    interface Condition {
        boolean holds() throws Exception;
    }

    AirRacing game;
    RaceCanvas canvas;
    DisplayAccess display;
    private Graphics graphics;

    @Before
    public void forgetSavedGames() {
        // Deletes the emulator's files under the home directory, including the file record store,
        // so each test starts as a first run.
        delete(new File(System.getProperty("user.home"), ".microemulator"));
    }

    /** Starts the MIDlet, and stops its game loop: the test runs the frames. */
    void launch() throws Exception {
        launchWithGameLoop();
        // Cancelled right after start; any tick that already ran only repainted.
        game.timer.cancel();
    }

    /** Starts the MIDlet as a phone would, with a record store kept on disk across restarts. */
    void launchWithGameLoop() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "AirRacing"});
        game = (AirRacing) MIDletBridge.getCurrentMIDlet();
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        canvas = game.canvas;
        // Off-screen image at the game's own size for frames() to paint into.
        graphics = Image.createImage(game.screenWidth, game.screenHeight).getGraphics();
        settle();
    }

    void press(int keyCode) throws Exception {
        display.keyPressed(keyCode);
        // Press and release together; hold and release split them for keys that act while held.
        display.keyReleased(keyCode);
        settle();
    }

    void hold(int keyCode) throws Exception {
        display.keyPressed(keyCode);
        settle();
    }

    void release(int keyCode) throws Exception {
        display.keyReleased(keyCode);
        settle();
    }

    Displayable current() {
        return display.getCurrent();
    }

    /** Paints the displayed screen as the game loop does, count times. */
    void frames(final int count) throws Exception {
        onDisplayThread(new Runnable() {
            public void run() {
                for (int i = 0; i < count; i++) {
                    display.paint(graphics);
                }
            }
        });
    }

    /** Runs frames until the condition holds; fails after max frames. */
    int framesUntil(Condition condition, int max) throws Exception {
        for (int i = 0; i < max; i++) {
            if (condition.holds()) {
                return i;
            }
            frames(1);
        }
        // fail throws, so this return is never reached.
        fail("not reached in " + max + " frames");
        return max;
    }

    /** Waits until the display has handled the keys, and the screen changes that they queue in turn. */
    void settle() throws Exception {
        // Three empty calls, each queued behind what came before: a key can queue a screen change
        // that queues another.
        for (int i = 0; i < 3; i++) {
            onDisplayThread(new Runnable() {
                public void run() {
                }
            });
        }
    }

    private void onDisplayThread(final Runnable action) throws Exception {
        // The array and latch carry the outcome back from the display thread.
        final Throwable[] thrown = new Throwable[1];
        final CountDownLatch done = new CountDownLatch(1);
        display.getDisplay().callSerially(new Runnable() {
            public void run() {
                try {
                    action.run();
                } catch (Throwable t) {
                    thrown[0] = t;
                } finally {
                    done.countDown();
                }
            }
        });
        // A display that doesn't answer within 10 s fails the test instead of hanging it.
        assertTrue("the display answers", done.await(10, TimeUnit.SECONDS));
        if (thrown[0] != null) {
            // Rethrown on the test thread, so a failure inside a frame fails the test.
            throw new AssertionError(thrown[0]);
        }
    }

    int field(String name) throws Exception {
        return ((Integer) value(name)).intValue();
    }

    int[] ints(String name) throws Exception {
        return (int[]) value(name);
    }

    Object value(String name) throws Exception {
        return declared(name).get(canvas);
    }

    void set(String name, Object value) throws Exception {
        declared(name).set(canvas, value);
    }

    Object call(String method, Object... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            // getDeclaredMethod matches the classes exactly: an Integer argument finds only an
            // Integer parameter, never int.
            types[i] = args[i].getClass();
        }
        Method m = RaceCanvas.class.getDeclaredMethod(method, types);
        m.setAccessible(true);
        return m.invoke(canvas, args);
    }

    private static Field declared(String name) throws Exception {
        // A field renamed in RaceCanvas fails here at run time.
        Field f = RaceCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Children go first, because File.delete won't remove a directory that isn't empty.
        file.delete();
    }
}
