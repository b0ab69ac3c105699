/*
 * Models every object in a scrolling shooter level as one Sprite whose type number picks its
 * behaviour, with static fields holding game-wide state shared with ThiefCanvas. loadSprites reads
 * the level's sprite records into allSprites and records the player. tick routes each sprite to
 * the update method for its type, move adds speed and push to the position and recomputes
 * onScreen, and update and draw step and render the animation through the SpriteFrames in frames.
 * Every firing method creates new type-12 sprites and appends them to the static bullets Vector,
 * which the player, bosses, turrets, soldiers, obstacles and bombs scan for hits. Hit tests run in
 * screen coordinates by subtracting ThiefCanvas.s_cameraX and s_cameraY. Bosses, turrets,
 * soldiers, obstacles and bombs test the player's box at nextX and nextY, which updatePlayer
 * predicts LOOKAHEAD moves ahead, so they read whatever prediction the player's last update left.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Sprite {
    private static Graphics screen;
    /**
     * Lifetime counter for bullets. updateBullet adds one per call and, once it passes 20, marks
     * the bullet hit and resets it, so a bullet that meets nothing starts its end animation on its
     * 21st update.
     */
    public int age = 0;
    /**
     * Compared with this sprite's own fireTimer in updateBoss for type 2, state 1. Every such
     * sprite rewrites it for the active sprites in slots 207 to 216 as multiples of 8, so they
     * fire at staggered points of the timer cycle.
     */
    public int fireDelay = 1;
    /**
     * Counts type-2, state-1 sprites whose hp fell below 0. At exactly 10, a type-2 sprite in
     * state 0 takes hp 2 and its large hit box once, and slot 214 gets hp 6.
     */
    public static int destroyedParts = 0;
    /**
     * Set by loadSprites to the record of type 0. Most update and firing methods dereference it
     * with no null test, so each loaded level needs one such record.
     */
    public static Sprite player;
    /**
     * Animation state copied into every player bullet. Items set it to 3 or 34, and weapon 2
     * rewrites it among 19 to 22 while firing, which also changes the state of the single shot
     * that follows.
     */
    public int bulletState = 3;
    /**
     * Chooses the volley in handleInput: 1 fires two parallel bullets, 2 fires two angled bullets
     * and then the single shot, 3 hands over to fireTriple, and any other value fires the single
     * shot alone.
     */
    public int weaponType = 0;
    public int power = 1;
    /**
     * Animation state given to each bullet spawned by the enemy firing methods; the update methods
     * set it just before they call them.
     */
    public int shotState;
    /**
     * True for bullets that hurt the player. updatePlayer only reacts to hostile bullets and
     * clears the flag on a hit. The boss and turret loops only react to non-hostile ones and set
     * it, so a bullet that has struck one side is skipped by that side's later checks.
     */
    public boolean hostile;
    /**
     * Hit points. Enemies assign them on their first update, and each non-hostile bullet that
     * touches them takes 2. Bosses explode once hp is below 0; turrets go inactive when it reaches
     * exactly 0.
     */
    public int hp = 0;
    public int step = 1;
    /**
     * One-shot flag that starts true for every new Sprite. Enemies use it to assign hp and boxes
     * once, the player to deactivate itself once, and state-39 bullets to aim once. The type-3
     * sprite reuses it to mark that it has been placed for a bombing run.
     */
    public boolean firstRun = true;
    /**
     * Spawn point for the enemy firing methods, set together with shotState just before each call.
     * Aimed patterns still take their direction from x, y rather than from this point.
     */
    public int shotX;
    public int shotY;
    public boolean armed;
    /**
     * Gates path following for turrets on level 1 only.
     */
    public boolean canMove = true;
    /**
     * Offsets from the sprite's x used to place explosion puffs; the five values repeat.
     * spawnExplosion reads entries 0 to 14, while the final bursts read entries 0 to 4.
     */
    public int[] explosionX = {
        -12, 20, 12, -22, 0, -12, 20, 12, -22, 0, -12, 20, 12, -22, 0, -12, 20, 12, -22, 0, -12, 20, 12, -22, 0, -12, 20, 12, -22, 0, -12, 20, 12, -22, 0, -12, 20, 12, -22, 0
    };
    /**
     * Vertical offsets paired entry by entry with explosionX and read at the same indexes.
     */
    public int[] explosionY = {
        -12, -40, -5, -38, -36, -12, -40, -5, -83, -36, -12, -40, -5, -38, -36, -12, -40, -5, -38, -36, -12, -40, -5, -45, -36, -12, -40, -5, -38, -36, -12, -40, -5, -38, -36, -12, -40, -5, -38, -36
    };
    /**
     * Set once a boss's hp is below 0. It holds the boss in the resting gate of updateBoss, so the
     * boss starts a burst only on ticks divisible by 60.
     */
    public boolean exploding;
    /**
     * Raised whenever explosion puffs are spawned. After that, any hit bullet whose end animation
     * completes sets ThiefCanvas.bossExploding again, which lets spawnExplosion continue on later
     * calls.
     */
    public static boolean explosionStarted;
    public boolean deathHandled;
    /**
     * Number of sprite records read by loadSprites, and the length of allSprites.
     */
    public static int spriteCount;
    /**
     * Sprites in the order of their records, so index equals the array position. updateBoss
     * reaches slots 207 to 216 and 214 directly, which ties it to that record layout.
     */
    public static Sprite[] allSprites;
    /**
     * Every bullet, bomb and explosion puff spawned at run time. Each new entry's index is the
     * Vector size just before the entry is appended.
     */
    public static Vector bullets = new Vector();
    public static int activeCount;
    public static Sprite[] spareSprites;
    public static Sprite target;
    public short[] data;
    /**
     * Movement data from the level record: (dx, dy) pairs followed by one speed entry, read by
     * followPath and the step methods. It stays null when the record carries no path.
     */
    public short[] path;
    /**
     * Player position at load time; playerBaseY copies the Y as well.
     */
    public static int playerStartX;
    public static int playerStartY;
    /**
     * Overlay that drawHUD places on the player. panelSprite serves the panel, game-over,
     * indicator and result screens, and bannerSprite the level-complete banner.
     */
    public static Sprite hudSprite;
    public static Sprite panelSprite;
    public static Sprite bannerSprite;
    /**
     * For loaded sprites, the position in allSprites; for spawned bullets, the size bullets had
     * when they were created.
     */
    public int index;
    /**
     * Bounding box as offsets from x, y. The level record stores absolute map coordinates and
     * loadSprites subtracts the position. move uses these edges for onScreen, items for pickup,
     * and the player for its tile probes.
     */
    public int boxLeft;
    public int boxTop;
    public int boxRight;
    public int boxBottom;
    /**
     * Collision box as offsets from x, y. loadSprites starts it as a copy of the bounding box, and
     * the update methods overwrite it per state before converting it to screen coordinates.
     */
    public int hitLeft;
    public int hitTop;
    public int hitRight;
    public int hitBottom;
    public int[] extra = new int[0];
    /**
     * Behaviour selector for tick: 0 player, 1, 2 and 14 bosses, 3 the support sprite, 4 soldiers,
     * 5 turrets, 7 items, 10 obstacles, 12 bullets and 13 bombs. Other values do nothing per
     * frame.
     */
    public int type;
    /**
     * Animation set that setState, update and draw all dereference. Spawned bullets take
     * SpriteFrames.sprites[12], while loadSprites leaves it unset.
     */
    public SpriteFrames frames;
    /**
     * Index into frames.animations, and also the sub-type that the update methods switch on, so
     * changing the animation through setState can change behaviour too.
     */
    protected int state;
    /**
     * When false, the animation stops on its last step instead of wrapping. loadSprites clears it
     * for type 1 in states 22 and 23.
     */
    protected boolean loopAnim = true;
    /**
     * Set when the last step's time runs out, whether or not the animation loops, and cleared only
     * by setState. Soldiers and bullets wait on it before moving to their next state.
     */
    protected boolean animEnded;
    /**
     * Position within the current animation's entry list.
     */
    protected int frameStep;
    /**
     * Image number handed to frames.draw, taken from the low 10 bits of the current entry.
     */
    public int frameIndex;
    /**
     * Calls spent on the current step; update compares it with the step's duration.
     */
    protected int frameTick;
    /**
     * Mirroring flags passed to frames.draw, taken from bits 0 and 1 of the record flags.
     */
    protected boolean flipX;
    protected boolean flipY;
    /**
     * Bit 3 of the record flags. It is cleared when an enemy, item or part is destroyed or
     * collected, and for the player until the intro ends.
     */
    protected boolean active;
    /**
     * The state before the last change made by setState.
     */
    protected int prevState;
    /**
     * Set by the final explosion burst. Until then, tiles with flag 3 have no effect in checkTile.
     */
    public static boolean bossDefeated;
    public static int resumeX;
    public static int resumeY;
    public static boolean resumeSaved;
    public static int resumeId;
    public static int resumeLimit;
    public static int coinCount;
    public static int levelProgress;
    public static int levelState;
    public static int prevX;
    public static int prevY;
    public static boolean stageEnded;
    public static int stageScore;
    /**
     * World position in map pixels and the origin of both boxes; screen positions subtract
     * ThiefCanvas.s_cameraX and s_cameraY.
     */
    public int x;
    public int y;
    /**
     * Position from the level record; followPath jumps back here when a one-pair path wraps.
     */
    public int startX;
    public int startY;
    public int value = 0;
    /**
     * Lets items, soldiers, turrets and obstacles run their checks while off screen.
     */
    public boolean alwaysActive = false;
    /**
     * Spread for pattern 9 and fireSpreadDown. It grows by one on each pair fired and is reset to
     * 0 on every gated resting frame of updateBoss.
     */
    int spreadOffset;
    /**
     * Drift for patterns 6 and 10. Each pair uses two consecutive values, and a call finding it at
     * 8 restarts it at -8. From 0 the speeds go 0, -1, then -2, -3, and after the wrap 8, 7.
     */
    int sweepOffset;
    /**
     * Bombs dropped in the current bombing run; the run ends at 70.
     */
    int supportShots;
    /**
     * Next explosionX/explosionY entry for spawnExplosion; the final burst fires once it reaches
     * 15.
     */
    int explosionStep;
    /**
     * Which pattern a type-2, state-1 sprite fires next.
     */
    int patternIndex;
    /**
     * Attack cycle for types 1 and 14, stepping 0, 1, 2, 3 and back to 0 after each burst.
     */
    int attackPhase;
    boolean waiting = false;
    /**
     * True between bursts. It starts true, so bosses wait for a tick divisible by 60, and turrets
     * in states 6 to 8 for a frame divisible by 20, before their first burst.
     */
    boolean resting = true;
    /**
     * Stops followPath from changing anything. Bosses set it while they fire from a standstill and
     * when they touch the player's predicted box, and clear it on resting frames. Turrets
     * recompute it from contact on every on-screen update.
     */
    boolean blocked;
    /**
     * Shots in the current burst; a boss rests after 4 and a turret after 2.
     */
    int burstCount;
    // hit box in screen coordinates
    int screenLeft;
    int screenRight;
    int screenTop;
    int screenBottom;
    /**
     * Current (dx, dy) pair of path.
     */
    public int pathIndex = 0;
    /**
     * Steps taken within the current pair; reset to 0 when the pair is done.
     */
    public int pathStep = 0;
    public static int selected = -1;
    int lastX;
    int lastY;
    int lastState;
    public static int stageIndex = 0;
    public static int killCount = 0;
    /**
     * canPress refuses keys while this is set, and processInput clears it at the end of every
     * call.
     */
    public static boolean inputLocked = false;
    // player position predicted for the next frame
    public static int nextX;
    public static int nextY;
    public static int scrollX = 0;
    public static int scrollY = 0;
    public static int panelWidth = 108;
    public static int panelHeight = 36;
    public static int counter = 0;
    public static int lastKey = -1;
    public static int mode = 0;
    public static boolean paused = false;
    public static int playerBaseY = 0;
    /**
     * The player's position is predicted this many frames ahead for nextX and nextY.
     */
    public static final int LOOKAHEAD = 2;
    /**
     * Shared tick counter. handleInput adds one per call, updateSupport adds one per held frame of
     * the intro, and a state-0 soldier resets it to 0 after firing. Bosses and soldiers time their
     * shots on its remainders.
     */
    static int tickCount;
    /**
     * Per-sprite frame counter for type 2, advanced at the top of each updateBoss call.
     */
    int fireTimer;
    int facing = 1;
    /**
     * Set by the tile checks on tiles with flag 2 and cleared on most other flags.
     */
    boolean onSpecialTile;
    /**
     * Set by checkTile on a flag-3 tile once bossDefeated is true, outside states 4 and 5.
     */
    static boolean reachedExit;
    /**
     * Set by checkTile on any flag-5 tile.
     */
    static boolean reachedGoal;
    /**
     * Pixels added to x and y by move on each call, unless hit is set.
     */
    public int speedX = 0;
    public int speedY = 0;
    /**
     * Extra displacement added in move and in the player's prediction; the tile checks and
     * stopPlayer clear it.
     */
    public int pushX = 0;
    public int pushY = 0;
    int delay = 0;
    /**
     * Whether the bounding box touches the camera view, recomputed by move. Bullets clear it when
     * their end animation finishes.
     */
    public boolean onScreen;
    /**
     * Marks a bullet as spent. move stops moving it, and updateBullet switches it to state 0 and
     * clears the flag once that animation ends.
     */
    public boolean hit;
    public static final int RESOURCE_0 = 0;
    public static final int RESOURCE_1 = 1;
    public static final int RESOURCE_2 = 2;
    public static final int RESOURCE_3 = 3;
    public static final int RESOURCE_4 = 4;
    public static final int RESOURCE_5 = 5;
    public static final int RESOURCE_6 = 6;
    public static final int RESOURCE_7 = 7;
    public static final int RESOURCE_8 = 8;
    public static final int RESOURCE_9 = 9;
    public static final int RESOURCE_10 = 10;
    public static final int RESOURCE_11 = 11;
    public static final int RESOURCE_12 = 12;
    public static final int RESOURCE_13 = 13;
    /**
     * RESOURCE_13 through RESOURCE_13_G, seven names in all, hold 13, so they compare equal.
     */
    public static final int RESOURCE_13_B = 13;
    public static final int RESOURCE_13_C = 13;
    public static final int RESOURCE_13_D = 13;
    public static final int RESOURCE_13_E = 13;
    public static final int RESOURCE_13_F = 13;
    public static final int RESOURCE_13_G = 13;
    public static final int RESOURCE_14 = 14;
    public static final int RESOURCE_15 = 15;
    public static final int RESOURCE_16 = 16;
    public static final int RESOURCE_17 = 17;
    public static final int RESOURCE_18 = 18;
    public static final int RESOURCE_19 = 19;
    public static final int RESOURCE_20 = 20;
    public static final int RESOURCE_21 = 21;
    public static final int RESOURCE_22 = 22;
    public static final int RESOURCE_23 = 23;
    public static final int RESOURCE_24 = 24;
    public static final int RESOURCE_25 = 25;
    public static final int RESOURCE_26 = 26;
    public static final int RESOURCE_27 = 27;
    public static final int RESOURCE_28 = 28;
    public static final int RESOURCE_29 = 29;
    public static final int RESOURCE_30 = 30;
    public static final int RESOURCE_31 = 31;
    public static final int RESOURCE_32 = 32;
    public static final int RESOURCE_33 = 33;
    public static final int RESOURCE_34 = 34;
    public static final int RESOURCE_35 = 35;
    public static final int RESOURCE_36 = 36;
    public static final int RESOURCE_37 = 37;
    public static final int RESOURCE_38 = 38;
    public static final int RESOURCE_39 = 39;
    public static final int RESOURCE_40 = 40;
    public static final int RESOURCE_41 = 41;
    public static final int RESOURCE_42 = 42;
    public static final int RESOURCE_43 = 43;
    public static final int RESOURCE_44 = 44;
    public static final int RESOURCE_45 = 45;
    /**
     * tick and the update methods compare against literal numbers rather than the type and state
     * names below, so renumbering a name alone does not change behaviour in this class.
     */
    public static final int TYPE_PLAYER = 0;
    public static final int PLAYER_UP = 0;
    public static final int PLAYER_RIGHT = 1;
    public static final int PLAYER_DOWN = 2;
    public static final int PLAYER_LEFT = 3;
    public static final int TYPE_BOSS = 1;
    public static final int BOSS_STATE_0 = 0;
    public static final int BOSS_STATE_3 = 3;
    public static final int PLAYER_STATE_FIRST = 0;
    public static final int TYPE_BOSS_PARTS = 2;
    public static final int BOSS_PARTS_0 = 0;
    public static final int BOSS_PARTS_1 = 1;
    public static final int BOSS_PARTS_2 = 2;
    public static final int BOSS_PARTS_3 = 3;
    public static final int BOSS_PARTS_4 = 4;
    public static final int TYPE_SOLDIER = 4;
    public static final int SOLDIER_0 = 0;
    public static final int SOLDIER_1 = 1;
    public static final int SOLDIER_2 = 2;
    public static final int SOLDIER_3 = 3;
    public static final int SOLDIER_4 = 4;
    public static final int SOLDIER_5 = 5;
    public static final int SOLDIER_6 = 6;
    public static final int SOLDIER_7 = 7;
    public static final int SOLDIER_8 = 8;
    public static final int SOLDIER_9 = 9;
    public static final int SOLDIER_10 = 10;
    public static final int SOLDIER_11 = 11;
    public static final int SOLDIER_12 = 12;
    public static final int SOLDIER_13 = 13;
    public static final int SOLDIER_14 = 14;
    public static final int SOLDIER_15 = 15;
    public static final int SOLDIER_16 = 16;
    public static final int SOLDIER_17 = 17;
    public static final int SOLDIER_18 = 18;
    public static final int TYPE_TURRET = 5;
    public static final int TURRET_0 = 0;
    public static final int TURRET_1 = 1;
    public static final int TURRET_2 = 2;
    public static final int TURRET_3 = 3;
    public static final int TURRET_4 = 4;
    public static final int TURRET_5 = 5;
    public static final int TURRET_6 = 6;
    public static final int TURRET_7 = 7;
    public static final int TURRET_8 = 8;
    public static final int TURRET_9 = 9;
    /**
     * Same value as TYPE_BOSS; likewise TYPE_PLAYER_ANIM shares 0 with TYPE_PLAYER.
     */
    public static final int TYPE_BOSS_ANIM = 1;
    public static final int BOSS_ANIM_0 = 0;
    public static final int BOSS_ANIM_1 = 1;
    public static final int BOSS_ANIM_2 = 2;
    public static final int BOSS_ANIM_3 = 3;
    public static final int BOSS_ANIM_4 = 4;
    public static final int BOSS_ANIM_5 = 5;
    public static final int BOSS_ANIM_6 = 6;
    public static final int BOSS_ANIM_7 = 7;
    public static final int BOSS_ANIM_8 = 8;
    public static final int BOSS_ANIM_9 = 9;
    public static final int BOSS_ANIM_10 = 10;
    public static final int BOSS_ANIM_11 = 11;
    public static final int BOSS_ANIM_12 = 12;
    public static final int BOSS_ANIM_13 = 13;
    public static final int BOSS_ANIM_14 = 14;
    public static final int BOSS_ANIM_15 = 15;
    public static final int BOSS_ANIM_16 = 16;
    public static final int BOSS_ANIM_17 = 17;
    public static final int BOSS_ANIM_18 = 18;
    public static final int BOSS_ANIM_19 = 19;
    public static final int BOSS_ANIM_20 = 20;
    public static final int BOSS_ANIM_21 = 21;
    public static final int BOSS_ANIM_22 = 22;
    public static final int BOSS_ANIM_23 = 23;
    public static final int BOSS_ANIM_24 = 24;
    public static final int BOSS_ANIM_25 = 25;
    public static final int DIRECTION_UP = 0;
    public static final int DIRECTION_RIGHT = 1;
    public static final int DIRECTION_LEFT = 3;
    public static final int DIRECTION_DOWN = 2;
    public static final int TYPE_PLAYER_ANIM = 0;
    public static final int PLAYER_ANIM_0 = 0;
    public static final int PLAYER_ANIM_1 = 1;
    public static final int PLAYER_ANIM_2 = 2;
    public static final int PLAYER_ANIM_3 = 3;
    public static final int PLAYER_ANIM_4 = 4;
    public static final int PLAYER_ANIM_5 = 5;
    public static final int PLAYER_ANIM_6 = 6;
    public static final int PLAYER_ANIM_7 = 7;
    public static final int PLAYER_ANIM_8 = 8;
    public static final int PLAYER_ANIM_9 = 9;
    public static final int PLAYER_ANIM_10 = 10;
    public static final int PLAYER_ANIM_11 = 11;
    public static final int PLAYER_ANIM_12 = 12;
    public static final int PLAYER_ANIM_13 = 13;
    public static final int PLAYER_ANIM_14 = 14;
    public static final int PLAYER_ANIM_15 = 15;
    public static final int PLAYER_ANIM_16 = 16;
    public static final int PLAYER_ANIM_17 = 17;
    public static final int PLAYER_ANIM_18 = 18;
    public static final int TYPE_6 = 6;
    public static final int TYPE_6_STATE_0 = 0;
    public static final int TYPE_6_STATE_1 = 1;
    public static final int TYPE_6_STATE_2 = 2;
    public static final int TYPE_ITEM = 7;
    public static final int ITEM_0 = 0;
    public static final int ITEM_1 = 1;
    public static final int ITEM_2 = 2;
    public static final int ITEM_3 = 3;
    public static final int ITEM_4 = 4;
    public static final int TYPE_8 = 8;
    public static final int TYPE_8_STATE_0 = 0;
    public static final int TYPE_8_STATE_1 = 1;
    public static final int TYPE_8_STATE_2 = 2;
    public static final int TYPE_8_STATE_3 = 3;
    public static final int TYPE_8_STATE_4 = 4;
    public static final int TYPE_8_STATE_5 = 5;
    public static final int TYPE_8_STATE_6 = 6;
    public static final int TYPE_8_STATE_7 = 7;
    public static final int TYPE_9 = 9;
    public static final int TYPE_9_STATE_0 = 0;
    public static final int TYPE_9_STATE_1 = 1;
    public static final int TYPE_9_STATE_2 = 2;
    public static final int TYPE_9_STATE_3 = 3;
    public static final int TYPE_9_STATE_4 = 4;
    public static final int TYPE_OBSTACLE = 10;
    public static final int OBSTACLE_0 = 0;
    public static final int OBSTACLE_1 = 1;
    public static final int OBSTACLE_2 = 2;
    public static final int OBSTACLE_3 = 3;
    public static final int OBSTACLE_4 = 4;
    public static final int OBSTACLE_5 = 5;
    public static final int OBSTACLE_6 = 6;
    public static final int OBSTACLE_7 = 7;
    public static final int OBSTACLE_8 = 8;
    public static final int OBSTACLE_9 = 9;
    public static final int OBSTACLE_10 = 10;
    public static final int OBSTACLE_11 = 11;
    public static final int OBSTACLE_12 = 12;
    public static final int OBSTACLE_13 = 13;
    public static final int OBSTACLE_14 = 14;
    public static final int TYPE_11 = 11;
    public static final int TYPE_11_STATE_0 = 0;
    public static final int TYPE_BULLET = 12;
    public static final int BULLET_0 = 0;
    public static final int BULLET_1 = 1;
    public static final int BULLET_2 = 2;
    public static final int BULLET_3 = 3;
    public static final int BULLET_4 = 4;
    public static final int BULLET_5 = 5;
    public static final int BULLET_6 = 6;
    public static final int BULLET_7 = 7;
    public static final int BULLET_8 = 8;
    public static final int BULLET_9 = 9;
    public static final int BULLET_10 = 10;
    public static final int BULLET_11 = 11;
    public static final int BULLET_12 = 12;
    public static final int BULLET_13 = 13;
    public static final int BULLET_14 = 14;
    public static final int BULLET_15 = 15;
    public static final int BULLET_16 = 16;
    public static final int BULLET_17 = 17;
    public static final int BULLET_18 = 18;
    public static final int BULLET_19 = 19;
    public static final int BULLET_20 = 20;
    public static final int BULLET_21 = 21;
    public static final int BULLET_22 = 22;
    public static final int BULLET_23 = 23;
    public static final int BULLET_24 = 24;
    public static final int BULLET_25 = 25;
    public static final int BULLET_26 = 26;
    public static final int BULLET_27 = 27;
    public static final int BULLET_28 = 28;
    public static final int BULLET_29 = 29;
    public static final int BULLET_30 = 30;
    public static final int BULLET_31 = 31;
    public static final int BULLET_32 = 32;
    public static final int BULLET_33 = 33;
    public static final int BULLET_34 = 34;
    public static final int BULLET_35 = 35;
    public static final int BULLET_36 = 36;
    public static final int BULLET_37 = 37;
    public static final int BULLET_38 = 38;
    public static final int BULLET_39 = 39;
    public static final int TYPE_BOMB = 13;
    public static final int BOMB_0 = 0;
    public static final int BOMB_1 = 1;
    public static final int BOMB_2 = 2;
    public static final int BOMB_3 = 3;
    public static final int TYPE_BOSS_3 = 14;
    public static final int BOSS_3_STATE_0 = 0;
    public static final int SHOT_STATE = 4;
    public static final int ITEM_KIND = 7;
    public static final int EXTRA_KIND = 11;
    public static final int TURRET_KIND = 5;
    public static final int MAP_HEIGHT = 2160;
    public static final int MAP_ROWS = 180;
    public static final int START_LIVES = 3;
    public static final int SCORE_UNIT = 1000;
    public static final int DIGIT_COUNT = 9;
    public static final int[] STAGE_MARKS = {80, 100, 120, 140, 171};
    public static final int[] CHAR_WIDTHS = {9, 11, 12, 26, 9, 7, 10, 26, 13, 15, 13, 20};
    public static final int MIN_SPEED = 1;
    public static final int HIT_RANGE = 50;
    public static final int STEP = 1;
    /**
     * Total speed that fireBullets splits between the axes of aimed bullets; each axis gets a
     * share in proportion to its squared distance.
     */
    public static final int BULLET_SPEED = 10;
    public static final int PANEL_WIDTH = 108;
    public static final int PANEL_HEIGHT = 36;
    public static final int PANEL_X = 96;
    public static final int PANEL_Y = 120;
    public static final int TILE_SIZE = 12;
    public static final int ICON_WIDTH = 48;
    public static final int ICON_HEIGHT = 24;
    
    /**
     * Places hudSprite on the player's world position, draws it relative to the camera and then
     * advances its animation, so the overlay follows the player on each call.
     */
    public static void drawHUD(final Graphics graphics, final int cameraX, final int cameraY) {
        Sprite.hudSprite.x = Sprite.player.x;
        Sprite.hudSprite.y = Sprite.player.y;
        Sprite.hudSprite.draw(graphics, cameraX, cameraY);
        Sprite.hudSprite.update();
    }
    
    /**
     * Pins panelSprite 50 px left of the right edge and 20 px above the bottom of the view and
     * advances its animation; this method issues no draw call.
     */
    public static void drawPanel(final Graphics graphics, final int cameraX, final int cameraY) {
        Sprite.panelSprite.x = cameraX + ThiefCanvas.SCREEN_WIDTH - 50;
        Sprite.panelSprite.y = cameraY + ThiefCanvas.SCREEN_HEIGHT - 20;
        Sprite.panelSprite.update();
    }
    
    /**
     * Shows panelSprite in state 11 at offset (106, 105) from the camera. With restart false,
     * calling it every frame keeps the animation running instead of restarting it.
     */
    public static void drawGameOver(final Graphics graphics, final int cameraX, final int cameraY) {
        Sprite.panelSprite.x = cameraX + 106;
        Sprite.panelSprite.y = cameraY + 105;
        Sprite.panelSprite.setState(11, false);
        Sprite.panelSprite.draw(graphics, cameraX, cameraY);
        Sprite.panelSprite.update();
    }
    
    /**
     * Shows panel state 7 + i at (50, 145) from the camera; for example, i = 2 selects state 9.
     */
    public static void drawIndicator(final Graphics graphics, final int cameraX, final int cameraY, final int i) {
        Sprite.panelSprite.x = cameraX + 50;
        Sprite.panelSprite.y = cameraY + 145;
        Sprite.panelSprite.setState(7 + i, false);
        Sprite.panelSprite.draw(graphics, cameraX, cameraY);
        Sprite.panelSprite.update();
    }
    
    /**
     * Shows panel state 4 at (68, 74) from the camera, the sums written out below.
     */
    public static void drawResult(final Graphics graphics, final int cameraX, final int cameraY) {
        Sprite.panelSprite.x = cameraX + 64 + 4;
        Sprite.panelSprite.y = cameraY + 80 - 6;
        Sprite.panelSprite.setState(4, false);
        Sprite.panelSprite.draw(graphics, cameraX, cameraY);
        Sprite.panelSprite.update();
    }
    
    /**
     * Draws bannerSprite with a camera of (0, 0), so its screen position is the world position set
     * here, cameraX and cameraY + 16. The other panels instead land at an offset from the view.
     */
    public static void drawLevelComplete(final Graphics graphics, final int cameraX, final int cameraY) {
        Sprite.bannerSprite.x = cameraX;
        Sprite.bannerSprite.y = cameraY + 16;
        Sprite.bannerSprite.draw(graphics, 0, 0);
        Sprite.bannerSprite.update();
    }
    
    public static void resetAll() {
    }
    
    /**
     * Reads a count, then one record per sprite: a signed length, type, state, flags, one skipped
     * byte, the position, the four bounding-box edges as absolute coordinates, and then the path
     * shorts. A stream that ends early makes a read throw EOFException, leaving allSprites partly
     * filled.
     */
    public static void loadSprites(final DataInputStream dataInputStream) throws Exception {
        Sprite.spriteCount = dataInputStream.readUnsignedShort();
        Sprite.allSprites = new Sprite[Sprite.spriteCount];
        Sprite.spareSprites = new Sprite[Sprite.spriteCount];
        for (int i = 0; i < Sprite.spriteCount; ++i) {
            // The length covers the 16-byte fixed part plus the path, so a length of 22 leaves (22
            // - 16) / 2 = 3 path entries and an odd length rounds down. A length of 13 or less
            // gives a negative count, which makes the array allocation throw.
            final int pathLength = (dataInputStream.readShort() - 16) / 2;
            final int type = dataInputStream.readUnsignedByte();
            final Sprite sprite = new Sprite();
            Sprite.allSprites[i] = sprite;
            sprite.index = i;
            sprite.type = type;
            sprite.state = dataInputStream.readUnsignedByte();
            // Type 1 in states 22 and 23, which isDestroyedBoss counts as destroyed, plays once
            // and holds its last frame.
            if (sprite.type == 1 && (sprite.state == 22 || sprite.state == 23)) {
                sprite.loopAnim = false;
            }
            // Bit 0 mirrors horizontally, bit 1 vertically, and bit 3 makes the sprite active;
            // other bits are ignored.
            final int flags = dataInputStream.readUnsignedByte();
            sprite.flipX = ((flags & 0x1) != 0x0);
            sprite.flipY = ((flags & 0x2) != 0x0);
            sprite.active = ((flags & 0x8) != 0x0);
            dataInputStream.skipBytes(1);
            sprite.x = dataInputStream.readShort();
            sprite.y = dataInputStream.readShort();
            sprite.startX = sprite.x;
            sprite.startY = sprite.y;
            // The edges arrive in map coordinates and are kept relative to the position: x = 100
            // with a left edge of 88 gives boxLeft -12. The hit box starts as the same rectangle.
            sprite.boxLeft = dataInputStream.readShort() - sprite.x;
            sprite.boxTop = dataInputStream.readShort() - sprite.y;
            sprite.boxRight = dataInputStream.readShort() - sprite.x;
            sprite.boxBottom = dataInputStream.readShort() - sprite.y;
            sprite.hitLeft = sprite.boxLeft;
            sprite.hitTop = sprite.boxTop;
            sprite.hitRight = sprite.boxRight;
            sprite.hitBottom = sprite.boxBottom;
            // With no path entries, path stays null. updateBoss, updateTurret and updateSoldier
            // read path.length, so records of those types are expected to carry at least one
            // entry.
            if (pathLength != 0) {
                sprite.path = new short[pathLength];
                for (int j = 0; j < pathLength; ++j) {
                    sprite.path[j] = dataInputStream.readShort();
                }
            }
            // Only the player record gets extra handling. A later type-0 record would replace the
            // earlier one as player and reset the start position.
            switch (type) {
                case 0: {
                    Sprite.player = sprite;
                    Sprite.playerStartX = Sprite.player.x;
                    Sprite.playerStartY = Sprite.player.y;
                    Sprite.playerBaseY = Sprite.playerStartY;
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }
    
    public void setState(final int state, final boolean restart) {
        // With restart false, a call that repeats the current state does nothing, so callers that
        // set the same state every frame keep the animation running. With restart true, the
        // animation restarts even when the state is unchanged.
        if (!restart && this.state == state) {
            return;
        }
        // The old state goes to prevState, and frameIndex comes from the low 10 bits of the new
        // animation's first entry, so the right image shows before update next runs.
        this.prevState = this.state;
        this.state = state;
        this.frameStep = 0;
        this.frameIndex = (this.frames.animations[this.state][0] & 0x3FF);
        this.frameTick = 0;
        this.animEnded = false;
    }
    
    /**
     * Advances the animation by one tick. Each entry keeps the image number in its low 10 bits and
     * the step's duration in the bits above, so 0x0C05 shows image 5 for 3 ticks. A duration of 0
     * or 1 moves on every call, and masking with 0xFFFF reads a negative 16-bit entry as unsigned
     * before the shift.
     */
    public void update() {
        ++this.frameTick;
        // the upper bits of a frame entry hold its duration in ticks
        if (this.frameTick >= ((this.frames.animations[this.state][this.frameStep] & 0xFFFF) >> 10)) {
            ++this.frameStep;
            // Running past the last step sets animEnded for looping and non-looping animations
            // alike. A looping one wraps to step 0; a non-looping one steps back onto its last
            // entry and stays there.
            if (this.frameStep >= this.frames.animations[this.state].length) {
                this.animEnded = true;
                if (this.loopAnim) {
                    this.frameStep = 0;
                }
                else {
                    --this.frameStep;
                }
            }
            this.frameIndex = (this.frames.animations[this.state][this.frameStep] & 0x3FF);
            this.frameTick = 0;
        }
    }
    
    /**
     * Converts the world position to the screen by subtracting the camera, and hands the current
     * image and mirroring to frames.draw.
     */
    public void draw(final Graphics graphics, final int cameraX, final int cameraY) {
        final int screenX = this.x - cameraX;
        int screenY = this.y - cameraY;
        // The player alone is drawn one pixel lower than its position.
        if (this.type == 0) {
            ++screenY;
        }
        this.frames.draw(graphics, screenX, screenY, this.flipX, this.flipY, this.frameIndex);
    }
    
    /**
     * Runs one frame of behaviour chosen by type. Types with no case, such as 6, 8, 9 and 11, fall
     * to the default and do nothing here.
     */
    public void tick(final Graphics graphics) {
        switch (this.type) {
            case 0: {
                this.updatePlayer(graphics);
                break;
            }
            case 1:
            case 2:
            case 14: {
                this.updateBoss();
                break;
            }
            case 3: {
                this.updateSupport();
                break;
            }
            case 4: {
                this.updateSoldier();
                break;
            }
            case 5: {
                this.updateTurret();
                break;
            }
            case 7: {
                this.updateItem();
                break;
            }
            case 10: {
                this.updateObstacle();
                break;
            }
            case 12: {
                this.updateBullet();
                break;
            }
            case 13: {
                this.updateBomb(graphics);
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * For a type-13 sprite on screen, sets a hit box 26 px wide reaching 40 px above its position,
     * stops any bullet that touches it, and zeroes the player's speed when the predicted player
     * box touches it. Bullets of both sides are stopped, since hostile is not tested.
     */
    public void updateBomb(final Graphics graphics) {
        if (this.onScreen) {
            this.hitLeft = -13;
            this.hitTop = -40;
            this.hitRight = 13;
            this.hitBottom = 0;
            final int left = this.x + this.hitLeft - ThiefCanvas.s_cameraX;
            final int right = this.x + this.hitRight - ThiefCanvas.s_cameraX;
            final int top = this.y + this.hitTop - ThiefCanvas.s_cameraY;
            final int bottom = this.y + this.hitBottom - ThiefCanvas.s_cameraY;
            // The player is tested at nextX, nextY, the position updatePlayer last predicted,
            // rather than at its current position.
            final boolean touched = rectsIntersect(Sprite.nextX + Sprite.player.hitLeft - ThiefCanvas.s_cameraX, Sprite.nextX + Sprite.player.hitRight - ThiefCanvas.s_cameraX, Sprite.nextY + Sprite.player.hitTop - ThiefCanvas.s_cameraY, Sprite.nextY + Sprite.player.hitBottom - ThiefCanvas.s_cameraY, left, right, top, bottom);
            for (int i = 0; i < bullets.size(); ++i) {
                final Sprite sprite = (Sprite) bullets.elementAt(i);
                // updateBulletBox runs on this bomb, so the bomb's state, not the bullet's, picks
                // the box written into the bullet before the bullet's screen box is refreshed.
                this.updateBulletBox(sprite);
                // rectsIntersect only finds a corner of its first box inside the second, so the
                // test runs both ways to catch a bullet wholly inside the bomb's box and the
                // reverse.
                if (rectsIntersect(left, right, top, bottom, sprite.screenLeft, sprite.screenRight, sprite.screenTop, sprite.screenBottom) || rectsIntersect(sprite.screenLeft, sprite.screenRight, sprite.screenTop, sprite.screenBottom, left, right, top, bottom)) {
                    sprite.hit = true;
                    sprite.onHit();
                }
            }
            // Only speed is zeroed; pushX and pushY still move the player in move.
            if (touched) {
                Sprite.player.speedX = 0;
                Sprite.player.speedY = 0;
            }
        }
    }
    
    /**
     * Gives the player a weapon when the item's bounding box touches the player's current hit box,
     * then deactivates the item. States 0 and 1 give weapons 1 and 2 with bullet state 3; state 2
     * gives weapon 2 and state 3 gives weapon 3, both with bullet state 34.
     */
    public void updateItem() {
        // Unlike the enemy checks, the player is tested at its current position rather than the
        // predicted one, and only corners of the item's box that lie inside the player's box
        // count.
        if ((this.onScreen || this.alwaysActive) && rectsIntersect(this.x + this.boxLeft - ThiefCanvas.s_cameraX, this.x + this.boxRight - ThiefCanvas.s_cameraX, this.y + this.boxTop - ThiefCanvas.s_cameraY, this.y + this.boxBottom - ThiefCanvas.s_cameraY, Sprite.player.x + Sprite.player.hitLeft - ThiefCanvas.s_cameraX, Sprite.player.x + Sprite.player.hitRight - ThiefCanvas.s_cameraX, Sprite.player.y + Sprite.player.hitTop - ThiefCanvas.s_cameraY, Sprite.player.y + Sprite.player.hitBottom - ThiefCanvas.s_cameraY)) {
            switch (this.state) {
                case 0: {
                    Sprite.player.bulletState = 3;
                    Sprite.player.weaponType = 1;
                    break;
                }
                case 1: {
                    Sprite.player.bulletState = 3;
                    Sprite.player.weaponType = 2;
                    break;
                }
                case 2: {
                    Sprite.player.bulletState = 34;
                    Sprite.player.weaponType = 2;
                    break;
                }
                case 3: {
                    Sprite.player.weaponType = 3;
                    Sprite.player.bulletState = 34;
                    break;
                }
                default: {
                    break;
                }
            }
            // The item is deactivated on any touch, including states that have no weapon case.
            this.active = false;
        }
    }
    
    /**
     * This is weapon 3: three bullets in the direction (0 up, 1 right, 2 down, 3 left). With
     * bulletState 34, the state is offset per direction: up 34, right 37, down 35, left 36,
     * matching the single shot in handleInput.
     */
    public void fireTriple(final int direction) {
        for (int i = 0; i < 3; ++i) {
            // Each bullet is a fresh player-side Sprite, with hostile left false, and all three
            // share one speed, so they keep their formation while they fly.
            final Sprite sprite = new Sprite();
            sprite.index = bullets.size();
            sprite.type = 12;
            sprite.active = true;
            sprite.frames = SpriteFrames.sprites[sprite.type];
            sprite.age = 0;
            // bulletState goes in as the default state; the checks below replace it only when
            // bulletState is 34.
            sprite.state = Sprite.player.bulletState;
            switch (direction) {
                case 0: {
                    if (Sprite.player.bulletState == 34) {
                        sprite.state = Sprite.player.bulletState;
                    }
                    switch (i) {
                        case 0: {
                            sprite.y = Sprite.player.y + 4;
                            sprite.x = Sprite.player.x + 4;
                            break;
                        }
                        case 1: {
                            sprite.y = Sprite.player.y + 4;
                            sprite.x = Sprite.player.x - 4;
                            break;
                        }
                        case 2: {
                            sprite.y = Sprite.player.y;
                            sprite.x = Sprite.player.x;
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    // All three fly straight up at 10 px per move. Two start 4 px either side of
                    // the player and 4 px lower, and one starts on the player.
                    sprite.speedY = -10;
                    break;
                }
                case 1: {
                    if (Sprite.player.bulletState == 34) {
                        sprite.state = Sprite.player.bulletState + 3;
                    }
                    switch (i) {
                        case 0: {
                            sprite.y = Sprite.player.y - 15;
                            sprite.x = Sprite.player.x + 4;
                            break;
                        }
                        case 1: {
                            sprite.y = Sprite.player.y - 19;
                            sprite.x = Sprite.player.x;
                            break;
                        }
                        case 2: {
                            sprite.y = Sprite.player.y - 11;
                            sprite.x = Sprite.player.x;
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    // The three start 15, 19 and 11 px above the player, the first 4 px to the
                    // right, and fly right at 10.
                    sprite.speedX = 10;
                    break;
                }
                case 2: {
                    if (Sprite.player.bulletState == 34) {
                        sprite.state = Sprite.player.bulletState + 1;
                    }
                    switch (i) {
                        case 0: {
                            sprite.y = Sprite.player.y;
                            sprite.x = Sprite.player.x;
                            break;
                        }
                        case 1: {
                            sprite.y = Sprite.player.y + 4;
                            sprite.x = Sprite.player.x - 4;
                            break;
                        }
                        case 2: {
                            sprite.y = Sprite.player.y + 4;
                            sprite.x = Sprite.player.x + 4;
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    // Going down, one starts on the player and two start 4 px either side of it
                    // and 4 px lower.
                    sprite.speedY = 10;
                    break;
                }
                case 3: {
                    if (Sprite.player.bulletState == 34) {
                        sprite.state = Sprite.player.bulletState + 2;
                        sprite.y = Sprite.player.y + 10;
                    }
                    switch (i) {
                        case 0: {
                            sprite.y = Sprite.player.y - 15;
                            sprite.x = Sprite.player.x - 4;
                            break;
                        }
                        case 1: {
                            sprite.y = Sprite.player.y - 19;
                            sprite.x = Sprite.player.x;
                            break;
                        }
                        case 2: {
                            sprite.y = Sprite.player.y - 11;
                            sprite.x = Sprite.player.x;
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    // The leftward set mirrors the rightward one, with the first bullet 4 px to
                    // the left.
                    sprite.speedX = -10;
                    break;
                }
                default: {
                    break;
                }
            }
            // The state field was assigned directly above, so restart true is needed. With restart
            // false, setState would see an unchanged state and skip loading the first frame.
            sprite.setState(sprite.state, true);
            bullets.addElement(sprite);
        }
    }
    
    /**
     * Fires two hostile bullets rightward at 10 from the sprite's own position, not shotX. They
     * start 8 px apart vertically and drift apart at 2 px per move, using shotState as their
     * state.
     */
    public void fireRightPair() {
        for (int i = 0; i < 2; ++i) {
            final Sprite sprite = new Sprite();
            sprite.index = bullets.size();
            sprite.type = 12;
            sprite.active = true;
            sprite.speedX = 10;
            sprite.speedY = ((i == 0) ? 2 : -2);
            sprite.x = this.x;
            sprite.y = ((i == 0) ? (this.y + 4) : (this.y - 4));
            sprite.frames = SpriteFrames.sprites[sprite.type];
            sprite.state = this.shotState;
            sprite.setState(sprite.state, true);
            sprite.hostile = true;
            bullets.addElement(sprite);
        }
    }
    
    /**
     * Mirror of fireRightPair: two hostile bullets go left at 10 from the sprite's position, one
     * starting 4 px below and drifting down, the other 4 px above and drifting up.
     */
    public void fireLeftPair() {
        for (int i = 0; i < 2; ++i) {
            final Sprite sprite = new Sprite();
            sprite.index = bullets.size();
            sprite.type = 12;
            sprite.active = true;
            sprite.speedX = -10;
            sprite.speedY = ((i == 0) ? 2 : -2);
            sprite.x = this.x;
            sprite.y = ((i == 0) ? (this.y + 4) : (this.y - 4));
            sprite.frames = SpriteFrames.sprites[sprite.type];
            sprite.state = this.shotState;
            sprite.setState(sprite.state, true);
            sprite.hostile = true;
            bullets.addElement(sprite);
        }
    }
    
    /**
     * Two hostile bullets fall at 10, starting 4 px either side of the sprite and drifting outward
     * at 2 px per move.
     */
    public void fireDownPair() {
        for (int i = 0; i < 2; ++i) {
            final Sprite sprite = new Sprite();
            sprite.index = bullets.size();
            sprite.type = 12;
            sprite.active = true;
            sprite.speedX = ((i == 0) ? 2 : -2);
            sprite.speedY = 10;
            sprite.x = ((i == 0) ? (this.x + 4) : (this.x - 4));
            sprite.y = this.y;
            sprite.frames = SpriteFrames.sprites[sprite.type];
            sprite.state = this.shotState;
            sprite.setState(sprite.state, true);
            sprite.hostile = true;
            bullets.addElement(sprite);
        }
    }
    
    /**
     * Hostile bullets are spawned at shotX, shotY in the pattern, using shotState as the bullet
     * state, except for pattern 15. Patterns not listed, such as 1 and 2, fire that many aimed
     * bullets: the first at shotX and the rest 8 px to the left.
     */
    public void fireBullets(final int pattern) {
        switch (pattern) {
            // Pattern 3 fires three bullets. Two start 20 px either side of the shot point and 18
            // px above it and fly sideways at 8; the third starts on the point and falls at 8.
            case 3: {
                for (int l = 0; l < 3; ++l) {
                    final Sprite sprite4 = new Sprite();
                    sprite4.index = bullets.size();
                    sprite4.type = 12;
                    sprite4.active = true;
                    switch (l) {
                        case 0: {
                            sprite4.x = this.shotX - 20;
                            sprite4.y = this.shotY - 18;
                            sprite4.speedX = -8;
                            break;
                        }
                        case 1: {
                            sprite4.x = this.shotX + 20;
                            sprite4.y = this.shotY - 18;
                            sprite4.speedX = 8;
                            break;
                        }
                        case 2: {
                            sprite4.x = this.shotX;
                            sprite4.y = this.shotY;
                            sprite4.speedY = 8;
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    sprite4.frames = SpriteFrames.sprites[sprite4.type];
                    sprite4.state = this.shotState;
                    sprite4.setState(sprite4.state, true);
                    sprite4.hostile = true;
                    bullets.addElement(sprite4);
                }
                break;
            }
            // Pattern 4 fires two bullets 12 px above and below the shot point. Both are aimed at
            // the player with the same speeds, so they fly parallel.
            case 4: {
                for (int k = 0; k < 2; ++k) {
                    final Sprite sprite3 = new Sprite();
                    sprite3.index = bullets.size();
                    sprite3.type = 12;
                    sprite3.active = true;
                    sprite3.x = this.shotX;
                    sprite3.y = ((k == 1) ? (this.shotY + 12) : (this.shotY - 12));
                    sprite3.frames = SpriteFrames.sprites[sprite3.type];
                    sprite3.state = this.shotState;
                    sprite3.setState(sprite3.state, true);
                    sprite3.hostile = true;
                    // Aiming compares the player with this sprite's x, y, and each axis gets
                    // BULLET_SPEED times its share of the squared distance. For dx = 30 and dy =
                    // -40: 10 * 900 / 2500 = 3 and 10 * 1600 / 2500 = 6, and dy's sign then makes
                    // speedY -6.
                    final int dx = Sprite.player.x - this.x;
                    final int dy = Sprite.player.y - this.y;
                    final int dxSquared = dx * dx;
                    final int dySquared = dy * dy;
                    final int distanceSquared = dxSquared + dySquared;
                    sprite3.speedX = BULLET_SPEED * dxSquared / distanceSquared;
                    sprite3.speedY = BULLET_SPEED * dySquared / distanceSquared;
                    // Integer division can round a share down to 0; an axis whose squared distance
                    // is over 30 then still gets speed 1. With dx = 6 and dy = 100, 10 * 36 /
                    // 10036 is 0, raised to 1 because 36 > 30.
                    if (sprite3.speedX == 0 && dxSquared > 30) {
                        sprite3.speedX = 1;
                    }
                    if (sprite3.speedY == 0 && dySquared > 30) {
                        sprite3.speedY = 1;
                    }
                    // Squaring loses the sign, so it is restored here from dx and dy.
                    if (dx < 0) {
                        sprite3.speedX = -sprite3.speedX;
                    }
                    if (dy < 0) {
                        sprite3.speedY = -sprite3.speedY;
                    }
                    bullets.addElement(sprite3);
                }
                break;
            }
            // Pattern 5 fires two bullets straight down at 10, one on the shot point and one 8 px
            // to its left.
            case 5: {
                for (int j = 0; j < 2; ++j) {
                    final Sprite sprite2 = new Sprite();
                    sprite2.index = bullets.size();
                    sprite2.type = 12;
                    sprite2.active = true;
                    sprite2.x = ((j == 0) ? this.shotX : (this.shotX - 8));
                    sprite2.y = this.shotY;
                    sprite2.speedX = 0;
                    sprite2.speedY = 10;
                    sprite2.frames = SpriteFrames.sprites[sprite2.type];
                    sprite2.state = this.shotState;
                    sprite2.setState(sprite2.state, true);
                    sprite2.hostile = true;
                    bullets.addElement(sprite2);
                }
                break;
            }
            // Pattern 6 fires two bullets falling at 10, with sideways speeds taken from
            // sweepOffset, so successive pairs sweep across the screen.
            case 6: {
                if (this.sweepOffset == 8) {
                    this.sweepOffset = -8;
                }
                for (int i = 0; i < 2; ++i) {
                    final Sprite sprite = new Sprite();
                    sprite.index = bullets.size();
                    sprite.type = 12;
                    sprite.active = true;
                    sprite.x = ((i == 0) ? this.shotX : (this.shotX - 8));
                    sprite.y = this.shotY;
                    sprite.frames = SpriteFrames.sprites[sprite.type];
                    sprite.state = this.shotState;
                    sprite.setState(sprite.state, true);
                    sprite.hostile = true;
                    sprite.speedX = -(this.sweepOffset++);
                    sprite.speedY = 10;
                    bullets.addElement(sprite);
                }
                break;
            }
            // Pattern 7 fires two bullets, 12 px below and above the shot point, straight left at
            // 10.
            case 7: {
                for (int i = 0; i < 2; ++i) {
                    final Sprite sprite6 = new Sprite();
                    sprite6.index = bullets.size();
                    sprite6.type = 12;
                    sprite6.active = true;
                    sprite6.x = this.shotX;
                    sprite6.y = ((i == 0) ? (this.shotY + 12) : (this.shotY - 12));
                    sprite6.speedX = -10;
                    sprite6.speedY = 0;
                    sprite6.frames = SpriteFrames.sprites[sprite6.type];
                    sprite6.state = this.shotState;
                    sprite6.setState(sprite6.state, true);
                    sprite6.hostile = true;
                    bullets.addElement(sprite6);
                }
                break;
            }
            // Pattern 8 is pattern 4 with the order swapped, so the first bullet starts 12 px
            // below instead of above.
            case 8: {
                for (int k = 0; k < 2; ++k) {
                    final Sprite sprite3 = new Sprite();
                    sprite3.index = bullets.size();
                    sprite3.type = 12;
                    sprite3.active = true;
                    sprite3.x = this.shotX;
                    sprite3.y = ((k == 0) ? (this.shotY + 12) : (this.shotY - 12));
                    sprite3.frames = SpriteFrames.sprites[sprite3.type];
                    sprite3.state = this.shotState;
                    sprite3.setState(sprite3.state, true);
                    sprite3.hostile = true;
                    final int dx = Sprite.player.x - this.x;
                    final int dy = Sprite.player.y - this.y;
                    final int dxSquared = dx * dx;
                    final int dySquared = dy * dy;
                    final int distanceSquared = dxSquared + dySquared;
                    sprite3.speedX = BULLET_SPEED * dxSquared / distanceSquared;
                    sprite3.speedY = BULLET_SPEED * dySquared / distanceSquared;
                    if (sprite3.speedX == 0 && dxSquared > 30) {
                        sprite3.speedX = 1;
                    }
                    if (sprite3.speedY == 0 && dySquared > 30) {
                        sprite3.speedY = 1;
                    }
                    if (dx < 0) {
                        sprite3.speedX = -sprite3.speedX;
                    }
                    if (dy < 0) {
                        sprite3.speedY = -sprite3.speedY;
                    }
                    bullets.addElement(sprite3);
                }
                break;
            }
            // Pattern 9 fires two leftward bullets 12 px above and below the point. Their vertical
            // speeds are -spreadOffset and +spreadOffset, and spreadOffset then grows by one, so
            // with it at 2 the pair gets -2 and 2 and leaves it at 3.
            case 9: {
                for (int i = 0; i < 2; ++i) {
                    final Sprite sprite7 = new Sprite();
                    sprite7.index = bullets.size();
                    sprite7.type = 12;
                    sprite7.active = true;
                    sprite7.x = this.shotX;
                    sprite7.y = ((i == 0) ? (this.shotY - 12) : (this.shotY + 12));
                    sprite7.frames = SpriteFrames.sprites[sprite7.type];
                    sprite7.state = this.shotState;
                    sprite7.setState(sprite7.state, true);
                    sprite7.hostile = true;
                    sprite7.speedX = -10;
                    sprite7.speedY = ((i == 0) ? (-this.spreadOffset) : this.spreadOffset++);
                    bullets.addElement(sprite7);
                }
                break;
            }
            // Pattern 10 is the leftward form of pattern 6, with sweepOffset driving the vertical
            // speed.
            case 10: {
                if (this.sweepOffset == 8) {
                    this.sweepOffset = -8;
                }
                for (int i = 0; i < 2; ++i) {
                    final Sprite sprite5 = new Sprite();
                    sprite5.index = bullets.size();
                    sprite5.type = 12;
                    sprite5.active = true;
                    sprite5.x = this.shotX;
                    sprite5.y = ((i == 0) ? (this.shotY + 12) : (this.shotY - 12));
                    sprite5.frames = SpriteFrames.sprites[sprite5.type];
                    sprite5.state = this.shotState;
                    sprite5.setState(sprite5.state, true);
                    sprite5.hostile = true;
                    sprite5.speedX = -10;
                    sprite5.speedY = -(this.sweepOffset++);
                    bullets.addElement(sprite5);
                }
                break;
            }
            // Pattern 11 fires one bullet straight left at 10.
            case 11: {
                final Sprite sprite9 = new Sprite();
                sprite9.index = bullets.size();
                sprite9.type = 12;
                sprite9.active = true;
                sprite9.x = this.shotX;
                sprite9.y = this.shotY;
                sprite9.speedX = -10;
                sprite9.speedY = 0;
                sprite9.frames = SpriteFrames.sprites[sprite9.type];
                sprite9.state = this.shotState;
                sprite9.setState(sprite9.state, true);
                sprite9.hostile = true;
                bullets.addElement(sprite9);
                break;
            }
            // Pattern 12 fires three bullets left at 10, fanning out with vertical speeds 0, -5
            // and 5.
            case 12: {
                for (int i = 0; i < 3; ++i) {
                    final Sprite sprite10 = new Sprite();
                    sprite10.index = bullets.size();
                    sprite10.type = 12;
                    sprite10.active = true;
                    sprite10.x = this.shotX;
                    sprite10.y = this.shotY;
                    sprite10.speedX = -10;
                    if (i % 3 == 0) {
                        sprite10.speedY = 0;
                    }
                    else if (i % 3 == 1) {
                        sprite10.speedY = -5;
                    }
                    else if (i % 3 == 2) {
                        sprite10.speedY = 5;
                    }
                    sprite10.frames = SpriteFrames.sprites[sprite10.type];
                    sprite10.state = this.shotState;
                    sprite10.setState(sprite10.state, true);
                    sprite10.hostile = true;
                    bullets.addElement(sprite10);
                }
                break;
            }
            // Pattern 13 fires three leftward bullets: the first climbs at 5, and the other two
            // both descend at 5.
            case 13: {
                for (int i = 0; i < 3; ++i) {
                    final Sprite sprite11 = new Sprite();
                    sprite11.index = bullets.size();
                    sprite11.type = 12;
                    sprite11.active = true;
                    sprite11.x = this.shotX;
                    sprite11.y = this.shotY;
                    sprite11.speedX = -10;
                    sprite11.speedY = ((i == 0) ? -5 : 5);
                    sprite11.frames = SpriteFrames.sprites[sprite11.type];
                    sprite11.state = this.shotState;
                    sprite11.setState(sprite11.state, true);
                    sprite11.hostile = true;
                    bullets.addElement(sprite11);
                }
                break;
            }
            // Pattern 14 fires one bullet aimed at the player, with speeds computed as in pattern
            // 4.
            case 14: {
                final Sprite sprite12 = new Sprite();
                sprite12.index = bullets.size();
                sprite12.type = 12;
                sprite12.active = true;
                sprite12.x = this.shotX;
                sprite12.y = this.shotY;
                sprite12.frames = SpriteFrames.sprites[sprite12.type];
                sprite12.state = this.shotState;
                sprite12.setState(sprite12.state, true);
                sprite12.hostile = true;
                final int dx = Sprite.player.x - this.x;
                final int dy = Sprite.player.y - this.y;
                final int dxSquared = dx * dx;
                final int dySquared = dy * dy;
                final int distanceSquared = dxSquared + dySquared;
                sprite12.speedX = BULLET_SPEED * dxSquared / distanceSquared;
                sprite12.speedY = BULLET_SPEED * dySquared / distanceSquared;
                if (sprite12.speedX == 0 && dxSquared > 30) {
                    sprite12.speedX = 1;
                }
                if (sprite12.speedY == 0 && dySquared > 30) {
                    sprite12.speedY = 1;
                }
                if (dx < 0) {
                    sprite12.speedX = -sprite12.speedX;
                }
                if (dy < 0) {
                    sprite12.speedY = -sprite12.speedY;
                }
                bullets.addElement(sprite12);
                break;
            }
            // Pattern 15 fires one bullet in state 38, ignoring shotState. It falls at 15 with a
            // slight leftward drift, and updateBulletBox slows it until it turns into an aimed
            // state-39 bullet.
            case 15: {
                final Sprite sprite13 = new Sprite();
                sprite13.index = bullets.size();
                sprite13.type = 12;
                sprite13.active = true;
                sprite13.x = this.shotX;
                sprite13.y = this.shotY;
                sprite13.frames = SpriteFrames.sprites[sprite13.type];
                sprite13.state = 38;
                sprite13.setState(sprite13.state, true);
                sprite13.hostile = true;
                sprite13.speedX = -1;
                sprite13.speedY = 15;
                bullets.addElement(sprite13);
                break;
            }
            // Any other pattern value fires that many aimed bullets; 0 or a negative value fires
            // none.
            default: {
                for (int i = 0; i < pattern; ++i) {
                    final Sprite sprite14 = new Sprite();
                    sprite14.index = bullets.size();
                    sprite14.type = 12;
                    sprite14.active = true;
                    sprite14.x = ((i == 0) ? this.shotX : (this.shotX - 8));
                    sprite14.y = this.shotY;
                    sprite14.frames = SpriteFrames.sprites[sprite14.type];
                    sprite14.state = this.shotState;
                    sprite14.setState(sprite14.state, true);
                    sprite14.hostile = true;
                    final int dx = Sprite.player.x - this.x;
                    final int dy = Sprite.player.y - this.y;
                    final int dxSquared = dx * dx;
                    final int dySquared = dy * dy;
                    final int distanceSquared = dxSquared + dySquared;
                    sprite14.speedX = BULLET_SPEED * dxSquared / distanceSquared;
                    sprite14.speedY = BULLET_SPEED * dySquared / distanceSquared;
                    if (sprite14.speedX == 0 && dxSquared > 30) {
                        sprite14.speedX = 1;
                    }
                    if (sprite14.speedY == 0 && dySquared > 30) {
                        sprite14.speedY = 1;
                    }
                    if (dx < 0) {
                        sprite14.speedX = -sprite14.speedX;
                    }
                    if (dy < 0) {
                        sprite14.speedY = -sprite14.speedY;
                    }
                    bullets.addElement(sprite14);
                }
                break;
            }
        }
    }
    
    /**
     * Fires two hostile bullets falling at 10 from the shot point, the first 8 px to the left.
     * Their sideways speeds are -spreadOffset and +spreadOffset, so the fan widens by one per call
     * until a resting frame in updateBoss resets it.
     */
    public void fireSpreadDown() {
        for (int i = 0; i < 2; ++i) {
            final Sprite sprite = new Sprite();
            sprite.index = bullets.size();
            sprite.type = 12;
            sprite.active = true;
            sprite.x = ((i == 0) ? (this.shotX - 8) : this.shotX);
            sprite.y = this.shotY;
            sprite.frames = SpriteFrames.sprites[sprite.type];
            sprite.state = this.shotState;
            sprite.setState(sprite.state, true);
            sprite.hostile = true;
            sprite.speedX = ((i == 0) ? (-this.spreadOffset) : this.spreadOffset++);
            sprite.speedY = 10;
            bullets.addElement(sprite);
        }
    }
    
    /**
     * Drives the type-3 sprite through the opening sequence and the bombing runs. During the intro
     * it rises, waits above the player, then leaves and activates the player. During a run it
     * climbs from below the view and drops one bomb bullet per call until 70 have fallen.
     */
    public void updateSupport() {
        if (!ThiefCanvas.introDone) {
            // The first intro call starts it rising at 4 px per move and clears firstRun, which
            // the bombing code later reads as not yet placed.
            if (this.firstRun) {
                this.speedY = -4;
                this.firstRun = false;
                System.out.println("first");
            }
            // Once above the player it holds for 80 ticks of the shared tickCount, then leaves at
            // 20 px per move. Activating the player and setting introDone ends this branch.
            if (this.y < Sprite.player.y) {
                if (Sprite.tickCount < 80) {
                    ++Sprite.tickCount;
                    this.speedY = 0;
                }
                else {
                    this.speedY = -20;
                    Sprite.player.active = true;
                    ThiefCanvas.introDone = true;
                }
            }
        }
        if (ThiefCanvas.bombing) {
            // At the start of a run it jumps 80 px below the bottom of the view at the player's x;
            // firstRun then stays true for the rest of the run.
            if (!this.firstRun) {
                this.y = ThiefCanvas.s_cameraY + ThiefCanvas.SCREEN_HEIGHT + 80;
                this.x = Sprite.player.x;
                this.firstRun = true;
            }
            this.speedY = -15;
            // Each call drops one state-27 bullet that is not hostile, so it can strike enemies.
            // It moves down at 2, and drops alternate a 1 px drift to the right and to the left.
            final Sprite bomb = new Sprite();
            bomb.index = bullets.size();
            bomb.type = 12;
            bomb.active = true;
            bomb.state = 27;
            bomb.x = this.x;
            bomb.y = this.y;
            bomb.frames = SpriteFrames.sprites[bomb.type];
            bomb.setState(bomb.state, true);
            bomb.speedX = ((this.supportShots % 2 == 0) ? 1 : -1);
            bomb.speedY = 2;
            bomb.path = new short[0];
            bullets.addElement(bomb);
            ++this.supportShots;
            // After 70 drops the run ends: one bomb is taken from s_maxBombCount, and firstRun is
            // cleared so the next run is placed again.
            if (this.supportShots == 70) {
                this.supportShots = 0;
                this.firstRun = false;
                --ThiefCanvas.s_maxBombCount;
                ThiefCanvas.bombing = false;
            }
        }
    }
    
    /**
     * While ThiefCanvas.bossExploding is set, each call places one spent puff at the next
     * explosionX/explosionY offset and advances explosionStep. The call that finds the step at 15
     * instead drops five state-33 puffs at offsets 0 to 4, clears bossExploding, deactivates the
     * sprite, and flags both the win and bossDefeated.
     */
    public void spawnExplosion() {
        if (ThiefCanvas.bossExploding) {
            System.out.println("xxxx=" + this.explosionStep);
            // Fifteen single puffs come first, at steps 0 to 14, so the final burst comes on the
            // 16th call made while bossExploding is set.
            if (this.explosionStep >= 15) {
                for (int i = 0; i < 5; ++i) {
                    final Sprite sprite = new Sprite();
                    sprite.index = bullets.size();
                    sprite.type = 12;
                    sprite.active = true;
                    sprite.state = 33;
                    sprite.x = this.x + this.explosionX[i];
                    sprite.y = this.y + this.explosionY[i];
                    sprite.frames = SpriteFrames.sprites[sprite.type];
                    sprite.setState(sprite.state, true);
                    Sprite.explosionStarted = true;
                    sprite.hit = true;
                    bullets.addElement(sprite);
                }
                ThiefCanvas.bossExploding = false;
                this.active = false;
                ThiefCanvas.s_bGameWin = true;
                Sprite.bossDefeated = true;
                return;
            }
            // Puffs start with hit set, so move leaves them in place while updateBullet plays
            // their end animation.
            final Sprite sprite2 = new Sprite();
            sprite2.index = bullets.size();
            sprite2.type = 12;
            sprite2.active = true;
            sprite2.state = 0;
            sprite2.x = this.x + this.explosionX[this.explosionStep];
            sprite2.y = this.y + this.explosionY[this.explosionStep];
            sprite2.frames = SpriteFrames.sprites[sprite2.type];
            sprite2.setState(sprite2.state, true);
            Sprite.explosionStarted = true;
            sprite2.hit = true;
            sprite2.onHit();
            bullets.addElement(sprite2);
            ++this.explosionStep;
        }
    }
    
    /**
     * Runs the three boss types: movement along the path, a firing rhythm for each type, death
     * handling, blocking the player, and damage from player bullets. Types 1 and 14 fire bursts of
     * four shots three ticks apart, then rest until the next tick divisible by 60; type 2 is made
     * of parts that fire on staggered timers.
     */
    public void updateBoss() {
        // A path of one entry or fewer leaves the boss in place; path must not be null here.
        if (this.path.length > 1) {
            this.followPath();
        }
        switch (this.type) {
            case 1: {
                // Type 1 stops automatic scrolling once the player's y is below 240.
                if (Sprite.player.y < 240) {
                    ThiefCanvas.s_bAutoScroll = false;
                }
                if (this.firstRun) {
                    // Type 1 starts with 30 hp; at 2 per hit, the 16th hit takes it to -2, the
                    // first value below 0.
                    this.hp = 30;
                    this.firstRun = false;
                }
                this.hitLeft = -21;
                this.hitTop = -60;
                this.hitRight = 20;
                this.hitBottom = -2;
                // With tickCount rising by one per frame, a resting boss passes this gate at tick
                // 60, fires at 60, 63, 66 and 69, ends the burst at 72, and then waits for tick
                // 120. Frames held here also reset spreadOffset and blocked.
                if (Sprite.tickCount % 60 != 0 && (this.resting || this.exploding)) {
                    this.spreadOffset = 0;
                    this.blocked = false;
                    break;
                }
                if (Sprite.tickCount % 3 == 0) {
                    if (this.burstCount == 4) {
                        this.resting = true;
                        if (this.attackPhase == 3) {
                            this.attackPhase = 0;
                        }
                        else {
                            ++this.attackPhase;
                        }
                        this.burstCount = 0;
                        break;
                    }
                    ++this.burstCount;
                    this.resting = false;
                    this.shotState = 4;
                    this.shotX = this.x + 5;
                    this.shotY = this.y - 24;
                    // Phase 0 fires pattern 5, phase 1 two aimed bullets, phase 2 fireSpreadDown
                    // from a standstill, and phase 3 pattern 6 from a standstill. The standstill
                    // phases set blocked, so followPath leaves the speed at zero.
                    if (this.attackPhase == 0) {
                        this.fireBullets(5);
                        break;
                    }
                    if (this.attackPhase == 1) {
                        this.fireBullets(2);
                        break;
                    }
                    if (this.attackPhase == 2) {
                        this.speedX = 0;
                        this.speedY = 0;
                        this.blocked = true;
                        this.fireSpreadDown();
                        break;
                    }
                    if (this.attackPhase == 3) {
                        this.speedX = 0;
                        this.speedY = 0;
                        this.blocked = true;
                        this.fireBullets(6);
                    }
                }
                break;
            }
            case 2: {
                ++this.fireTimer;
                // Type 2 stops scrolling when the player is within 196 px of the map's right edge
                // and its y is below 240.
                if (ThiefCanvas.mapWidth * ThiefCanvas.tileWidth - Sprite.player.x < 196 && Sprite.player.y < 240) {
                    ThiefCanvas.s_bAutoScroll = false;
                }
                switch (this.state) {
                    // State 0 changes nothing until ten parts are down. Then, once, it takes 2 hp
                    // and a hit box reaching 29 px to each side, 110 px above and 90 px below its
                    // position.
                    case 0: {
                        if (Sprite.destroyedParts == 10 && this.firstRun) {
                            this.hp = 2;
                            this.firstRun = false;
                            this.hitLeft = -29;
                            this.hitTop = -110;
                            this.hitRight = 29;
                            this.hitBottom = 90;
                        }
                        break;
                    }
                    // State-1 sprites are the parts: on the first call they get 20 hp, a small box
                    // and armed.
                    case 1: {
                        if (this.firstRun) {
                            this.hp = 20;
                            this.firstRun = false;
                            this.hitLeft = -4;
                            this.hitTop = -12;
                            this.hitRight = 8;
                            this.hitBottom = 0;
                            this.armed = true;
                        }
                        // Every part recomputes the fire delays of all ten part slots. Before the
                        // first destroyed slot the delay is the slot's loop number times 8; after
                        // it, later slots close up. With slot 209 down, slot 210 gets (4 - 1) * 8
                        // = 24, the delay slot 209 had.
                        int partsDown = 0;
                        int noneDown = 1;
                        // the boss parts are stored at fixed slots 207..216
                        for (int i = 1; i < 11; ++i) {
                            if (Sprite.allSprites[206 + i].active) {
                                if (noneDown != 0) {
                                    Sprite.allSprites[206 + i].fireDelay = i * 8;
                                }
                                else {
                                    Sprite.allSprites[206 + i].fireDelay = (i - partsDown) * 8;
                                }
                                // partsDown counts only the destroyed slots seen so far in the
                                // loop. With none down, the timer is reset once it passes 80, so
                                // the delays 8 to 80 each come up once per cycle.
                                if (this.fireTimer > 80 - partsDown * 8) {
                                    this.fireTimer = 0;
                                }
                            }
                            else {
                                ++partsDown;
                                noneDown = 0;
                            }
                        }
                        // A part fires when its own timer equals its own delay, from 6 px above
                        // its position with bullet state 4.
                        if (this.fireTimer == this.fireDelay) {
                            this.shotX = this.x;
                            this.shotY = this.y - 6;
                            this.shotState = 4;
                            // patternIndex 0, 1, 2 and 3 fire patterns 11, 13, 12 and 14. At 4
                            // nothing fires, and the increment after the reset leaves it at 1, so
                            // after the first pass the order is 13, 12, 14, then a silent turn.
                            if (this.patternIndex == 0) {
                                this.fireBullets(11);
                            }
                            if (this.patternIndex == 2) {
                                this.fireBullets(12);
                            }
                            if (this.patternIndex == 1) {
                                this.fireBullets(13);
                            }
                            if (this.patternIndex == 3) {
                                this.fireBullets(14);
                            }
                            if (this.patternIndex == 4) {
                                this.patternIndex = 0;
                            }
                            ThiefCanvas.fireCounter = 0;
                            ++this.patternIndex;
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            // Type 14 stops scrolling within 196 px of the map's right edge, starts with 50 hp (26
            // hits of 2 to go below 0) and has a 50 by 30 hit box centred on its position. It
            // keeps type 1's rest and burst rhythm, firing patterns 7, 8, 9 and 10 from 8 px to
            // its left.
            case 14: {
                if (ThiefCanvas.mapWidth * ThiefCanvas.tileWidth - Sprite.player.x < 196) {
                    ThiefCanvas.s_bAutoScroll = false;
                }
                if (this.firstRun) {
                    this.hp = 50;
                    this.firstRun = false;
                }
                this.hitLeft = -25;
                this.hitTop = -15;
                this.hitRight = 25;
                this.hitBottom = 15;
                if (Sprite.tickCount % 60 != 0 && (this.resting || this.exploding)) {
                    this.spreadOffset = 0;
                    this.blocked = false;
                    break;
                }
                if (Sprite.tickCount % 3 == 0) {
                    if (this.burstCount == 4) {
                        this.resting = true;
                        if (this.attackPhase == 3) {
                            this.attackPhase = 0;
                        }
                        else {
                            ++this.attackPhase;
                        }
                        this.burstCount = 0;
                        break;
                    }
                    ++this.burstCount;
                    this.resting = false;
                    this.shotX = this.x - 8;
                    this.shotY = this.y;
                    this.shotState = 4;
                    if (this.attackPhase == 0) {
                        this.fireBullets(7);
                        break;
                    }
                    if (this.attackPhase == 1) {
                        this.fireBullets(8);
                        break;
                    }
                    if (this.attackPhase == 2) {
                        this.speedX = 0;
                        this.speedY = 0;
                        this.blocked = true;
                        this.fireBullets(9);
                        break;
                    }
                    if (this.attackPhase == 3) {
                        this.speedX = 0;
                        this.speedY = 0;
                        this.blocked = true;
                        this.fireBullets(10);
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
        // A destroyed part is not exploded. Its own allSprites slot is deactivated and counted,
        // and the tenth part sets hp 6 on slot 214.
        if (this.type == 2 && this.state == 1) {
            if (this.hp < 0) {
                Sprite.allSprites[this.index].active = false;
                ++Sprite.destroyedParts;
                if (Sprite.destroyedParts == 10) {
                    Sprite.allSprites[214].hp = 6;
                }
            }
        }
        else if (this.hp < 0) {
            this.exploding = true;
            if (!this.deathHandled) {
                ThiefCanvas.bossExploding = true;
            }
            else {
                this.deathHandled = true;
            }
            this.spawnExplosion();
        }
        // The boss box in screen coordinates, from the hit box set above for this frame.
        final int left = this.x + this.hitLeft - ThiefCanvas.s_cameraX;
        final int right = this.x + this.hitRight - ThiefCanvas.s_cameraX;
        final int top = this.y + this.hitTop - ThiefCanvas.s_cameraY;
        final int bottom = this.y + this.hitBottom - ThiefCanvas.s_cameraY;
        // Touching the player's predicted box zeroes the player's speed and marks the boss
        // blocked, so neither moves on by speed this frame; push still applies.
        if (rectsIntersect(Sprite.nextX + Sprite.player.hitLeft - ThiefCanvas.s_cameraX, Sprite.nextX + Sprite.player.hitRight - ThiefCanvas.s_cameraX, Sprite.nextY + Sprite.player.hitTop - ThiefCanvas.s_cameraY, Sprite.nextY + Sprite.player.hitBottom - ThiefCanvas.s_cameraY, left, right, top, bottom)) {
            Sprite.player.speedX = 0;
            Sprite.player.speedY = 0;
            this.blocked = true;
        }
        // The bullets' screen boxes are the ones last stored by updateBulletBox or by another
        // sprite's loop; this loop does not refresh them.
        for (int j = 0; j < bullets.size(); ++j) {
            final Sprite sprite = (Sprite) bullets.elementAt(j);
            if (!sprite.hostile && rectsIntersect(sprite.screenLeft, sprite.screenRight, sprite.screenTop, sprite.screenBottom, left, right, top, bottom)) {
                // Making the bullet hostile keeps the boss and turret loops from counting it
                // again; each hit costs 2 hp.
                sprite.hostile = true;
                sprite.hit = true;
                sprite.onHit();
                this.hp -= 2;
            }
        }
    }
    
    /**
     * Handles type-5 turrets on screen. Each state sets a hit box and a firing rhythm; then the
     * turret blocks the player, follows its path under level-specific conditions, and loses 2 hp
     * per player bullet, going inactive at exactly 0.
     */
    public void updateTurret() {
        if (this.onScreen || this.alwaysActive) {
            switch (this.state) {
                case 0: {
                    this.hitLeft = -13;
                    this.hitTop = -36;
                    this.hitRight = 14;
                    this.hitBottom = 0;
                    // Four hp means two hits.
                    if (this.firstRun) {
                        this.hp = 4;
                        this.firstRun = false;
                    }
                    // States 0 and 3 fire one aimed bullet every 20 frames of
                    // ThiefCanvas.frameCount, only while the player is more than 40 px below. They
                    // differ in hit box and in bullet state, 32 or 4.
                    if (ThiefCanvas.frameCount % 20 == 0 && Sprite.player.y - this.y > 40) {
                        this.shotX = this.x;
                        this.shotY = this.y;
                        this.shotState = 32;
                        this.fireBullets(1);
                    }
                    break;
                }
                case 3: {
                    this.hitLeft = -15;
                    this.hitTop = -27;
                    this.hitRight = 17;
                    this.hitBottom = -2;
                    if (this.firstRun) {
                        this.hp = 4;
                        this.firstRun = false;
                    }
                    if (ThiefCanvas.frameCount % 20 == 0 && Sprite.player.y - this.y > 40) {
                        this.shotX = this.x;
                        this.shotY = this.y;
                        this.shotState = 4;
                        this.fireBullets(1);
                    }
                    break;
                }
                case 4: {
                    this.hitLeft = -15;
                    this.hitTop = -27;
                    this.hitRight = 17;
                    this.hitBottom = -2;
                    if (this.firstRun) {
                        this.hp = 4;
                        this.firstRun = false;
                    }
                    // State 4 fires pattern 3 every 20 frames, wherever the player is.
                    if (ThiefCanvas.frameCount % 20 == 0) {
                        this.shotX = this.x;
                        this.shotY = this.y;
                        this.shotState = 4;
                        this.fireBullets(3);
                    }
                    break;
                }
                // States 8, 7 and 6 share code by falling through. State 8 fires right, left and
                // down pairs, state 7 left and down, and state 6 down only; all three end with the
                // state-6 hit box.
                case 8: {
                    if (this.firstRun) {
                        this.hp = 4;
                        this.firstRun = false;
                    }
                    // A burst starts on a frame divisible by 20 and continues on even frames while
                    // not resting. Every qualifying call fires, and the third sets resting and
                    // resets burstCount, so a burst is three volleys. Each fall-through block
                    // updates the same counter, so in states 8 and 7 it moves more than once per
                    // frame.
                    if ((ThiefCanvas.frameCount % 20 == 0 || !this.resting) && ThiefCanvas.frameCount % 2 == 0) {
                        if (this.burstCount == 2) {
                            this.resting = true;
                            this.burstCount = 0;
                        }
                        else {
                            ++this.burstCount;
                            this.resting = false;
                        }
                        this.shotState = 4;
                        this.fireRightPair();
                    }
                }
                // fall through
                case 7: {
                    // The state-7 block, also reached from state 8 with the counter already
                    // advanced this frame.
                    if (this.firstRun) {
                        this.hp = 4;
                        this.firstRun = false;
                    }
                    if ((ThiefCanvas.frameCount % 20 == 0 || !this.resting) && ThiefCanvas.frameCount % 2 == 0) {
                        if (this.burstCount == 2) {
                            this.resting = true;
                            this.burstCount = 0;
                        }
                        else {
                            ++this.burstCount;
                            this.resting = false;
                        }
                        this.shotState = 4;
                        this.fireLeftPair();
                    }
                }
                // fall through
                case 6: {
                    if (this.firstRun) {
                        this.hp = 4;
                        this.firstRun = false;
                    }
                    // The state-6 box, which states 7 and 8 also end up with.
                    this.hitLeft = -10;
                    this.hitTop = -22;
                    this.hitRight = 10;
                    this.hitBottom = -2;
                    if ((ThiefCanvas.frameCount % 20 == 0 || !this.resting) && ThiefCanvas.frameCount % 2 == 0) {
                        if (this.burstCount == 2) {
                            this.resting = true;
                            this.burstCount = 0;
                        }
                        else {
                            ++this.burstCount;
                            this.resting = false;
                        }
                        this.shotState = 4;
                        this.fireDownPair();
                    }
                    break;
                }
                default: {
                    break;
                }
            }
            // The turret box in screen coordinates, from the hit box chosen above.
            final int left = this.x + this.hitLeft - ThiefCanvas.s_cameraX;
            final int right = this.x + this.hitRight - ThiefCanvas.s_cameraX;
            final int top = this.y + this.hitTop - ThiefCanvas.s_cameraY;
            final int bottom = this.y + this.hitBottom - ThiefCanvas.s_cameraY;
            // Touching the predicted player box stops both the player and the turret and sets
            // blocked, which followPath honours.
            if (rectsIntersect(Sprite.nextX + Sprite.player.hitLeft - ThiefCanvas.s_cameraX, Sprite.nextX + Sprite.player.hitRight - ThiefCanvas.s_cameraX, Sprite.nextY + Sprite.player.hitTop - ThiefCanvas.s_cameraY, Sprite.nextY + Sprite.player.hitBottom - ThiefCanvas.s_cameraY, left, right, top, bottom)) {
                Sprite.player.speedX = 0;
                Sprite.player.speedY = 0;
                this.blocked = true;
                this.speedX = 0;
                this.speedY = 0;
            }
            else {
                this.blocked = false;
            }
            switch (ThiefCanvas.levelIndex) {
                case 1: {
                    // On level 1 the path runs while canMove is set and the turret is less than
                    // 100 px to the right of the player, any distance to its left included.
                    if (this.canMove && -Sprite.player.x + this.x < 100 && this.path.length > 1) {
                        this.followPath();
                    }
                    break;
                }
                default: {
                    // On other levels it moves while not blocked and the player is less than 160
                    // px below it, which includes any player above it.
                    if (!this.blocked && Sprite.player.y - this.y < 160 && this.path.length > 1) {
                        this.followPath();
                    }
                    break;
                }
            }
            // This loop refreshes every bullet's screen box from its current hit box before
            // testing it.
            for (int i = 0; i < bullets.size(); ++i) {
                final Sprite sprite = (Sprite) bullets.elementAt(i);
                sprite.screenLeft = sprite.x + sprite.hitLeft - ThiefCanvas.s_cameraX;
                sprite.screenRight = sprite.x + sprite.hitRight - ThiefCanvas.s_cameraX;
                sprite.screenTop = sprite.y + sprite.hitTop - ThiefCanvas.s_cameraY;
                sprite.screenBottom = sprite.y + sprite.hitBottom - ThiefCanvas.s_cameraY;
                if (!sprite.hostile && rectsIntersect(sprite.screenLeft, sprite.screenRight, sprite.screenTop, sprite.screenBottom, left, right, top, bottom)) {
                    sprite.hostile = true;
                    sprite.hit = true;
                    sprite.onHit();
                    // Two hits take the starting 4 hp to 0 and deactivate the turret; the test is
                    // for exactly 0.
                    this.hp -= 2;
                    if (this.hp == 0) {
                        this.active = false;
                    }
                }
            }
        }
    }
    
    /**
     * Moves type-4 soldiers along their paths and runs their state machine: states that fire when
     * the player lines up, shooting animations that hand back to those states, and states that
     * walk left or right at 5. A soldier goes inactive on touching the player's predicted box or
     * on one player bullet.
     */
    public void updateSoldier() {
        // Path movement runs before the on-screen test, so it continues off screen while the
        // player is less than 160 px below, or anywhere above.
        if (Sprite.player.y - this.y < 160 && this.path.length > 1) {
            this.followPath();
        }
        if (this.onScreen || this.alwaysActive) {
            // All soldiers share one hit box, 12 px wide and 22 px tall, standing on their
            // position.
            this.hitLeft = -6;
            this.hitTop = -22;
            this.hitRight = 6;
            this.hitBottom = 0;
            switch (this.state) {
                case 0: {
                    // State 0 fires one aimed bullet with state 34 when the player is within 100
                    // px horizontally on a tick divisible by 22, then moves to state 2, which has
                    // no case here. It also resets the shared tickCount, which shifts every other
                    // timing that reads it.
                    if (Math.abs(Sprite.player.x - this.x) < 100 && Sprite.tickCount % 22 == 0) {
                        this.setState(2, false);
                        this.shotX = this.x - 4;
                        this.shotY = this.y + 6;
                        this.shotState = 34;
                        this.fireBullets(1);
                        Sprite.tickCount = 0;
                    }
                    break;
                }
                case 5: {
                    // State 5 switches to state 1 and rises at 10 once the player is less than 50
                    // px below, or anywhere above. On a tick divisible by 22, with the player
                    // within 100 px horizontally, it fires with bullet state 35 and plays state 6,
                    // which returns to 5 when its animation ends.
                    if (Sprite.player.y - this.y < 50) {
                        this.setState(1, false);
                        this.speedY = -10;
                    }
                    if (Math.abs(Sprite.player.x - this.x) < 100 && Sprite.tickCount % 22 == 0) {
                        this.setState(6, false);
                        this.shotX = this.x - 4;
                        this.shotY = this.y + 6;
                        this.shotState = 35;
                        this.fireBullets(1);
                    }
                    break;
                }
                case 6: {
                    if (this.animEnded) {
                        this.setState(5, false);
                    }
                    break;
                }
                case 7: {
                    // States 7 and 13 walk right at 5; states 10 and 16 walk left at 5.
                    this.speedX = 5;
                    break;
                }
                case 8: {
                    // States 8, 11, 14 and 17 are shooting animations that return to 9, 12, 15 and
                    // 18 once animEnded is set.
                    if (this.animEnded) {
                        this.setState(9, false);
                    }
                    break;
                }
                case 9: {
                    // State 9 turns to walking left (state 10) on level 1 when the soldier is more
                    // than 30 px below the player. On any level it does the same when the player
                    // is within 50 px vertically and less than 50 px to its right, or anywhere to
                    // its left.
                    if (ThiefCanvas.levelIndex == 1 && this.y - Sprite.player.y > 30) {
                        this.setState(10, false);
                    }
                    if (50 > Sprite.player.y - this.y && Sprite.player.y - this.y > -50 && Sprite.player.x - this.x < 50) {
                        this.setState(10, false);
                    }
                    // When the player is within 100 px vertically and more than 50 px to the
                    // right, state 9 fires with bullet state 37 from 12 px right and 8 px up on
                    // ticks divisible by 25.
                    if (Math.abs(Sprite.player.y - this.y) < 100 && Sprite.player.x - this.x > 50 && Sprite.tickCount % 25 == 0) {
                        this.shotX = this.x + 12;
                        this.shotY = this.y - 8;
                        this.setState(8, false);
                        this.shotState = 37;
                        this.fireBullets(1);
                    }
                    break;
                }
                case 10: {
                    this.speedX = -5;
                    break;
                }
                case 11: {
                    if (this.animEnded) {
                        this.setState(12, false);
                    }
                    break;
                }
                case 12: {
                    // State 12 mirrors state 9 to the left. It walks right (state 7) on level 1
                    // when more than 50 px below the player, or when the player is within 50 px
                    // vertically and near on its left. When the player is more than 50 px left, it
                    // fires bullet state 36 from 10 px to its left.
                    if (ThiefCanvas.levelIndex == 1 && this.y - Sprite.player.y > 50) {
                        this.setState(7, false);
                    }
                    if (50 > Sprite.player.y - this.y && Sprite.player.y - this.y > -50 && -Sprite.player.x + this.x < 50) {
                        this.setState(7, false);
                    }
                    if (Math.abs(Sprite.player.y - this.y) < 100 && -Sprite.player.x + this.x > 50 && Sprite.tickCount % 25 == 0) {
                        this.shotX = this.x - 10;
                        this.shotY = this.y - 8;
                        this.setState(11, false);
                        this.shotState = 36;
                        this.fireBullets(1);
                    }
                    break;
                }
                case 13: {
                    this.speedX = 5;
                    break;
                }
                case 14: {
                    if (this.animEnded) {
                        this.setState(15, false);
                    }
                    break;
                }
                case 15: {
                    // States 15 and 18 repeat 9 and 12 with a 50 px level-1 threshold and ticks
                    // divisible by 28. They fire from 30 px out and 10 px up with bullet states 18
                    // and 17, play 14 and 17, and switch to walking in 16 and 13.
                    if (ThiefCanvas.levelIndex == 1 && this.y - Sprite.player.y > 50) {
                        this.setState(16, false);
                    }
                    if (50 > Sprite.player.y - this.y && Sprite.player.y - this.y > -50 && Sprite.player.x - this.x < 50) {
                        this.setState(16, false);
                    }
                    if (Math.abs(Sprite.player.y - this.y) < 100 && Sprite.player.x - this.x > 50 && Sprite.tickCount % 28 == 0) {
                        this.setState(14, false);
                        this.shotX = this.x + 30;
                        this.shotY = this.y - 10;
                        this.shotState = 18;
                        this.fireBullets(1);
                    }
                    break;
                }
                case 16: {
                    this.speedX = -5;
                    break;
                }
                case 17: {
                    if (this.animEnded) {
                        this.setState(18, false);
                    }
                    break;
                }
                case 18: {
                    if (ThiefCanvas.levelIndex == 1 && this.y - Sprite.player.y > 50) {
                        this.setState(13, false);
                    }
                    if (50 > Sprite.player.y - this.y && Sprite.player.y - this.y > -50 && -Sprite.player.x + this.x < 50) {
                        this.setState(13, false);
                    }
                    if (Math.abs(Sprite.player.y - this.y) < 100 && -Sprite.player.x + this.x > 50 && Sprite.tickCount % 28 == 0) {
                        this.setState(17, false);
                        this.shotState = 17;
                        this.shotX = this.x - 30;
                        this.shotY = this.y - 10;
                        this.fireBullets(1);
                    }
                    break;
                }
                default: {
                    break;
                }
            }
            final int left = this.x + this.hitLeft - ThiefCanvas.s_cameraX;
            final int right = this.x + this.hitRight - ThiefCanvas.s_cameraX;
            final int top = this.y + this.hitTop - ThiefCanvas.s_cameraY;
            final int bottom = this.y + this.hitBottom - ThiefCanvas.s_cameraY;
            // Touching the player's predicted box removes the soldier; the player's speed is left
            // alone.
            if (rectsIntersect(Sprite.nextX + Sprite.player.hitLeft - ThiefCanvas.s_cameraX, Sprite.nextX + Sprite.player.hitRight - ThiefCanvas.s_cameraX, Sprite.nextY + Sprite.player.hitTop - ThiefCanvas.s_cameraY, Sprite.nextY + Sprite.player.hitBottom - ThiefCanvas.s_cameraY, left, right, top, bottom)) {
                this.active = false;
            }
            for (int i = 0; i < bullets.size(); ++i) {
                final Sprite sprite = (Sprite) bullets.elementAt(i);
                sprite.screenLeft = sprite.x + sprite.hitLeft - ThiefCanvas.s_cameraX;
                sprite.screenRight = sprite.x + sprite.hitRight - ThiefCanvas.s_cameraX;
                sprite.screenTop = sprite.y + sprite.hitTop - ThiefCanvas.s_cameraY;
                sprite.screenBottom = sprite.y + sprite.hitBottom - ThiefCanvas.s_cameraY;
                // Any non-hostile bullet touching the soldier, tested both ways, is stopped and
                // kills it in one hit. Unlike the boss and turret loops, this loop leaves the
                // bullet's hostile flag false.
                if (!sprite.hostile && (rectsIntersect(left, right, top, bottom, sprite.screenLeft, sprite.screenRight, sprite.screenTop, sprite.screenBottom) || rectsIntersect(sprite.screenLeft, sprite.screenRight, sprite.screenTop, sprite.screenBottom, left, right, top, bottom))) {
                    sprite.hit = true;
                    sprite.onHit();
                    this.active = false;
                }
            }
        }
    }
    
    /**
     * Called on bullets and puffs when they are stopped; it has no body here.
     */
    public void onHit() {
    }
    
    /**
     * Per-frame step for type-12 sprites: ages the bullet and refreshes its box. Once it is hit,
     * it plays its state-0 animation, then clears hit and onScreen.
     */
    public void updateBullet() {
        ++this.age;
        // After 20 updates the bullet counts as hit even if it met nothing, which ends its flight.
        if (this.age > 20) {
            this.hit = true;
            this.age = 0;
        }
        this.updateBulletBox(this);
        if (this.hit) {
            // With restart false, state 0 is set only once, so later calls do not restart the
            // animation.
            this.setState(0, false);
            if (this.animEnded) {
                // While explosionStarted is set, each finished animation raises bossExploding,
                // which keeps spawnExplosion stepping through its offsets.
                if (Sprite.explosionStarted) {
                    ThiefCanvas.bossExploding = true;
                }
                this.hit = false;
                this.onScreen = false;
            }
        }
    }
    
    /**
     * Picks a hit box by the state of the sprite it is called on, writes it into the given sprite,
     * then stores that sprite's box in screen coordinates. Most callers pass the bullet itself;
     * updateBomb and handleInput call it on another sprite, so that sprite's state decides the
     * box.
     */
    public void updateBulletBox(final Sprite sprite) {
        switch (this.state) {
            case 1:
            case 2:
            case 3:
            case 4: {
                sprite.hitLeft = -4;
                sprite.hitTop = -8;
                sprite.hitRight = 4;
                sprite.hitBottom = 0;
                break;
            }
            case 5:
            case 6: {
                sprite.hitLeft = -12;
                sprite.hitTop = -8;
                sprite.hitRight = 12;
                sprite.hitBottom = 0;
                break;
            }
            case 7:
            case 8: {
                sprite.hitLeft = -4;
                sprite.hitTop = -23;
                sprite.hitRight = 4;
                sprite.hitBottom = 0;
                break;
            }
            case 9: {
                sprite.hitLeft = -4;
                sprite.hitTop = -17;
                sprite.hitRight = 17;
                sprite.hitBottom = -3;
                break;
            }
            case 10: {
                sprite.hitLeft = -17;
                sprite.hitTop = -16;
                sprite.hitRight = 7;
                sprite.hitBottom = -2;
                break;
            }
            case 11: {
                sprite.hitLeft = -8;
                sprite.hitTop = -24;
                sprite.hitRight = 9;
                sprite.hitBottom = -1;
                break;
            }
            case 12: {
                sprite.hitLeft = -7;
                sprite.hitTop = -34;
                sprite.hitRight = 9;
                sprite.hitBottom = -16;
                break;
            }
            case 13: {
                sprite.hitLeft = -2;
                sprite.hitTop = -17;
                sprite.hitRight = 17;
                sprite.hitBottom = -2;
                break;
            }
            case 14: {
                sprite.hitLeft = -15;
                sprite.hitTop = -16;
                sprite.hitRight = 3;
                sprite.hitBottom = -2;
                break;
            }
            case 15: {
                sprite.hitLeft = -8;
                sprite.hitTop = -20;
                sprite.hitRight = 7;
                sprite.hitBottom = -1;
                break;
            }
            case 16: {
                sprite.hitLeft = -7;
                sprite.hitTop = -35;
                sprite.hitRight = 8;
                sprite.hitBottom = -15;
                break;
            }
            case 17:
            case 18: {
                sprite.hitLeft = -7;
                sprite.hitTop = -3;
                sprite.hitRight = 7;
                sprite.hitBottom = 3;
                break;
            }
            case 19: {
                sprite.hitLeft = -18;
                sprite.hitTop = 5;
                sprite.hitRight = -5;
                sprite.hitBottom = 20;
                break;
            }
            case 20: {
                sprite.hitLeft = -23;
                sprite.hitTop = -46;
                sprite.hitRight = 15;
                sprite.hitBottom = -2;
                break;
            }
            case 21: {
                sprite.hitLeft = -23;
                sprite.hitTop = -46;
                sprite.hitRight = 15;
                sprite.hitBottom = -2;
                break;
            }
            case 22: {
                sprite.hitLeft = -18;
                sprite.hitTop = -55;
                sprite.hitRight = 18;
                sprite.hitBottom = -5;
                break;
            }
            case 23:
            case 37: {
                sprite.hitLeft = -12;
                sprite.hitTop = -5;
                sprite.hitRight = 14;
                sprite.hitBottom = 0;
                break;
            }
            case 24:
            case 35: {
                sprite.hitLeft = -3;
                sprite.hitTop = -23;
                sprite.hitRight = 4;
                sprite.hitBottom = 0;
                break;
            }
            case 25:
            case 36: {
                sprite.hitLeft = -14;
                sprite.hitTop = -5;
                sprite.hitRight = 12;
                sprite.hitBottom = 0;
                break;
            }
            case 26:
            case 34: {
                sprite.hitLeft = -3;
                sprite.hitTop = -26;
                sprite.hitRight = 4;
                sprite.hitBottom = -3;
                break;
            }
            case 27: {
                sprite.hitLeft = -3;
                sprite.hitTop = -7;
                sprite.hitRight = 3;
                sprite.hitBottom = -7;
                break;
            }
            case 38: {
                // slows down, then switches to the homing state
                if (sprite.speedY == 0) {
                    sprite.setState(39, false);
                    break;
                }
                // Each call takes 1 from speedY, so a state-38 bullet launched at 15 reaches 0
                // after 15 calls and switches on the 16th. If more than one loop runs this on a
                // bullet in one frame, it slows faster.
                --sprite.speedY;
                break;
            }
            case 39: {
                // The first state-39 call aims the bullet at the player with total speed 20, split
                // by squared distance as in fireBullets. firstRun then stays false, so the course
                // is kept.
                if (this.firstRun) {
                    final int dx = Sprite.player.x - sprite.x;
                    final int dy = Sprite.player.y - sprite.y;
                    final int dxSquared = dx * dx;
                    final int dySquared = dy * dy;
                    final int distanceSquared = dxSquared + dySquared;
                    sprite.speedX = 20 * dxSquared / distanceSquared;
                    sprite.speedY = 20 * dySquared / distanceSquared;
                    if (sprite.speedX == 0 && dxSquared > 30) {
                        sprite.speedX = 1;
                    }
                    if (sprite.speedY == 0 && dySquared > 30) {
                        sprite.speedY = 1;
                    }
                    if (dx < 0) {
                        sprite.speedX = -sprite.speedX;
                    }
                    if (dy < 0) {
                        sprite.speedY = -sprite.speedY;
                    }
                }
                this.firstRun = false;
                break;
            }
            // States with no case, such as 0 and 33 for spent bullets and puffs, keep whatever box
            // they had. A new Sprite's box is all zeros, a single point at its position.
            default: {
                break;
            }
        }
        // The screen box that the bomb, boss and obstacle loops read without recomputing.
        sprite.screenLeft = sprite.x + sprite.hitLeft - ThiefCanvas.s_cameraX;
        sprite.screenRight = sprite.x + sprite.hitRight - ThiefCanvas.s_cameraX;
        sprite.screenTop = sprite.y + sprite.hitTop - ThiefCanvas.s_cameraY;
        sprite.screenBottom = sprite.y + sprite.hitBottom - ThiefCanvas.s_cameraY;
    }
    
    /**
     * For a type-10 obstacle on screen, picks a hit box by state and stops every bullet that
     * touches it. In states 5 to 9 such a touch also destroys the obstacle. The player's speed is
     * zeroed if the predicted player box touches it.
     */
    public void updateObstacle() {
        if (this.onScreen || this.alwaysActive) {
            switch (this.state) {
                case 0: {
                    this.hitLeft = -15;
                    this.hitRight = 14;
                    this.hitTop = -38;
                    this.hitBottom = 0;
                    break;
                }
                case 1: {
                    this.hitLeft = 0;
                    this.hitRight = 5;
                    this.hitTop = -40;
                    this.hitBottom = 0;
                    break;
                }
                case 2: {
                    this.hitLeft = -5;
                    this.hitRight = 0;
                    this.hitTop = -40;
                    this.hitBottom = 0;
                    break;
                }
                case 3: {
                    this.hitLeft = -16;
                    this.hitRight = 16;
                    this.hitTop = -48;
                    this.hitBottom = 0;
                    break;
                }
                case 4: {
                    this.hitLeft = -8;
                    this.hitRight = 8;
                    this.hitTop = -23;
                    this.hitBottom = 0;
                    break;
                }
                case 5: {
                    this.hitLeft = -8;
                    this.hitRight = 8;
                    this.hitTop = -22;
                    this.hitBottom = 0;
                    break;
                }
                case 6: {
                    this.hitLeft = -7;
                    this.hitRight = 8;
                    this.hitTop = -26;
                    this.hitBottom = 0;
                    break;
                }
                case 7: {
                    this.hitLeft = -13;
                    this.hitRight = 13;
                    this.hitTop = -16;
                    this.hitBottom = 0;
                    break;
                }
                case 8: {
                    this.hitLeft = -5;
                    this.hitRight = 6;
                    this.hitTop = -25;
                    this.hitBottom = 0;
                    break;
                }
                case 9: {
                    this.hitLeft = -6;
                    this.hitRight = 5;
                    this.hitTop = -25;
                    this.hitBottom = 0;
                    break;
                }
                case 10:
                case 11: {
                    this.hitLeft = -4;
                    this.hitRight = 4;
                    this.hitTop = -56;
                    this.hitBottom = 0;
                    break;
                }
                case 12: {
                    this.hitLeft = -16;
                    this.hitRight = 16;
                    this.hitTop = -48;
                    this.hitBottom = 0;
                    break;
                }
                case 13:
                case 14: {
                    this.hitLeft = -4;
                    this.hitRight = 4;
                    this.hitTop = -8;
                    this.hitBottom = 0;
                    break;
                }
                default: {
                    break;
                }
            }
            final int left = this.x + this.hitLeft - ThiefCanvas.s_cameraX;
            final int right = this.x + this.hitRight - ThiefCanvas.s_cameraX;
            final int top = this.y + this.hitTop - ThiefCanvas.s_cameraY;
            final int bottom = this.y + this.hitBottom - ThiefCanvas.s_cameraY;
            // The player's predicted box, in screen coordinates.
            final int playerLeft = Sprite.nextX + Sprite.player.hitLeft - ThiefCanvas.s_cameraX;
            final int playerRight = Sprite.nextX + Sprite.player.hitRight - ThiefCanvas.s_cameraX;
            final int playerTop = Sprite.nextY + Sprite.player.hitTop - ThiefCanvas.s_cameraY;
            final int playerBottom = Sprite.nextY + Sprite.player.hitBottom - ThiefCanvas.s_cameraY;
            final boolean touched = rectsIntersect(playerLeft, playerRight, playerTop, playerBottom, left, right, top, bottom);
            // Bullets of both sides are stopped here, since hostile is not tested, and this loop
            // does not refresh the bullets' screen boxes.
            for (int i = 0; i < bullets.size(); ++i) {
                final Sprite sprite = (Sprite) bullets.elementAt(i);
                if (rectsIntersect(sprite.screenLeft, sprite.screenRight, sprite.screenTop, sprite.screenBottom, left, right, top, bottom) || rectsIntersect(left, right, top, bottom, sprite.screenLeft, sprite.screenRight, sprite.screenTop, sprite.screenBottom)) {
                    if (this.state == 7 || this.state == 9 || this.state == 8 || this.state == 6 || this.state == 5) {
                        this.active = false;
                    }
                    sprite.hit = true;
                    sprite.onHit();
                }
            }
            // rectsIntersect is tried both ways for the player, so either box may lie within the
            // other. Only speed is zeroed, not push.
            if (!touched && !rectsIntersect(left, right, top, bottom, playerLeft, playerRight, playerTop, playerBottom)) {
                return;
            }
            Sprite.player.speedX = 0;
            Sprite.player.speedY = 0;
        }
    }
    
    /**
     * For a three-entry path (dx, dy, speed), repeats one straight line. The axis with a non-zero
     * delta gets the speed, signed by the delta, and after that many steps the position is pulled
     * back by steps times speed. With dx = -60 and speed 4, steps = -15 becomes speedX -4 over 15
     * steps, then x is raised by 60.
     */
    public void moveAlongLine() {
        if (this.path != null && this.path.length == 3) {
            if (this.path[0] != 0) {
                this.speedX = this.path[2];
                int steps = this.path[0] / this.speedX;
                if (steps < 0) {
                    this.speedX = -this.speedX;
                    steps = -steps;
                }
                ++this.pathStep;
                if (this.pathStep == steps) {
                    this.pathStep = 0;
                    this.x -= steps * this.speedX;
                }
            }
            else if (this.path[1] != 0) {
                this.speedY = this.path[2];
                int steps = this.path[1] / this.speedY;
                if (steps < 0) {
                    this.speedY = -this.speedY;
                    steps = -steps;
                }
                ++this.pathStep;
                if (this.pathStep == steps) {
                    this.pathStep = 0;
                    this.y -= steps * this.speedY;
                }
            }
        }
    }
    
    /**
     * Type 1 in state 22 or above counts as destroyed, and move then skips the occupancy hooks for
     * it.
     */
    public static boolean isDestroyedBoss(final Sprite sprite) {
        return sprite.type == 1 && sprite.state >= 22;
    }
    
    /**
     * The result is true when (x, y) is strictly within 64 of (otherX, otherY) on both axes. The
     * area is an open 128 by 128 square, so a difference of exactly 64 is not near.
     */
    public boolean isNear(final int x, final int y, final int otherX, final int otherY) {
        return x < otherX + 64 && x > otherX - 64 && y < otherY + 64 && y > otherY - 64;
    }
    
    /**
     * For a five-entry path: two pairs plus a speed at entry 4, repeated. The sign of dx + dy
     * picks the direction: positive moves right if dx > 0 and otherwise down; negative moves left
     * if dx < 0 and otherwise up. (40, 0) at speed 4 gives 10 steps right; (0, -40) gives 10 steps
     * up.
     */
    public void stepShortLoop() {
        if (this.path != null && this.path.length == 5) {
            final int abs = Math.abs(this.path[4]);
            // The step count is |dx + dy| / speed, so only one axis moves per pair.
            int steps = (this.path[this.pathIndex * 2] + this.path[this.pathIndex * 2 + 1]) / abs;
            if (steps > 0) {
                if (this.path[this.pathIndex * 2] > 0) {
                    this.speedX = abs;
                    this.speedY = 0;
                }
                else {
                    this.speedY = abs;
                    this.speedX = 0;
                }
            }
            else {
                if (this.path[this.pathIndex * 2] < 0) {
                    this.speedX = -abs;
                    this.speedY = 0;
                }
                else {
                    this.speedY = -abs;
                    this.speedX = 0;
                }
                steps = -steps;
            }
            ++this.pathStep;
            if (this.pathStep == steps) {
                this.pathStep = 0;
                ++this.pathIndex;
            }
            // path.length / 2 is 2 here, so the loop covers the two pairs and not the speed entry.
            if (this.pathIndex >= this.path.length / 2) {
                this.pathIndex = 0;
            }
        }
    }
    
    /**
     * Steps along path by setting speedX and speedY; move applies them. Each pair (dx, dy) is
     * walked at |last entry| px per step on x, and y gets the speed that covers dy in the same
     * number of steps. For (40, 20) at speed 4 that is 10 steps of (4, 2).
     */
    public void followPath() {
        int ySpeed = 0;
        int ySteps = 0;
        // While blocked nothing is updated, so speedX and speedY keep whatever they were last set
        // to.
        if (!this.blocked) {
            int xSpeed;
            int xSteps;
            // path entries are (dx, dy) pairs; the last entry is the speed
            if (this.path[this.pathIndex * 2] != 0) {
                xSpeed = Math.abs(this.path[this.path.length - 1]);
                xSteps = this.path[this.pathIndex * 2] / xSpeed;
                if (this.path[this.pathIndex * 2 + 1] != 0) {
                    // |dy * speed / dx| keeps the slope in integers. For (40, -30) this is |-120 /
                    // 40| = 3, and ySteps = -30 / 3 = -10, so the code below gives speedY -3.
                    ySpeed = Math.abs(this.path[this.pathIndex * 2 + 1] * xSpeed / this.path[this.pathIndex * 2]);
                    if (ySpeed != 0) {
                        ySteps = this.path[this.pathIndex * 2 + 1] / ySpeed;
                    }
                }
                else {
                    ySpeed = 0;
                    ySteps = 0;
                }
            }
            else {
                // A pair with dx 0 moves y alone at the path speed, taking dy / speed steps.
                xSpeed = 0;
                xSteps = 0;
                if (this.path[this.pathIndex * 2 + 1] != 0) {
                    ySpeed = Math.abs(this.path[this.path.length - 1]);
                    ySteps = this.path[this.pathIndex * 2 + 1] / ySpeed;
                }
            }
            if (xSteps >= 0) {
                this.speedX = xSpeed;
                if (ySteps >= 0) {
                    this.speedY = ySpeed;
                }
                else {
                    this.speedY = -ySpeed;
                    ySteps = -ySteps;
                }
            }
            else if (xSteps < 0) {
                this.speedX = -xSpeed;
                if (ySteps >= 0) {
                    this.speedY = ySpeed;
                }
                else {
                    this.speedY = -ySpeed;
                    ySteps = -ySteps;
                }
                xSteps = -xSteps;
            }
            // The pair ends when the step count reaches the horizontal step count, or the vertical
            // one for pairs with no horizontal steps.
            ++this.pathStep;
            if (xSteps != 0) {
                if (xSteps == this.pathStep) {
                    this.pathStep = 0;
                    ++this.pathIndex;
                }
            }
            else if (ySteps == this.pathStep) {
                this.pathStep = 0;
                ++this.pathIndex;
            }
            // After the last pair the path starts over. A three-entry path, one pair plus speed,
            // also snaps back to startX, startY, so the sprite repeats the same line.
            if (this.pathIndex >= this.path.length / 2) {
                this.pathIndex = 0;
                if (this.path.length == 3) {
                    this.y = this.startY;
                    this.x = this.startX;
                }
            }
        }
    }
    
    /**
     * Same walking rule as stepShortLoop, but the speed is read from entry 8, so the path needs at
     * least nine entries; with nine, path.length / 2 gives four pairs.
     */
    public void stepLongLoop() {
        final int abs = Math.abs(this.path[8]);
        int steps = (this.path[this.pathIndex * 2] + this.path[this.pathIndex * 2 + 1]) / abs;
        if (steps > 0) {
            if (this.path[this.pathIndex * 2] > 0) {
                this.speedX = abs;
                this.speedY = 0;
            }
            else {
                this.speedY = abs;
                this.speedX = 0;
            }
        }
        else {
            if (this.path[this.pathIndex * 2] < 0) {
                this.speedX = -abs;
                this.speedY = 0;
            }
            else {
                this.speedX = 0;
                this.speedY = -abs;
            }
            steps = -steps;
        }
        ++this.pathStep;
        if (this.pathStep == steps) {
            this.pathStep = 0;
            ++this.pathIndex;
        }
        if (this.pathIndex >= this.path.length / 2) {
            this.pathIndex = 0;
        }
    }
    
    /**
     * Same walking rule again, with the speed in the last entry, so it works for a path with any
     * number of pairs.
     */
    public void stepLoop() {
        final int abs = Math.abs(this.path[this.path.length - 1]);
        int steps = (this.path[this.pathIndex * 2] + this.path[this.pathIndex * 2 + 1]) / abs;
        if (steps > 0) {
            if (this.path[this.pathIndex * 2] > 0) {
                this.speedX = abs;
                this.speedY = 0;
            }
            else {
                this.speedY = abs;
                this.speedX = 0;
            }
        }
        else {
            if (this.path[this.pathIndex * 2] < 0) {
                this.speedX = -abs;
                this.speedY = 0;
            }
            else {
                this.speedX = 0;
                this.speedY = -abs;
            }
            steps = -steps;
        }
        ++this.pathStep;
        if (this.pathStep == steps) {
            this.pathStep = 0;
            ++this.pathIndex;
        }
        if (this.pathIndex >= this.path.length / 2) {
            this.pathIndex = 0;
        }
    }
    
    /**
     * Puts the player into state 12 and clears its speed and push. It acts on Sprite.player
     * whichever object calls it.
     */
    public static void stopPlayer(final boolean b) {
        Sprite.player.setState(12, false);
        Sprite.player.speedX = 0;
        Sprite.player.speedY = 0;
        Sprite.player.pushX = 0;
        Sprite.player.pushY = 0;
    }
    
    /**
     * True while the key is held and input is not locked.
     */
    public static boolean canPress(final int key) {
        return ThiefCanvas.isKeyHeld(key) && !Sprite.inputLocked;
    }
    
    /**
     * Reads movement and fire for the player. direction is the facing state the player had when
     * processInput was entered, so a volley fired in the same call as a direction change still
     * leaves in the old direction.
     */
    public void handleInput(final int direction) {
        // tickCount advances only while the player is in a state that reaches this method, and the
        // enemies' timing shares it.
        ++Sprite.tickCount;
        // Each arrow sets both speed axes and the later checks win: with up and right together,
        // the player ends in state 1 moving right at 4.
        if (ThiefCanvas.isKeyHeld(ThiefCanvas.KEY_UP) || ThiefCanvas.isKeyPressed(ThiefCanvas.KEY_UP)) {
            this.setState(0, false);
            this.speedY = -4;
            this.speedX = 0;
        }
        if (ThiefCanvas.isKeyHeld(ThiefCanvas.KEY_DOWN) || ThiefCanvas.isKeyPressed(ThiefCanvas.KEY_DOWN)) {
            this.setState(2, false);
            this.speedY = 4;
            this.speedX = 0;
        }
        if (ThiefCanvas.isKeyHeld(ThiefCanvas.KEY_LEFT) || ThiefCanvas.isKeyPressed(ThiefCanvas.KEY_LEFT)) {
            this.setState(3, false);
            this.speedX = -4;
            this.speedY = 0;
        }
        if (ThiefCanvas.isKeyHeld(ThiefCanvas.KEY_RIGHT) || ThiefCanvas.isKeyPressed(ThiefCanvas.KEY_RIGHT)) {
            this.setState(1, false);
            this.speedX = 4;
            this.speedY = 0;
        }
        // Firing needs hudReady, which is cleared here, so each volley waits for hudReady to be set
        // again.
        if ((ThiefCanvas.isKeyPressed(ThiefCanvas.KEY_FIRE) || ThiefCanvas.isKeyHeld(ThiefCanvas.KEY_FIRE)) && ThiefCanvas.hudReady) {
            ThiefCanvas.hudTick = 0;
            ThiefCanvas.hudReady = false;
            // Weapon 1 returns after its pair and weapon 3 after fireTriple. Weapon 2 breaks out
            // of the switch, so the single shot below follows its pair.
            switch (this.weaponType) {
                case 1: {
                    // Weapon 1 fires two parallel bullets at 10: 5 px either side when firing up
                    // or down, and 7 and 17 px above the player's position when firing sideways.
                    for (int i = 0; i < 2; ++i) {
                        final Sprite sprite = new Sprite();
                        sprite.index = bullets.size();
                        sprite.type = 12;
                        sprite.active = true;
                        sprite.frames = SpriteFrames.sprites[sprite.type];
                        sprite.age = 0;
                        sprite.y = Sprite.player.y + Sprite.player.hitTop / 2 - 2;
                        sprite.state = Sprite.player.bulletState;
                        // updateBulletBox runs on the calling sprite here, the player in
                        // updatePlayer, so the player's own state picks the box first written into
                        // the bullet.
                        this.updateBulletBox(sprite);
                        switch (direction) {
                            case 0: {
                                System.out.println("zhujue_zidan_leixing=" + this.weaponType);
                                if (i == 0) {
                                    sprite.x = Sprite.player.x + 5;
                                    sprite.speedY = -10;
                                    break;
                                }
                                sprite.x = Sprite.player.x - 5;
                                sprite.speedY = -10;
                                break;
                            }
                            case 1: {
                                if (i == 0) {
                                    sprite.speedX = 10;
                                    sprite.x = Sprite.player.x;
                                    sprite.y = Sprite.player.y - 7;
                                    break;
                                }
                                sprite.speedX = 10;
                                sprite.x = Sprite.player.x;
                                sprite.y = Sprite.player.y - 17;
                                break;
                            }
                            case 2: {
                                if (i == 0) {
                                    sprite.x = Sprite.player.x + 5;
                                    sprite.speedY = 10;
                                    break;
                                }
                                sprite.x = Sprite.player.x - 5;
                                sprite.speedY = 10;
                                break;
                            }
                            case 3: {
                                if (i == 0) {
                                    sprite.speedX = -10;
                                    sprite.x = Sprite.player.x;
                                    sprite.y = Sprite.player.y - 7;
                                    break;
                                }
                                sprite.speedX = -10;
                                sprite.x = Sprite.player.x;
                                sprite.y = Sprite.player.y - 17;
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        sprite.setState(sprite.state, true);
                        bullets.addElement(sprite);
                    }
                    return;
                }
                case 2: {
                    // Weapon 2 fires two bullets at an angle. Up and down move 10 vertically and 5
                    // sideways in opposite directions; left and right move 5 on each axis.
                    for (int j = 0; j < 2; ++j) {
                        final Sprite sprite2 = new Sprite();
                        sprite2.index = bullets.size();
                        sprite2.type = 12;
                        sprite2.active = true;
                        sprite2.frames = SpriteFrames.sprites[sprite2.type];
                        sprite2.age = 0;
                        sprite2.y = Sprite.player.y + Sprite.player.hitTop / 2 - 2;
                        this.updateBulletBox(sprite2);
                        switch (direction) {
                            case 0: {
                                switch (j) {
                                    case 0: {
                                        // If bulletState is one of 34, 22, 21, 20 or 19, it is
                                        // rewritten for each bullet to the state for that bullet's
                                        // heading. The value left after the pair is the second
                                        // bullet's, and it also feeds the single shot below.
                                        if (Sprite.player.bulletState == 34 || Sprite.player.bulletState == 22 || Sprite.player.bulletState == 21 || Sprite.player.bulletState == 20 || Sprite.player.bulletState == 19) {
                                            Sprite.player.bulletState = 20;
                                        }
                                        sprite2.y = Sprite.player.y;
                                        sprite2.x = Sprite.player.x;
                                        sprite2.speedY = -10;
                                        sprite2.speedX = -5;
                                        System.out.println("-----------");
                                        break;
                                    }
                                    case 1: {
                                        if (Sprite.player.bulletState == 34 || Sprite.player.bulletState == 22 || Sprite.player.bulletState == 21 || Sprite.player.bulletState == 20 || Sprite.player.bulletState == 19) {
                                            Sprite.player.bulletState = 22;
                                            System.out.println("++++++++++");
                                        }
                                        sprite2.y = Sprite.player.y;
                                        sprite2.x = Sprite.player.x;
                                        sprite2.speedY = -10;
                                        sprite2.speedX = 5;
                                        break;
                                    }
                                    default: {
                                        break;
                                    }
                                }
                                break;
                            }
                            case 1: {
                                if (j == 0) {
                                    if (Sprite.player.bulletState == 34 || Sprite.player.bulletState == 22 || Sprite.player.bulletState == 21 || Sprite.player.bulletState == 20 || Sprite.player.bulletState == 19) {
                                        Sprite.player.bulletState = 21;
                                    }
                                    sprite2.x = Sprite.player.x + 10;
                                    sprite2.y = Sprite.player.y;
                                    sprite2.speedY = 5;
                                    sprite2.speedX = 5;
                                    break;
                                }
                                if (Sprite.player.bulletState == 34 || Sprite.player.bulletState == 22 || Sprite.player.bulletState == 21 || Sprite.player.bulletState == 20 || Sprite.player.bulletState == 19) {
                                    Sprite.player.bulletState = 22;
                                }
                                sprite2.speedX = 5;
                                sprite2.y = Sprite.player.y;
                                sprite2.x = Sprite.player.x + 10;
                                sprite2.speedY = -5;
                                break;
                            }
                            case 2: {
                                if (j == 0) {
                                    if (Sprite.player.bulletState == 34 || Sprite.player.bulletState == 22 || Sprite.player.bulletState == 21 || Sprite.player.bulletState == 20 || Sprite.player.bulletState == 19) {
                                        Sprite.player.bulletState = 19;
                                    }
                                    sprite2.speedX = -5;
                                    sprite2.x = Sprite.player.x + 5;
                                    sprite2.speedY = 10;
                                    break;
                                }
                                if (Sprite.player.bulletState == 34 || Sprite.player.bulletState == 22 || Sprite.player.bulletState == 21 || Sprite.player.bulletState == 20 || Sprite.player.bulletState == 19) {
                                    Sprite.player.bulletState = 21;
                                }
                                sprite2.x = Sprite.player.x - 5;
                                sprite2.speedY = 10;
                                sprite2.speedX = 5;
                                break;
                            }
                            case 3: {
                                if (j == 0) {
                                    if (Sprite.player.bulletState == 34 || Sprite.player.bulletState == 22 || Sprite.player.bulletState == 21 || Sprite.player.bulletState == 20 || Sprite.player.bulletState == 19) {
                                        Sprite.player.bulletState = 19;
                                    }
                                    sprite2.x = Sprite.player.x - 10;
                                    sprite2.y = Sprite.player.y;
                                    sprite2.speedY = 5;
                                    sprite2.speedX = -5;
                                    break;
                                }
                                if (Sprite.player.bulletState == 34 || Sprite.player.bulletState == 22 || Sprite.player.bulletState == 21 || Sprite.player.bulletState == 20 || Sprite.player.bulletState == 19) {
                                    Sprite.player.bulletState = 20;
                                }
                                sprite2.x = Sprite.player.x - 10;
                                sprite2.y = Sprite.player.y;
                                sprite2.speedY = -5;
                                sprite2.speedX = -5;
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        // After the direction switch, every weapon-2 bullet starts at the same
                        // height: half the hit-box top above the player, then 2 px higher. With
                        // hitTop -22 that is y - 13.
                        sprite2.y = Sprite.player.y + Sprite.player.hitTop / 2 - 2;
                        sprite2.state = Sprite.player.bulletState;
                        sprite2.setState(sprite2.state, true);
                        bullets.addElement(sprite2);
                    }
                    break;
                }
                case 3: {
                    this.fireTriple(direction);
                    return;
                }
                default: {
                    break;
                }
            }
            // The single shot takes bulletState and starts at the player's x and the same height.
            // The direction code below may change both.
            final Sprite sprite3 = new Sprite();
            sprite3.index = bullets.size();
            sprite3.type = 12;
            sprite3.active = true;
            sprite3.x = Sprite.player.x;
            sprite3.frames = SpriteFrames.sprites[sprite3.type];
            sprite3.age = 0;
            sprite3.y = Sprite.player.y + Sprite.player.hitTop / 2 - 2;
            sprite3.state = Sprite.player.bulletState;
            this.updateBulletBox(sprite3);
            // For bulletState in the set, up uses state 34, and right starts 17 px ahead with
            // state 37. The down test covers 19 to 22 and then starts 10 px lower with state 35;
            // left uses 36 from 10 px higher and 17 px to the left.
            switch (direction) {
                case 0: {
                    if (Sprite.player.bulletState == 34 || Sprite.player.bulletState == 22 || Sprite.player.bulletState == 21 || Sprite.player.bulletState == 20 || Sprite.player.bulletState == 19) {
                        sprite3.state = 34;
                    }
                    sprite3.speedY = -10;
                    break;
                }
                case 1: {
                    if (Sprite.player.bulletState == 34 || Sprite.player.bulletState == 22 || Sprite.player.bulletState == 21 || Sprite.player.bulletState == 20 || Sprite.player.bulletState == 19) {
                        sprite3.x = Sprite.player.x + 17;
                        sprite3.state = 37;
                    }
                    sprite3.speedX = 10;
                    break;
                }
                case 2: {
                    if (Sprite.player.bulletState == 19 || Sprite.player.bulletState == 22 || Sprite.player.bulletState == 21 || Sprite.player.bulletState == 20 || Sprite.player.bulletState == 19) {
                        sprite3.y = Sprite.player.y + 10;
                        sprite3.state = 35;
                    }
                    sprite3.speedY = 10;
                    break;
                }
                case 3: {
                    if (Sprite.player.bulletState == 34 || Sprite.player.bulletState == 22 || Sprite.player.bulletState == 21 || Sprite.player.bulletState == 20 || Sprite.player.bulletState == 19) {
                        sprite3.state = 36;
                        sprite3.y = Sprite.player.y - 10;
                        sprite3.x = Sprite.player.x - 17;
                    }
                    sprite3.speedX = -10;
                    break;
                }
                default: {
                    break;
                }
            }
            sprite3.setState(sprite3.state, true);
            bullets.addElement(sprite3);
        }
    }
    
    public void prepareFrame() {
    }
    
    /**
     * Only facing states 0 to 3 reach handleInput; in other states, such as 12 from stopPlayer,
     * movement and fire keys are ignored. The 0 key starts a bombing run only while s_maxBombCount
     * is not 0, and also ends the intro.
     */
    public void processInput() {
        switch (this.state) {
            case 0: {
                this.handleInput(0);
                break;
            }
            case 1: {
                this.handleInput(1);
                break;
            }
            case 2: {
                this.handleInput(2);
                break;
            }
            case 3: {
                this.handleInput(3);
                break;
            }
            default: {
                break;
            }
        }
        if ((ThiefCanvas.isKeyHeld(ThiefCanvas.KEY_NUM0) || ThiefCanvas.isKeyPressed(ThiefCanvas.KEY_NUM0)) && ThiefCanvas.s_maxBombCount != 0) {
            ThiefCanvas.bombing = true;
            ThiefCanvas.introDone = true;
        }
        // Cleared on every call, so a lock lasts at most until the next input pass.
        Sprite.inputLocked = false;
    }
    
    /**
     * Zeroes speed but leaves push, which move and the prediction still add.
     */
    public void halt() {
        this.speedX = 0;
        this.speedY = 0;
    }
    
    /**
     * Returns false in every case.
     */
    public static boolean isLocked() {
        return false;
    }
    
    public void endFrame() {
    }
    
    /**
     * Runs one frame for the player: takes hits from hostile bullets, reads input, predicts the
     * next position, stops at solid tiles and the map edges, and keeps the player inside the view
     * horizontally.
     */
    public void updatePlayer(final Graphics graphics) {
        // The first call deactivates the player; updateSupport activates it again when the intro
        // ends.
        if (this.firstRun) {
            this.active = false;
            this.firstRun = false;
        }
        final int left = this.x + this.hitLeft - ThiefCanvas.s_cameraX;
        final int right = this.x + this.hitRight - ThiefCanvas.s_cameraX;
        final int top = this.y + this.hitTop - ThiefCanvas.s_cameraY;
        final int bottom = this.y + this.hitBottom - ThiefCanvas.s_cameraY;
        // The loop runs from the end, so puffs appended during it are not visited in this pass.
        // Each bullet's hit box is refreshed from its own state, and its screen box is stored
        // where other loops also read it.
        for (int i = bullets.size() - 1; i >= 0; --i) {
            final Sprite sprite = (Sprite) bullets.elementAt(i);
            sprite.updateBulletBox(sprite);
            sprite.screenLeft = sprite.x + sprite.hitLeft - ThiefCanvas.s_cameraX;
            sprite.screenRight = sprite.x + sprite.hitRight - ThiefCanvas.s_cameraX;
            sprite.screenTop = sprite.y + sprite.hitTop - ThiefCanvas.s_cameraY;
            sprite.screenBottom = sprite.y + sprite.hitBottom - ThiefCanvas.s_cameraY;
            if (sprite.hostile && (rectsIntersect(sprite.screenLeft, sprite.screenRight, sprite.screenTop, sprite.screenBottom, left, right, top, bottom) || rectsIntersect(left, right, top, bottom, sprite.screenLeft, sprite.screenRight, sprite.screenTop, sprite.screenBottom))) {
                sprite.hit = true;
                // Clearing hostile keeps the same bullet from costing another life on later
                // frames.
                sprite.hostile = false;
                // With no lives left, a hit ends the game: five puffs appear at the first five
                // offsets, the player goes inactive and s_playerDead is set. Otherwise one life is
                // taken.
                if (ThiefCanvas.s_lives == 0) {
                    for (int j = 0; j < 5; ++j) {
                        final Sprite sprite2 = new Sprite();
                        sprite2.index = bullets.size();
                        sprite2.type = 12;
                        sprite2.active = true;
                        sprite2.state = 33;
                        sprite2.x = this.x + this.explosionX[j];
                        sprite2.y = this.y + this.explosionY[j];
                        sprite2.frames = SpriteFrames.sprites[sprite2.type];
                        sprite2.setState(sprite2.state, true);
                        Sprite.explosionStarted = true;
                        sprite2.hit = true;
                        bullets.addElement(sprite2);
                    }
                    this.active = false;
                    ThiefCanvas.s_playerDead = true;
                    continue;
                }
                // With s_lives at 1, a hit leaves 0 and the next hit ends the game.
                --ThiefCanvas.s_lives;
            }
        }
        // Input is read only while a key is pressed or held, outside stage 4, and while fire is
        // not locked. With no key active, speed is zeroed and the player stands still.
        if (ThiefCanvas.isAnyKeyActive()) {
            if (ThiefCanvas.levelIndex != ThiefCanvas.LAST_LEVEL && !ThiefCanvas.s_bButtonFireLocked) {
                this.processInput();
            }
        }
        else {
            this.halt();
        }
        // The prediction looks LOOKAHEAD moves ahead: x = 100, speedX 4 and pushX 0 give nextX
        // 108. Enemies test this position, and the probes below cancel the move if it fails.
        Sprite.nextX = this.x + this.speedX * LOOKAHEAD + this.pushX;
        Sprite.nextY = this.y + this.speedY * LOOKAHEAD + this.pushY;
        // Four probe points on the predicted position: the left and right bounding-box edges at
        // its y, and the top and bottom edges at its x. Any one on a flag-1 tile zeroes both speed
        // axes, though push is kept.
        this.blockIfSolid(graphics, Sprite.nextX + this.boxLeft, Sprite.nextY);
        this.blockIfSolid(graphics, Sprite.nextX + this.boxRight, Sprite.nextY);
        this.blockIfSolid(graphics, Sprite.nextX, Sprite.nextY + this.boxTop);
        this.blockIfSolid(graphics, Sprite.nextX, Sprite.nextY + this.boxBottom);
        // The same four points falling outside the map also stop the player.
        this.clampToMap(Sprite.nextX + this.boxLeft, Sprite.nextY);
        this.clampToMap(Sprite.nextX + this.boxRight, Sprite.nextY);
        this.clampToMap(Sprite.nextX, Sprite.nextY + this.boxTop);
        this.clampToMap(Sprite.nextX, Sprite.nextY + this.boxBottom);
        // The current x, not the prediction, is kept at least 10 px from either side of the view;
        // y is not clamped here.
        if (this.x < ThiefCanvas.s_cameraX + 10) {
            this.x = ThiefCanvas.s_cameraX + 10;
        }
        else if (this.x > ThiefCanvas.s_cameraX + ThiefCanvas.SCREEN_WIDTH - 10) {
            this.x = ThiefCanvas.s_cameraX + ThiefCanvas.SCREEN_WIDTH - 10;
        }
    }
    
    public void setMode(final int mode) {
    }
    
    /**
     * Reacts to the tile flag under the sprite and returns false where movement should stop. Flag
     * 0 stops the player and clears push; 1 only clears onSpecialTile and push; 2 marks a special
     * tile. Flag 3 acts only once the boss is defeated, 4 puts the player into state 12 but
     * returns true, and 5 sets reachedGoal. Other values change nothing and return true.
     */
    public boolean checkTile() {
        boolean b = true;
        // Outside states 4 and 5 the probe is the sprite's position; in those states it is the top
        // of the hit box, y + hitTop.
        if (this.state != 4 && this.state != 5) {
            final int n = ThiefCanvas.getTileAttribute(this.x, this.y);
            if (n == 0) {
                // stopPlayer acts on Sprite.player whatever sprite called this, and the lines
                // after it clear this sprite's own motion.
                stopPlayer(false);
                b = false;
                this.speedX = 0;
                this.speedY = 0;
                this.pushX = 0;
                this.pushY = 0;
                this.onSpecialTile = false;
            }
            else if (n == 2) {
                // Only states 6 and 7 can match here, since states 4 and 5 take the other branch;
                // they are stopped and turned to state 0.
                if (this.state == 4 || this.state == 5 || this.state == 6 || this.state == 7) {
                    this.speedX = 0;
                    this.speedY = 0;
                    this.setState(0, false);
                }
                b = true;
                this.onSpecialTile = true;
                this.pushX = 0;
                this.pushY = 0;
            }
            else if (n == 3) {
                // In this branch flag 3 sets reachedExit; in the branch for states 4 and 5 it sets
                // s_bGameWin instead.
                if (Sprite.bossDefeated) {
                    Sprite.reachedExit = true;
                    b = false;
                    this.onSpecialTile = false;
                    this.speedX = 0;
                    this.speedY = 0;
                    this.pushX = 0;
                    this.pushY = 0;
                }
            }
            else if (n == 4) {
                stopPlayer(true);
                b = true;
                this.pushX = 0;
                this.pushY = 0;
            }
            else if (n == 1) {
                b = true;
                this.onSpecialTile = false;
                this.pushX = 0;
                this.pushY = 0;
            }
            else if (n == 5) {
                this.onSpecialTile = false;
                Sprite.reachedGoal = true;
                this.pushX = 0;
                this.pushY = 0;
            }
        }
        else {
            final int n = ThiefCanvas.getTileAttribute(this.x, this.y + this.hitTop);
            if (n == 0) {
                stopPlayer(false);
                b = false;
                this.speedX = 0;
                this.speedY = 0;
                this.pushX = 0;
                this.pushY = 0;
                this.onSpecialTile = false;
            }
            else if (n == 2) {
                // In states 4 and 5, flag 2 clears only push and leaves onSpecialTile as it was.
                this.pushX = 0;
                this.pushY = 0;
            }
            else if (n == 3) {
                if (Sprite.bossDefeated) {
                    ThiefCanvas.s_bGameWin = true;
                    b = false;
                    this.onSpecialTile = false;
                    this.speedX = 0;
                    this.speedY = 0;
                    this.pushX = 0;
                    this.pushY = 0;
                }
            }
            else if (n == 4) {
                stopPlayer(true);
                b = true;
                this.pushX = 0;
                this.pushY = 0;
            }
            else if (n == 1) {
                b = true;
                this.onSpecialTile = false;
                this.pushX = 0;
                this.pushY = 0;
            }
            else if (n == 5) {
                this.onSpecialTile = false;
                Sprite.reachedGoal = true;
                this.pushX = 0;
                this.pushY = 0;
            }
        }
        return b;
    }
    
    /**
     * Tests the tile at the top of the hit box. Flag 0 stops the player and returns false; 3
     * returns false whether or not the boss is defeated; 2 sets onSpecialTile; 4 calls stopPlayer
     * but returns true. Other flags, 5 included, return true.
     */
    public boolean checkTileAhead() {
        boolean b = true;
        final int tileFlagAt = ThiefCanvas.getTileAttribute(this.x, this.y + this.hitTop);
        if (tileFlagAt == 0) {
            stopPlayer(false);
            b = false;
            this.onSpecialTile = false;
            this.speedX = 0;
            this.speedY = 0;
            this.pushX = 0;
            this.pushY = 0;
        }
        else if (tileFlagAt == 2) {
            b = true;
            this.onSpecialTile = true;
        }
        else if (tileFlagAt == 3) {
            b = false;
            this.onSpecialTile = false;
        }
        else if (tileFlagAt == 4) {
            stopPlayer(true);
            b = true;
        }
        else if (tileFlagAt == 1) {
            b = true;
            this.onSpecialTile = false;
        }
        return b;
    }
    
    /**
     * Moves to the centre of the tile holding the position: with tileWidth 12, x = 29 becomes 29 -
     * 5 + 6 = 30.
     */
    public void snapToTile() {
        this.x = this.x - this.x % ThiefCanvas.tileWidth + ThiefCanvas.tileWidth / 2;
        this.y = this.y - this.y % ThiefCanvas.tileHeight + ThiefCanvas.tileHeight / 2;
    }
    
    /**
     * Zeroes both speed axes when the point lies on a tile whose attribute is 1; push is left
     * alone.
     */
    public void blockIfSolid(final Graphics graphics, final int x, final int y) {
        if (ThiefCanvas.getTileAttribute(x, y) == 1) {
            this.speedX = 0;
            this.speedY = 0;
        }
    }
    
    /**
     * Zeroes both speed axes when the point leaves the map. Coordinates equal to 0, or to the
     * map's pixel width or height, still count as inside.
     */
    public void clampToMap(final int x, final int y) {
        if (x < 0 || x > ThiefCanvas.mapWidth * ThiefCanvas.tileWidth || y < 0 || y > ThiefCanvas.mapHeight * ThiefCanvas.tileHeight) {
            this.speedX = 0;
            this.speedY = 0;
        }
    }
    
    /**
     * Tests a world point against the sprite's bounding box, edges included.
     */
    public static boolean containsPoint(final int x, final int y, final Sprite sprite) {
        return inRange(x, y, sprite.x + sprite.boxLeft, sprite.x + sprite.boxRight, sprite.y + sprite.boxTop, sprite.y + sprite.boxBottom);
    }
    
    /**
     * True when the two bounding boxes share area. Boxes that only touch along an edge do not
     * count, since rectsOverlap uses strict comparisons.
     */
    public boolean overlaps(final Sprite sprite) {
        final int left = this.x + this.boxLeft;
        final int right = this.x + this.boxRight;
        final int top = this.y + this.boxTop;
        final int bottom = this.y + this.boxBottom;
        final int otherLeft = sprite.x + sprite.boxLeft;
        final int otherRight = sprite.x + sprite.boxRight;
        return rectsOverlap(otherLeft, sprite.y + sprite.boxTop, otherRight, sprite.y + sprite.boxBottom, left, top, right, bottom);
    }
    
    /**
     * Arguments run left, right, top, bottom, the order rectsIntersect uses and not the one
     * rectsOverlap uses.
     */
    public static boolean inRange(final int x, final int y, final int left, final int right, final int top, final int bottom) {
        return x >= left && x <= right && y >= top && y <= bottom;
    }
    
    // true when a corner of the first box (left, right, top, bottom) lies inside the second
    public static boolean rectsIntersect(final int left, final int right, final int top, final int bottom, final int otherLeft, final int otherRight, final int otherTop, final int otherBottom) {
        // Edges count as inside. Because only corners are tested, two boxes crossing like a plus
        // sign are missed even when tried both ways: (0..10, 0..100) against (-50..50, 40..60) has
        // no corner of either inside the other.
        return (left <= otherRight && left >= otherLeft && top <= otherBottom && top >= otherTop) || (right <= otherRight && right >= otherLeft && top <= otherBottom && top >= otherTop) || (left <= otherRight && left >= otherLeft && bottom <= otherBottom && bottom >= otherTop) || (right <= otherRight && right >= otherLeft && bottom <= otherBottom && bottom >= otherTop);
    }
    
    /**
     * Arguments run left, top, right, bottom for each box. It is a strict area test, with the same
     * result whichever box comes first.
     */
    public static boolean rectsOverlap(final int left, final int top, final int right, final int bottom, final int otherLeft, final int otherTop, final int otherRight, final int otherBottom) {
        return otherLeft < right && otherRight > left && otherTop < bottom && otherBottom > top;
    }
    
    /**
     * Applies one move of speed and push to the position and recomputes onScreen.
     */
    public void move() {
        // Type 1 bosses get the occupancy hooks before and after moving until they reach a
        // destroyed state (22 and up).
        if (this.type == 1 && !isDestroyedBoss(this)) {
            ThiefCanvas.clearOccupant(this);
        }
        // A hit sprite keeps its position, so its end animation plays where it struck.
        if (!this.hit) {
            this.x += this.speedX + this.pushX;
            this.y += this.speedY + this.pushY;
        }
        // onScreen is true when the bounding box touches or overlaps the view, edges included.
        this.onScreen = (this.x + this.boxRight >= ThiefCanvas.s_cameraX && this.x + this.boxLeft <= ThiefCanvas.s_cameraX + ThiefCanvas.SCREEN_WIDTH && this.y + this.boxBottom >= ThiefCanvas.s_cameraY && this.y + this.boxTop <= ThiefCanvas.s_cameraY + ThiefCanvas.SCREEN_HEIGHT);
        if (this.type == 1 && !isDestroyedBoss(this)) {
            ThiefCanvas.setOccupant(this);
        }
    }
}
