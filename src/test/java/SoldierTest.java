import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 18, on level 1: soldiers follow their paths, aim and shoot; a player bullet or touching
 * the player kills them.
 */
public class SoldierTest
{

    static int[] range(Object sprite, String field, int frames) throws Exception
    {
        int[] range = {Integer.MAX_VALUE, Integer.MIN_VALUE};
        for(int i = 0; i < frames; i++)
        {
            int v = GameDriver.memberInt(sprite, field);
            range[0] = Math.min(range[0], v);
            range[1] = Math.max(range[1], v);
            GameDriver.waitFrames(1);
        }
        return range;
    }

    @Test
    public void soldiersFollowPathsShootAndDie() throws Exception
    {
        GameDriver.toPlay();
        GameDriver.tap(GameDriver.KEY_7);
        GameDriver.waitUntil("level 1 play", 300, () -> GameDriver.getInt("ThiefCanvas", "levelIndex") == 1
                && GameDriver.screen() == 4 && GameDriver.getBool("ThiefCanvas", "introDone") && GameDriver.memberBool(GameDriver.player(), "active"));
        final Object shooter = GameDriver.sprite(2);
        final Object upper = GameDriver.sprite(3);
        final Object walker = GameDriver.sprite(4);
        int[] y = range(shooter, "y", 14);
        assertEquals("down 24 and back: {0, 24, 2}", "[70, 92]", java.util.Arrays.toString(y));
        y = range(walker, "y", 26);
        assertEquals("up 24 and down again: {0, -24, 0, 24, 2}", "[96, 120]", java.util.Arrays.toString(y));

        final java.util.List before = GameDriver.bullets();
        final int lives = GameDriver.getInt("ThiefCanvas", "s_lives");
        GameDriver.waitUntil("a shot at the player", 40, () ->
        {
            java.util.List shots = GameDriver.bullets();
            shots.removeAll(before);
            return !shots.isEmpty();
        });
        java.util.List shots = GameDriver.bullets();
        shots.removeAll(before);
        Object shot = shots.get(0);
        assertTrue(GameDriver.memberBool(shot, "hostile"));
        assertTrue("aimed left and down at the player", GameDriver.memberInt(shot, "speedX") < 0 && GameDriver.memberInt(shot, "speedY") > 0);
        GameDriver.waitUntil("the hit", 20, () -> GameDriver.getInt("ThiefCanvas", "s_lives") == lives - 1);

        GameDriver.advance(0, "the soldier above shot", 60, () -> !GameDriver.memberBool(upper, "active"));
        GameDriver.hold(GameDriver.RIGHT, 2);
        GameDriver.waitUntil("the walker touched", 80, () -> !GameDriver.memberBool(walker, "active"));
        assertTrue(GameDriver.memberInt(GameDriver.player(), "x") > 250);
    }

}
