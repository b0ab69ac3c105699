import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/**
 * Job 15: fire shoots in the facing direction; the next shot waits for the cooldown (hudReady,
 * set again once hudTick passes 5).
 */
public class FireTest
{

    @Test
    public void shootsWhereThePlayerFacesAfterTheCooldown() throws Exception
    {
        GameDriver.toPlay();
        Object player = GameDriver.player();
        List shots = GameDriver.shoot();
        assertEquals(1, shots.size());
        Object shot = shots.get(0);
        assertEquals("up, the way the player faces", -10, GameDriver.memberInt(shot, "speedY"));
        assertEquals(0, GameDriver.memberInt(shot, "speedX"));
        assertEquals(GameDriver.memberInt(player, "x"), GameDriver.memberInt(shot, "x"));

        List seen = GameDriver.bullets();
        long[] frames = new long[3];
        GameDriver.press(53);
        for(int i = 0; i < 3; i++)
        {
            final List before = seen;
            GameDriver.waitUntil("a shot with fire held", 20, () -> !GameDriver.newShots(before).isEmpty());
            frames[i] = GameDriver.frame();
            assertFalse("cooling down", GameDriver.getBool("ThiefCanvas", "hudReady"));
            seen = GameDriver.bullets();
        }
        GameDriver.release(53);
        GameDriver.waitFrames(1);
        assertTrue("the next shot waits for the cooldown", frames[1] - frames[0] >= 5 && frames[2] - frames[1] >= 5);

        GameDriver.hold(GameDriver.RIGHT, 1);
        shots = GameDriver.shoot();
        assertEquals("right", 10, GameDriver.memberInt(shots.get(0), "speedX"));
        GameDriver.hold(GameDriver.LEFT, 1);
        shots = GameDriver.shoot();
        assertEquals("left", -10, GameDriver.memberInt(shots.get(0), "speedX"));
    }

}
