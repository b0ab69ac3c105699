/*
 * Checks that the music follows play and pause. Confirming the music prompt turns music on. In
 * level 0, slot 0 of musicPlayers must be started, must stop on BACK and must start again on FIRE.
 * After four skips reach the closing stage, playing() must count exactly one started player, 0
 * while paused and 1 again on resume.
 */
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/**
 * Job 2's confirm turns music on; job 25: level0.mid loops in play, pausing stops it and
 * resuming starts it again, in the closing stage (level 4) too.
 */
public class MusicTest
{

    static Player player() throws Exception
    {
        // Slot 0 of musicPlayers is the one created for level 0.
        return ((Player[])GameDriver.get("ThiefCanvas", "musicPlayers"))[0];
    }

    @Test
    public void musicPlaysInPlayAndStopsOnPause() throws Exception
    {
        GameDriver.start();
        GameDriver.waitUntil("the music prompt", 200, () -> GameDriver.screen() == 9);
        GameDriver.tap(GameDriver.CONFIRM);
        GameDriver.waitUntil("the title", 5, () -> GameDriver.screen() == 2);
        assertTrue(GameDriver.getBool("ThiefCanvas", "musicOn"));
        // newGamePaid starts level 0 with the full game bought.
        GameDriver.newGamePaid();
        assertNotNull("a player for /level0.mid", player());
        GameDriver.waitUntil("started", 5, () -> player().getState() == Player.STARTED);
        GameDriver.tap(GameDriver.BACK);
        GameDriver.waitUntil("stopped on pause", 5, () -> player().getState() != Player.STARTED);
        GameDriver.tap(GameDriver.FIRE);
        GameDriver.waitUntil("restarted on resume", 5, () -> player().getState() == Player.STARTED);

        // Four skips from level 0 reach level 4, the closing stage.
        for(int level = 1; level <= 4; level++)
        {
            GameDriver.skipLevel();
        }
        // Here every slot is counted rather than slot 0, so exactly one started player, whichever
        // slot it is in, satisfies the wait.
        GameDriver.waitUntil("music in the closing stage", 5, () -> playing() == 1);
        GameDriver.tap(GameDriver.BACK);
        GameDriver.waitUntil("stopped on pause in the closing stage", 5, () -> playing() == 0);
        GameDriver.tap(GameDriver.FIRE);
        GameDriver.waitUntil("restarted on resume in the closing stage", 5, () -> playing() == 1);
    }

    /**
     * How many of the game's players are started.
     */
    static int playing() throws Exception
    {
        int started = 0;
        for(Player p : (Player[])GameDriver.get("ThiefCanvas", "musicPlayers"))
        {
            // Empty slots are skipped.
            if(p != null && p.getState() == Player.STARTED)
            {
                started++;
            }
        }
        return started;
    }

}
