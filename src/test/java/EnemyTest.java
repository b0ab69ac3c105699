import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Level 0 played upwards: obstacles and the mine (job 20), the soldiers (job 18), the turret
 * (job 19). The tests run in name order, each going on from where the last stopped.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EnemyTest
{

    static Object player;

    @BeforeClass
    public static void play() throws Exception
    {
        GameDriver.toPlay();
        player = GameDriver.player();
    }

    static void slide(int key) throws Exception
    {
        GameDriver.hold(key, 2);
        GameDriver.waitUntil("a stop", 60, () -> GameDriver.memberInt(player, "speedX") == 0 && GameDriver.memberInt(player, "speedY") == 0);
    }

    static boolean active(int index) throws Exception
    {
        return GameDriver.memberBool(GameDriver.sprite(index), "active");
    }

    /**
     * Job 20: obstacles and the mine stop the player and bullets; only obstacle states 5-9 break, and a
     * broken one shows the marker.
     */
    @Test
    public void test1ObstaclesAndMineStopThePlayerAndBullets() throws Exception
    {
        slide(GameDriver.UP);
        assertEquals("stopped by the obstacle", 468, GameDriver.memberInt(player, "y"));
        assertTrue(active(7));
        GameDriver.shoot();
        GameDriver.waitUntil("state 5 breaks", 10, () -> !active(7));
        GameDriver.waitFrames(1);
        Object block = GameDriver.sprite(7);
        int x = GameDriver.memberInt(block, "x") - GameDriver.getInt("ThiefCanvas", "s_cameraX") - 10;
        int y = GameDriver.memberInt(block, "y") - GameDriver.getInt("ThiefCanvas", "s_cameraY") - 16;
        assertEquals("the marker (q.png)", 0xff8000, GameDriver.pixel(x + 2, y + 2));

        slide(GameDriver.RIGHT);
        slide(GameDriver.UP);
        assertEquals("stopped by the mine", 468, GameDriver.memberInt(player, "y"));
        final Object shot = GameDriver.shoot().get(0);
        GameDriver.waitUntil("the shot stopped", 5, () -> GameDriver.memberBool(shot, "hit"));
        assertTrue(GameDriver.memberInt(shot, "y") > 440 - 40);
        assertTrue(active(9));

        slide(GameDriver.LEFT);
        assertEquals(28, GameDriver.memberInt(player, "x"));
        slide(GameDriver.UP);
        assertEquals("stopped by the obstacle", 468, GameDriver.memberInt(player, "y"));
        GameDriver.shoot();
        GameDriver.waitFrames(6);
        assertTrue("state 0 does not break", active(8));
        GameDriver.hold(GameDriver.RIGHT, 2);
        GameDriver.waitUntil("the middle lane", 20, () -> GameDriver.memberInt(player, "x") >= 64);
    }

    /**
     * Job 19: the turret fires on every 20th frame while the player is below it; two hits destroy it.
     */
    @Test
    public void test2TurretFiresEvery20thFrameAndTakesTwoHits() throws Exception
    {
        final Object turret = GameDriver.sprite(12);
        GameDriver.hold(GameDriver.UP, 2);
        GameDriver.waitUntil("stopped by the second obstacle", 60, () -> GameDriver.memberInt(player, "speedY") == 0);
        long[] frames = new long[2];
        for(int i = 0; i < 2; i++)
        {
            final java.util.List before = GameDriver.bullets();
            GameDriver.waitUntil("a turret shot", 25, () -> turretShot(before) != null);
            frames[i] = GameDriver.frame();
            assertTrue("fired on a frame that is a multiple of 20, seen then or one frame on", frames[i] % 20 <= 1);
        }
        assertEquals("the next one 20 frames on", 1, frames[1] / 20 - frames[0] / 20);
        GameDriver.waitUntil("the obstacle broken by the turret's shots", 40, () -> !active(14));
        GameDriver.hold(GameDriver.UP, 2);
        GameDriver.waitUntil("stopped by the turret", 60, () -> GameDriver.memberInt(player, "speedY") == 0);
        GameDriver.shoot();
        GameDriver.waitFrames(6);
        assertTrue("one hit leaves it", GameDriver.memberBool(turret, "active"));
        assertEquals(2, GameDriver.memberInt(turret, "hp"));
        GameDriver.shoot();
        GameDriver.waitUntil("the second hit", 10, () -> !GameDriver.memberBool(turret, "active"));
        GameDriver.waitFrames(1);
        int x = GameDriver.memberInt(turret, "x") - GameDriver.getInt("ThiefCanvas", "s_cameraX") - 10;
        int y = GameDriver.memberInt(turret, "y") - GameDriver.getInt("ThiefCanvas", "s_cameraY") - 16;
        assertEquals("the marker (q.png)", 0xff8000, GameDriver.pixel(x + 2, y + 2));
    }

    static Object turretShot(java.util.List before) throws Exception
    {
        java.util.List shots = GameDriver.bullets();
        shots.removeAll(before);
        for(Object shot : shots)
        {
            if(GameDriver.memberInt(shot, "state") == 32)
            {
                return shot;
            }
        }
        return null;
    }

}
