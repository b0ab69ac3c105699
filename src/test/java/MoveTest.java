/*
 * Moves one shared player with keys and checks the resulting position, speed, facing state and
 * camera fields. BeforeClass starts play once and keeps the player object, and x, y and walk read
 * or move that object. mapEdgesStopTheProbe calls clampToMap directly through reflection while the
 * pause menu holds the game still, then resumes play.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 14: while a direction is held the player moves 4 px a frame and turns, and stands still
 * once it is let go; solid tiles and the map's edges stop it; the camera follows, clamped to the
 * map.
 */
public class MoveTest
{

    /**
     * Set once in play() and shared by both tests.
     */
    static Object player;

    @BeforeClass
    public static void play() throws Exception
    {
        GameDriver.toPlay();
        player = GameDriver.player();
    }

    static int x() throws Exception
    {
        return GameDriver.memberInt(player, "x");
    }

    static int y() throws Exception
    {
        return GameDriver.memberInt(player, "y");
    }

    /**
     * The facing states asserted are: LEFT gives 3, key 50 gives 0, key 54 gives 1, and DOWN gives
     * 2.
     */
    static void walk(int key, int state) throws Exception
    {
        GameDriver.walk(key);
        assertEquals("facing", state, GameDriver.memberInt(player, "state"));
    }

    @Test
    public void movesWhileHeldTurnsAndStopsAtWalls() throws Exception
    {
        final int startX = x();
        // press and release are used here instead of walk, so the hold can be ended partway and
        // the stop observed.
        GameDriver.press(52);
        GameDriver.waitUntil("moving left", 5, () -> x() < startX);
        assertEquals("4 px a frame", -4, GameDriver.memberInt(player, "speedX"));
        GameDriver.release(52);
        GameDriver.waitUntil("let go, the player stops", 3, () -> GameDriver.memberInt(player, "speedX") == 0);
        int stopX = x();
        GameDriver.waitFrames(3);
        assertEquals("stands still", stopX, x());
        // Stopping above 28 shows the player halted when the key was let go, before reaching the
        // left wall that walk hits later.
        assertTrue("short of the wall", stopX > 28 && stopX < startX);

        walk(GameDriver.LEFT, 3);
        assertEquals("the left wall (tiles 0..15 solid)", 28, x());
        walk(50, 0);
        assertEquals("stopped by the obstacle on the left lane", 468, y());
        // Worked number: at y 468 the camera's y must be 358.
        assertEquals("the camera keeps the player 30 px below the middle", y() - 110, GameDriver.getInt("ThiefCanvas", "s_cameraY"));
        assertEquals("the map is one screen wide", 0, GameDriver.getInt("ThiefCanvas", "s_cameraX"));

        walk(54, 1);
        assertEquals("the right wall", 100, x());
        walk(GameDriver.DOWN, 2);
        assertEquals("the bottom wall", 616, y());
        // At the bottom wall the player is at 616, but the camera stays at 480, the same clamped
        // value a new level 0 starts with.
        assertEquals("the camera clamps at the map's bottom", 480, GameDriver.getInt("ThiefCanvas", "s_cameraY"));
    }

    /**
     * clampToMap stops the player at a probe outside the map; the edges themselves pass. Checked
     * in the pause menu, where nothing moves.
     */
    @Test
    public void mapEdgesStopTheProbe() throws Exception
    {
        // BACK opens the pause menu, so no game tick changes speedX between the set and the check.
        GameDriver.tap(GameDriver.BACK);
        // The width is converted from tiles to pixels at 16 per tile; for example, a mapWidth of 8
        // gives 128.
        int width = GameDriver.getInt("ThiefCanvas", "mapWidth") * 16;
        // The first three probes lie just outside the map (x -1, x width+1, y -1) and must zero
        // speedX. The fourth, (width, 0), lies on the edge and must keep 4.
        int[][] probes = {{-1, 10}, {width + 1, 10}, {10, -1}, {width, 0}};
        for(int i = 0; i < probes.length; i++)
        {
            GameDriver.setMember(player, "speedX", Integer.valueOf(4));
            player.getClass().getMethod("clampToMap", int.class, int.class).invoke(player, probes[i][0], probes[i][1]);
            assertEquals(i < 3 ? 0 : 4, GameDriver.memberInt(player, "speedX"));
        }
        // speedX is cleared so the player does not drift once FIRE resumes play.
        GameDriver.setMember(player, "speedX", Integer.valueOf(0));
        GameDriver.tap(GameDriver.FIRE);
    }

}
