/*
 * Plays from a fresh game, taps key 0 and follows one bombing run through the game's statics and
 * two sprites. It checks that the run starts at the player's x, that bombs appear, that the
 * soldier at index 6 is knocked out, and that the bomb count and the player's y are right once the
 * run ends.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 17: key 0 with bombs left starts a bombing run: the support sprite comes from below at the
 * player's x dropping 70 bombs that hit enemies; then one bomb fewer.
 */
public class AirSupportTest
{

    @Test
    public void bombingRunHitsEnemiesAndUsesABomb() throws Exception
    {
        GameDriver.toPlay();
        final Object plane = GameDriver.sprite(1);
        final Object soldier = GameDriver.sprite(6);
        assertTrue(GameDriver.memberBool(soldier, "active"));
        GameDriver.tap(GameDriver.KEY_0);
        // Both conditions together mark the start of the run: the bombing flag is set and the
        // support sprite has a speedY of -15, moving up.
        GameDriver.waitUntil("the run from below", 5, () -> GameDriver.getBool("ThiefCanvas", "bombing") && GameDriver.memberInt(plane, "speedY") == -15);
        assertEquals(GameDriver.memberInt(GameDriver.player(), "x"), GameDriver.memberInt(plane, "x"));
        GameDriver.waitUntil("bombs on the screen", 20, () ->
        {
            for(Object b : GameDriver.bullets())
            {
                // Bullets in state 27 count as the bombs.
                if(GameDriver.memberInt(b, "state") == 27)
                {
                    return true;
                }
            }
            return false;
        });
        GameDriver.waitUntil("the soldier hit", 30, () -> !GameDriver.memberBool(soldier, "active"));
        GameDriver.waitUntil("the run's end", 80, () -> !GameDriver.getBool("ThiefCanvas", "bombing"));
        assertEquals(2, GameDriver.getInt("ThiefCanvas", "s_maxBombCount"));
        // The player's y must still read 600 after the run.
        assertEquals("the player did not move", 600, GameDriver.memberInt(GameDriver.player(), "y"));
        assertFalse(GameDriver.memberBool(soldier, "active"));
    }

}
