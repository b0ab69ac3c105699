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

        final List before = GameDriver.bullets();
        GameDriver.press(53);
        GameDriver.waitFrames(3);
        assertFalse("cooling down", GameDriver.getBool("ThiefCanvas", "hudReady"));
        assertTrue("no shot while cooling down", GameDriver.newShots(before).isEmpty());
        GameDriver.waitUntil("the next shot", 10, () -> !GameDriver.newShots(before).isEmpty());
        GameDriver.release(53);
        GameDriver.waitFrames(1);

        GameDriver.hold(GameDriver.RIGHT, 1);
        shots = GameDriver.shoot();
        assertEquals("right", 10, GameDriver.memberInt(shots.get(0), "speedX"));
        GameDriver.hold(GameDriver.LEFT, 1);
        shots = GameDriver.shoot();
        assertEquals("left", -10, GameDriver.memberInt(shots.get(0), "speedX"));
    }

}
