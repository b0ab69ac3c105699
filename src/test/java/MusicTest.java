import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/**
 * Job 2's confirm turns music on; job 25: level0.mid loops in play, pausing stops it and
 * resuming starts it again.
 */
public class MusicTest
{

    static Player player() throws Exception
    {
        return ((Player[])GameDriver.get("ThiefCanvas", "musicPlayers"))[0];
    }

    @Test
    public void musicPlaysInPlayAndStopsOnPause() throws Exception
    {
        GameDriver.start();
        GameDriver.waitUntil("the music prompt", 200, () -> GameDriver.screen() == 9);
        GameDriver.tap(GameDriver.CONFIRM);
        assertEquals(2, GameDriver.screen());
        assertTrue(GameDriver.getBool("ThiefCanvas", "musicOn"));
        GameDriver.newGamePaid();
        assertNotNull("a player for /level0.mid", player());
        assertEquals("started", Player.STARTED, player().getState());
        GameDriver.tap(GameDriver.BACK);
        assertTrue("stopped on pause", player().getState() != Player.STARTED);
        GameDriver.tap(GameDriver.FIRE);
        assertEquals("restarted on resume", Player.STARTED, player().getState());
    }

}
