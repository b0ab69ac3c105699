/*
 * Runs the game in this JVM under MicroEmulator's headless launcher and gives the tests a small
 * set of moves. Statics and fields are read and written by reflection on classes from the MIDlet's
 * class loader, which is kept in loader after start. Keys go through the display's keyPressed and
 * keyReleased and are confirmed against the game's keyHeld bits. Waits count game frames from the
 * static frameCount and are also bounded by wall time, so a stalled game fails instead of hanging.
 * The larger moves (toPlay, walk, advance, fightBoss, playUntil) build on press, release, tap and
 * waitUntil, and confirm any pay prompt (screen 16) that appears.
 */
import java.lang.reflect.Field;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts the MIDlet Thief in MicroEmulator's headless mode in this JVM and plays it: key presses
 * through the display, the game's statics by reflection through the MIDlet's class loader.
 */
public class GameDriver
{

    /**
     * These are the key codes handed to the display; KEY_0 and KEY_7 are the character codes of
     * '0' and '7'.
     */
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;
    public static final int FIRE = -5;
    public static final int CONFIRM = -6;
    public static final int BACK = -7;
    public static final int KEY_0 = 48;
    public static final int KEY_7 = 55;

    /**
     * This is null until the first start; every start replaces it with the loader of the MIDlet
     * that has just come up.
     */
    static ClassLoader loader;

    /**
     * Starts the MIDlet; extra arguments go before the device, such as "--rms", "file".
     */
    public static void start(String... extra) throws Exception
    {
        // Extra arguments come first, followed by the resizable-device option with 128 and 160,
        // and then the MIDlet class name.
        String[] args = new String[extra.length + 4];
        System.arraycopy(extra, 0, args, 0, extra.length);
        System.arraycopy(new String[] {"--resizableDevice", "128", "160", "Thief"}, 0, args, extra.length, 4);
        Headless.main(args);
        long end = System.currentTimeMillis() + 20000;
        // Waits up to 20 s for a current MIDlet of class Thief whose class loader differs from the
        // one kept from the last start, so a second start does not pick up the old instance.
        while(MIDletBridge.getCurrentMIDlet() == null || !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("Thief")
                || MIDletBridge.getCurrentMIDlet().getClass().getClassLoader() == loader)
        {
            if(System.currentTimeMillis() > end)
            {
                throw new AssertionError("the MIDlet Thief did not start");
            }
            Thread.sleep(50);
        }
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
    }

    static Field field(String className, String name) throws Exception
    {
        // Looking the class up through the MIDlet's loader reaches the running game's statics; the
        // same name loaded by another loader would be a separate class.
        Class c = Class.forName(className, true, loader);
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * A static of the game, such as get("ThiefCanvas", "s_screenId").
     */
    public static Object get(String className, String name) throws Exception
    {
        return field(className, name).get(null);
    }

    public static int getInt(String className, String name) throws Exception
    {
        return ((Number)get(className, name)).intValue();
    }

    public static boolean getBool(String className, String name) throws Exception
    {
        return ((Boolean)get(className, name)).booleanValue();
    }

    public static void set(String className, String name, Object value) throws Exception
    {
        field(className, name).set(null, value);
    }

    /**
     * A field of a game object, such as member(player, "x").
     */
    public static Object member(Object o, String name) throws Exception
    {
        // Walks up through the superclasses, so inherited fields are found too; it throws only
        // when no class in the chain declares the name.
        for(Class c = o.getClass(); c != null; c = c.getSuperclass())
        {
            try
            {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            }
            catch(NoSuchFieldException ex) { }
        }
        throw new NoSuchFieldException(name);
    }

    public static int memberInt(Object o, String name) throws Exception
    {
        return ((Number)member(o, name)).intValue();
    }

    public static void setMember(Object o, String name, Object value) throws Exception
    {
        // Unlike member, this searches only the object's own class, so an inherited field throws
        // NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    public static Object player() throws Exception
    {
        return get("Sprite", "player");
    }

    public static Object sprite(int index) throws Exception
    {
        return ((Object[])get("Sprite", "allSprites"))[index];
    }

    public static int screen() throws Exception
    {
        return getInt("ThiefCanvas", "s_screenId");
    }

    public static long frame() throws Exception
    {
        // The cast to Long requires frameCount to be a long field.
        return ((Long)get("ThiefCanvas", "frameCount")).longValue();
    }

    public static void waitFrames(int n) throws Exception
    {
        long target = frame() + n;
        // The wall-clock limit is 5 s plus 200 ms a frame (7 s for 10 frames), so a stopped game
        // fails instead of hanging.
        long end = System.currentTimeMillis() + 5000 + n * 200L;
        while(frame() < target)
        {
            if(System.currentTimeMillis() > end)
            {
                throw new AssertionError("the game stopped at frame " + frame());
            }
            Thread.sleep(10);
        }
    }

    public interface Check
    {
        boolean holds() throws Exception;
    }

    /**
     * Waits until the check holds, at most the given number of frames.
     */
    public static void waitUntil(String what, int frames, Check check) throws Exception
    {
        // Two limits apply: the frame count passing target, and the wall clock. The check runs
        // first, so a check that already holds returns at once.
        long target = frame() + frames;
        long end = System.currentTimeMillis() + 5000 + frames * 200L;
        while(!check.holds())
        {
            if(frame() > target || System.currentTimeMillis() > end)
            {
                throw new AssertionError("not reached in " + frames + " frames: " + what);
            }
            Thread.sleep(10);
        }
    }

    /**
     * Keys are read only while the game renders frames: not while a fade closes its curtain, and
     * the first frame after it still sees the keys held before it.
     */
    public static void press(final int code) throws Exception
    {
        // It waits only while changingLevel is false: up to 40 frames for the flag to turn true,
        // then one more frame before the key is sent.
        if(!getBool("ThiefCanvas", "changingLevel"))
        {
            waitUntil("the curtain to open", 40, () -> getBool("ThiefCanvas", "changingLevel"));
            waitFrames(1);
        }
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        // Because the wait is for the bit, frames counted after press start from the moment the
        // game has the key.
        waitUntil("key " + code + " down", 10, () -> held(code));
    }

    /**
     * Keys reach the game through the host's event queue: press and release wait until the
     * game's key bits show them.
     */
    public static void release(final int code) throws Exception
    {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        waitUntil("key " + code + " up", 10, () -> !held(code));
    }

    /**
     * The game's bit for each key code, asked once a code: a reflective call made many times
     * fails in the MIDlet's class loader.
     */
    static java.util.Map<Integer, Integer> keyBits = new java.util.HashMap<Integer, Integer>();

    static boolean held(int code) throws Exception
    {
        if(!keyBits.containsKey(code))
        {
            java.lang.reflect.Method keyBit = Class.forName("ThiefCanvas", true, loader).getDeclaredMethod("getKeyBit", int.class);
            keyBit.setAccessible(true);
            keyBits.put(code, (Integer)keyBit.invoke(null, code));
        }
        // keyHeld is masked with the code's bit, so a code whose bit is 0 never reads as held.
        return (getInt("ThiefCanvas", "keyHeld") & keyBits.get(code).intValue()) != 0;
    }

    /**
     * Holds the key for two frames, so the game sees it pressed once, then lets it go.
     */
    public static void tap(int code) throws Exception
    {
        press(code);
        // Two frames down, then one frame after the release, so the next call starts from a frame
        // without the key.
        waitFrames(2);
        release(code);
        waitFrames(1);
    }

    public static void hold(int code, int frames) throws Exception
    {
        press(code);
        waitFrames(frames);
        release(code);
        waitFrames(1);
    }

    /**
     * From the start to the title menu: the loader, the splash, the music prompt (answered no).
     */
    public static void toTitle() throws Exception
    {
        start();
        // Screen 9 is the music prompt, which is answered with BACK.
        waitUntil("the music prompt", 200, () -> screen() == 9);
        tap(BACK);
        waitUntil("the title menu", 20, () -> screen() == 2 && getInt("ThiefCanvas", "menuState") == 0);
    }

    public static void toPlay() throws Exception
    {
        toTitle();
        newGamePaid();
    }

    /**
     * From the title, with the payment answering paid, through the level-0 prompt into play
     * after the intro.
     */
    public static void newGamePaid() throws Exception
    {
        set("Payment", "answerPaid", Boolean.TRUE);
        tap(FIRE);
        waitUntil("the level-0 pay prompt", 200, () -> screen() == 16);
        tap(CONFIRM);
        // The wait needs paidFlag at 3 as well as play screen 4.
        waitUntil("play after paying", 300, () -> screen() == 4 && getInt("ThiefCanvas", "paidFlag") == 3);
        waitForIntro();
    }

    /**
     * Until the support sprite has brought the player in.
     */
    public static void waitForIntro() throws Exception
    {
        waitUntil("the intro's end", 300, () -> getBool("ThiefCanvas", "introDone") && memberBool(player(), "active"));
    }

    /**
     * Key 7 in play, then until the next level is loaded and in play (its intro starting).
     */
    public static void skipLevel() throws Exception
    {
        final int next = getInt("ThiefCanvas", "levelIndex") + 1;
        tap(KEY_7);
        // Waits until levelIndex reaches the next number on screen 4; it does not wait for the
        // intro.
        waitUntil("level " + next, 300, () -> screen() == 4 && getInt("ThiefCanvas", "levelIndex") == next);
    }

    /**
     * From play through the pause menu's 主菜单 to the title.
     */
    public static void pauseToTitle() throws Exception
    {
        tap(BACK);
        // From the pause menu opened by BACK, two DOWNs and FIRE pick the third entry.
        tap(DOWN);
        tap(DOWN);
        tap(FIRE);
    }

    /**
     * Any key leaves a won level's "进入下一关..." or "恭喜过关"; a pay prompt opened by a late hit
     * takes its own key first.
     */
    public static void leaveWonLevel() throws Exception
    {
        while(getBool("ThiefCanvas", "s_bGameWin"))
        {
            // Screen 16 gets CONFIRM and any other screen gets FIRE, repeated until s_bGameWin
            // clears.
            tap(screen() == 16 ? CONFIRM : FIRE);
        }
    }

    public static boolean memberBool(Object o, String name) throws Exception
    {
        return ((Boolean)member(o, name)).booleanValue();
    }

    public static java.util.List bullets() throws Exception
    {
        // Returns a copy of the game's Vector, so callers can removeAll on it without changing the
        // game's list.
        return new java.util.ArrayList((java.util.Vector)get("Sprite", "bullets"));
    }

    /**
     * The player's bullets that the next shot adds: fire is held until they appear.
     */
    public static java.util.List shoot() throws Exception
    {
        // The bullets taken before the press mark which ones are new; fire is let go only after
        // the new shots are collected.
        final java.util.List before = bullets();
        press(FIRE);
        waitUntil("a shot", 20, () -> !newShots(before).isEmpty());
        java.util.List shots = newShots(before);
        release(FIRE);
        waitFrames(1);
        return shots;
    }

    static java.util.List newShots(java.util.List before) throws Exception
    {
        java.util.List shots = bullets();
        shots.removeAll(before);
        for(java.util.Iterator i = shots.iterator(); i.hasNext();)
        {
            // Removing hostile bullets leaves only the player's shots.
            if(memberBool(i.next(), "hostile"))
            {
                i.remove();
            }
        }
        return shots;
    }

    /**
     * Holds the direction until the check holds, at most the given frames, then lets it go and
     * waits for a frame without it, where the player stops.
     */
    public static void walk(int key, String what, int frames, Check until) throws Exception
    {
        press(key);
        try
        {
            waitUntil(what, frames, until);
        }
        finally
        {
            // The key is released in finally, so a failed wait does not leave it down for later
            // calls.
            release(key);
        }
        waitFrames(2);
    }

    /**
     * Holds the direction until the player stands still: a wall, an obstacle, an enemy in the way
     * or the map's edge.
     */
    public static void walk(int key) throws Exception
    {
        final Object player = player();
        walk(key, "a stop", 200, () ->
        {
            int x = memberInt(player, "x");
            int y = memberInt(player, "y");
            // Each check samples the position, waits three frames and compares, so one check spans
            // three frames and true means the player did not move across them.
            waitFrames(3);
            return x == memberInt(player, "x") && y == memberInt(player, "y");
        });
    }

    /**
     * Fights forward: fire and the direction key (unless 0) held, pay prompts confirmed (a paid
     * continue reloads the level), until the check holds in play.
     */
    public static void advance(int key, String what, int frames, Check done) throws Exception
    {
        long target = frame() + frames;
        // A key of 0 means fire alone.
        int[] keys = key == 0 ? new int[] {FIRE} : new int[] {FIRE, key};
        try
        {
            // The loop keeps going while the game is off the play screen or allSprites is null,
            // and asks done only after that.
            while(screen() != 4 || get("Sprite", "allSprites") == null || !done.holds())
            {
                if(frame() > target)
                {
                    throw new AssertionError("not reached in " + frames + " frames: " + what);
                }
                if(screen() == 16)
                {
                    // Keys are let go before CONFIRM so the prompt sees only that key; the loop
                    // presses them again on the same pass.
                    letGo(keys);
                    tap(CONFIRM);
                }
                for(int i = 0; i < keys.length; i++)
                {
                    // Only keys not already held are pressed, because each press waits for the
                    // game to show the bit.
                    if(!held(keys[i]))
                    {
                        press(keys[i]);
                    }
                }
                waitFrames(1);
            }
        }
        finally
        {
            letGo(keys);
        }
    }

    /**
     * Fights up (UP) or right (RIGHT) to a boss until it is shot down: forward until the boss is
     * within reach, then standing and firing. A boss that the player presses against keeps its
     * speed and leaves its path, so a boss on a path is fought from within reach; a reach of 0
     * fights forward to the end.
     */
    public static void fightBoss(final int key, final int boss, final int reach, int frames) throws Exception
    {
        final Check down = () -> memberInt(sprite(boss), "hp") < 0;
        // Reach is measured along the direction of the walk: UP uses player y minus boss y, and
        // RIGHT uses boss x minus player x. With reach 40 and the boss at y 200, the player keeps
        // advancing at y 245 (a distance of 45) and stops at 240.
        advance(key, "boss " + boss + " within reach", frames, () -> down.holds()
                || (key == UP ? memberInt(player(), "y") - memberInt(sprite(boss), "y") : memberInt(sprite(boss), "x") - memberInt(player(), "x")) <= reach);
        waitFrames(2);
        // From there the player stands and fires alone until the boss's hp is below zero.
        advance(0, "boss " + boss + " shot down", frames, down);
    }

    /**
     * Level 2: from the start up to the row of the boss's parts, where the player's shots reach
     * them and the player stands against each in turn.
     */
    public static void toPartsRow() throws Exception
    {
        // Goes right to x 156, then up to y 96 or less.
        walk(RIGHT, "x 156", 100, () -> memberInt(player(), "x") >= 156);
        walk(UP, "the parts' row", 100, () -> memberInt(player(), "y") <= 96);
    }

    /**
     * The check, keeping the lives at 8 each time it is asked: level 2's parts fire volleys that
     * can take every life in one frame, and a paid continue would load the level again.
     */
    public static Check withLives(final Check check)
    {
        return () ->
        {
            set("ThiefCanvas", "s_lives", Integer.valueOf(8));
            return check.holds();
        };
    }

    static void letGo(int[] keys) throws Exception
    {
        for(int i = 0; i < keys.length; i++)
        {
            release(keys[i]);
        }
    }

    /**
     * Plays on without keys until the check holds, confirming pay prompts.
     */
    public static void playUntil(String what, int frames, Check done) throws Exception
    {
        long target = frame() + frames;
        while(!done.holds())
        {
            if(frame() > target)
            {
                throw new AssertionError("not reached in " + frames + " frames: " + what);
            }
            if(screen() == 16)
            {
                // Confirming the pay prompt lets play go on, so the loop can keep counting frames.
                tap(CONFIRM);
            }
            waitFrames(1);
        }
    }

    public static int pixel(int x, int y) throws Exception
    {
        J2SEMutableImage image = (J2SEMutableImage)DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        // Reads the display image's pixel at screen coordinates, with the alpha byte masked off so
        // it compares with 0xRRGGBB values.
        return ((java.awt.image.BufferedImage)image.getImage()).getRGB(x, y) & 0xffffff;
    }

}
