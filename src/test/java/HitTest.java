import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 22, on level 3 under the turret that fires pairs down: each enemy bullet takes a life; a
 * hit while lives are 0 ends the game: five puffs, the player gone, the continue menu drawn, and
 * prompt 2 (lives 0) opens in the same frame.
 */
public class HitTest
{

    @Test
    public void hitsTakeLivesAndAHitAtZeroEndsTheGame() throws Exception
    {
        GameDriver.toPlay();
        for(int level = 1; level <= 3; level++)
        {
            GameDriver.skipLevel();
        }
        GameDriver.waitForIntro();
        final Object player = GameDriver.player();
        GameDriver.hold(GameDriver.UP, 2);
        GameDriver.waitUntil("the turret's pairs taking lives below 4", 200, () -> GameDriver.screen() == 16);
        assertEquals("the armor prompt", 1, GameDriver.getInt("ThiefCanvas", "isbig"));
        GameDriver.tap(GameDriver.BACK);
        assertEquals(4, GameDriver.screen());
        GameDriver.waitUntil("under the turret", 60, () -> GameDriver.memberInt(player, "speedY") == 0);

        GameDriver.set("ThiefCanvas", "s_lives", Integer.valueOf(5));
        GameDriver.waitUntil("a pair hits", 40, () -> GameDriver.getInt("ThiefCanvas", "s_lives") < 5);
        assertEquals("one life a bullet", 3, GameDriver.getInt("ThiefCanvas", "s_lives"));
        assertEquals("the status bar's lives digit (num0.png)", 0xffff80, GameDriver.pixel(36, 11));
        assertEquals("declined, not asked again", 4, GameDriver.screen());

        GameDriver.set("ThiefCanvas", "s_lives", Integer.valueOf(1));
        final java.util.List before = GameDriver.bullets();
        GameDriver.waitUntil("the game's end", 40, () -> GameDriver.getBool("ThiefCanvas", "s_playerDead"));
        assertFalse("the player is gone", GameDriver.memberBool(player, "active"));
        int puffs = 0;
        java.util.List added = GameDriver.bullets();
        added.removeAll(before);
        for(Object b : added)
        {
            int state = GameDriver.memberInt(b, "state");
            puffs += state == 33 || state == 0 && GameDriver.memberInt(b, "speedY") == 0 ? 1 : 0;
        }
        assertTrue("five puffs for the hit at 0 lives", puffs >= 5);
        assertTrue("the continue menu was drawn", GameDriver.getInt("ThiefCanvas", "continueTick") > 0);
        assertEquals("prompt 2 at 0 lives", 16, GameDriver.screen());
        assertEquals(2, GameDriver.getInt("ThiefCanvas", "isbig"));
    }

}
