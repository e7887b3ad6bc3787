/*
 * Runs two biplane games on one canvas, selected by mode. In mode 1 the player flies down a
 * vertically scrolling course through 25 pylon gates and back against a qualifying time. In mode 2
 * six computer pilots race sideways while the player stakes virtual cash on them. paint() both
 * draws and advances the game: each call steps the state machine chosen by screen (race,
 * scorecard, setup, racer choice, betting and loading steps) and, inside a race, by phase and
 * animState. The key handlers only change fields that the next paint reads. Images are loaded per
 * mode and dropped by unloadImages, and mode 2 results are saved through SaveStore as a delimited
 * string that parseSaveData reads back.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Most game state is kept in plain int fields holding numeric codes that paint, keyPressed and
 * keyReleased all switch on. Changing a code's value means changing every switch that tests it.
 */
final class RaceCanvas extends Canvas {

    /**
     * The MIDlet that owns this canvas. It supplies screen size, fonts, music, the display, the
     * info screen, the sound flag, the bank balance and the shared timer.
     */
    private AirRacing owner;
    /**
     * Cached from the owner at construction. Most layout below is relative to these, but some
     * clips and fills use fixed 240x320, 176 or 208 sizes.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Score for the round just flown: (qualifyTime - elapsedSeconds) * 1150, set only when the
     * player finished within the qualifying time. For example, qualifyTime 40 and elapsedSeconds
     * 35 give 5 * 1150 = 5750. resetRace clears it.
     */
    private int levelScore;
    /**
     * In mode 1 this is the running score across rounds. In mode 2 it is the cash balance: stakes
     * are taken from it as they are raised and the winner's payout is added after the race.
     */
    int totalScore;
    /**
     * Frame counter that wraps to 0 after 10000. Mode 1 adds a race second every 10th tick. The
     * mode 2 countdown steps every 15th tick, and pilot speeds are re-rolled every 20th tick in
     * updateRace.
     */
    private int frameTick;
    /**
     * Counts painted frames and wraps after 1000. Every 10th value advances owner.timer.ticks.
     */
    private int paintTick;
    /**
     * Round number shown on the mode 1 round card. It is incremented when the scorecard is
     * confirmed after qualifying.
     */
    int round;
    /**
     * Selects what paint does. 0 is the live race, 1 the mode 1 scorecard, 22 per-mode setup, 221
     * racer choice and 222 the betting table. 2011, 2210 and 2220 are one-frame loading steps that
     * swap images and then move on to another screen value.
     */
    int screen;
    /**
     * In mode 1, race seconds including 4 added for each missed gate. In mode 2 it indexes the
     * countdown images 0 to 3 before the race starts.
     */
    private int elapsedSeconds;
    /**
     * 1 loads and runs the pylon race; 2 loads and runs the betting race. Any other value makes
     * paint draw nothing for screen 0.
     */
    int mode;
    /**
     * Race step. Mode 1: -1 instructions, 0 round card, 1 taxi to the start line, 2 outbound leg,
     * 3 turn-around, 4 return leg, 5 past the start line. Mode 2: -1 passes straight to 0, 0
     * countdown, 1 racing, 2 photo finish, 3 ranking, 4 result.
     */
    private  int phase;
    /**
     * Highlighted entry in the in-game menu. UP and DOWN wrap it over menuItems.
     */
    private int menuIndex;
    /**
     * paused shows only the PAUSED band. menuOpen shows only the menu. While either is set, paint
     * advances no game state.
     */
    boolean paused;
    boolean menuOpen;
    /**
     * Entry 2 is rewritten between "Sound On" and "Sound Off" when selected. The same text is
     * copied to the info screen's menu labels so both menus agree.
     */
    String[] menuItems = {
        "Continue", "New Game", "Sound On", "Main Menu", "Exit"
    };
    /**
     * Shown once the plane has landed back past the start line (mode 1 phase 5). goImage is not
     * cleared by unloadImages.
     */
    private Image goImage;
    /**
     * In mode 1, bgLayer1 to bgLayer12 are six left/right pairs of course strips joined at the
     * screen centre. In mode 2, bgLayer1 is the ground tile and bgLayer3 to bgLayer5 are scenery
     * drawn as a group. On the scorecard and racer-choice screens, bgLayer1 holds the menu
     * background.
     */
    Image bgLayer1;
    Image bgLayer2;
    Image bgLayer3;
    Image bgLayer4;
    Image bgLayer5;
    Image bgLayer6;
    Image bgLayer7;
    Image bgLayer8;
    private Image bgLayer9;
    private Image bgLayer10;
    private Image bgLayer11;
    private Image bgLayer12;
    /**
     * checkpointImage2 is the pylon post. checkpointImage4 is its shadow. checkpointImage supplies
     * the height used to decide when a pylon is near enough the screen to test.
     */
    Image checkpointImage;
    Image checkpointImage2;
    Image checkpointImage4;
    Image startImage;
    /**
     * Eight frames of the turn-around drawn while animState is 100, one per painted frame.
     */
    Image[] planeBodyFrames;
    Image planeDown;
    /**
     * The directional arrays hold two frames each: [0] is the banking frame drawn on the frame a
     * turn starts or ends, and [1] is the held-turn frame drawn while the plane actually moves
     * sideways.
     */
    Image[] planeDownLeft;
    Image[] planeDownRight;
    Image planeUp;
    Image[] planeUpLeft;
    Image[] planeUpRight;
    Image startImage3;
    Image arrowImage;
    /**
     * Mode 2 pilot sprites, one per pilot and indexed by pilot number. On the racer-choice screen
     * the array is reused for three racer pictures.
     */
    Image[] pilotFrames;
    /**
     * Six smoke frames cycled 0 to 5. fireFrames holds ten flame frames: 0 to 4 behind a plane
     * flying down, 5 to 9 behind a plane flying up.
     */
    Image[] smokeFrames;
    Image[] fireFrames;
    Image shadowDown;
    Image shadowUp;
    Image cloudImage;
    Image panelImage;
    /**
     * Digit images 0 to 9 plus a separator at index 10, used by drawQualifyTime and drawRaceTime.
     * In mode 2, tImages is replaced by four countdown images.
     */
    Image[] qImages;
    Image[] tImages;
    Image skyImage;
    Image cloudImage1;
    Image cloudImage2;
    Image cloudImage3;
    /**
     * [0] is the base light panel. [1] is drawn after a gate is passed and [2] after one is
     * missed.
     */
    Image[] lightFrames;

    /**
     * Five animated overlay frames drawn full-screen over the mode 1 course and cycled by
     * overlayFrame.
     */
    Image[] overlayFrames;
    /**
     * Course scroll in pixels; everything on the course is drawn at its course position minus the
     * camera. cameraY runs from 0 at the start line to segmentLength * 4 - screenHeight at the far
     * end.
     */
    private int cameraX;
    private int cameraY;
    /**
     * Racer shown on the choice screen. It cycles 0, 1, 2 through the slide animation.
     */
    private int selectedRacer;
    /**
     * planeX is the plane's horizontal centre, since it is drawn with HCENTER. planeY is its top
     * edge in screen coordinates.
     */
    private int planeX;
    private  int planeY;
    /**
     * Pixels moved per frame along the course. It is 4 normally, doubled by each FIRE press on a
     * leg, and restored to 4 on release.
     */
    private int speed;
    /**
     * Plane drawing code read by paint. 8 and 2 fly straight down and up. 84/86 and 24/26 are
     * banking frames on the outbound and return legs. 844/866 and 244/266 are held turns that move
     * the plane. 100 is the turn-around.
     */
    private int animState;
    /**
     * 1 while LEFT or RIGHT is held. A banking frame reads it to choose between returning to
     * straight flight and continuing into a held turn.
     */
    private int keyHeld;
    /**
     * Sideways pixels per frame for moveLeft and moveRight. resetRace sets it to 3.
     */
    private int moveStep;
    /**
     * Index into planeBodyFrames during the turn-around, 0 to 7.
     */
    private int transitionFrame;
    /** Vertical position of the start line on the course. */
    private int groundLimit = 50;
    /**
     * Seconds allowed for a round. The player qualifies when elapsedSeconds does not exceed it,
     * and each qualified round lowers it by 5.
     */
    int qualifyTime;
    /**
     * Height of one course segment; mode 1 stacks four of them. The far end therefore sits at 4 *
     * 676 = 2704, just past the last pylon at 2600.
     */
    private int segmentLength = 676;
    /**
     * Length of the mode 2 race in pixels. It also scales pilot positions onto the minimap and
     * places the finish line.
     */
    private int courseLength = 2500;
    /**
     * Horizontal repeat distance of the bgLayer3 to bgLayer5 scenery group in mode 2.
     */
    private int tileSpacing = 180;
    /**
     * Current overlayFrames index, 0 to 4.
     */
    private int overlayFrame;
    /**
     * Extra vertical nudge while boosting: +3 on the outbound leg, -3 on the return leg, 0
     * otherwise. A nonzero value also switches the exhaust from smoke to flame.
     */
    private int planeOffsetY;
    /**
     * fxState and fxFrame sequence the flame animation in drawExhaustDown and drawExhaustUp;
     * smokeFrame is the frame of the puff right behind the plane.
     */
    private int fxState;
    private int fxFrame;
    private int smokeFrame;
    /**
     * Random digits redrawn every frame during mode 1 phases 2 to 4. They fill the fraction part
     * of the race time, which has no real sub-second counter.
     */
    private int tenthsDigit;
    private int hundredthsDigit;
    /**
     * Slide state of the racer-choice carousel. 0 is idle, and 1 to 4 are successive frames of a
     * slide that ends by selecting the next racer.
     */
    private int selectState;
    /**
     * Gates missed this round. Each miss has already added 4 to elapsedSeconds, so the scorecard
     * subtracts missedCount * 4 to show flying time alone.
     */
    private int missedCount;
    /**
     * Which light flashes: -1 miss, 1 hit, 0 none. flashCounter counts the frames up to 15 before
     * the light turns off.
     */
    private int flashDir;
    private int flashCounter;
    /**
     * 0 until the first FIRE on the betting screen. While 0 the intro text is drawn and the
     * betting keys are ignored. It is set back to 0 when the balance is refilled to 500.
     */
    private int betOpen;
    /**
     * Course x of each of the 25 pylon gates. It is combined with cameraX and the strip width to
     * find the gate centre on screen.
     */
    private int[] pylonX = new int[] {
        52, 32, 118, 118, 60, 90, 85, 56, 38, 115, 90, 45, 75, 82, 45, 45, 118, 90, 45, 80, 82, 42, 110, 98, 53
    };

    /**
     * Course y of each gate, increasing down the course. The outbound leg meets them in this order
     * and the return leg in reverse.
     */
    private int[] pylonY = new int[] {
        130, 205, 306, 384, 510, 615, 720,
        810, 895, 988, 1105, 1200, 1300,
        1400, 1500, 1585, 1668, 1780, 1880, 1955, 2076, 2207, 2335, 2450, 2600
    };

    /**
     * Half-width of each gate opening. resetRace draws it again as 35 to 45 for every race, so a
     * gate spans 70 to 90 pixels between posts.
     */
    private int[] pylonGap = new int[] {
       0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    /** Gate states: entries 0-24 for the outbound leg, 25-49 for the return leg. */
    private int[] pylonState = new int[] {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    /**
     * Second-place and win counts per pilot, shown in the pilot history box. They are written into
     * the save string and replaced by parseSaveData from the stored copy.
     */
    private int[] pilotSeconds = {
        0, 0, 0, 0, 0, 0
    };
    private int[] pilotWins = {
        0, 0, 0, 0, 0, 0
    };

    /**
     * Two sets of mode 1 cloud positions. They drift right only after the round card is dismissed
     * and wrap to the left of the course. The screen 2210 step rebuilds cloudX1 and both second
     * sets from cloudBaseX and cloudY1.
     */
    private int[] cloudX1 = new int[] {
        60, 203, 24, 90, 20, 80, 16, 66, 132, 24, 86, 24, 108, 72, 36, 120
    };
    private int[] cloudX2 = new int[] {
        60, 203, 24, 90, 20, 80, 16, 66, 132, 24, 86, 24, 108, 72, 36, 120
    };
    private int[] cloudY1 = new int[] {
        120, 151, 288, 492, 695, 727, 900, 950, 1130, 1325, 1548, 1872, 2142, 2178, 2394, 2570
    };
    private int[] cloudY2 = new int[] {
        120, 151, 288, 492, 695, 727, 900, 950, 1130, 1325, 1548, 1872, 2142, 2178, 2394, 2570
    };
    private int[] cloudBaseX = new int[] {
        60, 203, 24, 90, 20, 80, 16, 66, 132, 24, 86, 24, 108, 72, 36, 120
    };
    /**
     * Display names indexed by pilot number; the same index selects the pilot's sprite, plane
     * specs, bio and stats.
     */
    private String[] pilotNames = {
        "John Smith", "Calum McAir", "Ivan Ivanov", "Chuck O'Hare", "Adam Ansel", "Baron Rich"
    };
    /**
     * Starts as a copy of the names, but generateOdds overwrites every entry with an "n/d" odds
     * string before the table is shown.
     */
    private String[] oddsLabels = {
        "John Smith", "Calum McAir", "Ivan Ivanov", "Chuck O'Hare", "Adam Ansel", "Baron Rich"
    };
    /**
     * Row labels for the plane spec table, drawn right-aligned beside the matching planeSpecs
     * value.
     */
    private String[][] planeSpecLabels = new String[][] {
        new String[] {
            "Plane 1:", "Length:", "Wing Span:", "Weight:", "Power:", "Top Speed:", "Roll Rate:"
        },
        new String[] {
            "Plane 2:", "Length:", "Wing Span:", "Weight:", "Power:", "Top Speed:", "Roll Rate:"
        },
        new String[] {
            "Plane 3:", "Length:", "Wing Span:", "Weight:", "Power:", "Top Speed:", "Roll Rate:"
        },
        new String[] {
            "Plane 4:", "Length:", "Wing Span:", "Weight:", "Power:", "Top Speed:", "Roll Rate:"
        },
        new String[] {
            "Plane 5:", "Length:", "Wing Span:", "Weight:", "Power:", "Top Speed:", "Roll Rate:"
        },
        new String[] {
            "Plane 6:", "Length:", "Wing Span:", "Weight:", "Power:", "Top Speed:", "Roll Rate:"
        }
    };

    /**
     * Spec values for each row of planeSpecLabels. Entry 0 is the plane's name, which the pilot
     * history box also shows under the pilot name.
     */
    private String[][] planeSpecs = new String[][] {
        new String[] {
            "Tiger Moth", "6.40 m", "7.08 m", "620 kg", "145 HP", "182 km/h", "335 degrees/second"
        },
        new String[] {
            "Hawker Hart", "8.95 m", "11.35 m", "1345 kg", "324 HP", "296 km/h", "260 degrees/second"
        },
        new String[] {
            "Fokker DR1", "6.05 m","11.60 m", "454 kg", "200 HP", "253 km/h", "380 degrees/second"
        },
        new String[] {
            "Sopwith Camel", "6.70 m", "7.00 m", "700 kg", "110 HP", "189 km/h", "360 degrees/second"
        },
        new String[] {
            "Bristol Bull", "7.62 m", "10.34 m", "998 kg", "344 HP", "260 km/h", "320 degrees/second"
        },
        new String[] {
            "Polikarpov PO2", "8.17 m", "11.40 m", "635 kg", "115 HP", "156 km/h", "300 degrees/second"
        }
    };

    /**
     * X of each pilot when the first pilot reached the finish. sortFinishOrder then rearranges it
     * in step with finishOrder, so lastX[i] stays the position of pilot finishOrder[i].
     */
    private int[] lastX = new int[] {
        0, 0, 0, 0, 0, 0
    };
    /**
     * Horizontal position of each pilot sprite's left edge. pilotY fixes six 20-pixel lanes from y
     * 12 to 112.
     */
    private int[] pilotX = new int[] {
        0, 0, 0, 0, 0, 0
    };
    private int[] pilotY = new int[] {
        12,
        32,
        52,
        72,
        92,
        112
    };
    /**
     * Vertical bob added to each lane: within ±3 during the countdown and ±5 while racing.
     */
    private int[] pilotBob = new int[] {
        0, 0, 0, 0, 0, 0
    };
    /**
     * Per-pilot bob direction: 1 moves the sprite down one pixel, 2 moves it up, 0 holds it.
     */
    private int[] bobDirection = new int[] {
        0, 0, 0, 0, 0, 0
    };
    /**
     * Each pilot's odds as numerator over denominator. A stake s returns n * s / d + s in integer
     * arithmetic, and the odds also set how often the pilot gets the top speed.
     */
    private int[] oddsNumerator = new int[] {
       0, 0, 0, 0, 0, 0
    };
    private int[] oddsDenominator = new int[] {
        0, 0, 0, 0, 0, 0
    };
    /**
     * Stake per pilot, changed in steps of 10. betPayout is the return computed for that stake
     * when the player leaves stake-editing mode.
     */
    private int[] betStake = new int[] {
        0, 0, 0, 0, 0, 0
    };
    private int[] betPayout = new int[] {
        0, 0, 0, 0, 0, 0
    };
    /**
     * Per-pilot offset of the minimap marker, recomputed each racing frame from pilotX.
     */
    private int[] minimapX = new int[] {
        0, 0, 0, 0, 0, 0
    };
    /**
     * Pixels a pilot advances per frame, between 2 and 5. rollOutcomes seeds it and updateRace
     * re-rolls it every 20 frames.
     */
    private int[] pilotMove = new int[] {
        0, 0, 0, 0, 0, 0
    };
    /**
     * Scratch values from the last speed roll: randRoll is the odds roll and randBit the coin flip
     * used when the odds roll fails.
     */
    private int[] randRoll = new int[] {
        0, 0, 0, 0, 0, 0
    };
    private int[] randBit = new int[] {
        0, 0, 0, 0, 0, 0
    };
    /**
     * Speed before the last re-roll and the absolute change. Once the leader passes mid-screen,
     * pilots shift left by the change instead of moving forward.
     */
    private int[] prevMove = new int[] {
        0, 0, 0, 0, 0, 0
    };
    private int[] moveDelta = new int[] {
        0, 0, 0, 0, 0, 0
    };
    /**
     * laneCounter and laneY are only reset by resetRace. smokeIndex gives each of up to twelve
     * trail puffs its own animation frame.
     */
    private int[] laneCounter = new int[] {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    private int[] laneY = new int[] {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    private int[] smokeIndex = new int[] {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    /**
     * Pilot numbers in finishing order, initially 0 to 5. sortFinishOrder permutes it, and the
     * ranking, result and stats all read it.
     */
    private int[] finishOrder = new int[] {
        0, 1, 2, 3, 4, 5
    };
    /**
     * scrollOffset drifts the mode 2 ground 3 pixels per countdown frame. scrollX moves it 8 per
     * racing frame. scrollBg moves the clouds more slowly.
     */
    private int scrollOffset;
    private int scrollX;
    private int scrollBg;
    /**
     * Scratch results of the random draws in generateOdds and its pickPilot helpers. They are kept
     * as fields but read only inside those methods.
     */
    private int randFlag;
    private int randPick;
    private int randA;
    private int randB;
    private int randC;
    private int randD;
    private int randE;
    /**
     * Slide-in hint on the betting screen. hintSlide is the visible height, 0 to 30. hintTimer
     * counts hold frames. hintState 1 means sliding in or holding, and hintDone marks the
     * slide-out.
     */
    private int hintState;
    private int hintSlide;
    private int hintTimer;
    /**
     * resetRace sets it to 1, which is the only case in which updateRace moves and draws the
     * pilots.
     */
    private int raceScene;
    /**
     * Largest pilotX this frame. It decides whether the field still moves forward or is held near
     * mid-screen.
     */
    private int leaderX;
    /**
     * Vertical shift of the whole scene in the photo finish, leaving room for the title bar.
     */
    private int bannerOffset = 28;
    /**
     * Vertical scroll of the bio text in the pilot history box. It decreases by 1 per frame and
     * wraps back to 0.
     */
    private int infoScroll;
    /**
     * Ping-pongs between 0 and 2 during mode 2. Nothing drawn here reads it.
     */
    private int bobFrame;
    private int bobFrameDirection;
    /**
     * Per-pilot horizontal scroll of the name in the selected table row. Every navigation key
     * resets all entries to 0 so the new selection starts from the left.
     */
    private int[] nameScroll = {
        0, 0, 0, 0, 0, 0
    };
    /**
     * Highlighted row of the betting table, 0 to 5. It is also the pilot whose stake changes and
     * whose history is shown.
     */
    private int selectedPilot;
    /**
     * totalStake sums all stakes. maxReturn is the single largest payout, not a total. Both are
     * updated only when the player leaves stake-editing mode.
     */
    private int totalStake;
    private int maxReturn;
    /**
     * Mode 2 phase 1 sub-step. 0 runs the race. 1 records positions when a pilot reaches the
     * finish. 2 sorts those positions one pass per frame.
     */
    private int betSubState;
    /**
     * Dialog flags for the betting screen; nonzero means the box is shown. hintPending is set by
     * resetRace and cleared when the hint has slid away.
     */
    private int minBetDialog;
    private int affirmDialog;
    private int historyDialog;
    private int hintPending;
    /**
     * Number of races completed, shown in the history box and saved after the last "lv" in the
     * save string.
     */
    private int raceCount;
    /**
     * The two lines shown in the slide-in hint.
     */
    private String hintLine1 = "Select and press 0";
    private String hintLine2 = "to see Pilot history";
    /**
     * Last save string written. Its layout is described where it is built in keyPressed.
     */
    private String saveData;
    private Random random = new Random();

    /**
     * True while UP and DOWN change the selected stake rather than the selected row. FIRE toggles
     * it, and leaving it recalculates returns.
     */
    private boolean placingBet;
    private boolean hintDone;
    /**
     * Swap temporaries and the swap count of the latest sortFinishOrder pass.
     */
    private int tmpValue;
    private int swapCount;
    private int tmpOrder;
    /**
     * Betting table columns: 0 shows name, odds and stake; 1 shows odds, stake and return. LEFT or
     * RIGHT toggles it.
     */
    private int betView;

    /**
     * Keeps the owner and copies its screen size; images are not loaded until showNotify or a
     * loading step runs.
     */
    public RaceCanvas(AirRacing air) {
       owner = air;
       screenWidth = air.screenWidth;
       screenHeight =  air.screenHeight;
    }

    /**
     * Loads the current mode's images, but only while screen is 0. The first failed load aborts
     * the rest of the block and only prints the error. The canvas is unpaused on every call,
     * loaded or not.
     */
    public final void loadImages() {
        // The info screen is prepared before any loading so it is ready when control is handed to
        // it.
        owner.infoScreen.prepare();
        try {
            if (screen == 0) {
                overlayFrames = new Image[5];
                for (int i = 0; i < overlayFrames.length; i++) {
                    // The overlay frames are named /c0.png to /c4.png and are loaded for both
                    // modes.
                    overlayFrames[i] = Image.createImage(new StringBuffer().append("/c").append(i).append(".png").toString());
                }
                switch (mode) {
                    case  1:
                        bgLayer1 = Image.createImage("/bg1.png");
                        goImage = Image.createImage("/go.png");
                        bgLayer2 = Image.createImage("/bg2.png");
                        bgLayer3 = Image.createImage("/bg3.png");
                        bgLayer4 = Image.createImage("/bg4.png");
                        bgLayer5 = Image.createImage("/bg5.png");
                        bgLayer6 = Image.createImage("/bg6.png");
                        bgLayer7 = Image.createImage("/bg7.png");
                        bgLayer8 = Image.createImage("/bg8.png");
                        bgLayer9 = Image.createImage("/bg9.png");
                        bgLayer10 = Image.createImage("/bg10.png");
                        bgLayer11 = Image.createImage("/bg11.png");
                        bgLayer12 = Image.createImage("/bg12.png");
                        checkpointImage = Image.createImage("/checkpoint1.png");
                        checkpointImage2 = Image.createImage("/checkpoint2.png");
                        checkpointImage4 = Image.createImage("/checkpoint4.png");
                        startImage3 = Image.createImage("/start3.png");
                        startImage = Image.createImage("/start.png");
                        shadowDown = Image.createImage("/shadowd.png");
                        shadowUp = Image.createImage("/shadowu.png");
                        cloudImage = Image.createImage("/cloud.png");
                        panelImage = Image.createImage("/panel1.png");
                        // qImages and tImages are filled in the same loop, so both must have the
                        // same length of 11: digits 0 to 9 plus the separator.
                        qImages = new Image[11];
                        tImages = new Image[11];
                        for (int i = 0; i < qImages.length; i++) {
                            qImages[i] = Image.createImage(new StringBuffer().append("/q").append(i).append(".png").toString());
                            tImages[i] = Image.createImage(new StringBuffer().append("/t").append(i).append(".png").toString());
                        }
                        planeBodyFrames = new Image[8];
                        for (int i = 0; i < planeBodyFrames.length; i++) {
                            // The file numbering starts at 1, so index i loads file i + 1.
                            planeBodyFrames[i] = Image.createImage(new StringBuffer().append("/0planeb").append(i + 1).append(".png").toString());
                        }
                        lightFrames = new Image[3];
                        for (int i = 0; i < lightFrames.length; i++) {
                            lightFrames[i] = Image.createImage(new StringBuffer().append("/light").append(i).append(".png").toString());
                        }
                        planeDown = Image.createImage("/0planed.png");
                        planeUp = Image.createImage("/0planeu.png");
                        planeDownLeft = new Image[2];
                        planeDownRight = new Image[2];
                        planeUpLeft = new Image[2];
                        planeUpRight = new Image[2];
                        fireFrames = new Image[10];
                        smokeFrames = new Image[6];
                        for (int i = 0; i < fireFrames.length; i++) {
                            fireFrames[i] = Image.createImage(new StringBuffer().append("/fire").append(i).append(".png").toString());
                        }
                        for (int i = 0; i < smokeFrames.length; i++) {
                            smokeFrames[i] = Image.createImage(new StringBuffer().append("/smoke").append(i).append(".png").toString());
                        }
                        for (int i = 0; i < planeDownLeft.length; i++) {
                            planeDownLeft[i] = Image.createImage(new StringBuffer().append("/0planedl").append(i + 1).append(".png").toString());
                            planeDownRight[i] = Image.createImage(new StringBuffer().append("/0planedr").append(i +1).append(".png").toString());
                            planeUpLeft[i] = Image.createImage(new StringBuffer().append("/0planeul").append(i + 1).append(".png").toString());
                            planeUpRight[i] = Image.createImage(new StringBuffer().append("/0planeur").append(i + 1).append(".png").toString());
                        }
                        break;
                    case  2:
                        pilotFrames = new Image[6];
                        // Here tImages holds only the four countdown images, not the timer digits
                        // used by mode 1.
                        tImages = new Image[4];
                        for (int i = 0; i < pilotFrames.length; i++) {
                            // Pilot sprites are /p10.png to /p60.png, so pilot i loads file i + 1
                            // followed by 0.
                            pilotFrames[i] = Image.createImage(new StringBuffer().append("/p").append(i + 1).append("0.png").toString());
                        }
                        for (int i = 0; i < tImages.length; i++) {
                            tImages[i] = Image.createImage(new StringBuffer().append("/start").append(i).append(".png").toString());
                        }
                        smokeFrames = new Image[6];
                        for (int i = 0; i < smokeFrames.length; i++) {
                            smokeFrames[i] = Image.createImage(new StringBuffer().append("/smoke").append(i).append(".png").toString());
                        }
                        bgLayer1 = Image.createImage("/bbg1.png");
                        bgLayer2 = Image.createImage("/bbg2.png");
                        bgLayer3 = Image.createImage("/bbg3.png");
                        bgLayer4 = Image.createImage("/bbg4.png");
                        bgLayer5 = Image.createImage("/bbg5.png");
                        startImage = Image.createImage("/start.png");
                        arrowImage = Image.createImage("/arl.png");
                        skyImage = Image.createImage("/sky.png");
                        panelImage = Image.createImage("/panel2.png");
                        cloudImage1 = Image.createImage("/cloud1.png");
                        cloudImage2 = Image.createImage("/cloud2.png");
                        cloudImage3 = Image.createImage("/cloud3.png");
                        checkpointImage = Image.createImage("/checkpoint3.png");
                        break;
                    default:
                        break;
                }
            }
        }  catch (Exception ex) {
            // The error is printed and loading goes on at the next statement, so some fields may
            // stay null and fail later when drawn.
            System.out.println(new StringBuffer().append("Error in image loading").append(ex).toString());
        }
        paused = false;
    }

    /**
     * Drops the image references so memory can be reclaimed before another image set is loaded.
     * goImage and bgLayer9 to bgLayer12 are not cleared here; they are replaced when mode 1 assets
     * load again.
     */
    private void unloadImages() {
        try {
            overlayFrames = null;
            checkpointImage4 = null;
            bgLayer1 = null;
            bgLayer2 = null;
            bgLayer3 = null;
            bgLayer4 = null;
            bgLayer5 = null;
            bgLayer6 = null;
            bgLayer7 = null;
            bgLayer8 = null;
            startImage3 = null;
            checkpointImage = null;
            checkpointImage2 = null;
            startImage = null;
            planeBodyFrames = null;
            planeDown = null;
            planeDownLeft = null;
            planeDownRight = null;
            planeUp = null;
            planeUpLeft = null;
            planeUpRight = null;
            arrowImage = null;
            pilotFrames = null;
            smokeFrames = null;
            fireFrames = null;
            shadowDown = null;
            shadowUp = null;
            cloudImage = null;
            panelImage = null;
            qImages = null;
            tImages = null;
            skyImage = null;
            cloudImage1 = null;
            cloudImage2 = null;
            cloudImage3 = null;
            lightFrames = null;
            // Asks the VM to collect now, before the next set of images is created.
            System.gc();
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("Error in image loading").append(ex).toString());
        }
    }

    public final void showNotify() {
        // Reloads images whenever the canvas becomes visible again, which also clears paused.
        loadImages();
    }

    /**
     * Tests whether the plane passes through a gate opening. The plane is treated as a
     * 4-pixel-wide column centred on x0, shifted left by 2. The opening runs from x1 to x1 + 2 *
     * halfGap. The vertical test is an overlap of the two images' heights; their widths are not
     * used.
     */
    private static boolean imageHitTest(Image img0, Image img1, int x0, int y0, int x1, int y1, int halfGap) {
        int height0 = img0.getHeight();
        // Opening width. For example, a gate half-width of 40 is passed in as 36, giving a
        // 72-pixel opening.
        int gapWidth = halfGap << 1;
        int height1 = img1.getHeight();
        // Turns the centre x into the left edge of the 4-pixel column.
        x0 -= 2;
        if (x0 + 4 >= x1 && x0 <= x1 + gapWidth
                && y1 + height1 >= y0 && y0 + height0 >= y1) {
            return true;
        }
        return false;
    }

    /**
     * True when the image rectangle at (x, y) overlaps a screen-sized window whose top-left corner
     * is (screenX, screenY). Touching edges count as overlap.
     */
    private boolean isOnScreen(Image image, int x, int y, int screenX, int screenY) {
        int width = image.getWidth();
        int height = image.getHeight();
        if (x + width >= screenX && x <= screenX + screenWidth && screenHeight + screenY >= y && y + height >= screenY) {
            return true;
        }
        return false;
    }

    /**
     * Draws one frame and advances the game by one step. All animation, scrolling, timing and
     * state changes below depend on paint being called repeatedly.
     */
    public final void paint(Graphics g) {
        if (!paused && !menuOpen) {
            if (paintTick < 1000) {
                paintTick++;
            } else {
                paintTick = 0;
            }
            // The shared timer advances once every 10 painted frames.
            if (paintTick % 10 == 0) {
                owner.timer.ticks++;
            }
            g.setColor(0x000000);
            // Clears a fixed 240x320 area rather than the cached screen size.
            g.fillRect(0, 0, 240, 320);
            switch (screen) {
            case  0:
                // soundOff 0 means sound is on. Music is started again on every race frame while
                // sound is on, and any failure is ignored.
                if (owner.soundOff == 0) {
                    try {
                        owner.music.start();
                    } catch (Exception ex) {
                    }
                }

                switch (mode) {
                case  1:
                    // Four segments are stacked at multiples of segmentLength. Each holds five
                    // strips whose heights accumulate down the segment. A strip pair is drawn only
                    // when its top lies strictly within one screen height above or below the
                    // screen top.
                    for (int i = 0; i < 4; i++) {

                        if (0 - cameraY + i * segmentLength > -screenHeight && 0 - cameraY + i * segmentLength < screenHeight) {
                            // The left image ends at screenWidth / 2 - cameraX (RIGHT anchor) and
                            // the right image starts there (LEFT anchor), so the pair joins at the
                            // course centre line.
                            g.drawImage(bgLayer1, screenWidth / 2 - cameraX, 0 - cameraY + i * segmentLength, Graphics.TOP | Graphics.RIGHT);
                            g.drawImage(bgLayer2, screenWidth / 2 - cameraX, 0 - cameraY + i * segmentLength, Graphics.TOP | Graphics.LEFT);
                        }

                        // Each following strip starts below all the left strips above it: strip 2
                        // at bgLayer1's height, strip 3 at bgLayer1 plus bgLayer3, and so on.
                        if (bgLayer1.getHeight() - cameraY + i * segmentLength > -screenHeight && bgLayer1.getHeight() - cameraY + i * segmentLength < screenHeight) {
                            g.drawImage(bgLayer3, screenWidth / 2 - cameraX, bgLayer1.getHeight() - cameraY + i * segmentLength, Graphics.TOP | Graphics.RIGHT);
                            g.drawImage(bgLayer4, screenWidth / 2 - cameraX, bgLayer1.getHeight() - cameraY + i * segmentLength, Graphics.TOP | Graphics.LEFT);
                        }

                        if (bgLayer1.getHeight() + bgLayer3.getHeight() - cameraY + i * segmentLength > -screenHeight && bgLayer1.getHeight() + bgLayer3.getHeight() - cameraY + i * segmentLength < screenHeight) {
                            g.drawImage(bgLayer5, screenWidth / 2 - cameraX, bgLayer1.getHeight() + bgLayer3.getHeight() - cameraY + i * segmentLength, Graphics.TOP | Graphics.RIGHT);
                            g.drawImage(bgLayer6, screenWidth / 2 - cameraX, bgLayer1.getHeight() + bgLayer3.getHeight() - cameraY + i * segmentLength, Graphics.TOP | Graphics.LEFT);
                        }

                        if (bgLayer1.getHeight() + bgLayer3.getHeight() + bgLayer5.getHeight() - cameraY + i * segmentLength > -screenHeight && bgLayer1.getHeight() + bgLayer3.getHeight() + bgLayer5.getHeight() - cameraY + i * segmentLength < screenHeight) {
                            g.drawImage(bgLayer7, screenWidth / 2 - cameraX, bgLayer1.getHeight() + bgLayer3.getHeight() + bgLayer5.getHeight() - cameraY + i * segmentLength, Graphics.TOP | Graphics.RIGHT);
                            g.drawImage(bgLayer8, screenWidth / 2 - cameraX, bgLayer1.getHeight() + bgLayer3.getHeight() + bgLayer5.getHeight() - cameraY + i * segmentLength, Graphics.TOP | Graphics.LEFT);
                        }

                        if (bgLayer1.getHeight() + bgLayer3.getHeight() + bgLayer5.getHeight() + bgLayer7.getHeight() - cameraY + i * segmentLength > -screenHeight && bgLayer1.getHeight() + bgLayer3.getHeight() + bgLayer5.getHeight() + bgLayer7.getHeight() - cameraY + i * segmentLength < screenHeight) {
                            g.drawImage(bgLayer9, screenWidth / 2 - cameraX, bgLayer1.getHeight() + bgLayer3.getHeight() + bgLayer5.getHeight() + bgLayer7.getHeight() - cameraY + i * segmentLength, Graphics.TOP | Graphics.RIGHT);
                            g.drawImage(bgLayer10, screenWidth / 2 - cameraX, bgLayer1.getHeight() + bgLayer3.getHeight() + bgLayer5.getHeight() + bgLayer7.getHeight() - cameraY + i * segmentLength, Graphics.TOP | Graphics.LEFT);
                        }

                        if (bgLayer1.getHeight() + bgLayer3.getHeight() + bgLayer5.getHeight() + bgLayer7.getHeight() + bgLayer9.getHeight() - cameraY + i * segmentLength > -screenHeight && bgLayer1.getHeight() + bgLayer3.getHeight() + bgLayer5.getHeight() + bgLayer7.getHeight() + bgLayer9.getHeight() - cameraY + i * segmentLength < screenHeight) {
                            g.drawImage(bgLayer11, screenWidth / 2 - cameraX, bgLayer1.getHeight() + bgLayer3.getHeight() + bgLayer5.getHeight() + bgLayer7.getHeight() + bgLayer9.getHeight() - cameraY + i * segmentLength, Graphics.TOP | Graphics.RIGHT);
                            g.drawImage(bgLayer12, screenWidth / 2 - cameraX, bgLayer1.getHeight() + bgLayer3.getHeight() + bgLayer5.getHeight() + bgLayer7.getHeight() + bgLayer9.getHeight() - cameraY + i * segmentLength, Graphics.TOP | Graphics.LEFT);
                        }
                    }

                    // The gate centre on screen is pylonX - cameraX - (bgLayer1 width -
                    // screenWidth / 2) + 29. The left post ends at centre - pylonGap and the right
                    // post starts at centre + pylonGap. Shadows are drawn first, 15 right and 20
                    // down, so the posts cover them. Gates are skipped when they are above or
                    // below the screen.
                    for (int i = 0; i < pylonX.length; i++) {
                        if (pylonY[i] - cameraY > 0 - checkpointImage2.getHeight() && pylonY[i] - cameraY < screenHeight) {
                            g.drawImage(checkpointImage4, pylonX[i] - cameraX - (bgLayer1.getWidth() - screenWidth / 2) + 29 - pylonGap[i] + 15, pylonY[i] - cameraY - 1 + 20, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(checkpointImage4, pylonX[i] - cameraX - (bgLayer1.getWidth() - screenWidth / 2) + 29 + pylonGap[i] - checkpointImage2.getWidth() + 15, pylonY[i] - cameraY - 1 + 20, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(checkpointImage2, pylonX[i] - cameraX - (bgLayer1.getWidth() - screenWidth / 2) + 29 - pylonGap[i], pylonY[i] - cameraY - 1, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(checkpointImage2, pylonX[i] - cameraX - (bgLayer1.getWidth() - screenWidth / 2) + 29 + pylonGap[i], pylonY[i] - cameraY - 1, Graphics.TOP | Graphics.RIGHT);
                        }
                    }

                    // Both cloud sets are drawn when within a screen height. From phase 1 on, each
                    // cloud drifts right 2 to 6 pixels per frame and jumps back to just left of
                    // the course after passing the width of bgLayer1 plus bgLayer2.
                    for (int i = 0; i < cloudX1.length; i++) {
                        if (cloudY1[i] - cameraY > -screenHeight && cloudY1[i] - cameraY < screenHeight) {
                            g.drawImage(cloudImage, cloudX1[i] - cameraX, cloudY1[i] - cameraY, Graphics.TOP | Graphics.LEFT);
                        }
                        if (cloudY2[i] - cameraY > -screenHeight && cloudY2[i] - cameraY < screenHeight) {
                            g.drawImage(cloudImage, cloudX2[i] - cameraX, cloudY2[i] - cameraY, Graphics.TOP | Graphics.LEFT);
                        }

                        if (phase > 0) {
                            if (cloudX1[i] < bgLayer1.getWidth() + bgLayer2.getWidth()) {
                                cloudX1[i] += 2 + Math.abs(random.nextInt() % 5);
                            } else {
                                cloudX1[i] = -cloudImage.getWidth();
                            }

                            if (cloudX2[i] < bgLayer1.getWidth() + bgLayer2.getWidth()) {
                                cloudX2[i] += 2 + Math.abs(random.nextInt() % 5);
                            } else {
                                cloudX2[i] = -cloudImage.getWidth();
                            }
                        }
                    }
                    // Draws the plane for the current animState and applies state changes. Every
                    // case except the turn-around draws the shadow, then the exhaust, then the
                    // plane, so the plane sits on top.
                    switch (animState) {
                        case 2:
                            drawShadowUp(g);
                            drawExhaustUp(g);
                            g.drawImage(planeUp, planeX, planeY + planeOffsetY, Graphics.TOP | Graphics.HCENTER);
                            break;
                        case 8:
                            drawShadowDown(g);
                            drawExhaustDown(g);
                            g.drawImage(planeDown, planeX, planeY + planeOffsetY, Graphics.TOP | Graphics.HCENTER);
                            break;
                        case 24:
                            drawShadowUp(g);
                            drawExhaustUp(g);
                            g.drawImage(planeUpLeft[0], planeX, planeY + planeOffsetY, Graphics.TOP | Graphics.HCENTER);
                            // A banking frame lasts one paint. With the key released (keyHeld 0)
                            // the plane returns to straight flight; with it held (keyHeld 1) it
                            // moves into the held turn that actually shifts the plane.
                            switch (keyHeld) {
                                case 0:
                                    animState = 2;
                                    break;
                                case 1:
                                    animState = 244;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 26:
                            drawShadowUp(g);
                            drawExhaustUp(g);
                            g.drawImage(planeUpRight[0], planeX, planeY + planeOffsetY, Graphics.TOP | Graphics.HCENTER);
                            switch (keyHeld) {
                                case 0:
                                    animState = 2;
                                    break;
                                case 1:
                                    animState = 266;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 84:
                            drawShadowDown(g);
                            drawExhaustDown(g);
                            g.drawImage(planeDownLeft[0], planeX, planeY + planeOffsetY, Graphics.TOP | Graphics.HCENTER);
                            switch (keyHeld) {
                                case 0:
                                    animState = 8;
                                    break;
                                case 1:
                                    animState = 844;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 86:
                            drawShadowDown(g);
                            drawExhaustDown(g);
                            g.drawImage(planeDownRight[0], planeX, planeY + planeOffsetY, Graphics.TOP | Graphics.HCENTER);
                            switch (keyHeld) {
                                case 0:
                                    animState = 8;
                                    break;
                                case 1:
                                    animState = 866;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 100:
                            // turn-around animation at the far end of the course
                            if (transitionFrame <= 7) {
                                g.drawImage(planeBodyFrames[transitionFrame], planeX, planeY + planeOffsetY, Graphics.TOP | Graphics.HCENTER);
                            }

                            if (transitionFrame < 7) {
                                if (transitionFrame < 2) {
                                    planeY += 2;
                                }
                                transitionFrame++;
                            } else {
                                keyHeld = 0;
                                fxState = 0;
                                fxFrame = 0;
                                smokeFrame = 0;
                                speed = 4;
                                phase = 4;
                                animState = 24;
                            }
                            break;
                        case 244:
                            drawShadowUp(g);
                            drawExhaustUp(g);
                            g.drawImage(planeUpLeft[1], planeX, planeY + planeOffsetY, Graphics.TOP | Graphics.HCENTER);
                            // Held turns move the plane sideways on every frame until the key is
                            // released.
                            moveLeft();
                            break;
                        case 266:
                            drawShadowUp(g);
                            drawExhaustUp(g);
                            g.drawImage(planeUpRight[1], planeX, planeY + planeOffsetY, Graphics.TOP | Graphics.HCENTER);
                            moveRight();
                            break;
                        case 844:
                            drawShadowDown(g);
                            drawExhaustDown(g);
                            g.drawImage(planeDownLeft[1], planeX, planeY + planeOffsetY, Graphics.TOP | Graphics.HCENTER);
                            moveLeft();
                            break;
                        case 866:
                            drawShadowDown(g);
                            drawExhaustDown(g);
                            g.drawImage(planeDownRight[1], planeX, planeY + planeOffsetY, Graphics.TOP | Graphics.HCENTER);
                            moveRight();
                            break;
                        default:
                            break;
                    }

                    switch (phase) {
                        // Instruction box shown before play; FIRE moves to the round card.
                        case -1:
                            g.setColor(0xFFFFFF);
                            g.fillRect(5, 14, screenWidth - 10, 100);
                            g.setColor(0x000000);
                            g.fillRect(7, 16, screenWidth - 14, 96);
                            owner.infoScreen.lines = new String[]{
                                "Navigate through", "the pylons and", "complete the", "course in the", "minumum time.",
                                "Press 5 for an", "extra burst of", "turbo speed."
                            };
                            owner.infoScreen.drawWrapped(g, owner.infoScreen.lines, screenWidth / 2, 14 + 8, 8, 10, 1);
                            break;
                        // Round card. qualifyTime is shown as minutes:seconds followed by a fixed
                        // ":99". For example, 75 gives "01:15:99" and 8 gives "00:08:99". The
                        // leading "0" before the minutes assumes fewer than 10 minutes.
                        case 0:
                            g.setColor(0xFFFFFF);
                            g.fillRect(5, 19, screenWidth - 10, 90);
                            g.setColor(0x000000);
                            g.fillRect(7, 21, screenWidth - 14, 86);
                            g.setColor(69, 44, 13);
                            g.fillRect(7, 21, screenWidth - 14, 30);
                            owner.font.select(1);
                            owner.font.draw(g, new StringBuffer().append("Round ").append(round).toString(), owner.screenWidth / 2, 33, Graphics.TOP | Graphics.HCENTER);
                            owner.font.select(1);
                            if (qualifyTime < 60) {
                                if (qualifyTime < 10) {
                                    owner.font.draw(g, "Qualifying Time", owner.screenWidth / 2, 69, Graphics.TOP | Graphics.HCENTER);
                                    owner.font.draw(g, new StringBuffer().append("00:0").append(qualifyTime).append(":99").toString(), owner.screenWidth / 2, 81, Graphics.TOP | Graphics.HCENTER);
                                } else {
                                    owner.font.draw(g, "Qualifying Time", owner.screenWidth / 2, 69, Graphics.TOP | Graphics.HCENTER);
                                    owner.font.draw(g, new StringBuffer().append("00:").append(qualifyTime).append(":99").toString(), owner.screenWidth / 2, 81, Graphics.TOP | Graphics.HCENTER);
                                }
                            } else {
                                // Seconds part is qualifyTime mod 60, written as qualifyTime -
                                // (qualifyTime / 60) * 60, and padded when below 10.
                                if (qualifyTime - (qualifyTime / 60) * 60 < 10) {
                                    owner.font.draw(g, "Qualifying Time", owner.screenWidth / 2, 69, Graphics.TOP | Graphics.HCENTER);
                                    owner.font.draw(g, new StringBuffer().append("0").append(qualifyTime / 60).append(":0").append(qualifyTime - (qualifyTime / 60) * 60).append(":99").toString(), owner.screenWidth / 2, 81, Graphics.TOP | Graphics.HCENTER);
                                } else {
                                    owner.font.draw(g, "Qualifying Time", owner.screenWidth / 2, 69, Graphics.TOP | Graphics.HCENTER);
                                    owner.font.draw(g, new StringBuffer().append("0").append(qualifyTime / 60).append(":").append(qualifyTime - (qualifyTime / 60) * 60).append(":99").toString(), owner.screenWidth / 2, 81, Graphics.TOP | Graphics.HCENTER);
                                }
                            }
                            break;
                        // Taxi to the start. The plane moves down until it reaches a quarter of
                        // the screen, then the camera moves instead. The outbound leg begins once
                        // the next step would reach groundLimit - cameraY.
                        case 1:
                            g.drawImage(startImage3, screenWidth / 2, screenHeight / 2 - 15, Graphics.VCENTER | Graphics.HCENTER);
                            if (planeY + planeOffsetY + speed < groundLimit - cameraY) {
                                if (planeY + planeOffsetY + speed < screenHeight / 4) {
                                    planeY += speed;
                                } else {
                                    cameraY += speed;
                                }
                            } else {
                                phase = 2;
                            }
                            break;
                        case 2:
                            // Fraction digits are random each frame; the shown time has no real
                            // sub-second part.
                            tenthsDigit = Math.abs(random.nextInt() % 10);
                            hundredthsDigit = Math.abs(random.nextInt() % 10);

                            // Outbound gate checks. Only gates whose top lies between one
                            // checkpointImage height above the screen and the bottom of the screen
                            // are hit-tested. The opening passed in starts 2 pixels inside the
                            // left post and is 2 * (gap - 4) wide, so a gap of 40 spans centre -
                            // 38 to centre + 34.
                            for (int i = 0; i < pylonX.length; i++) {
                                if (pylonY[i] - cameraY > 0 - checkpointImage.getHeight() && pylonY[i] - cameraY < screenHeight) {
                                    if (imageHitTest(planeDown, checkpointImage2, planeX, planeY + planeOffsetY, pylonX[i] - cameraX - (bgLayer1.getWidth() - screenWidth / 2) + 29 - pylonGap[i] + 2, pylonY[i] - cameraY - 1, pylonGap[i] - 4)) {
                                        if (pylonState[i] == 0) {
                                            pylonState[i] = 1;
                                            flashCounter = 0;
                                            flashDir = 1;
                                        }
                                    }
                                }
                                // A gate still pending is missed once the plane's top passes below
                                // the gate's bottom edge. It is recorded once, the red light
                                // flashes, and 4 seconds are added.
                                if (pylonState[i] == 0) {
                                    if (planeY + planeOffsetY > pylonY[i] - cameraY - 1 + checkpointImage2.getHeight()) {
                                        pylonState[i] = -1;
                                        flashCounter = 0;
                                        flashDir = -1;
                                        missedCount++;
                                        elapsedSeconds += 4;
                                    }
                                }
                            }

                            // Plane first, then camera. The plane descends until it reaches a
                            // quarter of the screen. The camera then scrolls until it reaches 4 *
                            // segmentLength - screenHeight. After that the plane moves on alone
                            // until it clears the last pylon by three checkpoint heights, which
                            // starts the turn-around.
                            if (planeY + planeOffsetY + speed < screenHeight / 4) {
                                planeY += speed;
                            } else {
                                if (cameraY + speed < (segmentLength << 2) - screenHeight) {
                                    cameraY += speed;
                                } else {
                                    if (planeY + planeOffsetY < screenHeight - ((segmentLength << 2) - pylonY[24]) + checkpointImage.getHeight() * 3) {
                                        planeY += speed;
                                    } else {
                                        phase = 3;
                                        animState = 100;
                                    }
                                }
                            }
                            break;
                        // During the turn-around only the fraction digits change; the animation
                        // itself is stepped by animState 100.
                        case 3:
                            tenthsDigit = Math.abs(random.nextInt() % 10);
                            hundredthsDigit = Math.abs(random.nextInt() % 10);
                            break;
                        // Return leg. The same 25 gates are met from the bottom up, and their
                        // results go into pylonState[49 - i], so gate 24 fills entry 25 and gate 0
                        // fills entry 49. Outbound results therefore stay untouched.
                        case 4:
                            tenthsDigit = Math.abs(random.nextInt() % 10);
                            hundredthsDigit = Math.abs(random.nextInt() % 10);

                            for (int i = 0; i < pylonX.length; i++) {
                                if (pylonY[i] - cameraY > 0 - checkpointImage.getHeight() && pylonY[i] - cameraY < screenHeight) {
                                    if (imageHitTest(planeUp, checkpointImage2, planeX, planeY + planeOffsetY, pylonX[i] - cameraX - (bgLayer1.getWidth() - screenWidth / 2) + 29 - pylonGap[i] + 2, pylonY[i] - cameraY - 1, pylonGap[i] - 4)) {
                                        if (pylonState[49 - i] == 0) {
                                            pylonState[49 - i] = 1;
                                            flashCounter = 0;
                                            flashDir = 1;
                                        }
                                    }
                                }
                                if (pylonState[49 - i] == 0) {
                                    // On the way up, a pending gate is missed once the plane's
                                    // bottom edge is above the gate's top edge.
                                    if (planeY + planeOffsetY + planeUp.getHeight() < pylonY[i] - cameraY - 1) {
                                        pylonState[49 - i] = -1;
                                        flashCounter = 0;
                                        flashDir = -1;
                                        missedCount++;
                                        elapsedSeconds += 4;
                                    }
                                }
                            }

                            // Mirror of the outbound scroll. The plane climbs until it is above
                            // three quarters of the screen. The camera then scrolls back to 0, and
                            // the plane rises until it is within the start banner above
                            // groundLimit, which ends the leg.
                            if (planeY + planeOffsetY + speed > screenHeight * 3 / 4) {
                                planeY -= speed;
                            } else {
                                if (cameraY - speed > 0) {
                                    cameraY -= speed;
                                } else {
                                    if (planeY + planeOffsetY > groundLimit + startImage.getHeight()) {
                                        planeY -= speed;
                                    } else {
                                        planeY -= speed;
                                        phase = 5;
                                    }
                                }
                            }
                            break;
                        // After the return leg the plane keeps flying up. Once it is fully off the
                        // top, the score is awarded if the round qualified and the scorecard is
                        // loaded. FIRE in this phase takes the same exit early.
                        case 5:
                            g.drawImage(goImage, owner.screenWidth / 2, owner.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                            if (planeY + planeOffsetY + planeDown.getHeight() > 0) {
                                planeY -= speed;
                            } else {
                                if (qualifyTime >= elapsedSeconds) {
                                    levelScore = (qualifyTime - elapsedSeconds) * 1150;
                                    totalScore = levelScore + totalScore;
                                }
                                screen = 2011;
                            }
                            break;
                        default:
                            break;
                    }
                    g.drawImage(lightFrames[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                    // Race time runs only on the two legs and the turn-around: one second every 10
                    // frames.
                    if (phase >= 2 && phase <= 4) {
                        if (frameTick < 10000) {
                            frameTick++;
                        } else {
                            frameTick = 0;
                        }
                        if (frameTick % 10 == 0) {
                            elapsedSeconds++;
                        }

                        // A gate light stays on for 16 frames after a hit or miss, then flashDir
                        // returns to 0.
                        switch (flashDir) {
                            case -1:
                                g.drawImage(lightFrames[2], 3, 1, Graphics.TOP | Graphics.LEFT);
                                if (flashCounter < 15) {
                                    flashCounter++;
                                } else {
                                    flashDir = 0;
                                    flashCounter = 0;
                                }
                                break;
                            case 1:
                                g.drawImage(lightFrames[1], 13, 1, Graphics.TOP | Graphics.LEFT);
                                if (flashCounter < 15) {
                                    flashCounter++;
                                } else {
                                    flashDir = 0;
                                    flashCounter = 0;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    // The overlay is drawn in phases up to 4 and hidden once the plane has landed.
                    // It advances on frames where frameTick is even.
                    if (phase >= 1 && phase <= 4) {
                        g.drawImage(overlayFrames[overlayFrame], 0, 0, Graphics.TOP | Graphics.LEFT);
                        if (frameTick % 2 == 0) {
                            if (overlayFrame < 4) {
                                overlayFrame++;
                            } else {
                                overlayFrame = 0;
                            }
                        }
                    }
                    if (phase <= 1) {
                        g.drawImage(overlayFrames[overlayFrame], 0, 0, Graphics.TOP | Graphics.LEFT);
                        if (frameTick % 2 == 0) {
                            if (overlayFrame < 4) {
                                overlayFrame++;
                            } else {
                                overlayFrame = 0;
                            }
                        }
                    }

                    g.drawImage(panelImage, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                    // Both time readouts sit at a fixed y of 148 on the panel: race time at x 70,
                    // qualifying time at x 0.
                    drawRaceTime(g, 70, 148);
                    drawQualifyTime(g, 0, 148);
                    break;
                // Mode 2 scene: flat sky colour, then the sky image tiled across the width.
                case  2:
                    g.setColor(102, 204, 255);
                    g.fillRect(0, 0, screenWidth, screenHeight);

                    for (int i = 0; i < ((screenWidth / skyImage.getWidth()) + 1); i++) {
                        g.drawImage(skyImage, 0 + (skyImage.getWidth() * i), 0, Graphics.TOP | Graphics.LEFT);
                    }

                    // One cloud group per screen width, shifted by scrollBg. A group is drawn only
                    // when its left edge is within one screen width of the screen.
                    for (int i = 0; i < (courseLength / screenWidth) + 2; i++) {
                        if (0 + scrollBg + i * screenWidth > -screenWidth && 0 + scrollBg + i * screenWidth < screenWidth) {
                            g.drawImage(cloudImage3, 0 + scrollBg + 134 + i * screenWidth, 0 + 49, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(cloudImage2, 0 + scrollBg + 19 + i * screenWidth, 0 + 34, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(cloudImage3, 0 + scrollBg + 86 + i * screenWidth, 0 + 20, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(cloudImage1, 0 + scrollBg + 108 + i * screenWidth, 0 + 13, Graphics.TOP | Graphics.LEFT);
                        }
                    }

                    // Ground tiles shifted by scrollX + scrollOffset, drawn only when within a
                    // screen width of the screen.
                    for (int i = 0; i < (courseLength / bgLayer1.getWidth()) + 3; i++) {
                        if (0 + (scrollX + scrollOffset) + i * bgLayer1.getWidth() > -screenWidth
                                && 0 + (scrollX + scrollOffset) + i * bgLayer1.getWidth() < screenWidth) {
                            g.drawImage(bgLayer1, 0 + (scrollX + scrollOffset) + i * bgLayer1.getWidth(), screenHeight - 20, Graphics.BOTTOM | Graphics.LEFT);
                        }
                    }

                    // The three scenery images are drawn side by side with 2-pixel gaps, repeated
                    // every tileSpacing pixels without visibility checks.
                    for (int i = 0; i < (courseLength / tileSpacing) + 3; i++) {
                        g.drawImage(bgLayer3, 0 + (scrollX + scrollOffset) + i * tileSpacing, screenHeight - 40, Graphics.BOTTOM | Graphics.LEFT);
                        g.drawImage(bgLayer4, 0 + (scrollX + scrollOffset) + bgLayer3.getWidth() + 2 + i * tileSpacing, screenHeight - 40, Graphics.BOTTOM | Graphics.LEFT);
                        g.drawImage(bgLayer5, 0 + (scrollX + scrollOffset) + bgLayer3.getWidth() + 2 + bgLayer4.getWidth() + 2 + i * tileSpacing, screenHeight - 40, Graphics.BOTTOM | Graphics.LEFT);
                    }

                    switch (phase) {
                        case -1:
                            phase = 0;
                            break;
                        // Countdown. Pilots hold their start positions while they bob up to ±3
                        // pixels and their smoke trails animate.
                        case 0:
                            for (int i = 0; i < oddsNumerator.length; i++) {
                                g.drawImage(pilotFrames[i], pilotX[i], pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.LEFT);
                            }
                            for (int i = 0; i < bobDirection.length; i++) {
                                bobDirection[i] = Math.abs(random.nextInt() % 3);
                            }
                            for (int i = 0; i < pilotBob.length; i++) {
                                switch (bobDirection[i]) {
                                    case 1:
                                        if (pilotBob[i] < 3) {
                                            pilotBob[i]++;
                                        }
                                        break;
                                    case 2:
                                        if (pilotBob[i] > -3) {
                                            pilotBob[i]--;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            switch (bobFrameDirection) {
                                case 0:
                                    if (bobFrame < 2) {
                                        bobFrame++;
                                    } else {
                                        bobFrameDirection = 1;
                                    }
                                    break;
                                case 1:
                                    if (bobFrame > 0) {
                                        bobFrame--;
                                    } else {
                                        bobFrameDirection = 0;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // Each pilot trails a puff right behind it plus eleven more at 6-pixel
                            // steps. Each puff shows the frame in its smokeIndex entry, so
                            // neighbouring puffs are out of step.
                            for (int i = 0; i < pilotFrames.length; i++) {
                                g.drawImage(smokeFrames[smokeIndex[0]], pilotX[i] - 10 - 6, pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.RIGHT);
                                g.drawImage(smokeFrames[smokeIndex[1]], pilotX[i] - 10 - 12, pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.RIGHT);
                                g.drawImage(smokeFrames[smokeIndex[2]], pilotX[i] - 10 - 18, pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.RIGHT);
                                g.drawImage(smokeFrames[smokeIndex[3]], pilotX[i] - 10 - 24, pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.RIGHT);
                                g.drawImage(smokeFrames[smokeIndex[4]], pilotX[i] - 10 - 30, pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.RIGHT);
                                g.drawImage(smokeFrames[smokeIndex[5]], pilotX[i] - 10 - 36, pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.RIGHT);
                                g.drawImage(smokeFrames[smokeIndex[6]], pilotX[i] - 10 - 42, pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.RIGHT);
                                g.drawImage(smokeFrames[smokeIndex[7]], pilotX[i] - 10 - 48, pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.RIGHT);
                                g.drawImage(smokeFrames[smokeIndex[8]], pilotX[i] - 10 - 54, pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.RIGHT);
                                g.drawImage(smokeFrames[smokeIndex[9]], pilotX[i] - 10 - 60, pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.RIGHT);
                                g.drawImage(smokeFrames[smokeIndex[10]], pilotX[i] - 10 - 66, pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.RIGHT);
                                g.drawImage(smokeFrames[smokeFrame], pilotX[i] - 10, pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.RIGHT);
                            }
                            for (int i = 0; i < smokeIndex.length; i++) {
                                if (smokeIndex[i] < 5) {
                                    smokeIndex[i]++;
                                } else {
                                    smokeIndex[i] = 0;
                                }
                            }
                            if (smokeFrame < 5) {
                                smokeFrame++;
                            } else {
                                smokeFrame = 0;
                            }
                            if (frameTick < 10000) {
                                frameTick++;
                            } else {
                                frameTick = 0;
                            }
                            // The countdown image for the current step. frameTick reaches 15, 30
                            // and 45 to step elapsedSeconds to 1, 2 and 3. On the frame after 3 is
                            // reached, the speeds are seeded and the race starts with frameTick
                            // back at 0.
                            g.drawImage(tImages[elapsedSeconds], screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                            if (elapsedSeconds >= 3) {
                                rollOutcomes();
                                phase = 1;
                                frameTick = 0;
                            }
                            if (frameTick % 15 == 0 && elapsedSeconds < 3) {
                                elapsedSeconds++;
                            }
                            // Pilots the player has staked on are marked with an arrow just right
                            // of their sprite.
                            for (int i = 0; i < oddsNumerator.length; i++) {
                                if (betStake[i] > 0) {
                                    g.drawImage(arrowImage, pilotX[i] + pilotFrames[0].getWidth() + 5, pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.LEFT);
                                }
                            }
                            // The ground and clouds drift during the countdown while the pilots
                            // stay in place.
                            scrollOffset -= 3;
                            scrollBg -= 1;
                            break;
                        case 1:
                            switch (betSubState) {
                                case 0:
                                    // updateRace moves and draws the pilots; this branch then
                                    // draws their smoke trails.
                                    updateRace(g);
                                    switch (bobFrameDirection) {
                                        case 0:
                                            if (bobFrame < 2) {
                                                bobFrame++;
                                            } else {
                                                bobFrameDirection = 1;
                                            }
                                            break;
                                        case 1:
                                            if (bobFrame > 0) {
                                                bobFrame--;
                                            } else {
                                                bobFrameDirection = 0;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    for (int i = 0; i < pilotFrames.length; i++) {
                                        g.drawImage(smokeFrames[smokeIndex[0]], pilotX[i] - 10 - 6, pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.RIGHT);
                                        g.drawImage(smokeFrames[smokeIndex[1]], pilotX[i] - 10 - 12, pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.RIGHT);
                                        g.drawImage(smokeFrames[smokeIndex[2]], pilotX[i] - 10 - 18, pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.RIGHT);
                                        g.drawImage(smokeFrames[smokeIndex[3]], pilotX[i] - 10 - 24, pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.RIGHT);
                                        g.drawImage(smokeFrames[smokeIndex[4]], pilotX[i] - 10 - 30, pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.RIGHT);
                                        g.drawImage(smokeFrames[smokeIndex[5]], pilotX[i] - 10 - 36, pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.RIGHT);
                                        g.drawImage(smokeFrames[smokeIndex[6]], pilotX[i] - 10 - 42, pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.RIGHT);
                                        g.drawImage(smokeFrames[smokeIndex[7]], pilotX[i] - 10 - 48, pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.RIGHT);
                                        g.drawImage(smokeFrames[smokeIndex[8]], pilotX[i] - 10 - 54, pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.RIGHT);
                                        g.drawImage(smokeFrames[smokeIndex[9]], pilotX[i] - 10 - 60, pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.RIGHT);
                                        g.drawImage(smokeFrames[smokeIndex[10]], pilotX[i] - 10 - 66, pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.RIGHT);
                                        g.drawImage(smokeFrames[smokeFrame], pilotX[i] - 10, pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.RIGHT);
                                    }
                                    for (int i = 0; i < smokeIndex.length; i++) {
                                        if (smokeIndex[i] < 5) {
                                            smokeIndex[i]++;
                                        } else {
                                            smokeIndex[i] = 0;
                                        }
                                    }
                                    if (smokeFrame < 5) {
                                        smokeFrame++;
                                    } else {
                                        smokeFrame = 0;
                                    }
                                    // The finish line is at courseLength + scrollX + scrollOffset
                                    // + 138. The window passed to isOnScreen starts one
                                    // start-banner width further right, so the race stops as soon
                                    // as any pilot's sprite reaches that window.
                                    for (int i = 0; i < pilotX.length; i++) {
                                        if (isOnScreen(pilotFrames[0], pilotX[i], pilotY[i] + pilotBob[i], ((courseLength + scrollX + scrollOffset) + 138) + startImage.getWidth(), 0)) {
                                            betSubState = 1;
                                        }
                                    }
                                    break;
                                // Pilots are no longer moved. Their current x is copied into
                                // lastX, and the next frame starts sorting.
                                case 1:
                                    for (int i = 0; i < finishOrder.length; i++) {
                                        g.drawImage(pilotFrames[i], pilotX[i], pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.LEFT);
                                        lastX[i] = pilotX[i];
                                        if (i == finishOrder.length - 1) {
                                            betSubState = 2;
                                        }
                                    }
                                    for (int i = 0; i < pilotFrames.length; i++) {
                                        g.drawImage(smokeFrames[smokeIndex[0]], pilotX[i] - 10 - 6, pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.RIGHT);
                                        g.drawImage(smokeFrames[smokeIndex[1]], pilotX[i] - 10 - 12, pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.RIGHT);
                                        g.drawImage(smokeFrames[smokeIndex[2]], pilotX[i] - 10 - 18, pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.RIGHT);
                                        g.drawImage(smokeFrames[smokeIndex[3]], pilotX[i] - 10 - 24, pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.RIGHT);
                                        g.drawImage(smokeFrames[smokeIndex[4]], pilotX[i] - 10 - 30, pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.RIGHT);
                                        g.drawImage(smokeFrames[smokeIndex[5]], pilotX[i] - 10 - 36, pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.RIGHT);
                                        g.drawImage(smokeFrames[smokeIndex[6]], pilotX[i] - 10 - 42, pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.RIGHT);
                                        g.drawImage(smokeFrames[smokeIndex[7]], pilotX[i] - 10 - 48, pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.RIGHT);
                                        g.drawImage(smokeFrames[smokeIndex[8]], pilotX[i] - 10 - 54, pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.RIGHT);
                                        g.drawImage(smokeFrames[smokeIndex[9]], pilotX[i] - 10 - 60, pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.RIGHT);
                                        g.drawImage(smokeFrames[smokeIndex[10]], pilotX[i] - 10 - 66, pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.RIGHT);
                                        g.drawImage(smokeFrames[smokeFrame], pilotX[i] - 10, pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.RIGHT);
                                    }
                                    break;
                                // sortFinishOrder makes one bubble pass per frame, so the order
                                // settles over a few frames before the photo finish opens.
                                case 2:
                                    for (int i = 0; i < finishOrder.length; i++) {
                                        g.drawImage(pilotFrames[i], pilotX[i], pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.LEFT);
                                    }
                                    for (int i = 0; i < pilotFrames.length; i++) {
                                        g.drawImage(smokeFrames[smokeIndex[0]], pilotX[i] - 10 - 6, pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.RIGHT);
                                        g.drawImage(smokeFrames[smokeIndex[1]], pilotX[i] - 10 - 12, pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.RIGHT);
                                        g.drawImage(smokeFrames[smokeIndex[2]], pilotX[i] - 10 - 18, pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.RIGHT);
                                        g.drawImage(smokeFrames[smokeIndex[3]], pilotX[i] - 10 - 24, pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.RIGHT);
                                        g.drawImage(smokeFrames[smokeIndex[4]], pilotX[i] - 10 - 30, pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.RIGHT);
                                        g.drawImage(smokeFrames[smokeIndex[5]], pilotX[i] - 10 - 36, pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.RIGHT);
                                        g.drawImage(smokeFrames[smokeIndex[6]], pilotX[i] - 10 - 42, pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.RIGHT);
                                        g.drawImage(smokeFrames[smokeIndex[7]], pilotX[i] - 10 - 48, pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.RIGHT);
                                        g.drawImage(smokeFrames[smokeIndex[8]], pilotX[i] - 10 - 54, pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.RIGHT);
                                        g.drawImage(smokeFrames[smokeIndex[9]], pilotX[i] - 10 - 60, pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.RIGHT);
                                        g.drawImage(smokeFrames[smokeIndex[10]], pilotX[i] - 10 - 66, pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.RIGHT);
                                        g.drawImage(smokeFrames[smokeFrame], pilotX[i] - 10, pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.RIGHT);
                                    }
                                    sortFinishOrder();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 2:
                            drawPhotoFinish(g);
                            break;
                        default:
                            break;
                    }

                    // Minimap: eleven vertical ticks every 12 pixels from x 4 to 124 and five
                    // horizontal lines. Six 3x3 markers sit 3 pixels apart vertically, using the
                    // same colours as the legend on the betting table.
                    if (phase != 2) {
                        g.drawImage(panelImage, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                        g.setColor(0, 0, 0);

                        g.drawLine(4, screenHeight - 24 + 12 - 9, 4, screenHeight - 24 + 12 + 9);
                        g.drawLine(16, screenHeight - 24 + 12 - 9, 16, screenHeight - 24 + 12 + 9);
                        g.drawLine(28, screenHeight - 24 + 12 - 9, 28, screenHeight - 24 + 12 + 9);
                        g.drawLine(40, screenHeight - 24 + 12 - 9, 40, screenHeight - 24 + 12 + 9);
                        g.drawLine(52, screenHeight - 24 + 12 - 9, 52, screenHeight - 24 + 12 + 9);
                        g.drawLine(64, screenHeight - 24 + 12 - 9, 64, screenHeight - 24 + 12 + 9);
                        g.drawLine(76, screenHeight - 24 + 12 - 9, 76, screenHeight - 24 + 12 + 9);
                        g.drawLine(88, screenHeight - 24 + 12 - 9, 88, screenHeight - 24 + 12 + 9);
                        g.drawLine(100, screenHeight - 24 + 12 - 9, 100, screenHeight - 24 + 12 + 9);
                        g.drawLine(112, screenHeight - 24 + 12 - 9, 112, screenHeight - 24 + 12 + 9);
                        g.drawLine(124, screenHeight - 24 + 12 - 9, 124, screenHeight - 24 + 12 + 9);

                        g.setColor(0, 0, 0);

                        g.drawLine(4, screenHeight - 24 + 12 - 6, 124, screenHeight - 24 + 12 - 6);
                        g.drawLine(4, screenHeight - 24 + 12 - 3, 124, screenHeight - 24 + 12 - 3);
                        g.drawLine(4, screenHeight - 24 + 12 + 3, 124, screenHeight - 24 + 12 + 3);
                        g.drawLine(4, screenHeight - 24 + 12 + 6, 124, screenHeight - 24 + 12 + 6);
                        g.drawLine(4, screenHeight - 24 + 12, 124, screenHeight - 24 + 12);
                        g.setColor(146, 116, 84);
                        // The marker x is 5 - scrollX * 120 / courseLength + minimapX. For
                        // example, scrollX -800 adds 96000 / 2500 = 38 (integer division).
                        g.fillRect(5 - (scrollX * 120) / courseLength + minimapX[0], screenHeight - 24 + 12 - 9, 3, 3);
                        g.setColor(75, 53, 16);
                        g.fillRect(5 - (scrollX * 120) / courseLength + minimapX[1], screenHeight - 24 + 12 - 6, 3, 3);
                        g.setColor(0, 0, 0);
                        g.fillRect(5 - (scrollX * 120) / courseLength + minimapX[2], screenHeight - 24 + 12 - 3, 3, 3);
                        g.setColor(184, 158, 133);
                        g.fillRect(5 - (scrollX * 120) / courseLength + minimapX[3], screenHeight - 24 + 12, 3, 3);
                        g.setColor(147, 121, 88);
                        g.fillRect(5 - (scrollX * 120) / courseLength + minimapX[4], screenHeight - 24 + 12 + 3, 3, 3);
                        g.setColor(214, 198, 185);
                        g.fillRect(5 - (scrollX * 120) / courseLength + minimapX[5], screenHeight - 24 + 12 + 6, 3, 3);
                    }

                    // Ranking and result boxes are drawn last so they cover the race scene and
                    // minimap.
                    switch (phase) {
                        case 3:
                            g.setColor(0xFFFFFF);
                            g.fillRect(2, 10, screenWidth - 4, 127);
                            g.setColor(69, 44, 13);
                            g.fillRect(3, 11, screenWidth - 6, 29);
                            g.setColor(121, 91, 55);
                            g.fillRect(3, 40, screenWidth - 6, 16);
                            g.setColor(0x000000);
                            g.fillRect(3, 56, screenWidth - 6, 16);
                            g.setColor(121, 91, 55);
                            g.fillRect(3, 72, screenWidth - 6, 16);
                            g.setColor(0x000000);
                            g.fillRect(3, 88, screenWidth - 6, 16);
                            g.setColor(121, 91, 55);
                            g.fillRect(3, 104, screenWidth - 6, 16);
                            g.setColor(0x000000);
                            g.fillRect(3, 120, screenWidth - 6, 16);
                            g.setFont(owner.bigFont);
                            owner.font.select(1);
                            owner.font.draw(g, "RANKING", screenWidth / 2, 11 + 12, Graphics.TOP | Graphics.HCENTER);

                            for (int i = 0; i < finishOrder.length; i++) {
                                owner.font.select(1);
                                // finishOrder[i] is the pilot in place i + 1; "No" shows that
                                // pilot's number counted from 1.
                                owner.font.draw(g, new StringBuffer().append("").append(i + 1).append(": ").append("No").append((finishOrder[i]) + 1).append(" ").append(pilotNames[(finishOrder[i])]).toString(), 5, 30 + 10 + (i << 4) + 4, Graphics.TOP | Graphics.LEFT);
                                if (betStake[finishOrder[i]] > 0) {
                                    g.drawImage(arrowImage, screenWidth - 4, 30 + 10 + (i << 4) + 4, Graphics.TOP | Graphics.RIGHT);
                                }
                            }
                            break;
                        case 4:
                            g.setColor(0xFFFFFF);
                            g.fillRect(2, 10, screenWidth - 4, 95);
                            g.setColor(69, 44, 13);
                            g.fillRect(3, 11, screenWidth - 6, 29);
                            g.setColor(121, 91, 55);
                            g.fillRect(3, 40, screenWidth - 6, 16);
                            g.setColor(0x000000);
                            g.fillRect(3, 56, screenWidth - 6, 16);
                            g.setColor(121, 91, 55);
                            g.fillRect(3, 72, screenWidth - 6, 16);
                            g.setColor(0x000000);
                            g.fillRect(3, 88, screenWidth - 6, 16);
                            g.setFont(owner.bigFont);
                            owner.font.select(1);
                            owner.font.draw(g, "RESULT", screenWidth / 2, 11 + 12, Graphics.TOP | Graphics.HCENTER);
                            owner.font.select(1);
                            // Only the winner's stake and return are shown, which is all the
                            // player is paid.
                            owner.font.draw(g, new StringBuffer().append("Winner is No").append(finishOrder[0] + 1).toString(), screenWidth / 2, 40 + 4, Graphics.TOP | Graphics.HCENTER);
                            owner.font.draw(g, new StringBuffer().append("Name: ").append(pilotNames[finishOrder[0]]).toString(), screenWidth / 2, 56 + 4, Graphics.TOP | Graphics.HCENTER);
                            owner.font.draw(g, new StringBuffer().append("Your stake: ").append(betStake[finishOrder[0]]).toString(), screenWidth / 2, 72 + 4, Graphics.TOP | Graphics.HCENTER);
                            owner.font.draw(g, new StringBuffer().append("Your Return: ").append(betPayout[finishOrder[0]]).toString(), screenWidth / 2, 88 + 4, Graphics.TOP | Graphics.HCENTER);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
                }
                break;
            // Mode 1 scorecard. Time is elapsedSeconds minus 4 per missed gate, the penalty is
            // missedCount * 4, and the total is elapsedSeconds. For example, 50 seconds with 3
            // misses shows 38, 12 and 50.
            case  1:
                g.drawImage(bgLayer1, 0, 0, Graphics.TOP | Graphics.LEFT);
                owner.font.select(1);
                owner.font.draw(g, "SCORECARD", owner.screenWidth / 2, 30 + 10, Graphics.TOP | Graphics.HCENTER);
                owner.font.select(1);
                owner.font.draw(g, "Time:", owner.screenWidth / 2 - 55, 45 + 10, Graphics.TOP | Graphics.LEFT);
                if (elapsedSeconds - (missedCount << 2) < 60) {
                    if (elapsedSeconds - (missedCount << 2) < 10) {
                        owner.font.draw(g, new StringBuffer().append("00:0").append(elapsedSeconds - (missedCount << 2)).append(":").append(tenthsDigit).append("").append(hundredthsDigit).toString(), owner.screenWidth / 2 + 10, 45 + 10, Graphics.TOP | Graphics.LEFT);
                    } else {
                        owner.font.draw(g, new StringBuffer().append("00:").append(elapsedSeconds - (missedCount << 2)).append(":").append(tenthsDigit).append("").append(hundredthsDigit).toString(), owner.screenWidth / 2 + 10, 45 + 10, Graphics.TOP | Graphics.LEFT);
                    }
                } else {
                    if ((elapsedSeconds - (missedCount << 2) - (elapsedSeconds - (missedCount << 2)) / 60 * 60) < 10) {
                        owner.font.draw(g, new StringBuffer().append("0").append((elapsedSeconds - (missedCount << 2)) / 60).append(":0").append(((elapsedSeconds - (missedCount << 2)) - (elapsedSeconds - (missedCount << 2)) / 60 * 60)).append(":").append(tenthsDigit).append("").append(hundredthsDigit).toString(), owner.screenWidth / 2 + 10, 45 + 10, Graphics.TOP | Graphics.LEFT);
                    } else {
                        owner.font.draw(g, new StringBuffer().append("0").append((elapsedSeconds - (missedCount << 2)) / 60).append(":").append((elapsedSeconds - (missedCount << 2) - (elapsedSeconds - (missedCount << 2)) / 60 * 60)).append(":").append(tenthsDigit).append("").append(hundredthsDigit).toString(), owner.screenWidth / 2 + 10, 45 + 10, Graphics.TOP | Graphics.LEFT);
                    }
                }
                owner.font.draw(g, "Missed:", owner.screenWidth / 2 - 55, 55 + 10, Graphics.TOP | Graphics.LEFT);
                owner.font.draw(g, new StringBuffer().append("").append(missedCount).toString(), owner.screenWidth / 2 + 10, 55 + 10, Graphics.TOP | Graphics.LEFT);
                owner.font.draw(g, "Penalty:", owner.screenWidth / 2 - 55, 65 + 10, Graphics.TOP | Graphics.LEFT);
                if (missedCount << 2 < 60) {
                    if (missedCount << 2 < 10) {
                        owner.font.draw(g, new StringBuffer().append("00:0").append(missedCount << 2).append(":00").toString(), owner.screenWidth / 2 + 10, 65 + 10, Graphics.TOP | Graphics.LEFT);
                    } else {
                        owner.font.draw(g, new StringBuffer().append("00:").append(missedCount << 2).append(":00").toString(), owner.screenWidth / 2 + 10, 65 + 10, Graphics.TOP | Graphics.LEFT);
                    }
                } else {
                    if (((missedCount << 2) - (missedCount << 2) / 60 * 60) < 10) {
                        owner.font.draw(g, new StringBuffer().append("0").append((missedCount << 2) / 60).append(":0").append(((missedCount << 2) - (missedCount << 2) / 60 * 60)).append(":00").toString(), owner.screenWidth / 2 + 10, 65 + 10, Graphics.TOP | Graphics.LEFT);
                    } else {
                        owner.font.draw(g, new StringBuffer().append("0").append((missedCount << 2) / 60).append(":").append(((missedCount << 2) - (missedCount << 2) / 60 * 60)).append(":00").toString(), owner.screenWidth / 2 + 10, 65 + 10, Graphics.TOP | Graphics.LEFT);
                    }
                }
                owner.font.draw(g, "Total Time:", owner.screenWidth / 2 - 55, 75 + 10, Graphics.TOP | Graphics.LEFT);
                if (elapsedSeconds < 60) {
                    if (elapsedSeconds < 10) {
                        owner.font.draw(g, new StringBuffer().append("00:0").append(elapsedSeconds).append(":").append(tenthsDigit).append("").append(hundredthsDigit).toString(), owner.screenWidth / 2 + 10, 75 + 10, Graphics.TOP | Graphics.LEFT);
                    } else {
                        owner.font.draw(g, new StringBuffer().append("00:").append(elapsedSeconds).append(":").append(tenthsDigit).append("").append(hundredthsDigit).toString(), owner.screenWidth / 2 + 10, 75 + 10, Graphics.TOP | Graphics.LEFT);
                    }
                } else {
                    if (elapsedSeconds - (elapsedSeconds / 60) * 60 < 10) {
                        owner.font.draw(g, new StringBuffer().append("0").append(elapsedSeconds / 60).append(":0").append((elapsedSeconds - (elapsedSeconds / 60) * 60)).append(":").append(tenthsDigit).append("").append(hundredthsDigit).toString(), owner.screenWidth / 2 + 10, 75 + 10, Graphics.TOP | Graphics.LEFT);
                    } else {
                        owner.font.draw(g, new StringBuffer().append("0").append(elapsedSeconds / 60).append(":").append((elapsedSeconds - (elapsedSeconds / 60) * 60)).append(":").append(tenthsDigit).append("").append(hundredthsDigit).toString(), owner.screenWidth / 2 + 10, 75 + 10, Graphics.TOP | Graphics.LEFT);
                    }
                }
                owner.font.draw(g, "Level Score:", owner.screenWidth / 2 - 55, 85 + 10, Graphics.TOP | Graphics.LEFT);
                owner.font.draw(g, new StringBuffer().append("").append(levelScore).toString(), owner.screenWidth / 2 + 10, 85 + 10, Graphics.TOP | Graphics.LEFT);
                owner.font.draw(g, "Total Score:", owner.screenWidth / 2 - 55, 95 + 10, Graphics.TOP | Graphics.LEFT);
                owner.font.draw(g, new StringBuffer().append("").append(totalScore).toString(), owner.screenWidth / 2 + 10, 95 + 10, Graphics.TOP | Graphics.LEFT);
                owner.font.select(2);
                // The qualify test uses the total time including penalties. FIRE on this screen
                // applies the same test to choose between the next round and the game-over screen.
                if (qualifyTime >= elapsedSeconds) {
                    owner.font.draw(g, "You have qualified", screenWidth / 2, 110 + 10, Graphics.TOP | Graphics.HCENTER);
                    owner.font.draw(g, "for the next round", screenWidth / 2, 120 + 10, Graphics.TOP | Graphics.HCENTER);
                } else {
                    owner.font.draw(g, "You are disqualified.", screenWidth / 2, 110 + 10, Graphics.TOP | Graphics.HCENTER);
                    owner.font.draw(g, "Game Over", screenWidth / 2, 120 + 10, Graphics.TOP | Graphics.HCENTER);
                }
                break;
            // Per-mode setup. It runs once and changes screen, so this frame shows only the
            // cleared background.
            case  22:
                unloadImages();
                switch (mode) {
                    case 1:
                        try {
                            // Mode 1 goes to racer choice with the menu background and three racer
                            // pictures.
                            bgLayer1 = Image.createImage("/menubg.png");
                            pilotFrames = new Image[3];
                            for (int i = 0; i < pilotFrames.length; i++) {
                                pilotFrames[i] = Image.createImage(new StringBuffer().append("/sp").append(i).append(".png").toString());
                            }
                        } catch (Exception ex) {
                            System.out.println(new StringBuffer().append("Error in image loading").append(ex).toString());
                        }
                        for (int i = 0; i < nameScroll.length; i++) {
                            nameScroll[i] = 0;
                        }
                        screen = 221;
                        break;
                    case 2:
                        unloadImages();
                        // Mode 2 clears all bets, race positions and finish order. It then resets
                        // the race, draws new odds and takes the balance from the info screen.
                        for (int i = 0; i < betStake.length; i++) {
                            betStake[i] = 0;
                            betPayout[i] = 0;
                            oddsNumerator[i] = 0;
                            oddsDenominator[i] = 0;
                            pilotX[i] = 0;
                            bobDirection[i] = 0;
                            pilotBob[i] = 0;
                            lastX[i] = 0;
                            minimapX[i] = 0;
                            pilotMove[i] = 0;
                            randRoll[i] = 0;
                            randBit[i] = 0;
                            prevMove[i] = 0;
                            finishOrder[i] = i;
                        }
                        totalStake = 0;
                        maxReturn = 0;
                        hintState = 1;
                        hintSlide = 0;
                        hintTimer = 0;
                        hintDone = false;
                        resetRace();
                        generateOdds();
                        // A balance of 10 or less cannot cover a bet, so it is refilled to 500 and
                        // the intro text is shown again.
                        if (owner.infoScreen.balance > 10) {
                            if (totalScore != owner.infoScreen.balance) {
                                totalScore = owner.infoScreen.balance;
                            }
                        } else {
                            owner.infoScreen.balance = 500;
                            totalScore = 500;
                            betOpen = 0;
                        }
                        screen = 222;
                        break;
                    default:
                        break;
                }
                break;
            // Racer choice. At selectState 0 the current racer is shown still.
            case  221:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(102, 102, 102);
                g.fillRect(0, 20, screenWidth, 48);
                g.setColor(0xFFFFFF);
                g.fillRect(0, screenHeight - 10, screenWidth, 10);
                owner.font.select(1);
                owner.font.draw(g, "CHOOSE RACER", owner.screenWidth / 2, 5, Graphics.TOP | Graphics.HCENTER);
                switch (selectState) {
                    case 0:
                        g.drawImage(pilotFrames[selectedRacer], 5 + 6, 0 + 15 + 10, Graphics.TOP | Graphics.LEFT);
                        break;
                    // Each slide step moves the current picture a quarter screen further right
                    // while the next racer (0 after racer 2) comes in from one screen width to its
                    // left.
                    case 1:
                        if (selectedRacer < 2) {
                            g.drawImage(pilotFrames[selectedRacer], 5 + 6 + screenWidth / 4, 0 + 15 + 10, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(pilotFrames[selectedRacer + 1], 5 + 6 + screenWidth / 4 - screenWidth, 0 + 15 + 10, Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawImage(pilotFrames[selectedRacer], 5 + 6 + screenWidth / 4, 0 + 15 + 10, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(pilotFrames[0], 5 + 6 + screenWidth / 4 - screenWidth, 0 + 15 + 10, Graphics.TOP | Graphics.LEFT);
                        }
                        selectState = 2;
                        break;
                    case 2:
                        if (selectedRacer < 2) {
                            g.drawImage(pilotFrames[selectedRacer], 5 + 6 + screenWidth / 2, 0 + 15 + 10, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(pilotFrames[selectedRacer + 1], 5 + 6 + screenWidth / 2 - screenWidth, 0 + 15 + 10, Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawImage(pilotFrames[selectedRacer], 5 + 6 + screenWidth / 2, 0 + 15 + 10, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(pilotFrames[0], 5 + 6 + screenWidth / 2 - screenWidth, 0 + 15 + 10, Graphics.TOP | Graphics.LEFT);
                        }
                        selectState = 3;
                        break;
                    case 3:
                        if (selectedRacer < 2) {
                            g.drawImage(pilotFrames[selectedRacer], 5 + 6 + (screenWidth * 3) / 4, 0 + 15 + 10, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(pilotFrames[selectedRacer + 1], 5 + 6 + (screenWidth * 3) / 4 - screenWidth, 0 + 15 + 10, Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawImage(pilotFrames[selectedRacer], 5 + 6 + (screenWidth * 3) / 4, 0 + 15 + 10, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(pilotFrames[0], 5 + 6 + (screenWidth * 3) / 4 - screenWidth, 0 + 15 + 10, Graphics.TOP | Graphics.LEFT);
                        }
                        selectState = 4;
                        break;
                    // The last step completes the slide, makes the incoming racer current and
                    // returns to the still state.
                    case 4:
                        if (selectedRacer < 2) {
                            g.drawImage(pilotFrames[selectedRacer], 5 + 6 + screenWidth, 0 + 15 + 10, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(pilotFrames[selectedRacer + 1], 5 + 6 + screenWidth - screenWidth, 0 + 15 + 10, Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawImage(pilotFrames[selectedRacer], 5 + 6 + screenWidth, 0 + 15 + 10, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(pilotFrames[0], 5 + 6 + screenWidth - screenWidth, 0 + 15 + 10, Graphics.TOP | Graphics.LEFT);
                        }
                        if (selectedRacer < 2) {
                            selectedRacer++;
                        } else {
                            selectedRacer = 0;
                        }
                        selectState = 0;
                        break;
                    default:
                        break;
                }
                owner.font.select(1);
                // Spec rows are 10 pixels apart; labels are right-aligned and values left-aligned
                // around the screen centre.
                for (int i = 0; i < planeSpecLabels[selectedRacer].length; i++) {
                    owner.font.draw(g, planeSpecLabels[selectedRacer][i], owner.screenWidth / 2 - 2, 65 + 10 + i * 10, Graphics.TOP | Graphics.RIGHT);
                    owner.font.draw(g, planeSpecs[selectedRacer][i], owner.screenWidth / 2 + 2, 65 + 10 + i * 10, Graphics.TOP | Graphics.LEFT);
                }
                owner.font.select(0);
                owner.font.draw(g, "Select(*)", 2, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                owner.font.draw(g, "Next(#)", (screenWidth - 2), screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            // Betting table. Rows are 10 pixels high starting at y 35. Row numbers sit in a
            // coloured legend column that matches the minimap markers.
            case  222:
                g.setFont(owner.bigFont);
                g.setColor(140, 111, 81);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(0xFFFFFF);
                g.fillRect(1, 2, screenWidth - 2, 12);
                owner.font.select(0);
                owner.font.draw(g, new StringBuffer().append("Balance: $").append(totalScore).toString(), (screenWidth - 3), 2 + 2, Graphics.TOP | Graphics.RIGHT);

                g.setColor(0);
                g.fillRect(1, 18, screenWidth - 2, 12);
                g.setColor(0x000000);
                g.fillRect(1, 18 + 15, screenWidth - 2, screenHeight - 5);
                g.setColor(253, 253, 251);
                g.fillRect(2, 18 + 17, screenWidth - 4, screenHeight - 34);
                g.setColor(0xFFFFFF);
                if (betView == 0) {
                    owner.font.select(1);
                    owner.font.draw(g, "Name", 15, 18 + 2, Graphics.TOP | Graphics.LEFT);
                    owner.font.draw(g, "Odds", 52, 18 + 2, Graphics.TOP | Graphics.LEFT);
                    owner.font.draw(g, "Stake", 88, 18 + 2, Graphics.TOP | Graphics.LEFT);
                } else {
                    owner.font.select(1);
                    owner.font.draw(g, "Odds", 15, 18 + 2, Graphics.TOP | Graphics.LEFT);
                    owner.font.draw(g, "Stake", 52, 18 + 2, Graphics.TOP | Graphics.LEFT);
                    owner.font.draw(g, "Return", 88, 18 + 2, Graphics.TOP | Graphics.LEFT);
                }
                owner.font.select(1);
                owner.font.draw(g, "<", 0, 18 + 2, Graphics.TOP | Graphics.LEFT);
                owner.font.draw(g, ">", 0 + screenWidth, 18 + 2, Graphics.TOP | Graphics.RIGHT);
                g.setColor(246, 243, 238);
                g.fillRect(15 - 4, 18 + 17, 40, 60);
                g.setColor(146, 116, 84);
                g.fillRect(2, 18 + 17 - 1, 8 + 1, 10);
                g.setColor(75, 53, 16);
                g.fillRect(2, 18 + 17 + 9, 8 + 1, 10);
                g.setColor(0, 0, 0);
                g.fillRect(2, 18 + 17 + 19, 8 + 1, 10);
                g.setColor(184, 158, 133);
                g.fillRect(2, 18 + 17 + 29, 8 + 1, 10);
                g.setColor(147, 121, 88);
                g.fillRect(2, 18 + 17 + 39, 8 + 1, 10);
                g.setColor(214, 198, 185);
                g.fillRect(2, 18 + 17 + 49, 8 + 1, 10);
                g.setColor(0x000000);
                // Selection mode: the highlighted row is shaded, and in the name view its name
                // scrolls inside the clipped name column.
                if (!placingBet) {
                    for (int i = 0; i < pilotNames.length; i++) {
                        if (i == selectedPilot) {
                            g.setColor(198, 178, 154);
                            g.fillRect(15 - 4, 18 + 17 + i * 10, screenWidth - 13, 9);
                            g.setColor(0xFFFFFF);
                            owner.font.select(1);
                            owner.font.draw(g, new StringBuffer().append("").append(i + 1).toString(), 3, 18 + 18 + i * 10, Graphics.TOP | Graphics.LEFT);
                            g.setColor(0x000000);
                            owner.font.select(0);
                            if (betView == 0) {
                                // the selected name scrolls inside the name column
                                g.setClip(15 - 3, 18 + 18, 40, 60);
                                owner.font.draw(g, pilotNames[i], 52 - nameScroll[i], 18 + 18 + i * 10, Graphics.TOP | Graphics.LEFT);
                                // Each name scrolls to its own limit before restarting, from 55 to
                                // 75 pixels depending on the pilot.
                                switch (i) {
                                    case 0:
                                        if (nameScroll[i] < 60) {
                                            nameScroll[i]++;
                                        } else {
                                            nameScroll[i] = 0;
                                        }
                                        break;
                                    case 1:
                                        if (nameScroll[i] < 65) {
                                            nameScroll[i]++;
                                        } else {
                                            nameScroll[i] = 0;
                                        }
                                        break;
                                    case 2:
                                        if (nameScroll[i] < 60) {
                                            nameScroll[i]++;
                                        } else {
                                            nameScroll[i] = 0;
                                        }
                                        break;
                                    case 3:
                                        if (nameScroll[i] < 65) {
                                            nameScroll[i]++;
                                        } else {
                                            nameScroll[i] = 0;
                                        }
                                        break;
                                    case 4:
                                        if (nameScroll[i] < 55) {
                                            nameScroll[i]++;
                                        } else {
                                            nameScroll[i] = 0;
                                        }
                                        break;
                                    case 5:
                                        if (nameScroll[i] < 75) {
                                            nameScroll[i]++;
                                        } else {
                                            nameScroll[i] = 0;
                                        }
                                        break;
                                    default:
                                        break;
                                }

                                // Restores a fixed 240x320 clip after drawing inside the name
                                // column.
                                g.setClip(0, 0, 240, 320);
                                owner.font.draw(g, new StringBuffer().append("").append(oddsLabels[i]).toString(), 53, 18 + 18 + i * 10, Graphics.TOP | Graphics.LEFT);
                                owner.font.draw(g, new StringBuffer().append("").append(betStake[i]).toString(), 90, 18 + 18 + i * 10, Graphics.TOP | Graphics.LEFT);
                            } else {
                                owner.font.draw(g, oddsLabels[i], 15 - 3, 18 + 18 + i * 10, Graphics.TOP | Graphics.LEFT);
                                owner.font.draw(g, new StringBuffer().append("").append(betStake[i]).toString(), 53, 18 + 18 + i * 10, Graphics.TOP | Graphics.LEFT);
                                owner.font.draw(g, new StringBuffer().append("").append(betPayout[i]).toString(), 90, 18 + 18 + i * 10, Graphics.TOP | Graphics.LEFT);
                            }
                        } else {
                            g.setColor(0xFFFFFF);
                            owner.font.select(1);
                            owner.font.draw(g, new StringBuffer().append("").append(i + 1).toString(), 3, 18 + 18 + i * 10, Graphics.TOP | Graphics.LEFT);
                            g.setColor(0x000000);
                            owner.font.select(0);
                            if (betView == 0) {
                                g.setClip(15 - 3, 18 + 18, 40, 60);
                                owner.font.draw(g, pilotNames[i], 15 - 3, 18 + 18 + i * 10, Graphics.TOP | Graphics.LEFT);
                                g.setClip(0, 0, 240, 320);
                                owner.font.draw(g, new StringBuffer().append("").append(oddsLabels[i]).toString(), 53, 18 + 18 + i * 10, Graphics.TOP | Graphics.LEFT);
                                owner.font.draw(g, new StringBuffer().append("").append(betStake[i]).toString(), 90, 18 + 18 + i * 10, Graphics.TOP | Graphics.LEFT);
                            } else {
                                owner.font.draw(g, oddsLabels[i], 15 - 3, 18 + 18 + i * 10, Graphics.TOP | Graphics.LEFT);
                                owner.font.draw(g, new StringBuffer().append("").append(betStake[i]).toString(), 53, 18 + 18 + i * 10, Graphics.TOP | Graphics.LEFT);
                                owner.font.draw(g, new StringBuffer().append("").append(betPayout[i]).toString(), 90, 18 + 18 + i * 10, Graphics.TOP | Graphics.LEFT);
                            }
                        }

                        g.fillRect(2, 18 + 26 + i * 10, screenWidth - 4, 1);
                    }
                } else {
                    // Stake-editing mode: the stake cell of the highlighted row is lightened. The
                    // font's "{" glyph is drawn above the cell while there is balance to add, and
                    // "}" below it while there is stake to remove.
                    for (int i = 0; i < pilotNames.length; i++) {
                        if (i == selectedPilot) {
                            g.setColor(198, 178, 154);
                            g.fillRect(15 - 4, 18 + 17 + i * 10, screenWidth - 13, 9);
                            g.setColor(0xFFFFFF);
                            owner.font.select(1);
                            owner.font.draw(g, new StringBuffer().append("").append(i + 1).toString(), 3, 18 + 18 + i * 10, Graphics.TOP | Graphics.LEFT);
                            if (betView == 0) {
                                g.setColor(198, 178, 154);
                                g.fillRect(15 - 4, 18 + 17 + i * 10, screenWidth - 13, 9);
                                g.setColor(223, 210, 194);
                                // The stake cell is at x 89 in the name view and at x 51 in the
                                // return view, matching where each view draws its stake column.
                                g.fillRect(2 + 87, 18 + 17 + i * 10, 37, 9);
                                g.setColor(0x000000);
                                owner.font.select(0);
                                g.setClip(15 - 3, 18 + 18, 40, 60);
                                owner.font.draw(g, pilotNames[i], 15 - 3, 18 + 18 + i * 10, Graphics.TOP | Graphics.LEFT);
                                g.setClip(0, 0, 240, 320);
                                owner.font.draw(g, new StringBuffer().append("").append(oddsLabels[i]).toString(), 53, 18 + 18 + i * 10, Graphics.TOP | Graphics.LEFT);
                                owner.font.draw(g, new StringBuffer().append("").append(betStake[i]).toString(), 90, 18 + 18 + i * 10, Graphics.TOP | Graphics.LEFT);
                                if (betStake[i] > 0) {
                                    owner.font.select(0);
                                    owner.font.draw(g, "}", 120 + 1, 18 + 22 + i * 10, Graphics.TOP | Graphics.HCENTER);
                                }
                                if (totalScore > 0) {
                                    owner.font.select(0);
                                    owner.font.draw(g, "{", 120 + 1, 18 + 14 + i * 10, Graphics.TOP | Graphics.HCENTER);
                                }
                            } else {
                                g.setColor(198, 178, 154);
                                g.fillRect(15 - 4, 18 + 17 + i * 10, screenWidth - 13, 9);
                                g.setColor(223, 210, 194);
                                g.fillRect(2 + 49, 18 + 17 + i * 10, 37, 9);
                                g.setColor(0x000000);
                                owner.font.select(0);
                                owner.font.draw(g, oddsLabels[i], 15 - 3, 18 + 18 + i * 10, Graphics.TOP | Graphics.LEFT);
                                owner.font.draw(g, new StringBuffer().append("").append(betStake[i]).toString(), 53, 18 + 18 + i * 10, Graphics.TOP | Graphics.LEFT);
                                owner.font.draw(g, new StringBuffer().append("").append(betPayout[i]).toString(), 90, 18 + 18 + i * 10, Graphics.TOP | Graphics.LEFT);
                                if (betStake[i] > 0) {
                                    owner.font.select(0);
                                    owner.font.draw(g, "}", 67 + 16, 18 + 22 + i * 10, Graphics.TOP | Graphics.HCENTER);
                                }
                                if (totalScore > 0) {
                                    owner.font.select(0);
                                    owner.font.draw(g, "{", 67 + 16, 18 + 14 + i * 10, Graphics.TOP | Graphics.HCENTER);
                                }
                            }
                        } else {
                            g.setColor(0xFFFFFF);
                            owner.font.select(1);
                            owner.font.draw(g, new StringBuffer().append("").append(i + 1).toString(), 3, 18 + 18 + i * 10, Graphics.TOP | Graphics.LEFT);
                            g.setColor(0x000000);
                            owner.font.select(0);
                            if (betView == 0) {
                                g.setClip(15 - 3, 18 + 18, 40, 60);
                                owner.font.draw(g, pilotNames[i], 15 - 3, 18 + 18 + i * 10, Graphics.TOP | Graphics.LEFT);
                                g.setClip(0, 0, 240, 320);
                                owner.font.draw(g, new StringBuffer().append("").append(oddsLabels[i]).toString(), 53, 18 + 18 + i * 10, Graphics.TOP | Graphics.LEFT);
                                owner.font.draw(g, new StringBuffer().append("").append(betStake[i]).toString(), 90, 18 + 18 + i * 10, Graphics.TOP | Graphics.LEFT);
                            } else {
                                owner.font.draw(g, oddsLabels[i], 15 - 3, 18 + 18 + i * 10, Graphics.TOP | Graphics.LEFT);
                                owner.font.draw(g, new StringBuffer().append("").append(betStake[i]).toString(), 53, 18 + 18 + i * 10, Graphics.TOP | Graphics.LEFT);
                                owner.font.draw(g, new StringBuffer().append("").append(betPayout[i]).toString(), 90, 18 + 18 + i * 10, Graphics.TOP | Graphics.LEFT);
                            }
                        }

                        g.fillRect(2, 18 + 26 + i * 10, screenWidth - 4, 1);
                    }
                }
                g.setColor(0x000000);
                // Column dividers at x 51 and 88, drawn over the rows.
                g.fillRect(50 + 1, 18 + 16, 1, 60 + 1);
                g.fillRect(86 + 2, 18 + 16, 1, 60 + 1);
                g.setColor(11, 90, 36);
                owner.font.select(0);
                owner.font.draw(g, "Total Stake", 2, 79 + 21, Graphics.TOP | Graphics.LEFT);
                owner.font.draw(g, "Max Return", screenWidth / 2, 79 + 21, Graphics.TOP | Graphics.LEFT);
                owner.font.draw(g, new StringBuffer().append("$").append(totalStake).toString(), 2, 89 + 21, Graphics.TOP | Graphics.LEFT);
                owner.font.draw(g, new StringBuffer().append("$").append(maxReturn).toString(), screenWidth / 2, 89 + 21, Graphics.TOP | Graphics.LEFT);
                g.setColor(0x000000);
                g.fillRect(0, screenHeight - 10, screenWidth, screenHeight);
                owner.font.select(1);
                owner.font.draw(g, "Bet(#)", (screenWidth - 2), screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                owner.font.draw(g, "Save(*)", 2, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                // Dialogs are drawn in a fixed order, so a later one covers an earlier one where
                // both are open.
                if (betOpen == 1) {
                    if (minBetDialog > 0) {
                        drawMinBetDialog(g);
                    }
                    if (affirmDialog > 0) {
                        drawAffirmDialog(g);
                    }
                    if (historyDialog > 0) {
                        drawPilotInfo(g);
                    }
                    if (hintPending > 0) {
                        drawHint(g);
                    }
                } else {
                    // Before the first FIRE the intro text covers the table.
                    g.setColor(0xFFFFFF);
                    g.fillRect(2, 10, screenWidth - 4, 120);
                    g.setColor(0x000000);
                    g.fillRect(3, 12, screenWidth - 6, 116);
                    owner.infoScreen.lines = new String[]{
                        "Race for glory", "and reward at", "the Aces Races.", "Study the pilots,", "their history and the",
                        "odds to bet on the", "winners and collect", "more virtual cash", "than any other punter.",
                        "Watch out, here come", "the planes"
                    };
                    owner.infoScreen.drawWrapped(g, owner.infoScreen.lines, screenWidth / 2, 5 + 10, 11, 10, 1);
                }
                break;
            // End of a mode 1 round: stop the music, swap to the menu background and show the
            // scorecard.
            case  2011:
                if (owner.soundOff == 0) {
                    try {
                        owner.music.stop();
                    } catch (Exception ex) {
                    }
                }
                unloadImages();
                try {
                    bgLayer1 = Image.createImage("/menubg.png");
                } catch (Exception ex) {
                    System.out.println(new StringBuffer().append("Error in image loading").append(ex).toString());
                }
                screen = 1;
                break;
            // Loads the mode 1 course images, places the clouds, resets the race and starts it.
            // Reached from racer choice and from a qualified scorecard.
            case  2210:
                unloadImages();
                try {
                    overlayFrames = new Image[5];
                    for (int i = 0; i < overlayFrames.length; i++) {
                        overlayFrames[i] = Image.createImage(new StringBuffer().append("/c").append(i).append(".png").toString());
                    }
                    bgLayer1 = Image.createImage("/bg1.png");
                    goImage = Image.createImage("/go.png");
                    bgLayer2 = Image.createImage("/bg2.png");
                    bgLayer3 = Image.createImage("/bg3.png");
                    bgLayer4 = Image.createImage("/bg4.png");
                    bgLayer5 = Image.createImage("/bg5.png");
                    bgLayer6 = Image.createImage("/bg6.png");
                    bgLayer7 = Image.createImage("/bg7.png");
                    bgLayer8 = Image.createImage("/bg8.png");
                    bgLayer9 = Image.createImage("/bg9.png");
                    bgLayer10 = Image.createImage("/bg10.png");
                    bgLayer11 = Image.createImage("/bg11.png");
                    bgLayer12 = Image.createImage("/bg12.png");
                    startImage3 = Image.createImage("/start3.png");
                    checkpointImage = Image.createImage("/checkpoint1.png");
                    checkpointImage2 = Image.createImage("/checkpoint2.png");
                    checkpointImage4 = Image.createImage("/checkpoint4.png");
                    startImage = Image.createImage("/start.png");
                    shadowDown = Image.createImage("/shadowd.png");
                    shadowUp = Image.createImage("/shadowu.png");
                    cloudImage = Image.createImage("/cloud.png");
                    panelImage = Image.createImage("/panel1.png");
                    qImages = new Image[11];
                    tImages = new Image[11];
                    for (int i = 0; i < qImages.length; i++) {
                        qImages[i] = Image.createImage(new StringBuffer().append("/q").append(i).append(".png").toString());
                        tImages[i] = Image.createImage(new StringBuffer().append("/t").append(i).append(".png").toString());
                    }
                    planeBodyFrames = new Image[8];
                    for (int i = 0; i < planeBodyFrames.length; i++) {
                        planeBodyFrames[i] = Image.createImage(new StringBuffer().append("/0planeb").append(i + 1).append(".png").toString());
                    }
                    lightFrames = new Image[3];
                    for (int i = 0; i < lightFrames.length; i++) {
                        lightFrames[i] = Image.createImage(new StringBuffer().append("/light").append(i).append(".png").toString());
                    }
                    planeDown = Image.createImage("/0planed.png");
                    planeUp = Image.createImage("/0planeu.png");
                    planeDownLeft = new Image[2];
                    planeDownRight = new Image[2];
                    planeUpLeft = new Image[2];
                    planeUpRight = new Image[2];
                    fireFrames = new Image[10];
                    smokeFrames = new Image[6];
                    for (int i = 0; i < fireFrames.length; i++) {
                        fireFrames[i] = Image.createImage(new StringBuffer().append("/fire").append(i).append(".png").toString());
                    }
                    for (int i = 0; i < smokeFrames.length; i++) {
                        smokeFrames[i] = Image.createImage(new StringBuffer().append("/smoke").append(i).append(".png").toString());
                    }
                    for (int i = 0; i < planeDownLeft.length; i++) {
                        planeDownLeft[i] = Image.createImage(new StringBuffer().append("/0planedl").append(i + 1).append(".png").toString());
                        planeDownRight[i] = Image.createImage(new StringBuffer().append("/0planedr").append(i +1).append(".png").toString());
                        planeUpLeft[i] = Image.createImage(new StringBuffer().append("/0planeul").append(i + 1).append(".png").toString());
                        planeUpRight[i] = Image.createImage(new StringBuffer().append("/0planeur").append(i + 1).append(".png").toString());
                    }
                } catch (Exception ex) {
                    System.out.println(new StringBuffer().append("Error in image loading").append(ex).toString());
                }
                // cloudX1 restarts 40 pixels left of its base. cloudX2 is random from 0 to 282.
                for (int i = 0; i < cloudX1.length; i++) {
                    cloudX1[i] = cloudBaseX[i] - 40;
                    cloudX2[i] = Math.abs(random.nextInt() % 283);

                    // For the first fourteen clouds the second copy goes halfway to the next cloud
                    // down; for example, entry 0 gives 120 + (151 - 120) / 2 = 135. The last two
                    // are placed randomly within the four segments, 0 to 2703.
                    if (i < cloudX1.length - 1 - 1) {
                        cloudY2[i] = cloudY1[i] + ((cloudY1[i + 1] - cloudY1[i]) / 2);
                    } else {
                        cloudY2[i] = Math.abs(random.nextInt() % (segmentLength << 2));
                    }
                }
                resetRace();
                screen = 0;
                break;
            // Loads the mode 2 race images, resets the race and starts it. Reached when bets are
            // confirmed.
            case  2220:
                unloadImages();
                try {
                    overlayFrames = new Image[5];
                    for (int i = 0; i < overlayFrames.length; i++) {
                        overlayFrames[i] = Image.createImage(new StringBuffer().append("/c").append(i).append(".png").toString());
                    }

                    pilotFrames = new Image[6];
                    tImages = new Image[4];
                    for (int i = 0; i < pilotFrames.length; i++) {
                        pilotFrames[i] = Image.createImage(new StringBuffer().append("/p").append(i + 1).append("0.png").toString());
                    }
                    for (int i = 0; i < tImages.length; i++) {
                        tImages[i] = Image.createImage(new StringBuffer().append("/start").append(i).append(".png").toString());
                    }
                    smokeFrames = new Image[6];
                    for (int i = 0; i < smokeFrames.length; i++) {
                        smokeFrames[i] = Image.createImage(new StringBuffer().append("/smoke").append(i).append(".png").toString());
                    }
                    bgLayer1 = Image.createImage("/bbg1.png");
                    bgLayer2 = Image.createImage("/bbg2.png");
                    bgLayer3 = Image.createImage("/bbg3.png");
                    bgLayer4 = Image.createImage("/bbg4.png");
                    bgLayer5 = Image.createImage("/bbg5.png");
                    startImage = Image.createImage("/start.png");
                    arrowImage = Image.createImage("/arl.png");
                    skyImage = Image.createImage("/sky.png");
                    panelImage = Image.createImage("/panel2.png");
                    cloudImage1 = Image.createImage("/cloud1.png");
                    cloudImage2 = Image.createImage("/cloud2.png");
                    cloudImage3 = Image.createImage("/cloud3.png");
                    checkpointImage = Image.createImage("/checkpoint3.png");
                } catch (Exception ex) {
                    System.out.println(new StringBuffer().append("Error in image loading").append(ex).toString());
                }
                resetRace();
                screen = 0;
                break;
            default:
                break;
            }
        } else if (paused) {
            if (owner.soundOff == 0) {
                try {
                    owner.music.stop();
                } catch (Exception ex) {
                }
            }
            g.setColor(0, 0, 0);
            g.fillRect(0, screenHeight / 2 - 15, screenWidth, 15);
            owner.font.select(1);
            owner.font.draw(g, "PAUSED", owner.screenWidth / 2, owner.screenHeight / 2 - 15 + 4, Graphics.TOP | Graphics.HCENTER);
        } else if (menuOpen) {
            g.setColor(0x787878);
            g.fillRect(0, screenHeight - (menuItems.length) * 15, 65, (menuItems.length) * 15);
            g.setColor(0xFFFFFF);
            g.drawRect(0, screenHeight - (menuItems.length) * 15, 65, (menuItems.length) * 15);

            for (int i = 0; i < menuItems.length; i++) {
                if (i != menuIndex) {
                    owner.font.select(1);
                } else {
                    owner.font.select(0);
                }
                owner.font.draw(g, menuItems[i], 5, screenHeight - (menuItems.length) * 15 + i * 15 + 4, Graphics.TOP | Graphics.LEFT);
            }
        }
        // Fills black below and to the right of the screen area, using fixed sizes.
        g.setColor(0x000000);
        g.fillRect(0, screenHeight, 176, 100);
        g.fillRect(screenWidth, 0, 100, 208);
    }

    /**
     * Keys only change fields; paint applies the result on its next call. The direction keys and
     * FIRE are matched by game action, and every other key falls through to default, where soft
     * keys and 0 are checked by key code.
     */
    public final void keyPressed(int keyCode) {
        switch (getGameAction(keyCode)) {
            case Canvas.UP:
                if (!paused && !menuOpen) {
                    switch (screen) {
                        case  222:
                            if (betOpen == 1 && minBetDialog == 0 && affirmDialog == 0 && historyDialog == 0) {
                                for (int i = 0; i < nameScroll.length; i++) {
                                    nameScroll[i] = 0;
                                }
                                // With no stake being edited, UP moves the highlight and wraps
                                // from 0 to 5.
                                if (!placingBet) {
                                    selectedPilot = selectedPilot <= 0 ? selectedPilot + (pilotNames.length - 1) : selectedPilot - 1;
                                } else if (placingBet) {
                                    // While editing, UP moves 10 from the balance into the
                                    // selected stake, but only when at least 10 is left.
                                    if (totalScore >= 10) {
                                        totalScore -= 10;
                                        betStake[selectedPilot] += 10;
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                } else if (menuOpen) {
                    // Wraps from the first menu item to the last.
                    menuIndex = menuIndex <= 0 ? menuIndex + (menuItems.length - 1) : menuIndex - 1;
                }
                break;
            case Canvas.LEFT:
                if (!paused && !menuOpen) {
                    switch (screen) {
                        case  0:
                            switch (mode) {
                                case 1:
                                    switch (phase) {
                                        case 2:
                                            // A turn starts only from straight flight. keyHeld
                                            // guards against key repeats, and the banking
                                            // animState chosen matches the current leg.
                                            if (keyHeld == 0) {
                                                keyHeld = 1;
                                                animState = 84;
                                            }
                                            break;
                                        case 4:
                                            if (keyHeld == 0) {
                                                keyHeld = 1;
                                                animState = 24;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case  222:
                            // LEFT and RIGHT both switch between the name view and the return view
                            // of the table.
                            if (betOpen == 1) {
                                if (betView == 0) {
                                    betView = 1;
                                } else {
                                    betView = 0;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case Canvas.RIGHT:
                if (!paused && !menuOpen) {
                    switch (screen) {
                        case  0:
                            // This handler checks phase without checking mode.
                            switch (phase) {
                                case 2:
                                    if (keyHeld == 0) {
                                        keyHeld = 1;
                                        animState = 86;
                                    }
                                    break;
                                case 4:
                                    if (keyHeld == 0) {
                                        keyHeld = 1;
                                        animState = 26;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case  222:
                            if (betOpen == 1) {
                                if (betView == 0) {
                                    betView = 1;
                                } else {
                                    betView = 0;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case Canvas.DOWN:
                if (!paused && !menuOpen) {
                    switch (screen) {
                        case  222:
                            if (betOpen == 1 && minBetDialog == 0 && affirmDialog == 0 && historyDialog == 0) {
                                for (int i = 0; i < nameScroll.length; i++) {
                                    nameScroll[i] = 0;
                                }
                                // DOWN wraps from 5 to 0 and, while editing, returns 10 from the
                                // stake to the balance while the stake is above 0.
                                if (!placingBet) {
                                    selectedPilot = selectedPilot >= pilotNames.length - 1 ? 0 : selectedPilot + 1;
                                } else if (placingBet) {
                                    if (betStake[selectedPilot] > 0) {
                                        totalScore += 10;
                                        betStake[selectedPilot] -= 10;
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                } else if (menuOpen) {
                    menuIndex = menuIndex >= menuItems.length - 1 ? 0 : menuIndex + 1;
                }
                break;
            case Canvas.FIRE:
                if (!paused && !menuOpen) {
                    switch (screen) {
                        case  0:
                            switch (mode) {
                                case 1:
                                    switch (phase) {
                                        case -1:
                                            phase = 0;
                                            break;
                                        case 0:
                                            phase = 1;
                                            break;
                                        case 2:
                                            // Boost: the plane is nudged 3 pixels in its direction
                                            // of travel and speed is doubled. Releasing FIRE
                                            // restores both.
                                            planeOffsetY = 3;
                                            speed <<= 1;
                                            break;
                                        case 4:
                                            planeOffsetY = -3;
                                            speed <<= 1;
                                            break;
                                        case 5:
                                            if (owner.soundOff == 0) {
                                                try {
                                                    owner.music.stop();
                                                } catch (Exception ex) {
                                                }
                                            }
                                            // Same exit as the end of phase 5, so the player can
                                            // skip the fly-out.
                                            if (qualifyTime >= elapsedSeconds) {
                                                levelScore = (qualifyTime - elapsedSeconds) * 1150;
                                                totalScore = levelScore + totalScore;
                                            }
                                            screen = 2011;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case  2:
                                    switch (phase) {
                                        case -1:
                                            phase = 0;
                                            break;
                                        case 2:
                                            phase = 3;
                                            break;
                                        case 3:
                                            // Confirming the ranking counts the race, a win for
                                            // first place and a second for second place.
                                            raceCount += 1;
                                            pilotWins[finishOrder[0]] += 1;
                                            pilotSeconds[finishOrder[1]] += 1;
                                            phase = 4;
                                            break;
                                        case 4:
                                            if (owner.soundOff == 0) {
                                                try {
                                                    owner.music.stop();
                                                } catch (Exception ex) {
                                                }
                                            }
                                            // Only the winner's payout is added. Stakes were
                                            // already taken from the balance when raised, so a
                                            // losing bet simply stays spent.
                                            totalScore += betPayout[finishOrder[0]];
                                            owner.infoScreen.balance = totalScore;
                                            // Save layout: seconds and wins for pilots 0 to 5 with
                                            // the separators @ / * ~ ^ ( ) ! # % & $, then
                                            // "::::::lv" and raceCount. For example, all zero
                                            // counts after one race give
                                            // "0@0/0*0~0^0(0)0!0#0%0&0$::::::lv1". parseSaveData
                                            // relies on this exact order.
                                            saveData = new StringBuffer().append(pilotSeconds[0]).append("@").append(pilotWins[0]).append("/").append(pilotSeconds[1]).append("*").append(pilotWins[1]).append("~").append(pilotSeconds[2]).append("^").append(pilotWins[2]).append("(").append(pilotSeconds[3]).append(")").append(pilotWins[3]).append("!").append(pilotSeconds[4]).append("#").append(pilotWins[4]).append("%").append(pilotSeconds[5]).append("&").append(pilotWins[5]).append("$").append("::::::lv").append(raceCount).toString();

                                            SaveStore.store(saveData);
                                            // The stored copy is read back and parsed, so the
                                            // in-memory stats match what was saved.
                                            owner.saveText = SaveStore.load();
                                            parseSaveData(owner.saveText);
                                            System.out.println(owner.saveText);
                                            // With more than 10 left the player bets again through
                                            // setup. Otherwise control passes to the info screen.
                                            if (totalScore > 10) {
                                                resetRace();
                                                screen = 22;
                                            } else {
                                                AirRacing.nextScreen = 17;
                                                owner.display.setCurrent(owner.infoScreen);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case  1:
                            // Qualified: the next round is 5 seconds tighter, and the course is
                            // reloaded through the 2210 step.
                            if (elapsedSeconds <= qualifyTime) {
                                round++;
                                qualifyTime -= 5;
                                screen = 2210;
                            } else {
                                AirRacing.nextScreen = 16;
                                owner.display.setCurrent(owner.infoScreen);
                            }
                            break;
                        case  222:
                            // The first FIRE only closes the intro. After that FIRE toggles stake
                            // editing, or closes the minimum-bet and affirm dialogs when either is
                            // open.
                            if (betOpen == 1) {
                                for (int i = 0; i < nameScroll.length; i++) {
                                    nameScroll[i] = 0;
                                }
                                if (minBetDialog == 0 && affirmDialog == 0 && historyDialog == 0) {
                                    if (!placingBet) {
                                        placingBet = true;
                                    } else if (placingBet) {
                                        // Leaving edit mode totals all six stakes and recomputes
                                        // only the selected pilot's return. For example, odds 7/2
                                        // with a stake of 20 return 7 * 20 / 2 + 20 = 90, and odds
                                        // 3/2 with 10 return 15 + 10 = 25.
                                        totalStake = (betStake[0] + betStake[1]) + (betStake[2] + betStake[3]) + (betStake[4] + betStake[5]);
                                        if (betStake[selectedPilot] > 0) {
                                            betPayout[selectedPilot] = ((oddsNumerator[selectedPilot] * betStake[selectedPilot]) / oddsDenominator[selectedPilot]) + betStake[selectedPilot];
                                        } else {
                                            betPayout[selectedPilot] = 0;
                                        }
                                        // maxReturn is the largest single payout, since at most
                                        // one pilot can win.
                                        maxReturn = betPayout[0];
                                        for (int i = 0; i < betPayout.length; i++) {
                                            if (betPayout[i] > maxReturn) {
                                                maxReturn = betPayout[i];
                                            }
                                        }
                                        placingBet = false;
                                    }
                                } else {
                                    minBetDialog = 0;
                                    affirmDialog = 0;
                                }
                            } else {
                                betOpen = 1;
                            }
                            break;
                        default:
                            break;
                    }
                } else if (menuOpen) {
                    switch (menuIndex) {
                        case 0:
                            menuOpen = false;
                            repaint();
                            break;
                        case 1:
                            AirRacing.nextScreen = 17;
                            owner.display.setCurrent(owner.infoScreen);
                            menuOpen = false;
                            break;
                        case 2:
                            // The label itself records the sound state, so the label is flipped
                            // together with soundOff.
                            if (menuItems[2].equals("Sound On")) {
                                menuItems[2] = "Sound Off";
                                owner.infoScreen.menuLabels[2] = "Sound Off";
                                owner.soundOff = 1;
                            } else if (menuItems[2].equals("Sound Off")) {
                                menuItems[2] = "Sound On";
                                owner.infoScreen.menuLabels[2] = "Sound On";
                                owner.soundOff = 0;
                            }
                            break;
                        case 3:
                            AirRacing.nextScreen = 15;
                            owner.display.setCurrent(owner.infoScreen);
                            break;
                        case 4:
                            owner.destroyApp(false);
                            owner.notifyDestroyed();
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                // left soft key
                if (keyCode == -21 || keyCode == Canvas.KEY_STAR || keyCode == 21 || keyCode == -6) {
                    if (!paused && !menuOpen) {
                        switch (screen) {
                            case  0:
                                if (owner.soundOff == 0) {
                                    try {
                                        owner.music.stop();
                                    } catch (Exception ex) {
                                    }
                                }
                                menuIndex = 0;
                                menuOpen = !menuOpen;
                                repaint();
                                break;
                            case  221:
                                if (selectState == 0) {
                                    screen = 2210;
                                }
                                break;
                            case  222:
                                if (betOpen == 1 && minBetDialog == 0) {
                                    AirRacing.nextScreen = 18;
                                    owner.display.setCurrent(owner.infoScreen);
                                }
                                break;
                            default:
                                break;
                        }
                    } else if (menuOpen) {
                        // With the menu open, the left soft key acts like FIRE on the highlighted
                        // item.
                        switch (menuIndex) {
                            case 0:
                                menuOpen = false;
                                repaint();
                                break;
                            case 1:
                                AirRacing.nextScreen = 17;
                                owner.display.setCurrent(owner.infoScreen);
                                menuOpen = false;
                                break;
                            case 2:
                                if (menuItems[2].equals("Sound On")) {
                                    menuItems[2] = "Sound Off";
                                    owner.infoScreen.menuLabels[2] = "Sound Off";
                                    owner.soundOff = 1;
                                } else if (menuItems[2].equals("Sound Off")) {
                                    menuItems[2] = "Sound On";
                                    owner.infoScreen.menuLabels[2] = "Sound On";
                                    owner.soundOff = 0;
                                }
                                break;
                            case 3:
                                AirRacing.nextScreen = 15;
                                owner.display.setCurrent(owner.infoScreen);
                                break;
                            case 4:
                                owner.destroyApp(false);
                                owner.notifyDestroyed();
                                break;
                            default:
                                break;
                        }
                    }
                }
                // right soft key
                if (keyCode == -22 || keyCode == Canvas.KEY_POUND || keyCode == 22 || keyCode == -7) {
                    // Right soft key: toggles pause in a race, starts the carousel slide on racer
                    // choice, or starts the betting race when stakes exist.
                    switch (screen) {
                        case  0:
                            paused = !paused;
                            repaint();
                            break;
                        case  221:
                            if (selectState == 0) {
                                selectState = 1;
                            }
                            break;
                        case  222:
                            if (betOpen == 1) {
                                // The race starts only outside edit mode with a nonzero total. A
                                // zero total toggles the minimum-bet dialog, and pressing while
                                // editing toggles the affirm dialog.
                                if (!placingBet && totalStake > 0) {
                                    // The info screen's balance is taken from the bank before the
                                    // race images load.
                                    owner.infoScreen.balance = owner.bank.balance;
                                    owner.menu.reset();
                                    screen = 2220;
                                } else if (!placingBet && totalStake == 0) {
                                    if (minBetDialog == 1) {
                                        minBetDialog = 0;
                                    } else {
                                        minBetDialog = 1;
                                    }
                                }
                                if (placingBet) {
                                    if (affirmDialog == 1) {
                                        affirmDialog = 0;
                                    } else {
                                        affirmDialog = 1;
                                    }
                                }
                                if (historyDialog == 1) {
                                    historyDialog = 0;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Key 0 on the betting table toggles the pilot history box. Opening it restarts
                // the bio scroll and returns at once.
                if (keyCode == Canvas.KEY_NUM0) {
                    switch (screen) {
                        case 222:
                            if (betOpen == 1) {
                                infoScroll = 0;
                                for (int i = 0; i < nameScroll.length; i++) {
                                    nameScroll[i] = 0;
                                }
                                if (historyDialog == 0) {
                                    historyDialog = 1;
                                    return;
                                }
                                historyDialog = 0;
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Releasing a direction key ends a held turn by setting the banking state. paint then sees
     * keyHeld 0 and returns to straight flight on the next frame.
     */
    public final void keyReleased(int keyCode) {
        switch (getGameAction(keyCode)) {
            case Canvas.LEFT:
                if (!paused && !menuOpen) {
                    switch (screen) {
                        case 0:
                            switch (phase) {
                                case 2:
                                    if (keyHeld == 1) {
                                        keyHeld = 0;
                                        animState = 84;
                                    }
                                    break;
                                case 4:
                                    if (keyHeld == 1) {
                                        keyHeld = 0;
                                        animState = 24;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case Canvas.RIGHT:
                if (!paused && !menuOpen) {
                    switch (screen) {
                        case 0:
                            switch (phase) {
                                case 2:
                                    if (keyHeld == 1) {
                                        keyHeld = 0;
                                        animState = 86;
                                    }
                                    break;
                                case 4:
                                    if (keyHeld == 1) {
                                        keyHeld = 0;
                                        animState = 26;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case Canvas.FIRE:
                if (!paused && !menuOpen) {
                    switch (screen) {
                        case  0:
                            switch (mode) {
                                case 1:
                                    switch (phase) {
                                        // Releasing FIRE ends the boost on either leg, whatever
                                        // speed the presses had reached.
                                        case 2:
                                        case 4:
                                            planeOffsetY = 0;
                                            speed = 4;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws elapsedSeconds as mm ss followed by the two random fraction digits, with 9-pixel
     * digits and separators at x + 18 and x + 39 set 1 pixel lower. For example, 75 seconds gives
     * m 1 and s 15, drawn as 0 1, 1 5. Minutes must stay below 100 to index a digit.
     */
    private void drawRaceTime(Graphics g, int x, int y) {
        int m = elapsedSeconds / 60;
        int s = elapsedSeconds - (m * 60);
        g.drawImage(tImages[10], x + 18, y + 1, Graphics.TOP | Graphics.LEFT);
        g.drawImage(tImages[10], x + 18 + 21, y + 1, Graphics.TOP | Graphics.LEFT);
        if (m < 10) {
            g.drawImage(tImages[0], x, y, Graphics.TOP | Graphics.LEFT);
            g.drawImage(tImages[m], x + 9, y, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(tImages[m / 10], x, y, Graphics.TOP | Graphics.LEFT);
            g.drawImage(tImages[m - ((m / 10) * 10)], x + 9, y, Graphics.TOP | Graphics.LEFT);
        }
        if (s < 10) {
            g.drawImage(tImages[0], x + 21, y, Graphics.TOP | Graphics.LEFT);
            g.drawImage(tImages[s], x + 30, y, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(tImages[s / 10], x + 21, y, Graphics.TOP | Graphics.LEFT);
            g.drawImage(tImages[s - ((s / 10) * 10)], x + 30, y, Graphics.TOP | Graphics.LEFT);
        }
        g.drawImage(tImages[tenthsDigit], x + 42, y, Graphics.TOP | Graphics.LEFT);
        g.drawImage(tImages[hundredthsDigit], x + 51, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Same layout as drawRaceTime using qImages, but the fraction is fixed at 9 9, matching the
     * ":99" on the round card.
     */
    private void drawQualifyTime(Graphics g, int x, int y) {
        int m = qualifyTime / 60;
        int s = qualifyTime - (m * 60);
        g.drawImage(qImages[10], x + 18, y + 1, Graphics.TOP | Graphics.LEFT);
        g.drawImage(qImages[10], x + 18 + 21, y + 1, Graphics.TOP | Graphics.LEFT);
        if (m < 10) {
            g.drawImage(qImages[0], x, y, Graphics.TOP | Graphics.LEFT);
            g.drawImage(qImages[m], x + 9, y, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(qImages[m / 10], x, y, Graphics.TOP | Graphics.LEFT);
            g.drawImage(qImages[m - ((m / 10) * 10)], x + 9, y, Graphics.TOP | Graphics.LEFT);
        }
        if (s < 10) {
            g.drawImage(qImages[0], x + 21, y, Graphics.TOP | Graphics.LEFT);
            g.drawImage(qImages[s], x + 30, y, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(qImages[s / 10], x + 21, y, Graphics.TOP | Graphics.LEFT);
            g.drawImage(qImages[s - ((s / 10) * 10)], x + 30, y, Graphics.TOP | Graphics.LEFT);
        }
        g.drawImage(qImages[9], x + 42, y, Graphics.TOP | Graphics.LEFT);
        g.drawImage(qImages[9], x + 51, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * While the plane is at or left of the screen centre, the camera pans left until it reaches
     * screenWidth / 2 - bgLayer1 width. After that the plane itself moves, stopping half a plane
     * width from the edge. Right of centre, the plane first moves back toward the centre.
     */
    private void moveLeft() {
        if (planeX <= screenWidth / 2) {
            if (cameraX - moveStep > screenWidth / 2 - bgLayer1.getWidth()) {
                cameraX -= moveStep;
            } else {
                if (planeX - moveStep > planeDown.getWidth() / 2) {
                    planeX -= moveStep;
                }
            }
        } else {
            planeX -= moveStep;
        }
    }

    /**
     * Mirror of moveLeft. The camera pans right until it reaches screenWidth - bgLayer1 width, and
     * the plane then stops half a plane width from the right edge.
     */
    private void moveRight() {
        if (planeX >= screenWidth / 2) {
            if (cameraX + moveStep < screenWidth - bgLayer1.getWidth()) {
                cameraX += moveStep;
            } else {
                if (planeX + moveStep < screenWidth - planeDown.getWidth() / 2) {
                    planeX += moveStep;
                }
            }
        } else {
            planeX += moveStep;
        }
    }

    /**
     * Redraws the race scene 28 pixels lower with a white finish line. Pilots are drawn in
     * finishing order at their sorted lastX positions, with their own lanes and bob. A frame and
     * title are drawn over it.
     */
    private void drawPhotoFinish(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, screenWidth, screenHeight);

        for (int i = 0; i < ((screenWidth / skyImage.getWidth()) + 1); i++) {
            g.drawImage(skyImage, 0 + (skyImage.getWidth() * i), 0 + bannerOffset, Graphics.TOP | Graphics.LEFT);
        }

        for (int i = 0; i < (courseLength / screenWidth) + 3; i++) {
            if (0 + scrollBg + i * screenWidth > -screenWidth && 0 + scrollBg + i * screenWidth < screenWidth) {
                g.drawImage(cloudImage3, 0 + scrollBg + 134 + i * screenWidth, 0 + 49 + bannerOffset, Graphics.TOP | Graphics.LEFT);
                g.drawImage(cloudImage2, 0 + scrollBg + 19 + i * screenWidth, 0 + 34 + bannerOffset, Graphics.TOP | Graphics.LEFT);
                g.drawImage(cloudImage3, 0 + scrollBg + 86 + i * screenWidth, 0 + 20 + bannerOffset, Graphics.TOP | Graphics.LEFT);
                g.drawImage(cloudImage1, 0 + scrollBg + 108 + i * screenWidth, 0 + 13 + bannerOffset, Graphics.TOP | Graphics.LEFT);
            }
        }

        for (int i = 0; i < (courseLength / bgLayer1.getWidth()) + 3; i++) {
            if (0 + (scrollX + scrollOffset) + i * bgLayer1.getWidth() > -screenWidth
                    && 0 + (scrollX + scrollOffset) + i * bgLayer1.getWidth() < screenWidth) {
                g.drawImage(bgLayer1, 0 + (scrollX + scrollOffset) + i * bgLayer1.getWidth(), screenHeight - 20 + bannerOffset, Graphics.BOTTOM | Graphics.LEFT);
            }
        }

        for (int i = 0; i < (courseLength / tileSpacing) + 3; i++) {
            g.drawImage(bgLayer3, 0 + (scrollX + scrollOffset) + i * tileSpacing, screenHeight - 40 + bannerOffset, Graphics.BOTTOM | Graphics.LEFT);
            g.drawImage(bgLayer4, 0 + (scrollX + scrollOffset) + bgLayer3.getWidth() + 2 + i * tileSpacing, screenHeight - 40 + bannerOffset, Graphics.BOTTOM | Graphics.LEFT);
            g.drawImage(bgLayer5, 0 + (scrollX + scrollOffset) + bgLayer3.getWidth() + 2 + bgLayer4.getWidth() + 2 + i * tileSpacing, screenHeight - 40 + bannerOffset, Graphics.BOTTOM | Graphics.LEFT);
        }

        g.setColor(255, 255, 255);
        g.drawLine((courseLength + scrollX + scrollOffset) + 138, 0, (courseLength + scrollX + scrollOffset) + 138, screenHeight);

        // lastX[i] belongs to pilot finishOrder[i] after sorting, so each sprite stays at the x it
        // had when the race stopped.
        for (int i = 0; i < finishOrder.length; i++) {
            g.drawImage(pilotFrames[finishOrder[i]], lastX[i], pilotY[finishOrder[i]] + (pilotBob[finishOrder[i]]) + bannerOffset, Graphics.VCENTER | Graphics.LEFT);
            g.drawImage(smokeFrames[smokeIndex[0]], lastX[i] - 10 - 6, pilotY[finishOrder[i]] + pilotBob[finishOrder[i]] + bannerOffset, Graphics.VCENTER | Graphics.RIGHT);
            g.drawImage(smokeFrames[smokeIndex[1]], lastX[i] - 10 - 12, pilotY[finishOrder[i]] + pilotBob[finishOrder[i]] + bannerOffset, Graphics.VCENTER | Graphics.RIGHT);
            g.drawImage(smokeFrames[smokeIndex[2]], lastX[i] - 10 - 18, pilotY[finishOrder[i]] + pilotBob[finishOrder[i]] + bannerOffset, Graphics.VCENTER | Graphics.RIGHT);
            g.drawImage(smokeFrames[smokeIndex[3]], lastX[i] - 10 - 24, pilotY[finishOrder[i]] + pilotBob[finishOrder[i]] + bannerOffset, Graphics.VCENTER | Graphics.RIGHT);
            g.drawImage(smokeFrames[smokeIndex[4]], lastX[i] - 10 - 30, pilotY[finishOrder[i]] + pilotBob[finishOrder[i]] + bannerOffset, Graphics.VCENTER | Graphics.RIGHT);
            g.drawImage(smokeFrames[smokeIndex[5]], lastX[i] - 10 - 36, pilotY[finishOrder[i]] + pilotBob[finishOrder[i]] + bannerOffset, Graphics.VCENTER | Graphics.RIGHT);
            g.drawImage(smokeFrames[smokeIndex[6]], lastX[i] - 10 - 42, pilotY[finishOrder[i]] + pilotBob[finishOrder[i]] + bannerOffset, Graphics.VCENTER | Graphics.RIGHT);
            g.drawImage(smokeFrames[smokeIndex[7]], lastX[i] - 10 - 48, pilotY[finishOrder[i]] + pilotBob[finishOrder[i]] + bannerOffset, Graphics.VCENTER | Graphics.RIGHT);
            g.drawImage(smokeFrames[smokeIndex[8]], lastX[i] - 10 - 54, pilotY[finishOrder[i]] + pilotBob[finishOrder[i]] + bannerOffset, Graphics.VCENTER | Graphics.RIGHT);
            g.drawImage(smokeFrames[smokeIndex[9]], lastX[i] - 10 - 60, pilotY[finishOrder[i]] + pilotBob[finishOrder[i]] + bannerOffset, Graphics.VCENTER | Graphics.RIGHT);
            g.drawImage(smokeFrames[smokeIndex[10]], lastX[i] - 10 - 66, pilotY[finishOrder[i]] + pilotBob[finishOrder[i]] + bannerOffset, Graphics.VCENTER | Graphics.RIGHT);
            g.drawImage(smokeFrames[smokeFrame], lastX[i] - 10, pilotY[finishOrder[i]] + pilotBob[finishOrder[i]] + bannerOffset, Graphics.VCENTER | Graphics.RIGHT);
        }

        // Frame edges and the title bar are drawn last so they cover any scenery that spills
        // outside the box.
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, screenWidth, 25);
        g.fillRect(0, screenHeight - 5, 176, 5);
        g.fillRect(0, 0, 7, screenHeight);
        g.fillRect(screenWidth - 7, 0, 7, screenHeight);
        g.setColor(255, 255, 255);
        g.fillRect(4, 4, screenWidth - 8, 15);
        g.setColor(0, 0, 0);
        g.fillRect(0, screenHeight - 2, screenWidth, 2);
        g.fillRect(0, 0, 2, screenHeight);
        g.fillRect(screenWidth - 2, 0, 2, screenHeight);
        g.setColor(0, 0, 0);
        g.fillRect(7, 7, screenWidth - 14, 23);
        g.fillRect(7, 7, 2, (screenHeight - 7 - 4));
        g.fillRect((screenWidth - 14) + 7 - 2, 7, 2, (screenHeight - 7 - 4));
        g.fillRect(7, 7 + (screenHeight - 7 - 4) - 2, (screenWidth - 14), 2);
        owner.font.select(1);
        owner.font.draw(g, "PHOTO FINISH ", owner.screenWidth / 2, 15, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * History box for the selected pilot, placed around top = (screenHeight - 128) / 2. It shows
     * the name, the plane name, a scrolling bio and the win, second and race counts.
     */
    private void drawPilotInfo(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(3, (screenHeight - 128) / 2, screenWidth - 5, 120);
        g.setColor(69, 44, 13);
        g.fillRect(3 + 2, ((screenHeight - 128) / 2) + 2, screenWidth - 10, 116);
        g.setColor(253, 253, 251);
        g.fillRect(3 + 2, ((screenHeight - 128) / 2) + 2 + 15, screenWidth - 10, 101);
        g.setColor(0xFFFFFF);
        owner.font.select(1);
        owner.font.draw(g, pilotNames[selectedPilot], owner.screenWidth / 2, ((screenHeight - 128) / 2) + 2 + 3, Graphics.TOP | Graphics.HCENTER);
        owner.font.select(0);
        owner.font.draw(g, new StringBuffer().append("").append(planeSpecs[selectedPilot][0]).toString(), 4 + 3, (((screenHeight - 128) / 2) + 2 + 15) + 2, Graphics.TOP | Graphics.LEFT);
        g.setFont(owner.bigFont);
        owner.font.select(0);
        // The bio is clipped to a 24-pixel band from top + 29 to top + 53, whatever the screen
        // height. The text starts at top + 55, below the band, and scrolls up into it 1 pixel per
        // frame.
        g.setClip(0, (((screenHeight - 128) / 2) + 2 + 15) + 2 + 10, owner.screenWidth, (((screenHeight - 128) / 2) + 55 - 2) - (((((screenHeight - 128) / 2) + 2 + 15) + 2) + 10));
        switch (selectedPilot) {
            case 0:
                owner.font.draw(g, "The original British", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "adventurer, Sir John", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 10 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "and his trusted", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 20 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "biplane have competed", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 30 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "at events around the", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 40 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "world, including the", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 50 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "grueling Suez 500,", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 60 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "a non stop race", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 70 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "in sub Saharan", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 80 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "Africa.", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 90 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                // The scroll restarts once the text has moved past its own length plus the band
                // offset.
                if (infoScroll > -100 - ((((screenHeight - 128) / 2) + 2 + 15) + 2 + 10)) {
                    infoScroll -= 1;
                } else {
                    infoScroll = 0;
                }
                break;
            case 1:
                owner.font.draw(g, "This indomitable Scot", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "knows no fear and is", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 10 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "known to push his", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 20 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "machine to the limit.", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 30 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "McAir lives by the", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 40 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "old Scottish proverb", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 50 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "'Danger and delight", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 60 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "grow on one stalk'", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 70 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                if (infoScroll > -80 - ((((screenHeight - 128) / 2) + 2 + 15) + 2 + 10)) {
                    infoScroll -= 1;
                } else {
                    infoScroll = 0;
                }
                break;
            case 2:
                owner.font.draw(g, "Affectionately", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "known as 'The Mule'", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 10 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "in his country,", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 20 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "Ivanov never gives", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 30 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "up, never ever,", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 40 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "no matter the odds.", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 50 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "Watch for him when", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 60 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "the going gets tough.", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 70 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                if (infoScroll > -80 - ((((screenHeight - 128) / 2) + 2 + 15) + 2 + 10)) {
                    infoScroll -= 1;
                } else {
                    infoScroll = 0;
                }
                break;
            case 3:
                owner.font.draw(g, "The record holder", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "for the fastest Trans", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 10 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "Atlantic flight, this", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 20 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "brash American aviator", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 30 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "is no stranger to", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 40 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "competitive flying", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 50 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "and has regularly", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 60 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "won championships", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 70 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "on the other side", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 80 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "of the Atlantic.", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 90 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                if (infoScroll > -100 - ((((screenHeight - 128) / 2) + 2 + 15) + 2 + 10)) {
                    infoScroll -= 1;
                } else {
                    infoScroll = 0;
                }
                break;
            case 4:
                owner.font.draw(g, "The 'Thunder from", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "Down Under' rules the", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 10 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "roost in his native", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 20 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "Australia. Years of", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 30 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "living in the outback", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 40 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "have ensured that", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 50 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "flying is second", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 60 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "nature to him.", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 70 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "With his trusty", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 80 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "Hawker Hart, Adam", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 90 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "is unstoppable.", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 100 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                if (infoScroll > -110 - ((((screenHeight - 128) / 2) + 2 + 15) + 2 + 10)) {
                    infoScroll -= 1;
                } else {
                    infoScroll = 0;
                }
                break;
            case 5:
                owner.font.draw(g, "A distant cousin of", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "the famous red baron", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 10 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "(or so he claims),", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 20 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "the Baron takes to", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 30 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "the air with typical", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 40 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "German efficiency", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 50 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "and precision.", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 60 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "Under perfect flying", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 70 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "conditions, there is", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 80 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "no one to match his", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 90 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, "expertise.", owner.screenWidth / 2, (((screenHeight - 128) / 2) + 55) + 100 + infoScroll, Graphics.TOP | Graphics.HCENTER);
                if (infoScroll > -110) {
                    infoScroll -= 1;
                } else {
                    infoScroll = 0;
                }
                break;
            default:
                break;
        }
        // The stats box is drawn after the clip is reset, so it covers the area below the bio
        // band.
        g.setClip(0, 0, 240, 320);
        g.setColor(0x000000);
        g.fillRect(15, ((screenHeight - 128) / 2) + 55, screenWidth - 30, 47);
        g.setColor(92, 92, 92);
        g.fillRect(15 + 2, (((screenHeight - 128) / 2) + 55) + 17, screenWidth - 34, 13);
        g.setColor(0xFFFFFF);
        g.drawLine(15 + 2, (((screenHeight - 128) / 2) + 55) + 17 - 1, (screenWidth - 18), (((screenHeight - 128) / 2) + 55) + 17 - 1);
        g.drawLine(15 + 2, (((screenHeight - 128) / 2) + 55) + 17 + 13, (screenWidth - 18), (((screenHeight - 128) / 2) + 55) + 17 + 13);
        owner.font.select(1);
        owner.font.draw(g, new StringBuffer().append("Wins : ").append(pilotWins[selectedPilot]).toString(), 15 + 10, ((screenHeight - 128) / 2) + 55 + 5, Graphics.TOP | Graphics.LEFT);
        owner.font.draw(g, new StringBuffer().append("Seconds : ").append(pilotSeconds[selectedPilot]).toString(), 15 + 10, (((screenHeight - 128) / 2) + 55 + 17 - 1) + 4, Graphics.TOP | Graphics.LEFT);
        owner.font.draw(g, new StringBuffer().append("Races : ").append(raceCount).toString(), 15 + 10, (((screenHeight - 128) / 2) + 55 + 17 + 13) + 5, Graphics.TOP | Graphics.LEFT);
        owner.font.select(0);
        owner.font.draw(g, "Press 0 to close", owner.screenWidth / 2, ((screenHeight - 128) / 2) + 50 + 55, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * The hint slides up 2 pixels per frame to 30, holds for 16 frames, then slides back down.
     * That is 15 frames up and 15 down. When fully hidden it clears hintPending and re-arms itself
     * for the next race.
     */
    private void drawHint(Graphics g) {
        if (hintState == 1) {
            if (hintSlide < 30) {
                hintSlide += 2;
            }
            g.setColor(0, 0, 0);
            g.fillRect(0, screenHeight - hintSlide, screenWidth, 30);
            owner.font.select(1);
            owner.font.draw(g, hintLine1, owner.screenWidth / 2, (screenHeight + 5) - hintSlide, Graphics.TOP | Graphics.HCENTER);
            owner.font.draw(g, hintLine2, owner.screenWidth / 2, (screenHeight + 15) - hintSlide, Graphics.TOP | Graphics.HCENTER);
            if (hintSlide == 30) {
                // hintTimer counts 0 to 16 while the hint is fully shown; reaching 16 starts the
                // slide-out.
                if (hintTimer <= 15) {
                    hintTimer++;
                }
                if (hintTimer == 16) {
                    hintState = 0;
                    hintDone = true;
                }
            }
        }
        if (hintState == 0 && hintDone) {
            hintTimer = 0;
            if (hintSlide > 0) {
                hintSlide -= 2;
                g.setColor(0, 0, 0);
                g.fillRect(0, screenHeight - hintSlide, screenWidth, 30);
                owner.font.select(1);
                owner.font.draw(g, hintLine1, owner.screenWidth / 2, (screenHeight + 5) - hintSlide, Graphics.TOP | Graphics.HCENTER);
                owner.font.draw(g, hintLine2, owner.screenWidth / 2, (screenHeight + 15) - hintSlide, Graphics.TOP | Graphics.HCENTER);
            }
            if (hintSlide == 0) {
                hintDone = false;
                hintPending = 0;
                hintState = 1;
            }
        }
    }

    /**
     * Static box shown when the race is started with no stake. The right soft key or FIRE closes
     * it.
     */
    private void drawMinBetDialog(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(4, 23, screenWidth - 8, 104);
        g.setColor(92, 92, 92);
        g.fillRect(4 + 2, 23 + 2, screenWidth - 12, 100);
        g.setColor(253, 253, 251);
        g.fillRect(4 + 2, 23 + 2 + 15, screenWidth - 12, 85);
        g.setColor(0xFFFFFF);
        owner.font.select(1);
        owner.font.draw(g, "MINIMUM BET LIMIT", owner.screenWidth / 2, 23 + 6, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0x000000);
        owner.font.select(0);
        owner.font.draw(g, "Insufficient bet", owner.screenWidth / 2, (23 + 25), Graphics.TOP | Graphics.HCENTER);
        owner.font.draw(g, "amount. Your bet", owner.screenWidth / 2, (23 + 25) + 10, Graphics.TOP | Graphics.HCENTER);
        owner.font.draw(g, "must be greater", owner.screenWidth / 2, (23 + 25) + 20, Graphics.TOP | Graphics.HCENTER);
        owner.font.draw(g, "than the minimum", owner.screenWidth / 2, (23 + 25) + 30, Graphics.TOP | Graphics.HCENTER);
        owner.font.draw(g, "bet amount of 10", owner.screenWidth / 2, (23 + 25) + 40, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Static box shown when the race is requested while a stake is still being edited. The right
     * soft key or FIRE closes it.
     */
    private void drawAffirmDialog(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(4, 23, screenWidth - 8, 104);
        g.setColor(92, 92, 92);
        g.fillRect(4 + 2, 23 + 2, screenWidth - 12, 100);
        g.setColor(253, 253, 251);
        g.fillRect(4 + 2, 23 + 2 + 15, screenWidth - 12, 85);
        g.setColor(0xFFFFFF);
        owner.font.select(1);
        owner.font.draw(g, "AFFIRM YOUR BET", owner.screenWidth / 2, 23 + 6, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0x000000);
        owner.font.select(0);
        owner.font.draw(g, "Please affirm", owner.screenWidth / 2, 60, Graphics.TOP | Graphics.HCENTER);
        owner.font.draw(g, "your bet first.", owner.screenWidth / 2, 70, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Seeds starting speeds from the odds. A roll in 0 to n - 1 below d gives speed 4, so the
     * chance is d / n; otherwise a coin picks 3 or 2. For example, odds 3/1 give speed 4 one time
     * in three.
     */
    private void rollOutcomes() {
        for (int i = 0; i < oddsNumerator.length; i++) {
            // The divisor is the odds numerator, which generateOdds sets above 0 for every pilot
            // before any race.
            randRoll[i] = Math.abs(random.nextInt() % oddsNumerator[i]);

            if (randRoll[i] >= 0 && randRoll[i] <= oddsDenominator[i] - 1) {
                pilotMove[i] = 4;
            } else {
                randBit[i] = Math.abs(random.nextInt() % 2);

                switch (randBit[i]) {
                    case 0:
                        pilotMove[i] = 3;
                        break;
                    case 1:
                        pilotMove[i] = 2;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /** One bubble-sort pass over the finish positions; ends the race once nothing moves. */
    private void sortFinishOrder() {
        if (0 < lastX.length) {
            swapCount = 0;

            // Neighbours are swapped when the left one is behind, so the leader moves toward index
            // 0. finishOrder is swapped alongside so each position keeps its pilot.
            for (int i = 0; i < lastX.length - 1; i++) {
                if (lastX[i] < lastX[i + 1]) {
                    tmpValue = lastX[i];
                    tmpOrder = finishOrder[i];
                    lastX[i] = lastX[i + 1];
                    finishOrder[i] = finishOrder[i + 1];
                    lastX[i + 1] = tmpValue;
                    finishOrder[i + 1] = tmpOrder;
                    swapCount += 1;
                }
            }

            // A pass with no swaps means the order is final, which opens the photo finish.
            if (swapCount == 0) {
                phase = 2;
            }
        }
    }

    /**
     * Draws fresh odds for all six pilots and writes the "n/d" labels. Pilot 4's denominator is
     * chosen by a coin: 4 with the pickPilot5 numerators or 5 with the pickPilot6 ones. Pilot 5
     * then copies a numerator from a pilot whose odds are drawn again.
     */
    private void generateOdds() {
        pickPilot1();
        pickPilot2();
        pickPilot3();
        pickPilot4();
        randFlag = Math.abs(random.nextInt() % 2);
        switch (randFlag) {
            case 0:
                oddsDenominator[4] = 4;
                pickPilot5();
                break;
            case 1:
                oddsDenominator[4] = 5;
                pickPilot6();
                break;
            default:
                break;
        }
        // For pilot 5, cases 0 to 3 draw pilots 0 to 3 again, so those pilots' odds change too.
        // Case 3 takes pilot 1's denominator, which is 2. Cases 4 and 5 draw pilot 4's numerator
        // again without changing its denominator.
        randPick = Math.abs(random.nextInt() % 6);
        switch (randPick) {
            case 0:
                pickPilot1();
                oddsNumerator[5] = oddsNumerator[0];
                oddsDenominator[5] = 1;
                break;
            case 1:
                pickPilot2();
                oddsNumerator[5] = oddsNumerator[1];
                oddsDenominator[5] = 2;
                break;
            case 2:
                pickPilot3();
                oddsNumerator[5] = oddsNumerator[2];
                oddsDenominator[5] = 1;
                break;
            case 3:
                pickPilot4();
                oddsNumerator[5] = oddsNumerator[3];
                oddsDenominator[5] = oddsDenominator[1];
                break;
            case 4:
                pickPilot5();
                oddsDenominator[5] = 4;
                oddsNumerator[5] = oddsNumerator[4];
                break;
            case 5:
                pickPilot6();
                oddsDenominator[5] = 5;
                oddsNumerator[5] = oddsNumerator[4];
                break;
            default:
                break;
        }

        // Labels are built after every draw, so they show the final values of all six pilots.
        oddsLabels[0] = new StringBuffer().append(oddsNumerator[0]).append("/").append(oddsDenominator[0]).toString();
        oddsLabels[1] = new StringBuffer().append(oddsNumerator[1]).append("/").append(oddsDenominator[1]).toString();
        oddsLabels[2] = new StringBuffer().append(oddsNumerator[2]).append("/").append(oddsDenominator[2]).toString();
        oddsLabels[3] = new StringBuffer().append(oddsNumerator[3]).append("/").append(oddsDenominator[3]).toString();
        oddsLabels[4] = new StringBuffer().append(oddsNumerator[4]).append("/").append(oddsDenominator[4]).toString();
        oddsLabels[5] = new StringBuffer().append(oddsNumerator[5]).append("/").append(oddsDenominator[5]).toString();
    }

    /**
     * Pilot 0 gets 2/1, 3/1 or 4/1.
     */
    private void pickPilot1() {
        randA = Math.abs(random.nextInt() % 3);
        switch (randA) {
            case 0:
                oddsNumerator[0] = 2;
                oddsDenominator[0] = 1;
                return;
            case 1:
                oddsNumerator[0] = 3;
                oddsDenominator[0] = 1;
                return;
            case 2:
                oddsNumerator[0] = 4;
                oddsDenominator[0] = 1;
                break;
            default:
                break;
        }
    }

    /**
     * Pilot 1 gets 3/2, 4/2, 5/2 or 7/2.
     */
    private void pickPilot2() {
        randB = Math.abs(random.nextInt() % 4);
        switch (randB) {
            case 0:
                oddsNumerator[1] = 3;
                oddsDenominator[1] = 2;
                return;
            case 1:
                oddsNumerator[1] = 4;
                oddsDenominator[1] = 2;
                return;
            case 2:
                oddsNumerator[1] = 5;
                oddsDenominator[1] = 2;
                return;
            case 3:
                oddsNumerator[1] = 7;
                oddsDenominator[1] = 2;
                break;
            default:
                break;
        }
    }

    /**
     * Pilot 2 gets (r + 1)/1 for r from 1 to 19, which is 2/1 to 20/1; r = 0 gives 3/1.
     */
    private void pickPilot3() {
        randC = Math.abs(random.nextInt() % 20);
        if (randC != 0) {
            oddsNumerator[2] = randC + 1;
            oddsDenominator[2] = 1;
        } else {
            oddsNumerator[2] = 3;
            oddsDenominator[2] = 1;
        }
    }

    /**
     * Pilot 3 gets an odd numerator over 2. An even r above 1 uses r + 1 and an odd r uses r, so 6
     * and 7 both give 7/2 and 18 gives 19/2. r = 0 gives 5/2 and r = 1 gives 9/2.
     */
    private void pickPilot4() {
        randD = Math.abs(random.nextInt() % 19);

        if (randD > 1) {
            if (randD % 2 == 0) {
                oddsNumerator[3] = randD + 1;
                oddsDenominator[3] = 2;
            } else {
                oddsNumerator[3] = randD;
                oddsDenominator[3] = 2;
            }
        } else if (randD == 0) {
            oddsNumerator[3] = 5;
            oddsDenominator[3] = 2;
        } else if (randD == 1) {
            oddsNumerator[3] = 9;
            oddsDenominator[3] = 2;
        }
    }

    /**
     * Sets only pilot 4's numerator, one of 6, 7, 9, 11, 13, 15, 17 or 19.
     */
    private void pickPilot5() {
        randE = Math.abs(random.nextInt() % 8);
        switch (randE) {
            case 0:
                oddsNumerator[4] = 6;
                return;
            case 1:
                oddsNumerator[4] = 7;
                return;
            case 2:
                oddsNumerator[4] = 9;
                return;
            case 3:
                oddsNumerator[4] = 11;
                return;
            case 4:
                oddsNumerator[4] = 13;
                return;
            case 5:
                oddsNumerator[4] = 15;
                return;
            case 6:
                oddsNumerator[4] = 17;
                return;
            case 7:
                oddsNumerator[4] = 19;
                break;
            default:
                break;
        }
    }

    /**
     * Sets only pilot 4's numerator. Rolls 6 to 18 other than 10 and 15 are used as they are, and
     * the remaining rolls map to 11 to 14 and 16 to 19.
     */
    private void pickPilot6() {
        randE = Math.abs(random.nextInt() % 19);
        if (randE > 5 && randE != 10 && randE != 15) {
            oddsNumerator[4] = randE;
        } else {
            switch (randE) {
                case 0:
                    oddsNumerator[4] = 11;
                    return;
                case 1:
                    oddsNumerator[4] = 12;
                    return;
                case 2:
                    oddsNumerator[4] = 13;
                    return;
                case 3:
                    oddsNumerator[4] = 14;
                    return;
                case 4:
                    oddsNumerator[4] = 16;
                    return;
                case 5:
                    oddsNumerator[4] = 17;
                    return;
                case 10:
                    oddsNumerator[4] = 18;
                    return;
                case 15:
                    oddsNumerator[4] = 19;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The shadow sits 20 pixels right of the plane's left edge and 18 pixels below its top.
     */
    private void drawShadowDown(Graphics g) {
        g.drawImage(shadowDown, planeX + (20) - (planeDown.getWidth() / 2), planeY + planeOffsetY + 18, Graphics.TOP | Graphics.LEFT);
    }

    private void drawShadowUp(Graphics g) {
        g.drawImage(shadowUp, planeX + (20) - (planeUp.getWidth() / 2), planeY + planeOffsetY + 18, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Exhaust for a plane flying down, drawn above it. Without boost, fxState 0 draws the smoke
     * trail. fxState 1 plays the flame frames back from fxFrame to 0 after a boost, then returns
     * to smoke. With boost, flame frames 0 to 4 play forward, then frames 3 and 4 alternate.
     */
    private void drawExhaustDown(Graphics g) {
        if (planeOffsetY == 0) {
            switch (fxState) {
                case 0:
                    // Every pass draws the same eleven puffs, 6 to 66 pixels behind the plane, and
                    // advances one smokeIndex entry. By the end of the loop each of the twelve
                    // entries has moved one frame.
                    for (int i = 0; i < smokeIndex.length; i++) {
                        g.drawImage(smokeFrames[smokeIndex[0]], planeX, planeY + planeOffsetY - 1 - 66, Graphics.BOTTOM | Graphics.HCENTER);
                        g.drawImage(smokeFrames[smokeIndex[1]], planeX, planeY + planeOffsetY - 1 - 60, Graphics.BOTTOM | Graphics.HCENTER);
                        g.drawImage(smokeFrames[smokeIndex[2]], planeX, planeY + planeOffsetY - 1 - 54, Graphics.BOTTOM | Graphics.HCENTER);
                        g.drawImage(smokeFrames[smokeIndex[3]], planeX, planeY + planeOffsetY - 1 - 48, Graphics.BOTTOM | Graphics.HCENTER);
                        g.drawImage(smokeFrames[smokeIndex[4]], planeX, planeY + planeOffsetY - 1 - 42, Graphics.BOTTOM | Graphics.HCENTER);
                        g.drawImage(smokeFrames[smokeIndex[5]], planeX, planeY + planeOffsetY - 1 - 36, Graphics.BOTTOM | Graphics.HCENTER);
                        g.drawImage(smokeFrames[smokeIndex[6]], planeX, planeY + planeOffsetY - 1 - 30, Graphics.BOTTOM | Graphics.HCENTER);
                        g.drawImage(smokeFrames[smokeIndex[7]], planeX, planeY + planeOffsetY - 1 - 24, Graphics.BOTTOM | Graphics.HCENTER);
                        g.drawImage(smokeFrames[smokeIndex[8]], planeX, planeY + planeOffsetY - 1 - 18, Graphics.BOTTOM | Graphics.HCENTER);
                        g.drawImage(smokeFrames[smokeIndex[9]], planeX, planeY + planeOffsetY - 1 - 12, Graphics.BOTTOM | Graphics.HCENTER);
                        g.drawImage(smokeFrames[smokeIndex[10]], planeX, planeY + planeOffsetY - 1 - 6, Graphics.BOTTOM | Graphics.HCENTER);

                        if (smokeIndex[i] < 5) {
                            smokeIndex[i]++;
                        } else {
                            smokeIndex[i] = 0;
                        }
                    }

                    g.drawImage(smokeFrames[smokeFrame], planeX, planeY + planeOffsetY - 1, Graphics.BOTTOM | Graphics.HCENTER);
                    if (smokeFrame < 5) {
                        smokeFrame++;
                    } else {
                        smokeFrame = 0;
                    }
                    break;
                case 1:
                    g.drawImage(fireFrames[fxFrame], planeX, planeY + planeOffsetY - 1, Graphics.BOTTOM | Graphics.HCENTER);
                    if (fxFrame > 0) {
                        fxFrame--;
                    } else {
                        smokeFrame = 0;
                        fxState = 0;
                    }
                    break;
                default:
                    break;
            }
        } else {
            switch (fxState) {
                case 0:
                    g.drawImage(fireFrames[fxFrame], planeX, planeY + planeOffsetY - 1, Graphics.BOTTOM | Graphics.HCENTER);
                    if (fxFrame < 4) {
                        fxFrame++;
                    } else {
                        fxState = 1;
                    }
                    break;
                case 1:
                    if (frameTick % 2 == 0) {
                        g.drawImage(fireFrames[3], planeX, planeY + planeOffsetY - 1, Graphics.BOTTOM | Graphics.HCENTER);
                    } else {
                        g.drawImage(fireFrames[4], planeX, planeY + planeOffsetY - 1, Graphics.BOTTOM | Graphics.HCENTER);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Mirror of drawExhaustDown for a plane flying up: the trail and flames are drawn below the
     * plane, and the flame frames are offset by 5 (5 to 9, flickering 8 and 9).
     */
    private void drawExhaustUp(Graphics g) {
        if (planeOffsetY == 0) {
            switch (fxState) {
                case 0:
                    for (int i = 0; i < smokeIndex.length; i++) {
                        g.drawImage(smokeFrames[smokeIndex[0]], planeX, planeY + planeOffsetY + 1 + (planeUp.getHeight()) + 66, Graphics.BOTTOM | Graphics.HCENTER);
                        g.drawImage(smokeFrames[smokeIndex[1]], planeX, planeY + planeOffsetY + 1 + (planeUp.getHeight()) + 60, Graphics.BOTTOM | Graphics.HCENTER);
                        g.drawImage(smokeFrames[smokeIndex[2]], planeX, planeY + planeOffsetY + 1 + (planeUp.getHeight()) + 54, Graphics.BOTTOM | Graphics.HCENTER);
                        g.drawImage(smokeFrames[smokeIndex[3]], planeX, planeY + planeOffsetY + 1 + (planeUp.getHeight()) + 48, Graphics.BOTTOM | Graphics.HCENTER);
                        g.drawImage(smokeFrames[smokeIndex[4]], planeX, planeY + planeOffsetY + 1 + (planeUp.getHeight()) + 42, Graphics.BOTTOM | Graphics.HCENTER);
                        g.drawImage(smokeFrames[smokeIndex[5]], planeX, planeY + planeOffsetY + 1 + (planeUp.getHeight()) + 36, Graphics.BOTTOM | Graphics.HCENTER);
                        g.drawImage(smokeFrames[smokeIndex[6]], planeX, planeY + planeOffsetY + 1 + (planeUp.getHeight()) + 30, Graphics.BOTTOM | Graphics.HCENTER);
                        g.drawImage(smokeFrames[smokeIndex[7]], planeX, planeY + planeOffsetY + 1 + (planeUp.getHeight()) + 24, Graphics.BOTTOM | Graphics.HCENTER);
                        g.drawImage(smokeFrames[smokeIndex[8]], planeX, planeY + planeOffsetY + 1 + (planeUp.getHeight()) + 18, Graphics.BOTTOM | Graphics.HCENTER);
                        g.drawImage(smokeFrames[smokeIndex[9]], planeX, planeY + planeOffsetY + 1 + (planeUp.getHeight()) + 12, Graphics.BOTTOM | Graphics.HCENTER);
                        g.drawImage(smokeFrames[smokeIndex[10]], planeX, planeY + planeOffsetY + 1 + (planeUp.getHeight()) + 6, Graphics.BOTTOM | Graphics.HCENTER);

                        if (smokeIndex[i] < 5) {
                            smokeIndex[i]++;
                        } else {
                            smokeIndex[i] = 0;
                        }
                    }

                    g.drawImage(smokeFrames[smokeFrame], planeX, planeY + planeOffsetY + 1 + (planeUp.getHeight()), Graphics.TOP | Graphics.HCENTER);

                    if (smokeFrame < 5) {
                        smokeFrame++;
                    } else {
                        smokeFrame = 0;
                    }
                    break;
                case 1:
                    g.drawImage(fireFrames[(fxFrame) + 5], planeX, planeY + planeOffsetY + 1 + (planeUp.getHeight()), Graphics.TOP | Graphics.HCENTER);

                    if (fxFrame > 0) {
                        fxFrame--;
                    } else {
                        smokeFrame = 0;
                        fxState = 0;
                    }
                    break;
                default:
                    break;
            }
        } else {
            switch (fxState) {
                case 0:
                    g.drawImage(fireFrames[(fxFrame) + 5], planeX, planeY + planeOffsetY + 1 + (planeUp.getHeight()), Graphics.TOP | Graphics.HCENTER);

                    if (fxFrame < 4) {
                        fxFrame++;
                    } else {
                        fxState = 1;
                    }
                    break;
                case 1:
                    if (frameTick % 2 == 0) {
                        g.drawImage(fireFrames[8], planeX, planeY + planeOffsetY + 1 + (planeUp.getHeight()), Graphics.TOP | Graphics.HCENTER);
                    } else {
                        g.drawImage(fireFrames[9], planeX, planeY + planeOffsetY + 1 + (planeUp.getHeight()), Graphics.TOP | Graphics.HCENTER);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * One racing frame: scroll the scenery, re-roll speeds every 20 frames, update bob, move and
     * draw the pilots, mark staked pilots and update the minimap. frameTick is advanced here,
     * after everything else.
     */
    private void updateRace(Graphics g) {
        scrollX -= 8;
        scrollBg -= 3;

        if (frameTick % 20 == 0) {
            for (int i = 0; i < oddsNumerator.length; i++) {
                prevMove[i] = pilotMove[i];

                // The odds roll is the same as in rollOutcomes, but the result depends on the
                // current speed, so fast and slow runs can continue.
                randRoll[i] = Math.abs(random.nextInt() % oddsNumerator[i]);

                if (randRoll[i] >= 0 && randRoll[i] <= oddsDenominator[i] - 1) {
                    // A won roll gives 4, or 5 when the pilot was already at 4 or 5.
                    if (pilotMove[i] == 4 || pilotMove[i] == 5) {
                        pilotMove[i] = 5;
                    } else {
                        pilotMove[i] = 4;
                    }
                } else {
                    randBit[i] = Math.abs(random.nextInt() % 2);

                    // A lost roll flips a coin. Heads gives 4 when already at 4 or 3, otherwise 3.
                    // Tails gives 3 when at 4, 3 or 2, otherwise 4.
                    switch (randBit[i]) {
                        case 0:
                            if (pilotMove[i] == 4 || pilotMove[i] == 3) {
                                pilotMove[i] = 4;
                            } else {
                                pilotMove[i] = 3;
                            }
                            break;
                        case 1:
                            if (pilotMove[i] == 4 || pilotMove[i] == 3 || pilotMove[i] == 2) {
                                pilotMove[i] = 3;
                            } else {
                                pilotMove[i] = 4;
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Size of the speed change. For example, going from 3 to 5 stores 2.
                moveDelta[i] = Math.abs(prevMove[i] - pilotMove[i]);
            }
        }

        leaderX = pilotX[0];
        for (int i = 0; i < pilotX.length; i++) {
            if (pilotX[i] > leaderX) {
                leaderX = pilotX[i];
            }
        }
        // New bob directions every 15 frames; each frame then moves the sprite one pixel within
        // ±5.
        if (frameTick % 15 == 0) {
            for (int i = 0; i < bobDirection.length; i++) {
                bobDirection[i] = Math.abs(random.nextInt() % 3);
            }
        }
        for (int i = 0; i < pilotBob.length; i++) {
            switch (bobDirection[i]) {
                case 1:
                    if (pilotBob[i] < 5) {
                        pilotBob[i] += 1;
                    }
                    break;
                case 2:
                    if (pilotBob[i] > -5) {
                        pilotBob[i] -= 1;
                    }
                    break;
                default:
                    break;
            }
        }
        // once the leader passes mid-screen the field is scrolled instead of moved
        if (leaderX <= screenWidth / 2) {
            switch (raceScene) {
                case 1:
                    for (int i = 0; i < oddsNumerator.length; i++) {
                        pilotX[i] += pilotMove[i];
                        g.drawImage(pilotFrames[i], pilotX[i], pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.LEFT);
                    }
                    break;
                default:
                    break;
            }
        } else {
            switch (raceScene) {
                case 1:
                    for (int i = 0; i < oddsNumerator.length; i++) {
                        moveDelta[i] = Math.abs(prevMove[i] - pilotMove[i]);
                        pilotX[i] -= moveDelta[i];
                        g.drawImage(pilotFrames[i], pilotX[i], pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.LEFT);
                    }
                    break;
                default:
                    break;
            }
        }
        for (int i = 0; i < oddsNumerator.length; i++) {
            if (betStake[i] > 0) {
                g.drawImage(arrowImage, pilotX[i] + pilotFrames[0].getWidth() + 5, pilotY[i] + pilotBob[i], Graphics.VCENTER | Graphics.LEFT);
            }
            // Minimap offset scales pilotX from course length to screen width, plus 2. A pilot at
            // courseLength maps to screenWidth + 2.
            minimapX[i] = (pilotX[i] * screenWidth) / courseLength + 2;
        }
        if (frameTick < 10000) {
            frameTick++;
        } else {
            frameTick = 0;
        }
    }

    /**
     * Resets the per-race state of both modes. phase -1 shows the mode 1 instructions or starts
     * the mode 2 countdown. It also draws new gate widths, clears every gate result, restarts the
     * trail animation and re-arms the betting hint.
     */
    public void resetRace() {
        phase = -1;
        frameTick = 0;
        speed = 4;
        planeX = screenWidth / 2;
        planeY = 0;
        keyHeld = 0;
        animState = 8;
        moveStep = 3;
        transitionFrame = 0;
        elapsedSeconds = 0;
        raceScene = 1;
        scrollX = 0;
        scrollBg = 0;
        tenthsDigit = 0;
        hundredthsDigit = 0;
        bobFrame = 0;
        bobFrameDirection = 0;
        scrollOffset = 0;
        betView = 0;
        cameraX = 0;
        cameraY = 0;
        leaderX = 0;
        planeOffsetY = 0;
        fxState = 0;
        fxFrame = 0;
        smokeFrame = 0;
        betSubState = 0;
        hintPending = 1;
        levelScore = 0;
        infoScroll = 0;
        selectState = 0;
        missedCount = 0;
        flashDir = 0;
        flashCounter = 0;
        for (int i = 0; i < pylonGap.length; i++) {
            // Half-widths from 35 to 45, so gates are 70 to 90 pixels wide between posts.
            pylonGap[i] = 35 + Math.abs(random.nextInt() % 11);
        }
        for (int i = 0; i < pylonState.length; i++) {
            pylonState[i] = 0;
        }
        for (int i = 0; i < laneCounter.length; i++) {
            laneCounter[i] = 0;
            laneY[i] = -screenHeight;
            // smokeIndex is seeded 0 to 5 twice over, so adjacent puffs start on different frames.
            if (i <= 5) {
                smokeIndex[i] = i;
            } else {
                smokeIndex[i] = (i - 6);
            }
        }
    }

    /**
     * Reads the save layout built in keyPressed, taking each count between its two separators. A
     * missing separator or a non-numeric field throws, and the error is printed. Counts parsed
     * before the failure keep their new values and the rest stay unchanged.
     */
    final void parseSaveData(String data) {
        try {
            pilotSeconds[0] = Integer.parseInt(data.substring(0, data.indexOf('@')));
            pilotWins[0] = Integer.parseInt(data.substring(data.indexOf('@') + 1, data.indexOf('/')));
            pilotSeconds[1] = Integer.parseInt(data.substring(data.indexOf('/') + 1, data.indexOf('*')));
            pilotWins[1] = Integer.parseInt(data.substring(data.indexOf('*') + 1, data.indexOf('~')));
            pilotSeconds[2] = Integer.parseInt(data.substring(data.indexOf('~') + 1, data.indexOf('^')));
            pilotWins[2] = Integer.parseInt(data.substring(data.indexOf('^') + 1, data.indexOf('(')));
            pilotSeconds[3] = Integer.parseInt(data.substring(data.indexOf('(') + 1, data.indexOf(')')));
            pilotWins[3] = Integer.parseInt(data.substring(data.indexOf(')') + 1, data.indexOf('!')));
            pilotSeconds[4] = Integer.parseInt(data.substring(data.indexOf('!') + 1, data.indexOf('#')));
            pilotWins[4] = Integer.parseInt(data.substring(data.indexOf('#') + 1, data.indexOf('%')));
            pilotSeconds[5] = Integer.parseInt(data.substring(data.indexOf('%') + 1, data.indexOf('&')));
            pilotWins[5] = Integer.parseInt(data.substring(data.indexOf('&') + 1, data.indexOf('$')));
            // raceCount is everything after the first 'v', which is the one in the "lv" marker.
            raceCount = Integer.parseInt(data.substring(data.indexOf('v') + 1, data.length()));
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }
}
