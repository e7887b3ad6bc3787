/*
 * Plays Aces Races through GameDriver, reading and setting RaceCanvas's private fields by
 * reflection. The tests cover the betting table, stake limits, the history dialog, the race
 * phases, payouts, saving, the odds tables and the finish-order sort. Frames are run by hand, so
 * every wait is counted in frames rather than time.
 */
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import static org.junit.Assert.*;

public class AcesRacesTest extends GameDriver {

    /** Aces Races from the main menu, past the intro to the betting table. */
    private void openBetting() throws Exception {
        // Down and Fire choose Aces Races; one frame brings the canvas to screen 222, and Fire
        // closes the intro.
        launch();
        press(DOWN);
        press(FIRE);
        frames(1);
        assertEquals(222, canvas.screen);
        press(FIRE);
    }

    /** Picks the pilot, fire, Up once for each $10, fire to confirm. */
    private void stake(int pilot, int tens) throws Exception {
        // The pilot must be one the cursor can reach, or the loop never ends.
        while (field("selectedPilot") != pilot) {
            press(DOWN);
        }
        press(FIRE);
        // Each Up raises the stake by $10, taken from the cash.
        for (int i = 0; i < tens; i++) {
            press(UP);
        }
        press(FIRE);
    }

    private int expectedReturn(int pilot, int stake) throws Exception {
        // Integer arithmetic: odds 7/2 with a stake of 20 give 20 × 7 / 2 + 20 = 90.
        return ints("oddsNumerator")[pilot] * stake / ints("oddsDenominator")[pilot] + stake;
    }

    /** Bet(#), then frames until the photo finish. */
    private void raceToPhotoFinish() throws Exception {
        press(POUND);
        // Phase 2 is the photo finish; screen 0 is the race itself.
        framesUntil(() -> canvas.screen == 0 && field("phase") == 2, 3000);
    }

    /** Fire through the photo finish, ranking and result. */
    private void collect() throws Exception {
        // Photo finish to ranking (phase 3), to result (phase 4), then on to the next betting
        // round.
        press(FIRE);
        press(FIRE);
        press(FIRE);
        frames(1);
    }

    @Test
    public void aBetStakesCashOnAPilotAndWorksOutTheReturnFromItsOdds() throws Exception {
        launch();
        press(DOWN);
        press(FIRE);
        frames(1);
        assertEquals("the intro first", 0, field("betOpen"));
        assertEquals(500, canvas.totalScore);
        press(FIRE);
        assertEquals(1, field("betOpen"));

        press(DOWN);
        assertEquals(1, field("selectedPilot"));
        press(UP);
        press(UP);
        // Pilot 1 → 0 → 5.
        assertEquals("Up from the first pilot goes to the last", 5, field("selectedPilot"));
        press(FIRE);
        press(UP);
        press(UP);
        press(UP);
        assertEquals(30, ints("betStake")[5]);
        // Raising the stake takes the cash at once: three Ups make 30 and leave 470 of 500, and
        // Down gives 10 back.
        assertEquals(470, canvas.totalScore);
        press(DOWN);
        assertEquals(20, ints("betStake")[5]);
        assertEquals(480, canvas.totalScore);
        press(FIRE);
        assertFalse((Boolean) value("placingBet"));
        int expected = expectedReturn(5, 20);
        assertEquals(expected, ints("betPayout")[5]);
        assertEquals(20, field("totalStake"));
        assertEquals(expected, field("maxReturn"));

        press(RIGHT);
        assertEquals("Stake/Return columns", 1, field("betView"));
        press(LEFT);
        assertEquals("Odds/Stake columns", 0, field("betView"));
    }

    @Test
    public void stakesStayWithinTheCashAndMaxReturnIsTheBestReturn() throws Exception {
        openBetting();
        // Fire then Down on pilot 0: the stake cannot go below 0.
        press(FIRE);
        press(DOWN);
        assertEquals("no stake below 0", 0, ints("betStake")[0]);
        press(FIRE);
        assertEquals("a confirmed empty stake returns nothing", 0, ints("betPayout")[0]);

        stake(1, 10);
        // The 41 Ups ask for 410, but after 100 on pilot 1 only 400 is left, so the stake stops at
        // 400 and the cash at 0.
        stake(3, 41);
        assertEquals("no stake beyond the cash", 400, ints("betStake")[3]);
        assertEquals(0, canvas.totalScore);
        assertEquals(500, field("totalStake"));
        // maxReturn is the best single payout, not the sum of the payouts.
        assertEquals(Math.max(expectedReturn(1, 100), expectedReturn(3, 400)), field("maxReturn"));
    }

    @Test
    public void zeroOpensAndClosesTheSelectedPilotsHistory() throws Exception {
        openBetting();
        press(DOWN);
        press(ZERO);
        assertEquals(1, field("historyDialog"));
        frames(3);
        // The history text moves up one pixel a frame: 3 frames give -3.
        assertEquals("the story scrolls", -3, field("infoScroll"));
        press(DOWN);
        assertEquals("the table waits behind it", 1, field("selectedPilot"));
        press(ZERO);
        assertEquals(0, field("historyDialog"));
    }

    @Test
    public void theRaceRunsToPhotoFinishRankingAndResultAndPaysTheWinnersReturn() throws Exception {
        openBetting();
        stake(0, 5);
        int cash = canvas.totalScore;
        press(POUND);
        // At most 5 frames to reach the race at phase 0, then 100 frames for phase 1.
        framesUntil(() -> canvas.screen == 0 && field("phase") == 0, 5);
        framesUntil(() -> field("phase") == 1, 100);
        assertEquals("the countdown shows three steps", 3, field("elapsedSeconds"));
        framesUntil(() -> field("phase") == 2, 3000);

        // Cloned because the canvas's arrays are live and change on later presses.
        int[] order = ints("finishOrder").clone();
        int[] positions = ints("lastX");
        int[] sorted = order.clone();
        Arrays.sort(sorted);
        assertArrayEquals("each pilot placed once", new int[] {0, 1, 2, 3, 4, 5}, sorted);
        for (int i = 0; i < 5; i++) {
            // The positions must not increase down the ranking.
            assertTrue("ranked by position at the line", positions[i] >= positions[i + 1]);
        }
        press(FIRE);
        assertEquals("ranking", 3, field("phase"));
        press(FIRE);
        assertEquals("result", 4, field("phase"));
        assertEquals(1, field("raceCount"));
        assertEquals(1, ints("pilotWins")[order[0]]);
        assertEquals(1, ints("pilotSeconds")[order[1]]);
        assertEquals(1, Arrays.stream(ints("pilotWins")).sum());

        press(FIRE);
        // Only a win by pilot 0 pays, on the $50 stake.
        int won = order[0] == 0 ? expectedReturn(0, 50) : 0;
        assertEquals(cash + won, canvas.totalScore);
        assertEquals(canvas.totalScore, game.infoScreen.balance);
        assertEquals(game.saveText, SaveStore.load());
        // The text after "lv" is the race count, here 1.
        assertTrue(game.saveText.endsWith("$::::::lv1"));
        frames(1);
        assertEquals("the next betting round", 222, canvas.screen);
    }

    @Test
    public void theNextBettingRoundStartsWithNoStakeAndNoReturn() throws Exception {
        openBetting();
        stake(0, 3);
        raceToPhotoFinish();
        collect();
        assertEquals(222, canvas.screen);
        assertEquals(0, ints("betStake")[0]);
        assertEquals(0, field("totalStake"));
        assertEquals(0, field("maxReturn"));
        press(POUND);
        // Bet(#) with nothing staked opens the minimum-bet dialog and stays on the table.
        assertEquals("Bet(#) with no stake", 1, field("minBetDialog"));
        assertEquals(222, canvas.screen);
    }

    @Test
    public void oddsDecideThePaceAndAllTheCashLostStartsANewGameWith500() throws Exception {
        openBetting();
        int[] numerator = ints("oddsNumerator");
        int[] denominator = ints("oddsDenominator");
        for (int i = 0; i < 6; i++) {
            // Pilot 0 at evens and the rest at 20/1, so the finish shows the odds setting the
            // pace.
            numerator[i] = i == 0 ? 1 : 20;
            denominator[i] = 1;
        }
        // 51 Ups are capped at all 500 of the cash.
        stake(5, 51);
        assertEquals(500, ints("betStake")[5]);
        raceToPhotoFinish();
        assertEquals("evens beats 20/1 every time", 0, ints("finishOrder")[0]);
        collect();
        assertSame(canvas, current());
        assertEquals(222, canvas.screen);
        // Losing everything starts over with 500 and the intro.
        assertEquals(500, canvas.totalScore);
        assertEquals("a new game opens on the intro", 0, field("betOpen"));
    }

    @Test
    public void saveBanksTheCashAndAcesRacesResumesWithIt() throws Exception {
        openBetting();
        stake(2, 7);
        // Save(*) banks the 500 - 70 = 430 left after the stake and shows the main menu; Fire
        // there picks Aces Races again, since the cursor is still on it.
        press(STAR);
        assertSame(game.infoScreen, current());
        assertEquals(430, game.bank.balance);
        press(FIRE);
        frames(1);
        assertEquals(430, canvas.totalScore);
        assertEquals(0, field("totalStake"));
    }

    @Test
    public void leavingABetRaceGoesBackToTheBankedCash() throws Exception {
        openBetting();
        press(STAR);
        press(FIRE);
        frames(1);
        stake(0, 5);
        assertEquals(1, game.menu.index);
        raceToPhotoFinish();
        // The race resets the main menu's cursor to Time Trial.
        assertEquals("the main menu's cursor is back on top", 0, game.menu.index);
        collect();
        assertNotEquals(500, canvas.totalScore);
        stake(0, 2);
        press(POUND);
        frames(3);
        press(STAR);
        // On the race menu, Up twice from Continue reaches Main Menu.
        press(UP);
        press(UP);
        press(FIRE);
        assertSame("Main Menu", game.infoScreen, current());
        // From Time Trial, Down goes to Aces Races, which resumes with the banked 500 rather than
        // the cash after the race.
        press(DOWN);
        press(FIRE);
        frames(1);
        assertEquals(500, canvas.totalScore);
    }

    @Test
    public void betDialogsOpenCloseAndHoldTheTable() throws Exception {
        openBetting();
        press(POUND);
        assertEquals(1, field("minBetDialog"));
        // While a dialog is open, keys leave the table alone.
        press(DOWN);
        assertEquals(0, field("selectedPilot"));
        press(STAR);
        assertSame("no Save(*) behind the dialog", canvas, current());
        press(POUND);
        assertEquals(0, field("minBetDialog"));
        press(POUND);
        press(FIRE);
        assertEquals("fire closes it", 0, field("minBetDialog"));
        assertFalse((Boolean) value("placingBet"));

        press(FIRE);
        press(UP);
        press(POUND);
        assertEquals("affirm the stake first", 1, field("affirmDialog"));
        assertEquals(222, canvas.screen);
        press(UP);
        assertEquals(10, ints("betStake")[0]);
        press(FIRE);
        assertEquals(0, field("affirmDialog"));
        press(FIRE);
        press(POUND);
        // With the stake confirmed, Bet(#) moves on to screen 2220.
        assertEquals(2220, canvas.screen);
    }

    @Test
    public void everyPilotGetsOddsFromItsOwnTable() throws Exception {
        openBetting();
        Set<Integer>[] seen = new Set[6];
        for (int i = 0; i < 6; i++) {
            seen[i] = new HashSet<Integer>();
        }
        String[] labels = (String[]) value("oddsLabels");
        // 3000 draws give each table the chance to show every value it can produce.
        for (int draw = 0; draw < 3000; draw++) {
            call("generateOdds");
            int[] numerator = ints("oddsNumerator");
            int[] denominator = ints("oddsDenominator");
            assertEquals(1, denominator[0]);
            assertEquals(2, denominator[1]);
            assertEquals(1, denominator[2]);
            assertEquals(2, denominator[3]);
            assertTrue(denominator[4] == 4 || denominator[4] == 5);
            assertTrue(numerator[4] >= 6 && numerator[4] <= 19);
            boolean copied = false;
            for (int i = 0; i < 5; i++) {
                copied |= numerator[5] == numerator[i];
            }
            assertTrue("the sixth pilot takes another's table", copied);
            for (int i = 0; i < 6; i++) {
                assertTrue("better than evens", numerator[i] > denominator[i]);
                assertEquals(numerator[i] + "/" + denominator[i], labels[i]);
                seen[i].add(numerator[i]);
            }
        }
        assertEquals(new HashSet<Integer>(Arrays.asList(2, 3, 4)), seen[0]);
        assertEquals(new HashSet<Integer>(Arrays.asList(3, 4, 5, 7)), seen[1]);
        assertEquals(19, seen[2].size());
        // Pilot 3's numerators over its denominator of 2 are the odd numbers 3 to 19.
        assertEquals(new HashSet<Integer>(Arrays.asList(3, 5, 7, 9, 11, 13, 15, 17, 19)), seen[3]);
    }

    @Test
    public void theFinishOrderSortsByPositionAPassAFrame() throws Exception {
        openBetting();
        int[] positions = ints("lastX");
        int[] order = ints("finishOrder");
        // Pilots 1 and 3 tie at 50.
        System.arraycopy(new int[] {10, 50, 30, 50, 0, 20}, 0, positions, 0, 6);
        set("phase", Integer.valueOf(1));
        // Each call makes one pass; the phase only becomes 2 once the order is sorted.
        call("sortFinishOrder");
        assertEquals("still sorting", 1, field("phase"));
        for (int pass = 0; pass < 6 && field("phase") != 2; pass++) {
            call("sortFinishOrder");
        }
        assertEquals(2, field("phase"));
        assertArrayEquals("ties keep their order", new int[] {1, 3, 2, 5, 0, 4}, order);
        // The positions are sorted in place along with the order.
        assertArrayEquals(new int[] {50, 50, 30, 20, 10, 0}, positions);
    }
}
