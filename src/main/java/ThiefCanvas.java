/*
 * Runs the whole game on one full-screen canvas: run, the Runnable body, repaints every 80 ms and
 * waits for each paint to finish, and paint calls renderFrame, which samples keys and then
 * dispatches on s_screenId to the startup loader, splash, menus, level loader, gameplay or payment
 * prompts. Screens change through setScreen, which zeroes s_screenTick; the two loaders use that
 * tick as their step number, so each frame performs one loading step. A gameplay frame moves the
 * camera, draws the tiles of a map read from the packed data file, updates and draws the sprites
 * held in Sprite's static arrays, then draws overlays and the status bar on top. Nearly all state
 * is static and shared with Sprite and SpriteFrames, and the resume point and payment flag persist
 * in a record store that the constructor reads and saveRecord writes. Key events only set bit
 * masks, which executeControl turns into per-frame presses at the start of each renderFrame.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class ThiefCanvas extends Canvas implements Runnable
{

    /**
     * Draw coordinates are laid out for a 128 x 160 screen, so changing these constants alone
     * does not resize the layout.
     */
    public static final int SCREEN_WIDTH = 128;
    public static boolean s_bAutoScroll = true;
    public static final int SCREEN_HEIGHT = 160;
    public static final int DEFAULT_MODE = 0;
    /**
     * Set by the constructor; the quit screen passes it to GameLink.
     */
    public static Thief midlet;
    public static int popupId;
    public static boolean s_gameOver = false;
    /**
     * Drawn as a digit cell in the status bar; every restart path sets it back to 3.
     */
    public static int s_maxBombCount = 3;
    public static boolean s_hasBubble;
    public static boolean s_bDrawMapCutted = true;
    public static boolean s_levelPassed = false;
    public static boolean s_bGameWin;
    public static boolean followCamera = true;
    public static boolean s_lifeUp = true;
    public static int dropTime = 225;
    public static boolean s_bDrawSpriteCutted = true;
    public static boolean hudReady = true;
    public static int hudTick;
    public static boolean s_playerDead;
    public static boolean introDone;
    public static boolean bombing;
    public static boolean bossExploding;
    public static int fireCounter;
    /**
     * Cleared by shutdown; the run loop checks it once per pass and, once it is false, destroys
     * the MIDlet.
     */
    private static boolean isRunning = true;
    /**
     * Counts loop passes that painted; passes skipped while hidden are not counted.
     */
    public static long frameCount = 0L;
    /**
     * Target length of one loop pass in milliseconds; a pass that takes longer is followed at once
     * by the next, with no catch-up.
     */
    private static final int FRAME_TIME = 80;
    public static int s_flagNPC = 0;
    public static long s_lElapsedGameTime = 0L;
    /**
     * True between hideNotify and showNotify; the loop then only yields, so no frames, input
     * sampling or payment polling happen.
     */
    private static boolean isHideNotified = false;
    public static final int SCN_LOADLEVEL = 0;
    public static final int SCN_TITLE = 1;
    public static final int SCN_MENU = 2;
    public static final int SCN_LOADING = 3;
    public static final int SCN_GAMEPLAY = 4;
    public static final int SCN_HELP = 5;
    public static final int SCN_MESSAGE = 6;
    public static final int SCN_NEWGAME = 7;
    public static final int SCN_SCORE = 8;
    public static final int SCN_MUSIC_PROMPT = 9;
    public static final int SCN_SPLASH = 10;
    public static final int SCN_LEVELCLEAR = 11;
    public static final int SCN_INFO = 12;
    public static final int SCN_STAGEINFO = 13;
    public static final int SCN_GOBACKTOTITLE = 14;
    public static final int SCN_READY = 15;
    public static final int SCN_PAYMENT = 16;
    public static String creditsText = "\u5f00\u53d1\u5c0f\u7ec4\u6210\u5458:\n\u76d1\u5236\uff1a\nSam Lee\n\u7b56\u5212\uff1a\nRobin\n\u7f8e\u672f\uff1a\nCasey\n\u7a0b\u5e8f\uff1a\nDrew\n\u9002\u914d\uff1a\nMorgan\n\u5ba2\u670d\u4fe1\u606f\nExample Studio\n\u5ba2\u670d\u7535\u8bdd\uff1a\n010-55501234\n\u7535\u5b50\u90ae\u7bb1:\nservice@studio.example";
    public static String[] aboutLines = {"\u5f00\u53d1\u5c0f\u7ec4\u6210\u5458:", "\u76d1\u5236\uff1aSam Lee",
            "\u7b56\u5212\uff1aRobin", "\u7f8e\u672f\uff1aCasey", "\u7a0b\u5e8f\uff1aDrew",
            "\u9002\u914d\uff1aDrew", "\u6d4b\u8bd5\uff1aJordan",
            "\u5f00\u53d1\u5546\uff1aExample Studio Co., Ltd.",
            "\u5ba2\u670d\u7535\u8bdd\uff1a010-55505678", "\u7535\u5b50\u90ae\u7bb1:service@studio.example",
            "\u516c\u53f8\u4e3b\u9875:http://www.studio.example"};
    public static String storyText = "    \u8003\u53e4\u5b66\u5bb6\u743c\u65af\uff0c\u5728\u4e00\u6b21\u68b5\u8482\u5188\u4e4b\u65c5\u4e2d\uff0c\u53d1\u73b0\u4e86\u739b\u96c5\u5b9d\u85cf\u7684\u85cf\u533f\u5730\u70b9\u3002\u4e3a\u4e86\u53bb\u5bfb\u627e\u88ab\u57cb\u6ca1\u5728\u53e4\u8001\u5bfa\u5e99\u4e4b\u4e2d\u7684\u5b9d\u85cf\uff0c\u4ed6\u7387\u9886\u4e00\u961f\u8003\u5bdf\u5c0f\u7ec4\u5411\u672a\u77e5\u7684\u4e9a\u7279\u5170\u8482\u65af\u5927\u9646\u542f\u7a0b\u3002\u3002\u3002\u3002\u3002\u3002\n    \u529f\u592b\u4e0d\u8d1f\u6709\u5fc3\u4eba\uff0c\u7ec8\u4e8e\u5bfb\u627e\u5230\u90a3\u88ab\u4eba\u57cb\u6ca1\u7684\u53e4\u8001\u5bfa\u5e99\u3002\u6b63\u5f53\u4ed6\u4eec\u5174\u594b\u4e0d\u5df2\u7684\u65f6\u5019\u3002\u743c\u65af\u4e0d\u5c0f\u5fc3\u8e29\u5230\u4e86\u9677\u9631\u673a\u5173\u3002\u6574\u4e2a\u4eba\u6389\u8fdb\u4e86\u5bfa\u5e99\u91cc\uff0c\u4e3a\u4e86\u627e\u5bfb\u51fa\u53e3\uff0c\u4ed6\u518d\u6b21\u8e0f\u4e0a\u4e86\u6c42\u751f\u7684\u5192\u9669\u4e4b\u65c5\u3002\u3002\u3002\u3002\u3002\u3002";
    /**
     * Starts on the startup loader, so the first paint runs loadStep with step 0.
     */
    public static int s_screenId = SCN_LOADING;
    /**
     * Set when play is paused into the menu; setScreen clears it when gameplay resumes.
     */
    public static boolean s_bButtonFireLocked = false;
    /**
     * Frames since the last setScreen; loadStep and loadLevelStep use it as their step number and
     * drawSplash as its timer.
     */
    public static int s_screenTick = 0;
    /**
     * Graphics of the paint in progress; the static draw helpers all draw through it, so they only
     * work while paint runs.
     */
    private static Graphics s_g;
    public static int s_cameraX = 0;
    public static int s_cameraY = 0;
    public static String s_playerName;
    public static Font s_font;
    static final byte BG_STAGE_DEFAULT = 3;
    static final byte BG_STAGE_GRASS = 0;
    static final byte BG_STAGE_DESSERT = 1;
    static final byte BG_STAGE_BEACH = 2;
    static final byte BG_STAGE_TEMPLE = 3;
    static final byte BG_STAGE_HEAVENPATH = 4;
    static final byte BG_STAGE_GRAVE = 5;
    static boolean changingLevel = true;
    static boolean fading;
    static int fadeInTick;
    static int fadeOutTick;
    public static Image imgBtS;
    public static int obscureCounter;
    public static int wt = 128;
    public static int introFontSize;
    public static int endingFrame = 0;
    String[] payPrompts = {"\u53d1\u90012\u5143\u8fdb\u5165\u201c\u6838\u6b66\u5371\u673a\u201d\uff0c\u4f53\u9a8c\u90a3\u79cd\u9163\u7545\u6dcb\u6f13\u7684\u6218\u6597\u611f\u89c9\uff01",
            "\u654c\u4eba\u7684\u706b\u529b\u592a\u731b\u70c8\u4e86,\u6211\u9700\u8981\u66f4\u5f3a\u7684\u88c5\u7532!\u53d1\u90011\u5143\u53ef\u83b7\u5f973\u88c5\u7532",
            "\u82f1\u96c4\u600e\u4e48\u53ef\u80fd\u5728\u6b64\u5012\u4e0b\uff1f\u53d1\u90011\u5143\u53ef\u83b7\u5f973\u6b21\u63a5\u5173\u673a\u4f1a"};
    static Payment payment;
    /**
     * Stage of the first-level payment: 0 before its first status 11, 1 after. Unlike paidFlag, it
     * is not saved.
     */
    static int payStage;
    static int payResult = 0;
    /**
     * Set to 1 when the first payment prompt is declined or its payment reports status 12, which
     * keeps checkPayTriggers from offering it again; declining the second prompt sets it back to
     * 0.
     */
    static int armorDeclined = 0;
    public static Image imgBanner;
    String[] wrappedLines;
    static boolean s_bNewLevelAnimation = true;
    /**
     * Saved by saveRecord and restored by loadRecord. It is set to 1 after the first-level
     * payment's first status 11 and to 3 when that payment finishes; 3 stops checkPayTriggers from
     * showing that prompt again.
     */
    public static int paidFlag = 0;
    public static int savedValue = 0;
    static final Font smallFont = Font.getFont(0, 0, 8);
    /**
     * buy, onescrent and hasPressedStart2 latch the three payment prompts. While a latch is set,
     * its SCN_PAYMENT branch draws the prompt; once accepting clears it, the same branch polls
     * payment instead.
     */
    public static boolean buy;
    public static boolean onescrent;
    public static boolean hasPressedStart2;
    /**
     * Which SCN_PAYMENT branch runs: 1, 2 or 3 for the three prompts, 0 for none.
     */
    public static int isbig;
    String[] storyLines = TextUtil.wrapText(storyText, 98);
    int storyOffset;
    /**
     * Starts at 8, and every restart path sets it back to 8; drawStatusBar picks the digit cell at
     * s_lives * 8.
     */
    public static int s_lives = 8;
    /**
     * The closing screen writes these same values back into it when the player leaves.
     */
    public static int[] resetValues = {3, 0, 6};
    /**
     * Largest camera offsets, set by loadMap to the map size in pixels minus the screen size;
     * negative when the map is smaller than the screen.
     */
    public static int maxCameraY;
    public static int maxCameraX;
    public static long s_timeStart = 0L;
    public static long s_timePause = 0L;
    public static long s_timeResume = 0L;
    public static long s_timeTotal = 0L;
    public static long s_timeLevel = 0L;
    public static long s_timeBest = 0L;
    public static boolean s_bTimerRunning = false;
    public static long s_lastTime = 0L;
    public static long s_prevTime = 0L;
    public static long s_startTime = 0L;
    public static long s_endTime = 0L;
    public static int s_frameSkip = 0;
    public static long s_lElapsedLevelTime = 0L;
    public static long s_lTotalTime = 0L;
    public static long s_lBestTime = 0L;
    public static int s_nTotalDeath = 0;
    public static int s_score = 0;
    public static int s_rank = 0;
    public static int s_bonus = 0;
    public static final int LAST_LEVEL = 4;
    public static int[] levelBestScores = new int[5];
    public static String[] levelBestNames = new String[5];
    public static boolean s_bScoreChanged = false;
    public static boolean s_bNewRecord = false;
    /**
     * Continues left on the death overlay. It starts at -1, which shows only the return prompt;
     * the return-to-title paths set it to 3.
     */
    public static int continueNum = -1;
    /**
     * Highlighted death-overlay option: 0 continues, 1 returns to the title.
     */
    public static int selectWhich = 0;
    /**
     * Counts up by one per call of the overlay methods and stays at 24 once it gets there.
     */
    public static int continueTick;
    public static int s_nScoreTableRankChanged = 0;
    public static int selectWhich_menu = 0;
    private static int menuOffset = SCREEN_WIDTH;
    public static Image imgMenuBg;
    public static Image imgMarker;
    public static Image imgExtra;
    public static Image imgStatusIcons;
    public static RegionList menuTitles;
    public static RegionList menuArrows;
    static Image imgResult;
    Image imgBuffer;
    public static Image imgTitle;
    public static Image imgGameOver;
    public static Image imgMessageHeader;
    public static Image imgFrame;
    public static Image animLogo;
    public static Image imgCorner;
    public static Image imgClearTitle;
    public static Image imgPanel;
    public static Image imgArrow;
    public static Image imgCursor;
    public static final int MENU_STATE_TITLE = 0;
    public static final int MENU_STATE_PAUSE = 1;
    public static final int MENU_STATE_QUIT = 2;
    public static final int MENU_STATE_CREDITS = 3;
    public static final int MENU_STATE_MUSIC = 4;
    public static final int MENU_STATE_HELP = 5;
    public static int menuState = 0;
    public static final int MENU_COMMAND_NEW_GAME = 0;
    public static final int MENU_COMMAND_MUSIC = 3;
    public static final int MENU_COMMAND_HELP = 2;
    public static final int MENU_COMMAND_QUIT = 5;
    public static final int MENU_COMMAND_CONTINUE = 1;
    public static final int MENU_COMMAND_INFO = 4;
    public static int[] menuKeys = {17, 21, 18};
    public static boolean enableContinue = true;
    public static final int KEY_SOFT_LEFT = 17;
    /**
     * renderFrame advances it every frame, and updateStars advances it again on the menus that
     * call it. It drives the logo animation, the marker animation and text scrolling.
     */
    static int frameTick = 0;
    /**
     * Positions of two stars that updateStars moves; starDX and starDY hold their current steps.
     */
    static int starX1 = 55;
    static int starY1 = 120;
    static int starX2 = 180;
    static int starY2 = 120;
    static int starDX1;
    static int starDX2;
    static int starDY1;
    static int starDY2;
    Random random = new Random();
    static String helpText = "\u3010\u64cd\u4f5c\u3011\n28\u952e\uff1a\u524d\u8fdb\u540e\u9000\uff1b\n5\u952e\uff1a\u5f00\u70ae\u3002\n46\u952e\uff1a\u5de6\u53f3\u79fb\u52a8\uff1b\n0\u952e\uff1a\u547c\u53eb\u7a7a\u4e2d\u652f\u63f4\uff1b\n\u3010\u73a9\u6cd5\u3011\n\u6d88\u706d\u6bcf\u5173\u7684BOSS\u3002\n\u5f00\u53d1\u5546\uff1aExample Studio Co., Ltd.";
    /**
     * Wrapped to 88 px, the width of the clip the help and credits screens draw into.
     */
    static String[] linesOfHelp = TextUtil.wrapText(helpText, 88);
    static String[] linesOfInfo = TextUtil.wrapText(creditsText, 88);
    /**
     * On the music settings menu, the highlighted option is drawn in magenta (0xff00ff) and the
     * other in white (0xffffff). When the menu closes, it reads these colours to decide musicOn.
     */
    static int musicOnColor = 16711935;
    static int musicOffColor = 16777215;
    int menuFrame;
    public static final int TIME_DELTA = 40;
    public static int hudY;
    public static final int HUD_ICON_HEIGHT = 22;
    public static int hudState = 0;
    public static final int PANEL_MARGIN = 6;
    public static final int PANEL_WIDTH = 102;
    public static final int PANEL_HEIGHT = 134;
    public static final int PANEL_X = 20;
    public static final int PANEL_Y = 20;
    public static Image roleFun;
    public static final int DIGIT_WIDTH = 10;
    public static final int DIGIT_HEIGHT = 14;
    public static final int MAX_DIGITS = 6;
    /**
     * Each logical key owns one bit. keyHeld, keyPressedBits and keyPrevious hold these bits ORed
     * together, and isKeyPressed(mask) is true if any bit of the mask is set.
     */
    public static final int KEY_UP = 1;
    public static final int KEY_NUM3 = 2;
    public static final int KEY_RIGHT = 4;
    public static final int KEY_NUM9 = 8;
    public static final int KEY_DOWN = 16;
    public static final int KEY_NUM7 = 32;
    public static final int KEY_LEFT = 64;
    public static final int KEY_NUM1 = 128;
    public static final int KEY_FIRE = 256;
    public static final int KEY_POUND = 512;
    public static final int KEY_NUM0 = 1024;
    public static final int KEY_STAR = 2048;
    public static final int KEY_SOFTKEY_1 = 4096;
    public static final int KEY_SOFTKEY_2 = 8192;
    /**
     * Bits of the keys that are down now, kept by keyPressed and keyReleased.
     */
    private static int keyHeld = 0;
    /**
     * Bits that went down since the previous frame; executeControl recomputes them at the start of
     * each renderFrame.
     */
    private static int keyPressedBits = 0;
    /**
     * keyHeld as it was at the previous frame start.
     */
    private static int keyPrevious = 0;
    /**
     * Raw key codes that getKeyBit maps for the arrows, fire and the two soft keys.
     */
    private static final int KEYCODE_UP = -1;
    private static final int KEYCODE_DOWN = -2;
    private static final int KEYCODE_LEFT = -3;
    private static final int KEYCODE_RIGHT = -4;
    private static final int KEYCODE_FIRE = -5;
    private static final int KEYCODE_SOFT_1 = -6;
    private static final int KEYCODE_SOFT_2 = -7;
    /**
     * When true, soft key 2 confirms and soft key 1 goes back; isConfirmPressed, isBackPressed,
     * drawYesNoLabels and drawSelectArrow all follow it.
     */
    public static boolean softKeysSwapped = false;
    /**
     * Packed data file: an offset table and a string table at its head, then sections that the
     * loaders reach through fileOffsets.
     */
    private static String dataFile = "/o.bin";
    /**
     * Current level, 0 to 4. LAST_LEVEL, 4, runs the closing sequence, and stringsLevel has one
     * more entry past it.
     */
    public static int levelIndex = 0;
    public static final int PROGRESS_MAX = 100;
    public static final int PROGRESS_SCALE = 100;
    public static final int LABEL_TOP = 14;
    public static final int LOAD_STEP_COUNT = 5;
    /**
     * Section offsets from the head of the data file, read by loadResourceIndex and read again by
     * loadAnimations.
     */
    public static int[] fileOffsets;
    public static String[] stringsLevel = {"\u7b2c\u4e00\u5173", "\u7b2c\u4e8c\u5173", "\u7b2c\u4e09\u5173", "\u7b2c\u56db\u5173",
            "\u7b2c\u4e94\u5173", "\u7b2c\u516d\u5173", "\u8c22\u8c22\u652f\u6301"};
    /**
     * Open only from level-load step 1 to step 5; the map section and then the sprite section are
     * read from it in that order.
     */
    public static DataInputStream levelStream;
    /**
     * Columns in map row 2 whose attribute is TILE_MARKER, in ascending order, filled by
     * findMarkers.
     */
    public static int[] markerColumns;
    /**
     * Strings from the data file's head: tileset file names picked by tilesetIndex, and UI text
     * read by index on the message, clear and score screens.
     */
    public static String[] resourceStrings;
    public static int mapWidth;
    public static int mapHeight;
    public static int tileWidth;
    public static int tileHeight;
    private static final int TILE_SHIFT = 4;
    /**
     * One short per map cell in row-major order. Bits 15 and 14 choose the mirroring and bits 0 to
     * 9 the tileset index.
     */
    private static short[] mapTiles;
    /**
     * One TILE_* value per cell, in the same order as mapTiles.
     */
    public static byte[] mapAttributes;
    private static int bufferWidth;
    private static int bufferHeight;
    /**
     * Created on the first loadTileset only and reused for later levels.
     */
    private static Image bufferImage;
    private static Graphics bufferGraphics;
    private static Image tilesetImage;
    public static int tilesetIndex = 0;
    /**
     * Tileset columns, the image width divided by tileWidth; drawTiles turns a tile index into a
     * source cell with it.
     */
    private static int tilesPerRow;
    private static boolean bufferDirty;
    public static Image imgIcon;
    public static final int TILE_OUTSIDE = -1;
    public static final int TILE_SOLID = 1;
    public static final int TILE_PLATFORM = 2;
    public static final int TILE_MARKER = 3;
    public static final int TILE_EMPTY = 0;
    public static final int TILE_LADDER = 4;
    public static final int TILE_HAZARD = 5;
    /**
     * One byte per cell holding the index of the sprite registered there, or -1 when there is
     * none; loadMap fills it with -1.
     */
    public static byte[] occupancy;
    private static Random rangeRandom = new Random();
    public static Image imgSplashLogo;
    public static Image imgYidong;
    public static Image imgLogo;
    public static String fileNameYidong = "yidong.png";
    public static String splashLogoFileName = "splogo.png";
    public static String logoFileName = "logo.png";
    public static final int LEVEL_COUNT = 5;
    public static final String midletName = "THIEF";
    public static final int HIGHSCORE_COUNT = 4;
    /**
     * Kept highest first by insertScore; a score of 0 marks an empty row, which drawScoreRow
     * skips.
     */
    public static int[] highScores = new int[HIGHSCORE_COUNT];
    public static String[] highScoreNames = new String[HIGHSCORE_COUNT];
    public static String[] highScoreRanks = new String[HIGHSCORE_COUNT];
    static Image imgTimesSign;
    static Image imgDigits;
    public static boolean musicOn = true;
    public static final int MUSIC_MENU = 0;
    public static final int MUSIC_LEVEL0 = 1;
    public static final int MUSIC_STORY = 2;
    public static final int MUSIC_BOSS = 3;
    /**
     * Track last asked for, recorded even while music is off, so the pause menu can restart it; -1
     * means none.
     */
    private static int musicNowIndex = -1;
    private static final String MUSIC_EFFECTS_PATH = "/s.bin";
    /**
     * Two player slots, indexed by track: playMusic plays track levelIndex / 4, which is 0 for
     * levels 0 to 3 and 1 for level 4.
     */
    private static Player[] musicPlayers;
    /**
     * Pieces of the last string split by splitBySeparator; the message and score screens draw from
     * it.
     */
    static String[] linesOfStr;
    public static final int TEXT_COLOR = 6724095;
    GameLink gameLink;
    /**
     * Passed to GameLink when the quit screen is confirmed.
     */
    String moreGamesUrl = "http://games.example/Channel/gamezero/MonsterEpic_K500.jad";

    public ThiefCanvas(Thief thief)
    {
        midlet = thief;
        setFullScreenMode(true);
        // Creates the empty player slots; the players themselves are built later by playMusic.
        initPlayers();
        // Reading the record here means paidFlag and the resume point are known before the first
        // gameplay frame checks the payment triggers.
        loadRecord();
    }

    public void run()
    {
        try
        {
            while(isRunning)
            {
                // While hidden, the loop spins on yield and never paints, so game time stands
                // still without a pause state.
                if(isHideNotified)
                {
                    Thread.yield();
                    continue;
                }
                // The deadline is taken before painting, so the sleep only fills what is left of
                // the 80 ms; a frame that runs over does not sleep at all.
                long frameEnd = System.currentTimeMillis() + FRAME_TIME;
                // serviceRepaints blocks until paint has returned, so the whole frame, input,
                // logic and drawing, ends inside this pass.
                repaint();
                serviceRepaints();
                if(System.currentTimeMillis() < frameEnd)
                {
                    Thread.sleep(frameEnd - System.currentTimeMillis());
                }
                frameCount++;
            }
        }
        catch(InterruptedException ex)
        {
            ex.printStackTrace();
        }
        // Reached after shutdown clears isRunning or the sleep is interrupted; the MIDlet is
        // destroyed and its static instance cleared.
        Thief.instance.destroyApp(true);
        Thief.instance = null;
    }

    private static void shutdown()
    {
        try
        {
            // Stops and releases the current player first; an exception there is swallowed, so the
            // loop still stops.
            stopMusicPlayer(true);
        }
        catch(Exception exception) { }
        isRunning = false;
    }

    protected void hideNotify()
    {
        isHideNotified = true;
        // Dropping the held bits keeps a key that was down when the canvas was hidden from
        // counting as held afterwards.
        keyHeld = 0;
        // A hide during play lands on the pause menu, whose first option resumes play and restarts
        // the music.
        if(s_screenId == SCN_GAMEPLAY)
        {
            setScreen(SCN_MENU);
            setMenuState(MENU_STATE_PAUSE);
            s_bButtonFireLocked = true;
        }
        // Stops without releasing, so the same player can start again later.
        stopMusicPlayer(false);
    }

    protected void showNotify()
    {
        // Lets the loop paint again; the screen is whatever hideNotify left.
        isHideNotified = false;
    }

    public static void setScreen(int s)
    {
        // Entering gameplay also snaps the camera to the player, so the first gameplay frame
        // starts from the player's position rather than the previous level's camera.
        if(s == SCN_GAMEPLAY)
        {
            s_bButtonFireLocked = false;
            updateCamera();
        }
        // Level loading passes through the go-back screen first
        if(s == SCN_LOADLEVEL && s_screenId != SCN_GOBACKTOTITLE && (levelIndex & 3) == 0)
        {
            // With levelIndex from 0 to 4, this catches levels 0 and 4. Loading first goes to
            // SCN_GOBACKTOTITLE for one frame; its handler goToTitle asks for SCN_LOADLEVEL again,
            // and since s_screenId is now SCN_GOBACKTOTITLE the request goes through. Levels 1 to
            // 3 load at once.
            s = SCN_GOBACKTOTITLE;
        }
        s_screenId = s;
        // Zeroing the tick restarts the loaders' step counter and the splash timer.
        s_screenTick = 0;
    }

    public static void startFadeIn()
    {
        fading = true;
        // With changingLevel false, paint skips renderFrame, so the game does not advance while
        // the bars close.
        changingLevel = false;
        fadeInTick = 0;
        fadeOutTick = 0;
    }

    protected void paint(Graphics g)
    {
        s_g = g;
        // renderFrame holds the whole frame's logic; only the closing half of a fade skips it.
        if(changingLevel)
        {
            renderFrame(g);
        }
        // Closing half (fadeInTick 0): each of nine 16-px columns gets a black bar centred in it,
        // 2 * fadeOutTick wide. At fadeOutTick 8 the bars are 16 wide and cover 144 px, more than
        // the 128-px screen.
        if(fading)
        {
            g.setColor(0);
            switch(fadeInTick)
            {
            case 0:
                for(int col = 8; col >= 0; col--)
                {
                    g.fillRect(col * 16 + 8 - fadeOutTick, 0, fadeOutTick << 1, SCREEN_HEIGHT);
                }
                // The bars are full, so the fade switches to its opening half and frames run again
                // under the bars.
                if(fadeOutTick << 1 >= 16)
                {
                    fadeInTick += 3;
                    fadeOutTick = 0;
                    changingLevel = true;
                }
                break;

            // Opening half: each bar starts fadeOutTick px into its column and is 16 - 2 *
            // fadeOutTick wide. It begins at fadeOutTick 1 because of the increment below, is 14
            // wide, reaches 0 at 8, and the fade ends at 9.
            case 3:
                for(int col = 8; col >= 0; col--)
                {
                    g.fillRect(col * 16 + fadeOutTick, 0, 16 - (fadeOutTick << 1), SCREEN_HEIGHT);
                }
                if(fadeOutTick << 1 > 16)
                {
                    fading = false;
                    fadeOutTick = 0;
                }
                break;

            default:
                break;
            }
            fadeOutTick++;
        }
    }

    public void updateLevelIntro()
    {
        // KEY_NUM7 jumps straight to the next level, up to the closing stage, level 4.
        if(isKeyPressed(KEY_NUM7) && levelIndex < LAST_LEVEL)
        {
            levelIndex++;
            setScreen(SCN_LOADLEVEL);
        }
        // Below level 4, the death and win overlays draw over the gameplay frame; level 4 runs the
        // closing sequence instead.
        if(levelIndex < LAST_LEVEL)
        {
            if(s_playerDead)
            {
                drawContinueMenu();
            }
            if(s_bGameWin)
            {
                updateNextLevel();
            }
        }
        else
        {
            // In player state 0, obscureCounter runs a 60-tick cycle. Ticks 0 to 19 cut wt by 6 in
            // the small font. Tick 20 resets wt by cycle number (cycle 7: 0, cycles 8 to 10: 30,
            // others 14) in the medium font. Ticks 21 to 39 use the large font, 40 to 58 cut wt
            // again, and 59 sets it to 178. Example: obscureCounter 140 gives tick 20 of cycle 2,
            // so wt becomes 14.
            if(Sprite.player.state == 0)
            {
                if(obscureCounter % 60 < 20)
                {
                    wt -= 6;
                    introFontSize = 8;
                } else
                if(obscureCounter % 60 == 20)
                {
                    introFontSize = 0;
                    switch(obscureCounter / 60)
                    {
                    case 7:
                        wt = 0;
                        break;
                    case 8:
                    case 9:
                    case 10:
                        wt = 30;
                        break;
                    default:
                        wt = 14;
                        break;
                    }
                } else
                if(obscureCounter % 60 > 20 && obscureCounter % 60 < 40)
                {
                    introFontSize = 16;
                } else
                if(obscureCounter % 60 >= 40 && obscureCounter % 60 <= 58)
                {
                    wt -= 6;
                    introFontSize = 8;
                } else
                {
                    wt = 178;
                    introFontSize = 8;
                }
            }
            // States 6 and 7 pick the first 30-px cell of imgBtS and state 12 the third; the cell
            // is drawn only on even obscureCounter values, so it blinks.
            if(Sprite.player.state == 6 || Sprite.player.state == 7)
                endingFrame = 1;
            if(Sprite.player.state == 12)
                endingFrame = 3;
            // introFontSize holds MIDP size codes: 0 medium, 8 small, 16 large.
            s_g.setFont(Font.getFont(0, 0, introFontSize));
            s_g.setColor(0xffff);
            if(endingFrame != 0 && obscureCounter % 2 == 0)
                s_g.drawRegion(imgBtS, (endingFrame - 1) * 30, 0, 30, 29, 0, 49, 25, 20);
            // Once state 12's animation has ended, the end card covers the screen; any non-soft
            // key restores the continue values and returns to the title with a fade.
            if(Sprite.player.state == 12 && Sprite.player.animEnded)
            {
                s_g.drawImage(imgMenuBg, 0, 0, 20);
                s_g.setFont(Font.getFont(0, 1, 16));
                s_g.drawString("THE END?", 24, 70, 20);
                if(isAnyKeyPressed())
                {
                    resetValues[2] = 6;
                    resetValues[0] = 3;
                    resetValues[1] = 0;
                    endingFrame = 0;
                    setScreen(SCN_MENU);
                    startFadeIn();
                    continueNum = 3;
                }
            }
        }
    }

    public static void startPayment()
    {
        // Each call replaces payment with a new Payment and starts it; the SCN_PAYMENT branches
        // read getStatus on later frames.
        payment = new Payment("YOUR_APP_ID", "YOUR_APP_KEY");
        payment.start();
    }

    public static void checkPayTriggers()
    {
        // Prompt 1 fires once when lives drop below 4, unless it was already declined or failed.
        // buy is set again only after lives climb above 3, so the prompt can come back after a
        // recovery.
        if(!buy && armorDeclined == 0 && s_lives < 4)
        {
            buy = true;
            isbig = 1;
            setScreen(SCN_PAYMENT);
        } else if(s_lives > 3)
        {
            buy = false;
        }
        // Prompt 2 fires when lives reach 0 or fewer; any call that does not fire it clears
        // onescrent.
        if(!onescrent && s_lives <= 0)
        {
            onescrent = true;
            setScreen(SCN_PAYMENT);
            isbig = 2;
        } else
        {
            onescrent = false;
        }
        // Prompt 3 fires on level 0 until paidFlag reaches 3. Only a check that fires sets isbig,
        // and the checks run in this order, so when several fire in one call the last one decides
        // which prompt shows.
        if(!hasPressedStart2 && levelIndex == 0 && paidFlag != 3)
        {
            hasPressedStart2 = true;
            isbig = 3;
            setScreen(SCN_PAYMENT);
        } else
        {
            hasPressedStart2 = false;
        }
    }

    protected void renderFrame(Graphics g)
    {
        frameTick++;
        // Sampling keys first means isKeyPressed reports, for everything below, the keys that went
        // down since the previous frame.
        executeControl();
        System.out.println("s_camY = " + s_cameraY);
        switch(s_screenId)
        {
        // One loading step per frame, using s_screenTick as the step.
        case SCN_LOADLEVEL:
            g.setColor(0);
            g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            loadLevelStep(levelIndex, s_screenTick);
            break;

        case SCN_MENU:
            drawMenu();
            break;

        case SCN_LOADING:
            g.setColor(0);
            g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            if(s_font == null)
            {
                s_font = Font.getDefaultFont();
            }
            loadStep(s_screenTick);
            break;

        // Order matters: camera, then tiles, then sprite logic and sprite drawing over the tiles,
        // then the overlays, and the status bar last so it sits on top.
        case SCN_GAMEPLAY:
            try
            {
                System.out.println("000Actor.s_player.m_vX000=" + Sprite.player.speedX);
                System.out.println("000Actor.s_player.m_vY000=" + Sprite.player.speedY);
                System.out.println("000Actor.s_player.m_actionIDNow000=" + Sprite.player.state);
                System.out.println("000Actor.s_player.m_posX000=" + Sprite.player.x);
                System.out.println("000Actor.s_player.m_posY000=" + Sprite.player.y);
                if(followCamera)
                {
                    updateCamera();
                }
                drawVisibleTiles(s_cameraX, s_cameraY);
                Sprite.tickCount++;
                g.setColor(0xff0000);
                updateSprites(g);
                drawSprites();
                updateLevelIntro();
                checkPayTriggers();
                // hudTick counts only while hudReady is false; once it passes 5, hudReady is set
                // again.
                if(!hudReady)
                    hudTick++;
                if(hudTick > 5)
                    hudReady = true;
                drawStatusBar();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            if(isBackPressed())
            {
                setScreen(SCN_MENU);
                setMenuState(MENU_STATE_PAUSE);
                s_bButtonFireLocked = true;
            }
            break;

        case SCN_MESSAGE:
            drawMessageScreen();
            break;

        // A new game goes on to the level loader on the next frame, through setScreen's detour for
        // level 0.
        case SCN_NEWGAME:
            setScreen(SCN_LOADLEVEL);
            break;

        case SCN_MUSIC_PROMPT:
            drawMusicPrompt();
            break;

        case SCN_SPLASH:
            drawSplash();
            break;

        case SCN_LEVELCLEAR:
            // Only level 4 draws a clear screen; on other levels this screen draws nothing.
            if(levelIndex == LAST_LEVEL)
            {
                drawClearScreen();
            }
            break;

        case SCN_STAGEINFO:
            drawScoreScreen();
            break;

        case SCN_GOBACKTOTITLE:
            goToTitle();
            break;

        case SCN_PAYMENT:
            switch(isbig)
            {
            // The three payment branches share one shape: while the latch is set, draw the prompt
            // and wait for a soft key; after it is accepted, poll payment on each frame.
            case 1:
                if(buy)
                {
                    System.out.println("fail -------->>>>  " + payResult);
                    drawYesNoLabels();
                    wrappedLines = TextUtil.wrapText(payPrompts[1], 118);
                    // Panel height is (lines + 1) * 21. Example: a prompt wrapped to 3 lines gets
                    // an 84-px panel, with text at y 20, 40 and 60.
                    drawPanel(5, 10, (wrappedLines.length + 1) * 21);
                    g.setColor(0xf4ff4b);
                    g.setFont(smallFont);
                    for(int i = 0; i < wrappedLines.length; i++)
                    {
                        g.drawString(wrappedLines[i], 15, 20 + i * 20, 20);
                    }
                    // Soft keys are read raw here, without softKeysSwapped: soft key 1 accepts and
                    // soft key 2 declines.
                    if(isKeyPressed(KEY_SOFTKEY_1))
                    {
                        System.out.println("\u53f3\u8f6f\u4ef6\u88ab\u6309\u4e0b");
                        // Clearing buy sends later frames to the polling code below instead of the
                        // prompt.
                        startPayment();
                        buy = false;
                        break;
                    }
                    if(isKeyPressed(KEY_SOFTKEY_2))
                    {
                        System.out.println("\u5de6\u8f6f\u4ef6\u88ab\u6309\u4e0b");
                        setScreen(SCN_GAMEPLAY);
                        isbig = 0;
                        // armorDeclined 1 keeps checkPayTriggers from offering this prompt again.
                        armorDeclined = 1;
                    }
                    break;
                }
                // Status codes are only compared here. 11 grants 6 lives and resumes play; 12
                // shows a notice until a non-soft key is pressed; -1 only logs. Any other value
                // draws nothing and keeps waiting.
                if(payment != null)
                {
                    if(payment.getStatus() == 11)
                    {
                        s_lives = 6;
                        isbig = 0;
                        payResult = 1;
                        buy = false;
                        setScreen(SCN_GAMEPLAY);
                    } else if(payment.getStatus() == 12)
                    {
                        System.out.print("RESPONSE_PAY_FAIL");
                        g.setColor(0);
                        // A narrower clip left by earlier drawing is reset first, so the fill
                        // covers the whole screen.
                        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        g.setColor(0xffffff);
                        g.drawString("\u652f\u4ed8\u5931\u8d25", 64, 60, 17);
                        g.drawString("\u6309\u4efb\u610f\u6570\u5b57\u952e", 64, 80, 17);
                        g.drawString("\u8fd4\u56de\u6e38\u620f", 64, 100, 17);
                        if(isAnyKeyPressed())
                        {
                            buy = false;
                            payment = null;
                            armorDeclined = 1;
                            setScreen(SCN_GAMEPLAY);
                            isbig = 0;
                        }
                    } else if(payment.getStatus() == -1)
                    {
                        System.out.print("-1");
                    }
                }
                break;

            case 2:
                if(onescrent)
                {
                    // Declining prompt 2 restores full lives and bombs and returns to the title
                    // with a fade.
                    drawYesNoLabels();
                    wrappedLines = TextUtil.wrapText(payPrompts[2], 118);
                    drawPanel(5, 10, (wrappedLines.length + 1) * 21);
                    g.setColor(0xf4ff4b);
                    g.setFont(smallFont);
                    for(int i = 0; i < wrappedLines.length; i++)
                    {
                        g.drawString(wrappedLines[i], 15, 20 + i * 20, 20);
                    }
                    if(isKeyPressed(KEY_SOFTKEY_1))
                    {
                        System.out.println("\u5de6\u8f6f\u4ef6\u88ab\u6309\u4e0b");
                        startPayment();
                        onescrent = false;
                        break;
                    }
                    if(isKeyPressed(KEY_SOFTKEY_2))
                    {
                        System.out.println("\u53f3\u8f6f\u4ef6\u88ab\u6309\u4e0b");
                        isbig = 0;
                        armorDeclined = 0;
                        onescrent = false;
                        payment = null;
                        endingFrame = 0;
                        continueTick = 0;
                        s_lives = 8;
                        s_lifeUp = true;
                        s_hasBubble = false;
                        s_maxBombCount = 3;
                        s_playerDead = false;
                        setScreen(SCN_MENU);
                        setMenuState(MENU_STATE_TITLE);
                        startFadeIn();
                    }
                    break;
                }
                if(payment != null)
                {
                    if(payment.getStatus() == 11)
                    {
                        // Status 11 here grants 2 continues and reloads the current level with
                        // full lives and bombs.
                        continueNum = 2;
                        onescrent = false;
                        isbig = 0;
                        continueTick = 0;
                        s_lives = 8;
                        s_lifeUp = true;
                        s_hasBubble = false;
                        s_maxBombCount = 3;
                        s_playerDead = false;
                        setScreen(SCN_LOADLEVEL);
                    } else if(payment.getStatus() == 12)
                    {
                        System.out.print("RESPONSE_PAY_FAIL");
                        g.setColor(0);
                        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        g.setColor(0xffffff);
                        g.drawString("\u652f\u4ed8\u5931\u8d25", 64, 60, 17);
                        g.drawString("\u6309\u4efb\u610f\u6570\u5b57\u952e", 64, 80, 17);
                        g.drawString("\u8fd4\u56de\u4e3b\u83dc\u5355", 64, 100, 17);
                        if(isAnyKeyPressed())
                        {
                            onescrent = false;
                            payment = null;
                            isbig = 0;
                            payResult = 0;
                            endingFrame = 0;
                            setScreen(SCN_MENU);
                            setMenuState(MENU_STATE_TITLE);
                        }
                    } else if(payment.getStatus() == -1)
                    {
                        System.out.print("-1");
                    }
                }
                break;

            case 3:
                System.out.println("\u8fdb\u5165\u7f34\u8d39\u9636\u6bb5\u3002");
                if(hasPressedStart2)
                {
                    drawYesNoLabels();
                    wrappedLines = TextUtil.wrapText(payPrompts[0], 118);
                    drawPanel(5, 10, (wrappedLines.length + 1) * 21);
                    g.setColor(0xf4ff4b);
                    g.setFont(smallFont);
                    for(int i = 0; i < wrappedLines.length; i++)
                    {
                        g.drawString(wrappedLines[i], 15, 20 + i * 20, 20);
                    }
                    if(isKeyPressed(KEY_SOFTKEY_1))
                    {
                        System.out.println("\u5de6\u8f6f\u4ef6\u88ab\u6309\u4e0b");
                        startPayment();
                        hasPressedStart2 = false;
                        break;
                    }
                    if(isKeyPressed(KEY_SOFTKEY_2))
                    {
                        System.out.println("\u53f3\u8f6f\u4ef6\u88ab\u6309\u4e0b");
                        isbig = 0;
                        hasPressedStart2 = false;
                        payment = null;
                        endingFrame = 0;
                        continueTick = 0;
                        s_lives = 8;
                        s_lifeUp = true;
                        s_hasBubble = false;
                        s_maxBombCount = 3;
                        s_playerDead = false;
                        setScreen(SCN_MENU);
                        setMenuState(MENU_STATE_TITLE);
                        startFadeIn();
                    }
                    break;
                }
                if(payment != null)
                {
                    if(payment.getStatus() == 11)
                    {
                        // The first status 11, with payStage 0, starts a second payment and saves
                        // paidFlag 1. Later status-11 frames, with payStage 1, flip
                        // s_bNewLevelAnimation, and the one that finds it true saves paidFlag 3,
                        // clears the prompt and loads the level.
                        if(payStage == 0)
                        {
                            startPayment();
                            paidFlag = 1;
                            payStage = paidFlag;
                            saveRecord(false);
                        } else
                        if(payStage == 1)
                        {
                            if(s_bNewLevelAnimation)
                            {
                                s_bNewLevelAnimation = false;
                                paidFlag = 3;
                                payStage = paidFlag;
                                saveRecord(false);
                                hasPressedStart2 = false;
                                isbig = 0;
                                setScreen(SCN_LOADLEVEL);
                            } else
                            {
                                s_bNewLevelAnimation = true;
                            }
                        }
                    } else if(payment.getStatus() == 12)
                    {
                        System.out.print("RESPONSE_PAY_FAIL");
                        g.setColor(0);
                        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        g.setColor(0xffffff);
                        g.drawString("\u652f\u4ed8\u5931\u8d25", 64, 60, 17);
                        g.drawString("\u6309\u4efb\u610f\u6570\u5b57\u952e", 64, 80, 17);
                        g.drawString("\u8fd4\u56de\u4e3b\u83dc\u5355", 64, 100, 17);
                        if(isAnyKeyPressed())
                        {
                            // A failed payment here returns to the title with full lives and
                            // blocks prompt 1 through armorDeclined.
                            hasPressedStart2 = false;
                            payment = null;
                            endingFrame = 0;
                            isbig = 0;
                            armorDeclined = 1;
                            payment = null;
                            endingFrame = 0;
                            continueTick = 0;
                            s_lives = 8;
                            s_lifeUp = true;
                            s_hasBubble = false;
                            s_maxBombCount = 3;
                            s_playerDead = false;
                            setScreen(SCN_MENU);
                            setMenuState(MENU_STATE_TITLE);
                            startFadeIn();
                        }
                    } else if(payment.getStatus() == -1)
                    {
                        System.out.print("-1");
                    }
                }
                break;

            default:
                break;
            }
            break;

        default:
            break;
        }
        // This runs after the dispatch, so a screen chosen during this frame first renders with
        // tick 1; loadLevelStep's step 0 is therefore skipped when loading starts from another
        // screen.
        s_screenTick++;
    }

    public void checkBulletHits(Graphics g)
    {
        // Both lists are walked from the end. Subtracting the camera from both boxes leaves their
        // overlap unchanged, so the test gives the same answer as in world coordinates.
        for(int i = Sprite.bullets.size() - 1; i >= 0; i--)
        {
            Sprite bullet = (Sprite)Sprite.bullets.elementAt(i);
            for(int j = Sprite.spriteCount - 1; j >= 0; j--)
            {
                if(Sprite.allSprites[j] == null)
                {
                    continue;
                }
                Sprite sprite = Sprite.allSprites[j];
                if(!sprite.active)
                {
                    continue;
                }
                int bulletLeft = bullet.x + bullet.boxLeft - s_cameraX;
                int bulletRight = bullet.x + bullet.boxRight - s_cameraX;
                int bulletTop = bullet.y + bullet.boxTop - s_cameraY;
                int bulletBottom = bullet.y + bullet.boxBottom - s_cameraY;
                int spriteLeft = sprite.x + sprite.boxLeft - s_cameraX;
                int spriteRight = sprite.x + sprite.boxRight - s_cameraX;
                int spriteTop = sprite.y + sprite.boxTop - s_cameraY;
                int spriteBottom = sprite.y + sprite.boxBottom - s_cameraY;
                if(Sprite.rectsIntersect(spriteLeft, spriteRight, spriteTop, spriteBottom, bulletLeft, bulletRight, bulletTop, bulletBottom))
                {
                    // Only kind 4 reacts: the bullet is flagged hit and its onHit runs, and the
                    // target is deactivated. The inner loop does not stop after a hit, so one
                    // bullet can deactivate every kind-4 sprite it overlaps in one call.
                    switch(sprite.type)
                    {
                    case 4:
                        bullet.hit = true;
                        bullet.onHit();
                        sprite.active = false;
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }

    public void updateSpriteDraw(Sprite sprite)
    {
        // A hit sprite switches to state 0 and, once that animation has ended, leaves the screen.
        if(sprite.hit)
        {
            sprite.setState(0, false);
            if(sprite.animEnded)
            {
                sprite.onScreen = false;
            }
        }
    }

    /**
     * imgDigits cells are 8 pixels wide, chosen at value * 8 (s_lives 8 reads from x 64). The lives
     * and bomb counts each need a cell in that strip.
     */
    public void drawStatusBar()
    {
        // Lives: icon at x 5, times sign at 22, digit at 35. Bombs: icon at 55, times sign at 67,
        // digit at 80.
        s_g.drawRegion(imgStatusIcons, 0, 0, 15, 22, 0, 5, 5, 20);
        s_g.drawImage(imgTimesSign, 22, 10, 20);
        s_g.drawRegion(imgDigits, s_lives * 8, 0, 8, 8, 0, 35, 10, 20);
        s_g.drawRegion(imgStatusIcons, 15, 6, 5, 16, 0, 55, 8, 20);
        s_g.drawImage(imgTimesSign, 67, 10, 20);
        s_g.drawRegion(imgDigits, s_maxBombCount * 8, 0, 8, 8, 0, 80, 10, 20);
    }

    public void updateNextLevel()
    {
        // continueTick climbs to 24 and stops there.
        if(continueTick != 24)
        {
            continueTick++;
        }
        // Level 3 is the last with this prompt: a key resets lives and flags and returns to the
        // title. Lower levels clear the win and boss flags, step levelIndex and reload.
        if(levelIndex == 3)
        {
            s_g.setColor(0xff00ff);
            s_g.drawString("\u606d\u559c\u8fc7\u5173", 24, 110, 20);
            if(isAnyKeyPressed())
            {
                s_lives = 8;
                s_lifeUp = true;
                s_hasBubble = false;
                s_maxBombCount = 3;
                s_playerDead = false;
                s_bGameWin = false;
                s_levelPassed = false;
                setScreen(SCN_MENU);
                setMenuState(MENU_STATE_TITLE);
            }
        } else
        {
            s_g.setColor(0xff00ff);
            s_g.drawString("\u8fdb\u5165\u4e0b\u4e00\u5173...", 44, 110, 20);
            if(isAnyKeyPressed())
            {
                s_bGameWin = false;
                Sprite.bossDefeated = false;
                s_lifeUp = true;
                continueTick = 0;
                s_hasBubble = false;
                levelIndex++;
                setScreen(SCN_LOADLEVEL);
            }
        }
    }

    public static void updateCamera()
    {
        int heroX = Sprite.player.x;
        int heroY = Sprite.player.y;
        // Puts the player at the horizontal centre and 30 px below the vertical centre. Example:
        // player at (300, 200) gives camera (236, 90) before clamping.
        s_cameraX = heroX - SCREEN_WIDTH / 2;
        s_cameraY = heroY - SCREEN_HEIGHT / 2 - 30;
        // When the map is smaller than the screen, the maximum is negative and clampInt returns
        // it, because the maximum is checked first.
        s_cameraX = clampInt(s_cameraX, 0, maxCameraX);
        s_cameraY = clampInt(s_cameraY, 0, maxCameraY);
    }

    public static int clampInt(int val, int min, int max)
    {
        // max is checked before min, so max wins when max < min.
        if(val > max)
        {
            return max;
        }
        if(val < min)
        {
            return min;
        } else
        {
            return val;
        }
    }

    public static void drawContinueMenu()
    {
        if(continueTick != 24)
        {
            continueTick++;
        }
        System.out.println("tickcom =" + continueTick);
        // continueNum 0 or more offers a continue; below 0 there is only the return prompt.
        if(continueNum >= 0)
        {
            if(selectWhich == 0)
            {
                s_g.setColor(0xff00ff);
            } else
            {
                s_g.setColor(0);
            }
            s_g.drawString("\u7ee7\u7eed\u6311\u6218:" + continueNum, 34, 85, 20);
            if(selectWhich == 1)
            {
                s_g.setColor(0xff00ff);
            } else
            {
                s_g.setColor(0);
            }
            s_g.drawString("\u8fd4\u56de\u4e3b\u83dc\u5355", 34, 110, 20);
            // Either vertical key toggles between the two options.
            if(isKeyPressed(KEY_DOWN) || isKeyPressed(KEY_UP))
            {
                selectWhich = selectWhich == 0 ? 1 : 0;
            }
            if(isKeyPressed(KEY_FIRE))
            {
                if(selectWhich == 0)
                {
                    continueTick = 0;
                    s_lives = 8;
                    s_lifeUp = true;
                    s_hasBubble = false;
                    s_maxBombCount = 3;
                    s_playerDead = false;
                    setScreen(SCN_LOADLEVEL);
                    // Each continue spends one. Continuing at 0 leaves -1, so the next death shows
                    // only the return prompt.
                    continueNum--;
                } else
                {
                    s_playerDead = false;
                    continueTick = 0;
                    s_maxBombCount = 3;
                    s_lives = 8;
                    s_lifeUp = true;
                    s_hasBubble = false;
                    setScreen(SCN_MENU);
                    startFadeIn();
                    // Returning to the title restores 3 continues.
                    continueNum = 3;
                }
            }
        } else
        {
            s_g.drawString("\u6309\u4efb\u610f\u952e\u8fd4\u56de\u4e3b\u83dc\u5355", 34, 105, 20);
            if(isAnyKeyPressed())
            {
                continueTick = 0;
                s_lives = 8;
                s_lifeUp = true;
                s_hasBubble = false;
                s_maxBombCount = 3;
                s_playerDead = false;
                setScreen(SCN_MENU);
                startFadeIn();
                continueNum = 3;
            }
        }
    }

    private static void setMenuState(int state)
    {
        menuState = state;
        selectWhich_menu = 0;
        if(state == MENU_STATE_TITLE)
        {
            // Only the title state refreshes enableContinue from the record store.
            enableContinue = hasSavedGame();
        }
        menuOffset = SCREEN_WIDTH;
        // Every menu change stops the music without releasing the player.
        stopMusicPlayer(false);
    }

    private static void makeTransition(int stateCount)
    {
        if(isKeyPressed(KEY_DOWN) || isKeyPressed(KEY_RIGHT))
        {
            selectWhich_menu++;
        } else if(isKeyPressed(KEY_UP) || isKeyPressed(KEY_LEFT))
        {
            selectWhich_menu--;
        }
        // Wraps the selection. Example with 6 items: Up from 0 gives -1, and (-1 + 6) % 6 = 5.
        // This holds while the selection stays at -stateCount or above.
        selectWhich_menu = (selectWhich_menu + stateCount) % stateCount;
    }

    private static void drawPolygon(int x, int y, int x1, int y1, int x2, int y2)
    {
        s_g.fillTriangle(x, y, x1, y1, x2, y2);
    }

    static void drawRegion(Image img, int srcX, int srcY, int w, int h, int transform, int x, int y, int anchor)
    {
        // Static access to the current frame's Graphics for code that has no Graphics at hand.
        s_g.drawRegion(img, srcX, srcY, w, h, transform, x, y, anchor);
    }

    // Draws the srcX/srcY/w/h part of the image at x/y by clipping
    private static void drawImageCutted(Image img, int srcX, int srcY, int w, int h, int x, int y, int anchor)
    {
        // The whole image is drawn shifted by the source corner, and the clip keeps only the
        // wanted rectangle. The offset only lines up with anchor 20, top-left.
        s_g.setClip(x, y, w, h);
        s_g.drawImage(img, x - srcX, y - srcY, anchor);
        // Restores the full-screen clip, so a narrower clip set earlier by the caller is lost.
        s_g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    public void updateStars()
    {
        // New steps every 10 frames; nextInt() % 10 keeps the sign of nextInt, so a step is -9 to
        // 9.
        if(frameTick % 10 == 0)
        {
            starDX1 = random.nextInt() % 10;
            starDX2 = random.nextInt() % 10;
            starDY1 = random.nextInt() % 10;
            starDY2 = random.nextInt() % 10;
        }
        // A negative step is subtracted, so either sign moves the star toward larger x by the
        // step's size; once it is past the right edge it restarts at 0. The y axis works the same
        // way.
        if(starDX1 < 0)
        {
            starX1 = starX1 < -20 ? SCREEN_WIDTH : starX1 - starDX1;
        } else
        {
            starX1 = starX1 > SCREEN_WIDTH ? 0 : starX1 + starDX1;
        }
        if(starDX2 < 0)
        {
            starX2 = starX2 < -20 ? SCREEN_WIDTH : starX2 - starDX2;
        } else
        {
            starX2 = starX2 > SCREEN_WIDTH ? 0 : starX2 + starDX2;
        }
        if(starDY1 < 0)
        {
            starY1 = starY1 < -20 ? SCREEN_HEIGHT : starY1 - starDY1;
        } else
        {
            starY1 = starY1 > SCREEN_HEIGHT ? 0 : starY1 + starDY1;
        }
        if(starDY2 < 0)
        {
            starY2 = starY2 < -20 ? SCREEN_HEIGHT : starY2 - starDY2;
        } else
        {
            starY2 = starY2 > SCREEN_HEIGHT ? 0 : starY2 + starDY2;
        }
        // frameTick also advances in renderFrame, so on screens that call this it rises by 2 per
        // frame and their text scrolls twice as fast.
        frameTick++;
    }

    private static void drawSelectArrow(boolean right)
    {
        // The arrow goes to the bottom-right corner when softKeysSwapped equals right, and
        // otherwise to the bottom-left; with the defaults (false, true) it goes to the left.
        if(!(softKeysSwapped ^ right))
        {
            s_g.setColor(0xff0000);
            drawPolygon(112, 153, 119, 160, 126, 153);
        } else
        {
            s_g.setColor(0xff0000);
            drawPolygon(2, 153, 9, 160, 16, 153);
        }
    }

    public void idle()
    {
    }

    private void drawMenu()
    {
        switch(menuState)
        {
        case MENU_STATE_TITLE:
        {
            s_g.drawImage(imgMenuBg, 0, 0, 20);
            // Six title commands; the selection wraps through makeTransition before the title
            // strip is drawn, so the highlight moves in the same frame as the key.
            makeTransition(6);
            int selected = selectWhich_menu;
            // Draws region number selected of the title strip, centred on the screen at y 112
            // between the arrows at x 20 and x 92.
            menuTitles.paintRegion(s_g, selected, SCREEN_WIDTH / 2 - menuTitles.getRegionWidth(0) / 2 - 1, 112);
            menuArrows.paintRegion(s_g, 0, 20, 110);
            menuArrows.paintRegion(s_g, 1, 92, 110);
            // animLogo holds 8 frames side by side, each shown for 2 frameTicks.
            drawRegion(animLogo, animLogo.getWidth() / 8 * (frameTick / 2 % 8), 0, animLogo.getWidth() / 8, animLogo.getHeight(), 0, 80, 15, 20);
            if(isConfirmPressed())
            {
                switch(selected)
                {
                case MENU_COMMAND_NEW_GAME:
                    // A new game zeroes score, rank and level, restores lives and bombs, and
                    // resets the resume fields to their defaults.
                    s_rank = 0;
                    s_score = 0;
                    s_bonus = 0;
                    levelIndex = 0;
                    s_lives = 8;
                    s_lifeUp = true;
                    s_hasBubble = false;
                    s_maxBombCount = 3;
                    s_playerDead = false;
                    s_bGameWin = false;
                    s_levelPassed = false;
                    Sprite.stageEnded = false;
                    Sprite.stageScore = 0;
                    Sprite.resumeLimit = 108;
                    Sprite.resumeX = 36;
                    Sprite.resumeY = 0;
                    Sprite.resumeSaved = false;
                    Sprite.resumeId = -1;
                    setScreen(SCN_NEWGAME);
                    break;

                case MENU_COMMAND_CONTINUE:
                    // Continue loads levelIndex as it stands in memory.
                    setScreen(SCN_LOADLEVEL);
                    break;

                case MENU_COMMAND_HELP:
                    setMenuState(MENU_STATE_HELP);
                    // Restarting frameTick starts the scrolling text from the bottom.
                    frameTick = 0;
                    break;

                case MENU_COMMAND_MUSIC:
                    setMenuState(MENU_STATE_MUSIC);
                    break;

                case MENU_COMMAND_INFO:
                    setMenuState(MENU_STATE_CREDITS);
                    frameTick = 0;
                    break;

                case MENU_COMMAND_QUIT:
                    setMenuState(MENU_STATE_QUIT);
                    break;

                default:
                    break;
                }
            }
            break;
        }

        case MENU_STATE_PAUSE:
            s_g.drawImage(imgMenuBg, 0, 0, 20);
            // Proportional bold medium font.
            s_g.setFont(Font.getFont(64, 1, 0));
            if(selectWhich_menu == 0)
            {
                s_g.setColor(1044480);
            } else
            {
                s_g.setColor(0xffffff);
            }
            s_g.drawString("\u7ee7\u7eed\u6e38\u620f", 14, 70, 20);
            if(selectWhich_menu == 1)
            {
                s_g.setColor(1044480);
            } else
            {
                s_g.setColor(0xffffff);
            }
            s_g.drawString("\u6253\u5f00\u97f3\u4e50:", 14, 100, 20);
            s_g.drawString(musicOn ? "\u5f00" : "\u5173", 94, 100, 20);
            if(selectWhich_menu == 2)
            {
                s_g.setColor(1044480);
            } else
            {
                s_g.setColor(0xffffff);
            }
            s_g.drawString("\u4e3b\u83dc\u5355", 14, 130, 20);
            // Unlike the title menu, the selection moves after drawing, so a move shows on the
            // next frame, while the confirm below already uses the new value.
            makeTransition(3);
            drawSelectArrow(true);
            if(isConfirmPressed())
            {
                if(selectWhich_menu == 0)
                {
                    // Resuming restarts the last track if music is on; setMenuState stopped it
                    // when the pause menu opened.
                    setScreen(SCN_GAMEPLAY);
                    if(musicOn)
                    {
                        playMusic(musicNowIndex);
                        break;
                    }
                    stopMusicPlayer(false);
                    break;
                }
                if(selectWhich_menu == 1)
                {
                    musicOn = !musicOn;
                    break;
                }
                // The third option returns to the title with full lives and bombs and 3 continues.
                continueTick = 0;
                s_lives = 8;
                s_lifeUp = true;
                s_hasBubble = false;
                s_maxBombCount = 3;
                s_playerDead = false;
                setScreen(SCN_MENU);
                setMenuState(MENU_STATE_TITLE);
                continueNum = 3;
            }
            break;

        case MENU_STATE_QUIT:
            // Two stages: a quit prompt while gameLink is null, then the GameLink screen.
            if(gameLink == null)
            {
                s_g.setColor(0);
                s_g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                s_g.setColor(0xffffff);
                s_g.drawString("\u9000\u51fa\u6e38\u620f\uff1f", 64, 80, 17);
                drawYesNoLabels();
                if(isBackPressed())
                {
                    setMenuState(MENU_STATE_TITLE);
                    break;
                }
                if(isConfirmPressed())
                {
                    // Creating gameLink moves this state to its second stage from the next frame.
                    gameLink = new GameLink(midlet, SCREEN_WIDTH, SCREEN_HEIGHT, moreGamesUrl);
                }
                break;
            }
            gameLink.paint(s_g);
            if(isBackPressed())
            {
                // Both keys end the game: back shuts down directly, confirm opens the link first.
                shutdown();
                break;
            }
            if(isConfirmPressed())
            {
                GameLink.open();
                shutdown();
            }
            break;

        case MENU_STATE_CREDITS:
            s_g.drawImage(imgMenuBg, 0, 0, 20);
            updateStars();
            s_g.setColor(0xffffff);
            s_g.setFont(Font.getDefaultFont());
            // Text is clipped to an 88 x 140 box, matching the wrap width of the credits.
            s_g.setClip(20, 10, 88, 140);
            for(int i = 0; i < linesOfInfo.length; i++)
            {
                // Line i starts at y 220 + i * (font height + 3) and rises 2 px per frameTick,
                // jumping back every 400 ticks. frameTick rises by 2 per frame here, so the text
                // moves 4 px per frame.
                s_g.drawString(linesOfInfo[i], 20, 220 - frameTick % 400 * 2 + i * (Font.getDefaultFont().getHeight() + 3), 20);
            }
            s_g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            if(isBackPressed())
            {
                setMenuState(MENU_STATE_TITLE);
            }
            break;

        case MENU_STATE_MUSIC:
            s_g.drawImage(imgMenuBg, 0, 0, 20);
            updateStars();
            s_g.setColor(0xffffff);
            s_g.setFont(Font.getFont(64, 1, 16));
            s_g.drawString("\u97f3\u4e50\u8bbe\u7f6e", 34, 40, 20);
            s_g.setFont(Font.getFont(64, 1, 0));
            s_g.setColor(musicOnColor);
            s_g.drawString("\u5f00", 54, 70, 20);
            s_g.setColor(musicOffColor);
            s_g.drawString("\u5173", 54, 90, 20);
            if(isKeyPressed(KEY_DOWN) || isKeyPressed(KEY_UP))
            {
                // Both colours swap, so exactly one option stays magenta.
                musicOnColor = musicOnColor == 0xffffff ? 0xff00ff : 0xffffff;
                musicOffColor = musicOffColor == 0xffffff ? 0xff00ff : 0xffffff;
            }
            // Stays until back or fire; both keep the highlighted choice.
            if(!isBackPressed() && !isKeyPressed(KEY_FIRE))
            {
                break;
            }
            // A white On means Off was highlighted, so music is turned off.
            if(musicOnColor == 0xffffff)
            {
                musicOn = false;
            } else
            {
                musicOn = true;
            }
            setMenuState(MENU_STATE_TITLE);
            break;

        case MENU_STATE_HELP:
            s_g.drawImage(imgMenuBg, 0, 0, 20);
            updateStars();
            s_g.setColor(0xffffff);
            s_g.setFont(Font.getDefaultFont());
            s_g.setClip(20, 10, 88, 140);
            for(int i = 0; i < linesOfHelp.length; i++)
            {
                s_g.drawString(linesOfHelp[i], 20, 220 - frameTick % 400 * 2 + i * (Font.getDefaultFont().getHeight() + 3), 20);
            }
            s_g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            if(isBackPressed())
            {
                setMenuState(MENU_STATE_TITLE);
            }
            break;

        default:
            break;
        }
        menuFrame++;
    }

    private static void drawBorder()
    {
        // Fills the screen dark blue, then draws five nested 1-px outlines moving inward; the top
        // 6 rows are filled again, and the corner image is placed in each corner with a transform
        // from SpriteFrames.transform.
        s_g.setColor(0, 0, 0x33);
        s_g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        s_g.setColor(0xcc, 0x66, 0x00);
        s_g.drawRect(0, 0, 127, 161);
        s_g.setColor(0xff, 0xff, 0xcc);
        s_g.drawRect(1, 1, 125, 159);
        s_g.setColor(0xff, 0xcc, 0x33);
        s_g.drawRect(2, 2, 123, 157);
        s_g.setColor(0xff, 0x99, 0x00);
        s_g.drawRect(3, 3, 121, 155);
        s_g.setColor(0);
        s_g.drawRect(4, 4, 119, 153);
        s_g.setColor(0, 0, 0x33);
        s_g.fillRect(0, 0, SCREEN_WIDTH, 6);
        s_g.drawImage(imgCorner, 0, 0, 20);
        int w = imgCorner.getWidth(), h = imgCorner.getHeight();
        drawRegion(imgCorner, 0, 0, w, h, SpriteFrames.transform(true, false), SCREEN_WIDTH - w, 0, 20);
        drawRegion(imgCorner, 0, 0, w, h, SpriteFrames.transform(true, true), SCREEN_WIDTH - w, SCREEN_HEIGHT - h, 20);
        drawRegion(imgCorner, 0, 0, w, h, SpriteFrames.transform(false, true), 0, SCREEN_HEIGHT - h, 20);
    }

    private static void drawFrame()
    {
        // Black side bars, grey marks at their ends, then a tan panel with a lighter inner area
        // and two striped bands at top and bottom.
        s_g.setColor(0);
        s_g.fillRect(0, 0, 6, SCREEN_HEIGHT);
        s_g.fillRect(122, 0, 10, SCREEN_HEIGHT);
        s_g.setColor(0x99, 0x99, 0x99);
        s_g.fillRect(1, 3, 4, 3);
        s_g.fillRect(1, 154, 4, 3);
        s_g.fillRect(123, 3, 4, 3);
        s_g.fillRect(123, 154, 4, 3);
        s_g.setColor(0xff, 0xcc, 0x66);
        s_g.fillRect(6, 0, 116, SCREEN_HEIGHT);
        s_g.setColor(0xf0, 0xf0, 0xc0);
        s_g.fillRect(10, 20, 108, 120);
        s_g.setColor(0xff, 0xbc, 0x3a);
        s_g.fillRect(6, 6, 116, 10);
        s_g.fillRect(6, 144, 116, 10);
        s_g.setColor(0xcc, 0x99, 0x00);
        s_g.fillRect(6, 9, 116, 4);
        s_g.fillRect(6, 147, 116, 4);
    }

    private static void drawScoreRow(int row, int y)
    {
        // Rows with score 0 are empty and draw nothing.
        if(highScores[row] == 0)
        {
            return;
        }
        // Name and rank are centred at x 32 on two lines, 18 px apart; the score is centred at x
        // 96 between them.
        s_g.drawString(highScoreNames[row], 32, y, 17);
        s_g.drawString(highScoreRanks[row], 32, y + 18, 17);
        s_g.drawString("" + highScores[row], 96, y + 9, 17);
    }

    private void updateSprites(Graphics g)
    {
        // Active sprites run update, move, then tick. Inactive kinds 5 and 10 are drawn as a
        // 3-frame marker that cycles with frameTick, placed 10 px left of and 16 px above the
        // sprite.
        for(int i = Sprite.spriteCount - 1; i >= 0; i--)
        {
            if(Sprite.allSprites[i] != null)
            {
                Sprite sprite = Sprite.allSprites[i];
                if(sprite.active)
                {
                    sprite.update();
                    sprite.move();
                    sprite.tick(g);
                } else if(sprite.type == 5 || sprite.type == 10)
                {
                    drawImageCutted(imgMarker, imgMarker.getWidth() / 3 * (frameTick % 3), 0, imgMarker.getWidth() / 3, imgMarker.getHeight(), sprite.x - s_cameraX - 10,
                            sprite.y - s_cameraY - 16, 20);
                }
            }
        }
        // Walking backwards keeps removeElement from skipping the bullet after the one removed.
        for(int i = Sprite.bullets.size() - 1; i >= 0; i--)
        {
            Sprite sprite = (Sprite)Sprite.bullets.elementAt(i);
            if(sprite.active)
            {
                sprite.update();
                sprite.move();
                sprite.tick(g);
                if(!sprite.onScreen)
                {
                    Sprite.bullets.removeElement(sprite);
                }
            }
        }
    }

    /**
     * Draw order: kinds 5, 4 and 2 are painted at once in array order, then the other sprites
     * sorted by ascending y, so lower ones cover higher ones, then the entities. Kind 6 is
     * sorted but not painted. endFrame then runs on every sprite and entity, drawn or not.
     */
    private void drawSprites()
    {
        // The sorted list is rebuilt from empty every frame.
        Sprite.activeCount = 0;
        for(int i = 0; i < Sprite.allSprites.length; i++)
        {
            if(Sprite.allSprites[i] != null)
            {
                Sprite sprite = Sprite.allSprites[i];
                if(sprite.active && sprite.onScreen)
                {
                    if(sprite.type != 5 && sprite.type != 4 && sprite.type != 2)
                    {
                        // Insert into the draw list sorted by y
                        int pos;
                        // The scan stops at the first entry whose y is not smaller, so a new
                        // sprite goes in front of equal ones; among equal y the later array
                        // entry is drawn first. spareSprites must have room for every sorted sprite.
                        for(pos = 0; pos < Sprite.activeCount && Sprite.spareSprites[pos].y < sprite.y; pos++) { }
                        for(int n = Sprite.activeCount; n > pos; n--)
                        {
                            Sprite.spareSprites[n] = Sprite.spareSprites[n - 1];
                        }
                        Sprite.spareSprites[pos] = sprite;
                        Sprite.activeCount++;
                        continue;
                    }
                    sprite.draw(s_g, s_cameraX, s_cameraY);
                }
            }
        }
        for(int i = 0; i < Sprite.activeCount; i++)
        {
            Sprite sprite = Sprite.spareSprites[i];
            if(sprite.type != 6)
            {
                sprite.draw(s_g, s_cameraX, s_cameraY);
            }
        }
        for(int i = 0; i < Sprite.bullets.size(); i++)
        {
            Sprite sprite = (Sprite)Sprite.bullets.elementAt(i);
            if(sprite.active && sprite.onScreen)
            {
                sprite.draw(s_g, s_cameraX, s_cameraY);
            }
        }
        // endFrame runs after all drawing, including for inactive sprites.
        for(int i = 0; i < Sprite.allSprites.length; i++)
        {
            if(Sprite.allSprites[i] != null)
            {
                Sprite.allSprites[i].endFrame();
            }
        }
        for(int i = 0; i < Sprite.bullets.size(); i++)
        {
            ((Sprite)Sprite.bullets.elementAt(i)).endFrame();
        }
    }

    // Draws a number right-aligned at x, digit by digit; a point is drawn before digit pointIndex
    private static void drawCutNumber(int value, int x, int y, int digitCount, int pointIndex)
    {
        // Negative values draw as 0.
        if(value < 0)
        {
            value = 0;
        }
        // Draws at most digitCount digits and stops after the highest non-zero one, so 0 still
        // draws one digit and digits beyond digitCount are dropped. Example: 1234 with digitCount
        // 4 and pointIndex 1 draws 4 at x-10 and the point at x-14, then 3, 2 and 1 shifted 3
        // pixels left, reading 123.4.
        for(int index = 0; index < digitCount; index++)
        {
            if(index == pointIndex)
            {
                // The point is 4 x 4 px, drawn 4 px left of the current digit slot at the digit's
                // baseline, and shifts the digits after it 3 px left.
                drawImageCutted(roleFun, 27, 11, 4, 4, x - index * DIGIT_WIDTH - 4, y + DIGIT_HEIGHT - 4, 20);
                x -= 3;
            }
            drawImageCutted(roleFun, value % 10 * DIGIT_WIDTH, 60, DIGIT_WIDTH, DIGIT_HEIGHT, x - index * DIGIT_WIDTH - DIGIT_WIDTH, y, 20);
            value /= 10;
            if(value == 0)
            {
                return;
            }
        }
    }

    private static void executeControl()
    {
        // A bit counts as pressed on the first frame it is held. Example: keyPrevious 0 and
        // keyHeld KEY_FIRE give KEY_FIRE pressed; on the next frame keyPrevious is KEY_FIRE, so
        // pressed is 0 while the key stays down.
        keyPressedBits = ~keyPrevious & keyHeld;
        keyPrevious = keyHeld;
    }

    protected void keyPressed(int keyCode)
    {
        keyHeld |= getKeyBit(keyCode);
        // Replaces keyPressedBits with this key alone; executeControl recomputes it at the next
        // frame start.
        keyPressedBits = getKeyBit(keyCode);
    }

    protected void keyReleased(int keyCode)
    {
        keyHeld &= ~getKeyBit(keyCode);
        // A key pressed and released between two frames is cleared here and is also gone from
        // keyHeld at frame start, so such a short tap is not seen.
        if(keyPressedBits == getKeyBit(keyCode))
        {
            keyPressedBits = 0;
        }
    }

    public static boolean isKeyHeld(int key)
    {
        return (keyHeld & key) != 0;
    }

    public static boolean isKeyPressed(int key)
    {
        return (keyPressedBits & key) != 0;
    }

    private static boolean isAnyKeyHeld()
    {
        return keyHeld != 0;
    }

    public static boolean isAnyKeyPressed()
    {
        // 4095 covers the bits from KEY_UP to KEY_STAR, so the two soft keys do not count as any
        // key.
        return isKeyPressed(4095);
    }

    public static boolean isAnyKeyActive()
    {
        return isKeyPressed(4095) || isKeyHeld(4095);
    }

    private static int getKeyBit(int keyCode)
    {
        // Each direction case also accepts a digit key, so the number pad doubles as arrows and
        // fire. Unlisted codes map to 0 and are ignored.
        switch(keyCode)
        {
        case KEYCODE_SOFT_2:
            return KEY_SOFTKEY_2;
        case KEYCODE_SOFT_1:
            return KEY_SOFTKEY_1;
        case KEYCODE_FIRE:
        case Canvas.KEY_NUM5:
            return KEY_FIRE;
        case KEYCODE_RIGHT:
        case Canvas.KEY_NUM6:
            return KEY_RIGHT;
        case KEYCODE_LEFT:
        case Canvas.KEY_NUM4:
            return KEY_LEFT;
        case KEYCODE_DOWN:
        case Canvas.KEY_NUM8:
            return KEY_DOWN;
        case KEYCODE_UP:
        case Canvas.KEY_NUM2:
            return KEY_UP;
        case Canvas.KEY_POUND:
            return KEY_POUND;
        case Canvas.KEY_STAR:
            return KEY_STAR;
        case Canvas.KEY_NUM0:
            return KEY_NUM0;
        case Canvas.KEY_NUM1:
            return KEY_NUM1;
        case Canvas.KEY_NUM3:
            return KEY_NUM3;
        case Canvas.KEY_NUM7:
            return KEY_NUM7;
        case Canvas.KEY_NUM9:
            return KEY_NUM9;
        default:
            return 0;
        }
    }

    private static boolean isBackPressed()
    {
        if(softKeysSwapped)
        {
            return isKeyPressed(KEY_SOFTKEY_1);
        }
        return isKeyPressed(KEY_SOFTKEY_2);
    }

    private static boolean isConfirmPressed()
    {
        int softKey;
        if(softKeysSwapped)
        {
            softKey = KEY_SOFTKEY_2;
        } else
        {
            softKey = KEY_SOFTKEY_1;
        }
        // Fire, including the 5 key, also confirms.
        return isKeyPressed(softKey | KEY_FIRE);
    }

    static void drawLoadingBar(int step, int total)
    {
        s_g.setColor(0xffffff);
        s_g.drawRect(14, 100, 102, 5);
        s_g.setColor(255, 116, 2);
        // Bar width is step * 100 / total. Example: step 7 of 19 gives 36 px.
        s_g.fillRect(15, 102, step * 100 / total, 2);
        s_g.drawString("\u8f7d\u5165\u4e2d...", (SCREEN_WIDTH - s_g.getFont().stringWidth("\u8f7d\u5165\u4e2d...")) / 2, 50, 20);
    }

    private static void drawLevelTitle()
    {
        // Below level 4 the title also shows the lives icon and the lives count.
        s_g.drawString(stringsLevel[levelIndex], 64, 30, 17);
        if(levelIndex < LAST_LEVEL)
        {
            s_g.drawRegion(imgStatusIcons, 0, 0, 15, 22, 0, 41, 75, 20);
            s_g.drawImage(imgTimesSign, 66, 85, 20);
            s_g.drawString("" + s_lives, 81, 80, 20);
        }
    }

    private static void loadLevelStep(int level, int step)
    {
        // Seven-step bar; the last step is 6, so the bar reaches 85 px of 100 before the level
        // starts.
        drawLoadingBar(step, 7);
        drawLevelTitle();
        try
        {
            switch(step)
            {
            // Step 0 only draws the bar and title; it runs only if loading began with s_screenTick
            // at 0.
            case 0:
                return;
            case 1:
                if(levelStream == null)
                {
                    // The stream starts 18 bytes plus fileOffsets[0] into the file, where the
                    // level map section begins.
                    levelStream = new DataInputStream(dataFile.getClass().getResourceAsStream(dataFile));
                    levelStream.skip(18L);
                    levelStream.skip(fileOffsets[0]);
                }
                // Dropping the old level's arrays, then collecting garbage, frees memory before
                // the next step allocates the new level.
                mapTiles = null;
                mapAttributes = null;
                occupancy = null;
                if(Sprite.allSprites != null)
                {
                    for(int i = 0; i < Sprite.allSprites.length; i++)
                    {
                        Sprite.allSprites[i] = null;
                    }
                    Sprite.allSprites = null;
                    for(int i = 0; i < Sprite.spareSprites.length; i++)
                    {
                        Sprite.spareSprites[i] = null;
                    }
                    Sprite.spareSprites = null;
                }
                collectGarbage();
                return;
            case 2:
                // The map and sprite sections are read one after the other from the same stream,
                // so each step must leave the stream at the start of the next section.
                loadMap(levelStream, level);
                return;
            case 3:
                loadSpriteData(levelStream, level);
                return;
            case 4:
                initSpriteAnimations(levelStream);
                return;
            case 5:
                // The short sleep after closing gives the collector time before the tileset image
                // is created.
                levelStream.close();
                levelStream = null;
                Thread.sleep(200L);
                return;
            case 6:
                // Loads the tileset and falls through to start the level in the same frame.
                loadTileset();
                break;
            default:
                break;
            }
            // Only step 6 and later get here: the level starts and the screen switches, which ends
            // the loading steps.
            initLevel();
            setScreen(SCN_GAMEPLAY);
            s_lElapsedLevelTime = 0L;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private static void findMarkers()
    {
        int count = 0;
        // Row 2 starts at mapWidth * 2. Example: with mapWidth 40 it spans indices 80 to 119. The
        // first pass counts the markers so the array has exact size.
        int rowStart = mapWidth * 2;
        for(int i = rowStart; i < rowStart + mapWidth; i++)
        {
            if(mapAttributes[i] == 3)
            {
                count++;
            }
        }
        markerColumns = new int[count];
        int n = 0;
        for(int col = 0; col < mapWidth; col++)
        {
            if(mapAttributes[col + rowStart] == 3)
            {
                markerColumns[n] = col;
                n++;
            }
        }
    }

    private static void initLevel()
    {
        Sprite.levelProgress = 0;
        Sprite.coinCount = 0;
        // Empty name and rank slots get three spaces, so drawing them never passes null.
        for(int i = 0; i < highScoreNames.length; i++)
        {
            if(highScoreNames[i] == null)
            {
                highScoreNames[i] = "   ";
            }
        }
        for(int i = 0; i < highScoreRanks.length; i++)
        {
            if(highScoreRanks[i] == null)
            {
                highScoreRanks[i] = "   ";
            }
        }
        for(int i = 0; i < levelBestNames.length; i++)
        {
            if(levelBestNames[i] == null)
            {
                levelBestNames[i] = "   ";
            }
        }
        // The player's starting position is saved as both the start point and the previous
        // position.
        Sprite.player.setState(0, true);
        Sprite.playerStartX = Sprite.player.x;
        Sprite.playerStartY = Sprite.player.y;
        Sprite.prevX = Sprite.player.x;
        Sprite.prevY = Sprite.player.y;
        Sprite.levelState = 0;
        introDone = false;
        bombing = false;
        Sprite.destroyedParts = 0;
        // A saved resume point is used for one level load only: the flag is cleared here, and
        // without it the resume id is reset.
        if(!Sprite.resumeSaved)
        {
            Sprite.resumeId = -1;
        } else
        {
            Sprite.resumeSaved = false;
        }
        findMarkers();
        // levelIndex / 4 plays track 0 on levels 0 to 3 and track 1 on level 4.
        playMusic(levelIndex / 4);
    }

    private static void loadResourceIndex()
    {
        try
        {
            DataInputStream stream = new DataInputStream(dataFile.getClass().getResourceAsStream(dataFile));
            // Layout: unsigned short count, count int offsets, unsigned short string count, 4
            // bytes per string that are skipped, then the strings in modified UTF-8.
            int count = stream.readUnsignedShort();
            fileOffsets = new int[count];
            for(int i = 0; i < count; i++)
            {
                fileOffsets[i] = stream.readInt();
            }
            int stringCount = stream.readUnsignedShort();
            stream.skipBytes(stringCount * 4);
            resourceStrings = new String[stringCount];
            for(int i = 0; i < stringCount; i++)
            {
                resourceStrings[i] = stream.readUTF();
            }
            stream.close();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private static void loadMap(DataInputStream stream, int level) throws Exception
    {
        // Section layout: unsigned short count, then count int offsets, each the end of a level's
        // block measured from the end of this table.
        int count = stream.readUnsignedShort();
        int[] offsets = new int[count];
        for(int i = 0; i < count; i++)
        {
            offsets[i] = stream.readInt();
        }
        // Skipping offsets[level - 1] jumps over the blocks of earlier levels; level 0 starts
        // right after the table.
        if(level > 0)
        {
            stream.skip(offsets[level - 1]);
        }
        // Block header: five unsigned bytes for tileset, width, height, tile width and tile
        // height, then width * height shorts of tiles and the same number of attribute bytes.
        tilesetIndex = stream.readUnsignedByte();
        mapWidth = stream.readUnsignedByte();
        System.out.println("s_mapWidth=" + mapWidth);
        mapHeight = stream.readUnsignedByte();
        System.out.println("s_mapHeight=" + mapHeight);
        tileWidth = stream.readUnsignedByte();
        System.out.println("s_tileWidth=" + tileWidth);
        tileHeight = stream.readUnsignedByte();
        System.out.println("s_tileHeight=" + tileHeight);
        mapTiles = new short[mapWidth * mapHeight];
        for(int i = 0; i < mapTiles.length; i++)
        {
            mapTiles[i] = stream.readShort();
        }
        mapAttributes = new byte[mapWidth * mapHeight];
        for(int i = 0; i < mapTiles.length; i++)
        {
            mapAttributes[i] = stream.readByte();
        }
        occupancy = new byte[mapWidth * mapHeight];
        for(int i = 0; i < mapTiles.length; i++)
        {
            occupancy[i] = -1;
        }
        // Skips the later levels' blocks. Example: offsets {100, 250, 400} and level 1 skip 100,
        // read 150 bytes, then skip 400 - 250 = 150 to reach 400. The read must use up the block
        // exactly for the next section to line up.
        if(level < count - 1)
        {
            stream.skip(offsets[count - 1] - offsets[level]);
        }
        // <<4 assumes 16-px tiles, as drawVisibleTiles does. Example: mapWidth 40 gives 640 - 128
        // = 512.
        maxCameraX = (mapWidth << 4) - SCREEN_WIDTH;
        maxCameraY = (mapHeight << 4) - SCREEN_HEIGHT;
    }

    private static void loadSpriteData(DataInputStream stream, int level) throws Exception
    {
        // Same table and skip layout as loadMap; Sprite.loadSprites must read exactly one level's
        // block.
        int count = stream.readUnsignedShort();
        int[] offsets = new int[count];
        for(int i = 0; i < count; i++)
        {
            offsets[i] = stream.readInt();
        }
        if(level > 0)
        {
            stream.skip(offsets[level - 1]);
        }
        Sprite.loadSprites(stream);
        if(level < count - 1)
        {
            stream.skip(offsets[count - 1] - offsets[level]);
        }
    }

    /**
     * Reads nothing from the stream. Each sprite's animation is picked by kind, so
     * SpriteFrames.sprites must already be loaded and hold an entry for every kind in use.
     */
    private static void initSpriteAnimations(DataInputStream stream) throws Exception
    {
        for(int i = 0; i < Sprite.spriteCount; i++)
        {
            Sprite sprite = Sprite.allSprites[i];
            sprite.frames = SpriteFrames.sprites[sprite.type];
            sprite.setState(sprite.state, true);
        }
    }

    private static void loadAnimations() throws Exception
    {
        // Opens a new stream, rereads the offset table into fileOffsets, and reads the animations
        // once for all levels.
        DataInputStream stream = new DataInputStream(dataFile.getClass().getResourceAsStream(dataFile));
        int count = stream.readUnsignedShort();
        fileOffsets = new int[count];
        for(int i = 0; i < count; i++)
        {
            fileOffsets[i] = stream.readInt();
        }
        // fileOffsets[2] counts from the end of the offset table, where the stream now is.
        stream.skip(fileOffsets[2]);
        int animationCount = stream.readUnsignedShort();
        SpriteFrames.sprites = new SpriteFrames[animationCount];
        for(int i = 0; i < animationCount; i++)
        {
            SpriteFrames.sprites[i] = new SpriteFrames();
            // An animation's id is its index, which is the sprite kind that initSpriteAnimations
            // picks it with.
            SpriteFrames.sprites[i].id = i;
            SpriteFrames.sprites[i].load(stream);
        }
        stream.close();
    }

    private static void loadTileset()
    {
        try
        {
            // A missing tileset is printed and the buffer is still set up.
            tilesetImage = Image.createImage("/" + resourceStrings[tilesetIndex]);
            tilesPerRow = tilesetImage.getWidth() / tileWidth;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        bufferWidth = SCREEN_WIDTH;
        // Screen height plus two tile rows, rounded down to a multiple of the tile height when
        // that height is a power of two. Example: tileHeight 16 gives (160 + 31) & ~15 = 176.
        bufferHeight = (SCREEN_HEIGHT + (tileHeight << 1) - 1) & ~(tileHeight - 1);
        // Created on the first call only; later levels reuse it.
        if(bufferImage == null)
        {
            bufferImage = Image.createImage(bufferWidth, bufferHeight);
        }
        bufferGraphics = bufferImage.getGraphics();
        bufferDirty = true;
    }

    private static void drawVisibleTiles(int cameraX, int cameraY)
    {
        // Covers one tile past the right and bottom edges, clamped to the map. Example: camera
        // (236, 90) draws columns 14 to 22 and rows 5 to 15.
        int startCol = cameraX >> 4;
        int startRow = cameraY >> 4;
        int endCol = (cameraX + SCREEN_WIDTH + tileWidth) >> 4;
        int endRow = (cameraY + SCREEN_HEIGHT + tileHeight) >> 4;
        if(endRow > mapHeight)
        {
            endRow = mapHeight;
        }
        if(endCol > mapWidth)
        {
            endCol = mapWidth;
        }
        drawTiles(startCol, startRow, endCol, endRow);
    }

    private static void drawTiles(int startCol, int startRow, int endCol, int endRow)
    {
        for(int row = startRow; row < endRow; row++)
        {
            for(int col = startCol; col < endCol; col++)
            {
                short tile = mapTiles[row * mapWidth + col];
                // Top two bits of a tile hold its mirroring
                int transform = SpriteFrames.transform((tile & 0x8000) != 0, (tile & 0x4000) != 0);
                // The low 10 bits pick the tileset cell. Example: index 37 with 8 tiles per row
                // and 16-px tiles reads the cell at (80, 64).
                int index = tile & 0x3ff;
                int srcX = index % tilesPerRow * tileWidth;
                int srcY = index / tilesPerRow * tileHeight;
                int destX = col * tileWidth - s_cameraX;
                int destY = row * tileHeight - s_cameraY;
                s_g.setClip(destX, destY, tileWidth, tileHeight);
                // Unmirrored tiles are drawn as a clipped, shifted whole image, the same way
                // drawImageCutted works; mirrored ones go through drawRegion.
                if(transform == 0)
                {
                    s_g.drawImage(tilesetImage, destX - srcX, destY - srcY, 20);
                } else
                {
                    s_g.drawRegion(tilesetImage, srcX, srcY, tileWidth, tileHeight, transform, destX, destY, 20);
                }
            }
        }
        // The sprites and the status bar are drawn after the tiles, on the whole screen.
        s_g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    public static int getTileAttribute(int x, int y)
    {
        int index = getTileIndex(x, y);
        // Cells off the map read as 0, TILE_EMPTY, not TILE_OUTSIDE.
        if(index == -1)
        {
            return 0;
        }
        return mapAttributes[index];
    }

    private static int getTileIndex(int x, int y)
    {
        // Java division truncates toward zero, so x from -15 to -1 still gives column 0; the x >=
        // 0 test rejects those.
        int col = x / tileWidth;
        int row = y / tileHeight;
        if(col < mapWidth && col >= 0 && x >= 0 && row < mapHeight && row >= 0)
        {
            int index = row * mapWidth + col;
            if(index < mapAttributes.length && index >= 0)
            {
                return index;
            }
            return -1;
        }
        return -1;
    }

    public static int getOccupant(int x, int y)
    {
        int index = getTileIndex(x, y);
        if(index == -1)
        {
            // Off-map cells and free cells both read -1.
            return -1;
        }
        return occupancy[index];
    }

    public static void setOccupant(Sprite sprite)
    {
        int index = getTileIndex(sprite.x, sprite.y);
        if(index == -1)
        {
            return;
        }
        // The index is stored as a byte: indexes above 127 read back negative, and 255 reads back
        // -1, the same as a free cell.
        occupancy[index] = (byte)sprite.index;
    }

    public static void clearOccupant(Sprite sprite)
    {
        int index = getTileIndex(sprite.x, sprite.y);
        if(index == -1)
        {
            return;
        }
        occupancy[index] = -1;
    }

    public static int randomRange(int min, int max)
    {
        if(max == min)
        {
            return min;
        }
        if(max < min)
        {
            int tmp = min;
            min = max;
            max = tmp;
        }
        // Both bounds are inclusive. Example: (3, 7) gives nextInt modulo 5 plus 3, so 3 to 7.
        return Math.abs(rangeRandom.nextInt()) % (max - min + 1) + min;
    }

    private static void releaseLogos()
    {
        // Drops the logo images so the collector can reclaim them after the splash.
        imgSplashLogo = null;
        imgYidong = null;
        imgLogo = null;
    }

    /**
     * The logo stays for 20 ticks, about 1.6 s at 80 ms per frame. Then the logo images are
     * released and the music prompt opens.
     */
    private static void drawSplash()
    {
        s_g.setColor(0xffffff);
        s_g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        if(s_screenTick < 20)
        {
            s_g.drawImage(imgLogo, (SCREEN_WIDTH - imgLogo.getWidth()) / 2, (SCREEN_HEIGHT - imgLogo.getHeight()) / 2, 20);
        } else
        {
            releaseLogos();
            setScreen(SCN_MUSIC_PROMPT);
        }
    }

    private static void drawMusicPrompt()
    {
        s_g.setColor(0);
        s_g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        s_g.setColor(0xffffff);
        drawOutlinedText(s_g, "\u6253\u5f00\u97f3\u4e50\uff1f", 64, 80, 17);
        drawYesNoLabels();
        // Confirm turns music on and back turns it off; either goes to the title menu.
        if(isConfirmPressed())
        {
            musicOn = true;
            setScreen(SCN_MENU);
        } else if(isBackPressed())
        {
            musicOn = false;
            setScreen(SCN_MENU);
        }
        // Keeps the music settings menu in step with the choice made here.
        if(musicOn)
        {
            musicOnColor = 0xff00ff;
            musicOffColor = 0xffffff;
        } else
        {
            musicOffColor = 0xff00ff;
            musicOnColor = 0xffffff;
        }
    }

    private static void drawOutlinedText(Graphics g, String s, int x, int y, int anchor)
    {
        if(s != null && !s.equals(""))
        {
            // Black copies at the four diagonal 1-px offsets, then the orange text on top; null or
            // empty text draws nothing.
            g.setColor(0);
            g.drawString(s, x - 1, y - 1, anchor);
            g.drawString(s, x - 1, y + 1, anchor);
            g.drawString(s, x + 1, y - 1, anchor);
            g.drawString(s, x + 1, y + 1, anchor);
            g.setColor(244, 161, 70);
            g.drawString(s, x, y, anchor);
        }
    }

    private static void drawYesNoLabels()
    {
        // Yes goes on the confirm soft key's side: bottom-left normally, bottom-right when
        // swapped.
        if(softKeysSwapped)
        {
            drawOutlinedText(s_g, "\u662f", SCREEN_WIDTH, SCREEN_HEIGHT, 40);
            drawOutlinedText(s_g, "\u5426", 0, SCREEN_HEIGHT, 36);
        } else
        {
            drawOutlinedText(s_g, "\u5426", SCREEN_WIDTH, SCREEN_HEIGHT, 40);
            drawOutlinedText(s_g, "\u662f", 0, SCREEN_HEIGHT, 36);
        }
    }

    private static void insertScore(int score)
    {
        int value = score;
        String name = s_playerName;
        String rank = getRankText(s_rank);
        // The new entry goes into the first row with a lower score, and each displaced row carries
        // down. Example: {50, 30, 20, 10} plus 40 gives {50, 40, 30, 20}, and 10 drops out. A tie
        // goes below the existing entry.
        for(int i = 0; i < highScores.length; i++)
        {
            if(highScores[i] < value)
            {
                int oldValue = highScores[i];
                String oldName = highScoreNames[i];
                String oldRank = highScoreRanks[i];
                highScores[i] = value;
                highScoreNames[i] = name;
                highScoreRanks[i] = rank;
                value = oldValue;
                name = oldName;
                rank = oldRank;
            }
        }
    }

    private static String getRankText(int rank)
    {
        return null;
    }

    private static boolean hasSavedGame()
    {
        boolean saved = false;
        try
        {
            RecordStore rs = RecordStore.openRecordStore(midletName, true);
            // True only when a record exists and the in-memory levelIndex is not 0; the record's
            // contents are not read. Any exception gives false.
            if(rs.getNumRecords() < 1)
            {
                saved = false;
            } else if(levelIndex == 0)
            {
                saved = false;
            } else
            {
                saved = true;
            }
            rs.closeRecordStore();
            return saved;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return saved;
        }
    }

    /**
     * Startup loader, one step per frame, behind a 19-step bar. Step 1 reads the resource index,
     * step 3 the animations, step 5 takes roleFun from SpriteFrames.images, step 11 loads the menu
     * images, step 17 the logo, and step 19 opens the splash. Steps 8, 13 and 15 do nothing; every
     * other step only collects garbage.
     */
    private static void loadStep(int step)
    {
        System.out.println("count=\t" + step);
        drawLoadingBar(step, 19);
        try
        {
            switch(step)
            {
            case 1:
                loadResourceIndex();
                break;
            case 3:
                loadAnimations();
                break;
            case 5:
                roleFun = SpriteFrames.images[1];
                break;
            case 7:
                // Step 7 loads the menu background.
                imgMenuBg = Image.createImage("/mainmenubg.png");
                break;
            case 8:
            case 13:
            case 15:
                break;
            case 11:
                // The title strip is cut into 7 regions of 47 x 11 placed side by side; the arrows
                // into 2 regions of 14 x 16.
                menuTitles = new RegionList(Image.createImage("/caidan.png"), 6);
                for(int i = 0; i < 7; i++)
                {
                    menuTitles.addRegion(i * 47, 0, 47, 11);
                }
                menuArrows = new RegionList(Image.createImage("/jiantou.png"), 2);
                for(int i = 0; i < 2; i++)
                {
                    menuArrows.addRegion(i * 14, 0, 14, 16);
                }
                imgMarker = Image.createImage("/q.png");
                animLogo = Image.createImage("/sx.png");
                imgStatusIcons = Image.createImage("/mingtubiao.png");
                imgTimesSign = Image.createImage("/x.png");
                imgDigits = Image.createImage("/num0.png");
                imgResult = Image.createImage("/rst.png");
                break;
            case 17:
                imgLogo = Image.createImage("/" + logoFileName);
                break;
            case 19:
                setScreen(SCN_SPLASH);
                break;
            default:
                // Every step not listed, 0, 2, 4, 6, 9, 10, 12, 14, 16 and 18, only collects
                // garbage and pauses 200 ms.
                collectGarbage();
                break;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private static void initPlayers()
    {
        try
        {
            // Two slots, one per music track.
            musicPlayers = new Player[2];
        }
        catch(Exception ex) { }
    }

    private static void loadSound(int soundIndex)
    {
        try
        {
            DataInputStream stream = new DataInputStream(MUSIC_EFFECTS_PATH.getClass().getResourceAsStream(MUSIC_EFFECTS_PATH));
            // Layout: int count, count int offsets, then the clips back to back; clip i is
            // offsets[i + 1] - offsets[i] bytes long.
            int count = stream.readInt();
            int[] offsets = new int[count];
            for(int i = 0; i < count; i++)
            {
                offsets[i] = stream.readInt();
            }
            int index = 0;
            int size;
            while(true)
            {
                // Only sound indexes 0 to 2 are loaded; anything higher returns without a player.
                if(index >= 3)
                {
                    return;
                }
                // Earlier clips are skipped by their sizes. Example: offsets {0, 400, 900} and
                // index 1 skip 400 bytes, then read 500.
                size = offsets[index + 1] - offsets[index];
                if(index >= soundIndex)
                {
                    break;
                }
                stream.skip(size);
                index++;
            }
            byte[] data = new byte[size];
            stream.read(data);
            InputStream input = new ByteArrayInputStream(data);
            musicPlayers[index] = Manager.createPlayer(input, "audio/midi");
            input.close();
            stream.close();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private static void playMusic(int musicIndex)
    {
        // When music is off, only the index is recorded, so a later resume can play it.
        if(musicOn && musicIndex != -1)
        {
            // Switching tracks releases the old player first.
            if(musicNowIndex != musicIndex)
            {
                stopMusicPlayer(true);
            }
            musicNowIndex = musicIndex;
            if(musicNowIndex == -1)
            {
                return;
            }
            try
            {
                if(musicPlayers[musicNowIndex] == null)
                {
                    // Every slot is built from /level0.mid, prefetched and set to loop forever; a
                    // slot keeps its player until stopMusicPlayer releases it.
                    musicPlayers[musicNowIndex] = Manager.createPlayer("".getClass().getResourceAsStream("/level0.mid"), "audio/midi");
                    musicPlayers[musicNowIndex].realize();
                    musicPlayers[musicNowIndex].prefetch();
                    musicPlayers[musicNowIndex].setLoopCount(-1);
                }
                musicPlayers[musicNowIndex].start();
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            return;
        }
        musicNowIndex = musicIndex;
    }

    /**
     * A started player is stopped; when releasing, a prefetched player is deallocated before
     * close, and the slot is nulled so playMusic builds a new player next time.
     */
    private static void stopMusicPlayer(boolean release)
    {
        // Nothing happens when no track was chosen or its slot has no player.
        if(musicNowIndex == -1)
        {
            return;
        }
        if(musicPlayers[musicNowIndex] == null)
        {
            return;
        }
        try
        {
            if(musicPlayers[musicNowIndex].getState() == Player.STARTED)
            {
                musicPlayers[musicNowIndex].stop();
            }
            if(release)
            {
                if(musicPlayers[musicNowIndex].getState() == Player.PREFETCHED)
                {
                    musicPlayers[musicNowIndex].deallocate();
                }
                musicPlayers[musicNowIndex].close();
                musicPlayers[musicNowIndex] = null;
            }
        }
        catch(Exception exception) { }
    }

    private static void collectGarbage()
            throws InterruptedException
    {
        // Collects garbage, then pauses 200 ms; an interruption is passed on to the caller.
        System.gc();
        Thread.sleep(200L);
    }

    static void splitBySeparator(String s)
    {
        int i = 0;
        int j = 1;
        // Pieces are the '|' count plus one. Example: "a|b|c" gives 3.
        for(int k = 0; k < s.length(); k++)
        {
            if(s.charAt(k) == '|')
            {
                j++;
            }
        }

        linesOfStr = new String[j];
        j = 0;
        for(int l = 0; l < s.length(); l++)
        {
            // The inner scan stops at the next '|', and the outer increment steps over it. A
            // trailing '|' leaves the last slot null, and an empty string gives one null slot.
            for(; l < s.length() && s.charAt(l) != '|'; l++) { }
            linesOfStr[j++] = s.substring(i, l);
            i = l + 1;
        }
    }

    private static void drawMessageScreen()
    {
        drawBorder();
        s_g.setColor(0);
        // Blanks a strip the width and height of imgMessageHeader at the top centre.
        s_g.fillRect(64 - imgMessageHeader.getWidth() / 2, 0, imgMessageHeader.getWidth(), imgMessageHeader.getHeight());
        s_g.setColor(TEXT_COLOR);
        for(int i = 0; i < linesOfStr.length; i++)
        {
            s_g.drawString(linesOfStr[i], 64, 80 + 20 * i, 17);
        }
        s_g.drawString(resourceStrings[30] + s_score, 64, 176, 17);
        // Confirming drops the header image and runs the death overlay for this frame.
        if(isConfirmPressed())
        {
            imgMessageHeader = null;
            drawContinueMenu();
        }
    }

    private static void drawClearScreen()
    {
        drawBorder();
        s_g.drawImage(imgClearTitle, 55, 10, 17);
        Sprite.drawResult(s_g, s_cameraX, s_cameraY);
        int top = 14;
        int spacing = 24;
        int right = 170;
        // Coins with 2 digits, time divided by 100 and drawn with one decimal place, score with 4
        // digits, all right-aligned at x 170.
        drawCutNumber(Sprite.coinCount, right, top, 2, -1);
        drawCutNumber((int)(s_lElapsedLevelTime / 100L), right, top + spacing * 2, 4, 1);
        drawCutNumber(s_score, right, top + spacing * 3, 4, -1);
        s_g.setColor(TEXT_COLOR);
        String rankText = getRankText(s_rank);
        s_g.drawString(resourceStrings[28], 6, 95, 20);
        s_g.drawString(resourceStrings[29], 6, 175, 20);
        s_g.drawString(rankText, 64, 185, 17);
        if(isConfirmPressed())
        {
            imgClearTitle = null;
        }
    }

    private static void drawScoreScreen()
    {
        drawBorder();
        s_g.setColor(TEXT_COLOR);
        // Draws the piece of the split string for this level; the best score and name show only if
        // a best score was recorded.
        s_g.drawString(linesOfStr[levelIndex], 64, 80, 17);
        if(levelBestScores[levelIndex] != 0)
        {
            s_g.drawString(resourceStrings[24] + levelBestScores[levelIndex], 120, 8, 24);
            s_g.drawString(resourceStrings[25] + levelBestNames[levelIndex], 120, 28, 24);
        }
        Sprite.drawLevelComplete(s_g, 0, 0);
        if(isConfirmPressed())
        {
            setScreen(SCN_GAMEPLAY);
        }
    }

    private static void goToTitle()
    {
        // Since s_screenId is now SCN_GOBACKTOTITLE, setScreen lets this request through to the
        // level loader.
        setScreen(SCN_LOADLEVEL);
    }

    public void drawPanel(int x, int y, int height)
    {
        s_g.setColor(414877);
        // A filled 118-px rounded panel with two outlines, the outer one a pixel outside it.
        s_g.fillRoundRect(x, y, 118, height, 10, 10);
        s_g.setColor(7864314);
        s_g.drawRoundRect(x - 1, y - 1, 120, height + 2, 10, 10);
        s_g.setColor(2063738);
        s_g.drawRoundRect(x, y, 118, height, 10, 10);
    }

    private static void saveRecord(boolean ox4)
    {
        try
        {
            RecordStore rs = RecordStore.openRecordStore(midletName, true);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            // Record layout, 14 bytes: short resumeX, short resumeY, boolean resumeSaved, byte
            // resumeId, int paidFlag, int savedValue; loadRecord reads the same order.
            dos.writeShort(Sprite.resumeX);
            dos.writeShort(Sprite.resumeY);
            dos.writeBoolean(Sprite.resumeSaved);
            dos.writeByte(Sprite.resumeId);
            dos.writeInt(paidFlag);
            dos.writeInt(savedValue);
            dos.flush();
            byte data[] = bos.toByteArray();
            // A new store gets its first record with id 1, which the setRecord below overwrites
            // with the same data; later saves only overwrite record 1.
            if(rs.getNumRecords() < 1)
            {
                rs.addRecord(data, 0, data.length);
            }
            rs.setRecord(1, data, 0, data.length);
            rs.closeRecordStore();
            dos.close();
            bos.close();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    private static void loadRecord()
    {
        try
        {
            RecordStore rs = RecordStore.openRecordStore(midletName, true);
            // Fields are read in saveRecord's order; an empty store leaves the defaults in place.
            if(rs.getNumRecords() > 0)
            {
                ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(1));
                DataInputStream dis = new DataInputStream(bais);
                Sprite.resumeX = dis.readShort();
                Sprite.resumeY = dis.readShort();
                Sprite.resumeSaved = dis.readBoolean();
                Sprite.resumeId = dis.readByte();
                paidFlag = dis.readInt();
                savedValue = dis.readInt();
                dis.close();
                bais.close();
            }
            rs.closeRecordStore();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

}
