/*
 * Runs the whole MIDlet through GameDriver: startup with the real game loop, parsing of the save
 * text, both menus, pause, sound against the music player's state, pilot history kept across a
 * restart, and Exit.
 */
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

public class AirRacingTest extends GameDriver {

    private void restart() throws Exception {
        // Cancels the running instance's timer before a new headless launch reads the saved store.
        game.destroyApp(true);
        launch();
    }

    /** From the main menu's Time Trial to the plane flying down the course. */
    private void flyTimeTrial() throws Exception {
        press(FIRE);
        frames(1);
        press(STAR);
        frames(1);
        press(FIRE);
        press(FIRE);
        // At most 200 frames to reach phase 2, when the plane flies.
        framesUntil(() -> field("phase") == 2, 200);
    }

    @Test
    public void startsOnTheMainMenuWithThePilotHistorySavedBefore() throws Exception {
        launchWithGameLoop();
        assertSame(game.infoScreen, current());
        assertEquals(0, game.menu.index);
        press(FIRE);
        for (int i = 0; i < 200 && game.timer.ticks < 3; i++) {
            Thread.sleep(50);
        }
        assertTrue("the game loop paints the race, ten frames a tick", game.timer.ticks >= 3);
        assertEquals(221, canvas.screen);
        // Each pair gives pilotSeconds then pilotWins, as 1@2 gives 1 and 2 to pilot 0; the number
        // after "lv" is the race count, 130.
        SaveStore.store("1@2/3*4~5^6(7)8!9#10%11&12$::::::lv130");
        restart();
        assertSame(game.infoScreen, current());
        assertArrayEquals(new int[] {1, 3, 5, 7, 9, 11}, ints("pilotSeconds"));
        assertArrayEquals(new int[] {2, 4, 6, 8, 10, 12}, ints("pilotWins"));
        assertEquals(130, field("raceCount"));
    }

    @Test
    public void aBrokenSaveTextKeepsWhatItCouldReadAndTheGameGoesOn() throws Exception {
        launch();
        // Pilot 0 reads 4 and 5; "six" stops the reading, so pilot 1 and the race count stay 0.
        canvas.parseSaveData("4@5/six*7~");
        assertEquals(4, ints("pilotSeconds")[0]);
        assertEquals(5, ints("pilotWins")[0]);
        assertEquals(0, ints("pilotSeconds")[1]);
        assertEquals(0, field("raceCount"));
        flyTimeTrial();
    }

    @Test
    public void theMainMenuMovesItsCursorAndStartsEitherMode() throws Exception {
        launch();
        press(UP);
        // Up wraps from Time Trial to Exit.
        assertEquals("Up from the top goes to Exit", 3, game.menu.index);
        press(DOWN);
        assertEquals(0, game.menu.index);
        press(FIRE);
        assertSame(canvas, current());
        assertEquals(1, canvas.mode);
        assertEquals(1, canvas.round);
        assertEquals(120, canvas.qualifyTime);
        frames(1);
        assertEquals("choose racer", 221, canvas.screen);

        press(STAR);
        frames(1);
        press(LEFT_SOFT);
        press(UP);
        press(UP);
        // On the race menu, Up twice from Continue reaches Main Menu.
        press(FIRE);
        assertSame(game.infoScreen, current());
        press(DOWN);
        press(FIRE);
        assertSame(canvas, current());
        assertEquals(2, canvas.mode);
        assertFalse("the race menu left behind is closed", canvas.menuOpen);
        frames(1);
        assertEquals("betting", 222, canvas.screen);
        assertEquals(500, canvas.totalScore);
    }

    @Test
    public void theRaceMenuContinuesStartsANewGameAndGoesToTheMainMenu() throws Exception {
        launch();
        flyTimeTrial();
        press(STAR);
        assertTrue(canvas.menuOpen);
        int cameraY = field("cameraY");
        frames(5);
        // The camera stays put for 5 frames while the menu is open.
        assertEquals("the race waits behind the menu", cameraY, field("cameraY"));
        press(UP);
        // The race menu has five items, and it wraps.
        assertEquals("Up from Continue goes to Exit", 4, field("menuIndex"));
        press(DOWN);
        press(FIRE);
        assertFalse(canvas.menuOpen);
        frames(5);
        assertTrue(field("cameraY") > cameraY);

        press(LEFT_SOFT);
        assertEquals("the menu opens on Continue", 0, field("menuIndex"));
        // Item 1 of the race menu starts a new game.
        press(DOWN);
        press(FIRE);
        assertSame(canvas, current());
        assertFalse(canvas.menuOpen);
        frames(1);
        assertEquals("a new game: choose racer", 221, canvas.screen);

        press(STAR);
        frames(1);
        press(STAR);
        press(DOWN);
        press(DOWN);
        press(DOWN);
        // Three Downs from Continue reach Main Menu.
        press(FIRE);
        assertSame(game.infoScreen, current());
    }

    @Test
    public void pauseHoldsTheRaceUntilPressedAgain() throws Exception {
        launch();
        flyTimeTrial();
        // The right soft key pauses; both the camera and the clock hold for 30 frames until #
        // resumes.
        press(RIGHT_SOFT);
        assertTrue(canvas.paused);
        int cameraY = field("cameraY");
        int elapsed = field("elapsedSeconds");
        frames(30);
        assertEquals(cameraY, field("cameraY"));
        assertEquals(elapsed, field("elapsedSeconds"));
        press(POUND);
        assertFalse(canvas.paused);
        frames(30);
        assertTrue(field("cameraY") > cameraY);
        assertTrue(field("elapsedSeconds") > elapsed);
    }

    private void assertSound(String label, int soundOff) {
        assertEquals(label, game.infoScreen.menuLabels[2]);
        assertEquals(label, canvas.menuItems[2]);
        assertEquals(soundOff, game.soundOff);
    }

    @Test
    public void musicPlaysInRacesOnlyWhileSoundIsOnAndBothMenusSayWhich() throws Exception {
        launch();
        // Two Downs reach the main menu's Sound item; Fire turns sound off.
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertSound("Sound Off", 1);
        press(UP);
        press(UP);
        flyTimeTrial();
        assertNotEquals(Player.STARTED, game.music.getState());

        press(STAR);
        press(DOWN);
        press(DOWN);
        // Item 2 of the race menu toggles sound as well.
        press(FIRE);
        assertSound("Sound On", 0);
        press(UP);
        press(UP);
        // Continue; the music starts on the next frame.
        press(FIRE);
        frames(1);
        assertEquals(Player.STARTED, game.music.getState());

        press(STAR);
        assertNotEquals("the race menu stops it", Player.STARTED, game.music.getState());
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertSound("Sound Off", 1);
        // Main Menu on the race menu, then the main menu's own Sound item, two below Time Trial,
        // where its cursor still is.
        press(DOWN);
        press(FIRE);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertSound("Sound On", 0);
    }

    @Test
    public void thePilotHistoryOfARaceSurvivesARestart() throws Exception {
        launch();
        press(DOWN);
        press(FIRE);
        frames(1);
        press(FIRE);
        press(FIRE);
        press(UP);
        // Stakes $10 on pilot 0; # then races to the photo finish, and three Fires collect and
        // save the history.
        press(FIRE);
        press(POUND);
        framesUntil(() -> canvas.screen == 0 && field("phase") == 2, 3000);
        press(FIRE);
        press(FIRE);
        press(FIRE);
        int[] wins = ints("pilotWins").clone();
        int[] seconds = ints("pilotSeconds").clone();

        restart();
        assertArrayEquals(wins, ints("pilotWins"));
        assertArrayEquals(seconds, ints("pilotSeconds"));
        assertEquals(1, field("raceCount"));
    }

    /** Fire on Exit: the MIDlet ends, and with it the display that would answer a settle. */
    private void exit() throws Exception {
        // Sent without settle, since after the exit the display no longer answers the wait.
        display.keyPressed(FIRE);
        // Waits up to 100 × 50 ms for the MIDlet to end.
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == game; i++) {
            Thread.sleep(50);
        }
        assertNotSame(game, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void exitEndsTheMidletFromEitherMenu() throws Exception {
        launch();
        // Up from Time Trial reaches Exit.
        press(UP);
        exit();

        launch();
        flyTimeTrial();
        press(STAR);
        // Up from Continue reaches the race menu's Exit.
        press(UP);
        exit();
    }
}
