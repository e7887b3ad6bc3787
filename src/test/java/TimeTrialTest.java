/*
 * Drives the time-trial mode end to end through simulated key presses and single-frame steps,
 * reading the game's internal fields by name to check each result. The helpers are called in
 * order: chooseRacer reaches the racer screen, takeOff starts a race, fly pilots it (or lets it
 * drift) to the landing phase, and land waits for the scorecard screen. fly reports the frames the
 * race clock ran so that tests can recompute elapsed seconds. The tests cover racer selection,
 * steering and turbo, time-left scoring, missed-gate penalties, game over, and qualifying on the
 * exact time.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class TimeTrialTest extends GameDriver {

    /** Time Trial from the main menu, to the choose-racer screen. */
    private void chooseRacer() throws Exception {
        launch();
        press(FIRE);
        frames(1);
    }

    /** Select(*) loads the course; fire past the intro, fire past "Round N": take-off. */
    private void takeOff() throws Exception {
        press(STAR);
        frames(1);
        press(FIRE);
        press(FIRE);
    }

    /**
     * Flies until the landing; piloted, steered through each next gate, with turbo held while on line.
     * Returns the frames that the race clock ran.
     */
    private int fly(boolean piloted) throws Exception {
        int clockFrames = 0;
        int steer = 0;
        boolean turbo = false;
        // Phase 5 is the landing, and the bound of 3000 frames stops a race that never lands.
        // Steering only acts in phases 2 and 4, the outbound and return legs.
        for (int n = 0; n < 3000 && field("phase") != 5; n++) {
            int phase = field("phase");
            if (piloted && (phase == 2 || phase == 4)) {
                int want = steering(phase);
                // The old key is released before the new one is held, so at most one direction is
                // ever down.
                if (want != steer) {
                    if (steer != 0) {
                        release(steer);
                    }
                    if (want != 0) {
                        hold(want);
                    }
                    steer = want;
                }
                // Speed 4 is cruise with fire up. Releasing before holding makes fire start again
                // from an up key; once speed reads 8 this branch stops repeating. Turbo is dropped
                // while turning.
                if (want == 0 && field("speed") == 4) {
                    release(FIRE);
                    hold(FIRE);
                    turbo = true;
                } else if (want != 0 && turbo) {
                    release(FIRE);
                    turbo = false;
                }
            }
            frames(1);
            // Phase is read after the frame, so a frame counts when it ends in phases 2 to 4. At
            // 10 frames a second, 600 counted frames are 60 seconds.
            phase = field("phase");
            if (phase >= 2 && phase <= 4) {
                clockFrames++;
            }
        }
        assertEquals("landing", 5, field("phase"));
        // Keys are released so none stays held into the scorecard.
        if (steer != 0) {
            release(steer);
        }
        release(FIRE);
        return clockFrames;
    }

    /** The key that turns the plane towards the middle of the next gate not yet flown. */
    private int steering(int phase) throws Exception {
        int[] state = ints("pylonState");
        int[] x = ints("pylonX");
        int gate = -1;
        // On the outbound leg this picks the first unflown pylon among 0 to 24. On the return leg
        // it keeps overwriting, ending with the largest i whose pylon 49-i is unflown. If 25 to 27
        // are flown, that is i=21 (pylon 28). Either way the index reads x, so return pylon 49-i
        // is aimed at gate i's position.
        for (int i = 0; i < 25; i++) {
            if (phase == 2 && gate < 0 && state[i] == 0) {
                gate = i;
            }
            if (phase == 4 && state[49 - i] == 0) {
                gate = i;
            }
        }
        if (gate < 0) {
            return 0;
        }
        int middle = x[gate] - field("cameraX") - (canvas.bgLayer1.getWidth() - game.screenWidth / 2) + 29 - 2;
        int planeX = field("planeX");
        // A dead zone of 3 on each side keeps the plane from twitching. With middle 50, planeX 54
        // gives LEFT while 53 gives 0.
        return planeX > middle + 3 ? LEFT : planeX < middle - 3 ? RIGHT : 0;
    }

    private void land() throws Exception {
        framesUntil(() -> canvas.screen == 1, 200);
    }

    private int count(int[] states, int value) {
        int n = 0;
        for (int state : states) {
            if (state == value) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void nextSlidesToTheFollowingPlaneAndSelectLoadsTheCourse() throws Exception {
        chooseRacer();
        // Screen 221 is the racer choice, which starts on plane 0.
        assertEquals(221, canvas.screen);
        assertEquals(0, field("selectedRacer"));
        press(POUND);
        press(STAR);
        // Select pressed during the 4-frame slide is ignored.
        assertEquals("Select waits for the slide", 221, canvas.screen);
        frames(4);
        assertEquals(1, field("selectedRacer"));
        for (int i = 0; i < 2; i++) {
            press(POUND);
            frames(4);
        }
        assertEquals("after the third plane comes the first", 0, field("selectedRacer"));

        press(STAR);
        frames(1);
        assertEquals(0, canvas.screen);
        assertEquals(-1, field("phase"));
        // Loading leaves the intro in phase -1 on the course background.
        assertEquals(96, canvas.bgLayer1.getWidth());
    }

    @Test
    public void theRaceFliesDownTheGatesAndBackWithSteeringAndTurbo() throws Exception {
        chooseRacer();
        press(STAR);
        frames(1);
        assertEquals("intro", -1, field("phase"));
        press(FIRE);
        assertEquals("round and qualifying time", 0, field("phase"));
        press(FIRE);
        framesUntil(() -> field("phase") == 2, 200);

        hold(FIRE);
        assertEquals(8, field("speed"));
        release(FIRE);
        assertEquals(4, field("speed"));
        int onCourse = field("planeX") + field("cameraX");
        hold(LEFT);
        frames(4);
        release(LEFT);
        // Four frames of steering shift the course position by 9, and the same right turn undoes
        // it exactly.
        assertEquals(onCourse - 9, field("planeX") + field("cameraX"));
        hold(RIGHT);
        frames(4);
        release(RIGHT);
        assertEquals(onCourse, field("planeX") + field("cameraX"));

        fly(true);
        assertEquals("every gate down and back lit green", 50, count(ints("pylonState"), 1));
        assertEquals(0, field("missedCount"));
        land();
    }

    @Test
    public void theScorecardScoresTheTimeLeftAndQualifiesForTheNextRound() throws Exception {
        chooseRacer();
        takeOff();
        fly(true);
        land();
        int elapsed = field("elapsedSeconds");
        assertTrue(elapsed < 120);
        // The score is the seconds left under 120 times 1150, so landing in 100 seconds scores
        // 23000.
        int firstLevel = (120 - elapsed) * 1150;
        assertEquals(firstLevel, field("levelScore"));
        assertEquals(firstLevel, canvas.totalScore);

        press(FIRE);
        assertEquals(2, canvas.round);
        // Each round cuts the qualifying time by 5 seconds.
        assertEquals(115, canvas.qualifyTime);
        frames(1);
        assertEquals(0, canvas.screen);
        press(FIRE);
        // The intro and round banner are fired past, as takeOff does.
        press(FIRE);
        fly(true);
        land();
        int secondLevel = (115 - field("elapsedSeconds")) * 1150;
        assertEquals(secondLevel, field("levelScore"));
        assertEquals(firstLevel + secondLevel, canvas.totalScore);
    }

    @Test
    public void missedGatesCostFourSecondsEachAndASlowRaceIsGameOver() throws Exception {
        chooseRacer();
        takeOff();
        // Unpiloted, the plane misses gates, and each miss adds 4 seconds.
        int clockFrames = fly(false);
        int[] states = ints("pylonState");
        int missed = field("missedCount");
        assertTrue(missed > 0);
        assertEquals("a gate missed lights red", missed, count(states, -1));
        assertEquals("every gate is passed or missed", 50, count(states, 1) + missed);
        // With 900 clock frames and 6 misses, this gives 90 + 24 = 114.
        assertEquals(clockFrames / 10 + 4 * missed, field("elapsedSeconds"));
        land();
        assertTrue(field("elapsedSeconds") > 120);
        assertEquals(0, field("levelScore"));
        assertEquals(0, canvas.totalScore);

        press(FIRE);
        assertSame("game over: the main menu", game.infoScreen, current());
        press(FIRE);
        // From the menu, fire starts over at round 1 with 120 seconds.
        assertSame(canvas, current());
        assertEquals(1, canvas.round);
        assertEquals(120, canvas.qualifyTime);
    }

    @Test
    public void landingOnTheQualifyingTimeStillQualifies() throws Exception {
        chooseRacer();
        takeOff();
        fly(true);
        // The qualifying time is set to the exact time flown, before the scorecard reads it.
        canvas.qualifyTime = field("elapsedSeconds");
        press(FIRE);
        frames(1);
        assertEquals("fire skips the landing to the scorecard", 1, canvas.screen);
        // No seconds are left, so the score is 0, yet equal time still advances the round.
        assertEquals(0, field("levelScore"));
        press(FIRE);
        assertEquals(2, canvas.round);
        assertSame(canvas, current());
    }
}
