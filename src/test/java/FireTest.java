/*
 * Fires from a fresh game in three ways. First one shot up, checked for speed and starting x. Then
 * fire held, to measure the gap between two shots in flight. Then a tap right and a tap left, each
 * turning the player before a shot. flying narrows the game's bullets to the player's new shots
 * still in flight, so shots that hit are dropped.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/**
 * Job 15: fire shoots in the facing direction; the next shot waits for the cooldown (hudReady,
 * set again once hudTick passes 5).
 */
public class FireTest
{

    static List flying(List before) throws Exception
    {
        List shots = GameDriver.newShots(before);
        for(java.util.Iterator i = shots.iterator(); i.hasNext();)
        {
            if(GameDriver.memberBool(i.next(), "hit"))
            {
                i.remove();
            }
        }
        return shots;
    }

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
        GameDriver.waitUntil("two shots in flight with fire held", 20, () -> flying(before).size() >= 2);
        int[] y = new int[2];
        // Reads both y values again until a pass finds frameCount unchanged, so both values come
        // from one frame.
        for(long frame = -1; frame != GameDriver.frame();)
        {
            frame = GameDriver.frame();
            List held = flying(before);
            y[0] = GameDriver.memberInt(held.get(0), "y");
            y[1] = GameDriver.memberInt(held.get(1), "y");
        }
        GameDriver.release(53);
        // At 10 px a frame, shots 50 px apart mean at least five frames passed between them.
        assertTrue("the next shot waits for the cooldown: 10 px a frame apart, " + (y[1] - y[0]), y[1] - y[0] >= 50);

        // Tapping a direction turns the player, so the next shot's speed follows that direction.
        GameDriver.tap(GameDriver.RIGHT);
        shots = GameDriver.shoot();
        assertEquals("right", 10, GameDriver.memberInt(shots.get(0), "speedX"));
        GameDriver.tap(GameDriver.LEFT);
        shots = GameDriver.shoot();
        assertEquals("left", -10, GameDriver.memberInt(shots.get(0), "speedX"));
    }

}
