/*
 * Walks one player through level 0 in two ordered tests that share the static player and the
 * position each test leaves behind. The first test meets obstacles 7 and 8 and the mine 9, and
 * ends in the middle lane. From there the second goes up to the turret, 12. Positions, active
 * flags and bullets are read from the game by reflection, the marker is read from a screen pixel,
 * and turret shots are timed against the frame counter.
 */
import static org.junit.Assert.assertEquals;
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
        GameDriver.walk(GameDriver.UP);
        // 468 is the y where walking up stops against the obstacle; the later walks against the
        // mine and the left obstacle stop at the same y.
        assertEquals("stopped by the obstacle", 468, GameDriver.memberInt(player, "y"));
        assertTrue(active(7));
        GameDriver.shoot();
        GameDriver.waitUntil("state 5 breaks", 10, () -> !active(7));
        marker(7);

        GameDriver.walk(GameDriver.RIGHT);
        GameDriver.walk(GameDriver.UP);
        assertEquals("stopped by the mine", 468, GameDriver.memberInt(player, "y"));
        final Object shot = GameDriver.shoot().get(0);
        GameDriver.waitUntil("the shot stopped", 5, () -> GameDriver.memberBool(shot, "hit"));
        // A y above 400 (440 - 40) shows the shot stopped near the mine and did not pass it.
        assertTrue(GameDriver.memberInt(shot, "y") > 440 - 40);
        assertTrue(active(9));

        GameDriver.walk(GameDriver.LEFT);
        // x 28 is where walking left stops, in the lane under obstacle 8.
        assertEquals(28, GameDriver.memberInt(player, "x"));
        GameDriver.walk(GameDriver.UP);
        assertEquals("stopped by the obstacle", 468, GameDriver.memberInt(player, "y"));
        final Object stopped = GameDriver.shoot().get(0);
        GameDriver.waitUntil("the shot stopped", 10, () -> GameDriver.memberBool(stopped, "hit"));
        assertTrue("state 0 does not break", active(8));
        // The second test starts from this position, at x 64 or more.
        GameDriver.walk(GameDriver.RIGHT, "the middle lane", 20, () -> GameDriver.memberInt(player, "x") >= 64);
    }

    /**
     * Job 19: the turret fires on every 20th frame while the player is below it; two hits destroy it.
     */
    @Test
    public void test2TurretFiresEvery20thFrameAndTakesTwoHits() throws Exception
    {
        final Object turret = GameDriver.sprite(12);
        // The player goes up to y 328 or less. The turret's own shots may already have broken
        // obstacle 14, as the message allows.
        GameDriver.walk(GameDriver.UP, "the second obstacle, or its row where the turret's shots broke it", 60, () -> GameDriver.memberInt(player, "y") <= 328);
        long first = nextTurretShot();
        // Both shot times are rounded down to multiples of 20, so the delay between polls does not
        // affect the 20-frame gap.
        assertEquals("the next one 20 frames on", first + 20, nextTurretShot());
        GameDriver.waitUntil("the obstacle broken by the turret's shots", 40, () -> !active(14));
        GameDriver.walk(GameDriver.UP);
        GameDriver.shoot();
        GameDriver.waitUntil("one hit", 10, () -> GameDriver.memberInt(turret, "hp") == 2);
        assertTrue("one hit leaves it", GameDriver.memberBool(turret, "active"));
        GameDriver.shoot();
        GameDriver.waitUntil("the second hit", 10, () -> !GameDriver.memberBool(turret, "active"));
        marker(12);
    }

    /**
     * An inactive obstacle or turret shows the marker (q.png) 10 px left of and 16 px above it.
     */
    static void marker(int index) throws Exception
    {
        final Object sprite = GameDriver.sprite(index);
        // Subtracting the camera turns world positions into screen positions. The probe 8 px left
        // and 14 px up lies 2 px inside a marker drawn 10 px left of and 16 px above the sprite.
        GameDriver.waitUntil("the marker (q.png)", 5, () -> GameDriver.pixel(GameDriver.memberInt(sprite, "x") - GameDriver.getInt("ThiefCanvas", "s_cameraX") - 8,
                GameDriver.memberInt(sprite, "y") - GameDriver.getInt("ThiefCanvas", "s_cameraY") - 14) == 0xff8000);
    }

    /**
     * Waits for the turret's next shot and returns the frame it was fired on: the multiple of 20
     * between the last poll that saw none and the one that saw it.
     */
    static long nextTurretShot() throws Exception
    {
        java.util.List before = GameDriver.bullets();
        long from = GameDriver.frame();
        long end = from + 25;
        // at is read before each check and copied into from while no shot is seen, so from ends as
        // the frame of the last poll without one. Example: a poll at 118 sees none, and the shot
        // is then seen with frame() at 121, so fired is 120, which is at least 118.
        for(long at = from; turretShot(before) == null; at = GameDriver.frame())
        {
            from = at;
            if(at > end)
            {
                // 25 frames is more than one 20-frame period, so a missing shot fails instead of
                // waiting.
                throw new AssertionError("no turret shot in 25 frames");
            }
            Thread.sleep(10);
        }
        long fired = GameDriver.frame() / 20 * 20;
        assertTrue("fired on a frame that is a multiple of 20", fired >= from);
        return fired;
    }

    static Object turretShot(java.util.List before) throws Exception
    {
        java.util.List shots = GameDriver.bullets();
        // Removing the bullets known beforehand leaves only the ones fired since.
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
