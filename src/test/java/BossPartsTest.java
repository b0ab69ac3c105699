/*
 * Reaches level 2 with two level skips and shoots one boss part (sprite 207). It then quits to the
 * title and starts level 2 again. There it knocks the parts down by setting their hp below zero,
 * and checks that the core (sprite 217) keeps hp 0 until the tenth part (216) is down, then reads
 * 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 21, the type-2 boss once level 2 is loaded again: the parts shot down before count for
 * nothing, and the core opens only when all ten parts of this load are down.
 */
public class BossPartsTest
{

    static boolean active(int index) throws Exception
    {
        return GameDriver.memberBool(GameDriver.sprite(index), "active");
    }

    @Test
    public void coreWaitsForAllTenPartsAfterAReload() throws Exception
    {
        GameDriver.toPlay();
        GameDriver.skipLevel();
        GameDriver.skipLevel();
        GameDriver.waitForIntro();
        GameDriver.toPartsRow();
        GameDriver.advance(GameDriver.RIGHT, "the first part down", 600, GameDriver.withLives(() -> !active(207)));
        GameDriver.pauseToTitle();
        GameDriver.tap(GameDriver.RIGHT);
        GameDriver.tap(GameDriver.FIRE);
        // Seeing active(207) again shows the reload rebuilt the part that was shot down before.
        GameDriver.waitUntil("level 2 again", 300, () -> GameDriver.screen() == 4 && active(207));
        assertEquals(2, GameDriver.getInt("ThiefCanvas", "levelIndex"));
        GameDriver.waitForIntro();

        for(int part = 207; part <= 215; part++)
        {
            GameDriver.setMember(GameDriver.sprite(part), "hp", Integer.valueOf(-1));
        }
        // Parts 207 to 215 go down while 216 stays up, so the core must still read 0 afterwards.
        GameDriver.playUntil("nine parts down", 10, () -> !active(215) && !active(207));
        GameDriver.waitFrames(3);
        assertTrue(active(216));
        assertEquals("the core waits for the last part", 0, GameDriver.memberInt(GameDriver.sprite(217), "hp"));
        GameDriver.setMember(GameDriver.sprite(216), "hp", Integer.valueOf(-1));
        GameDriver.playUntil("the core opens", 10, () -> GameDriver.memberInt(GameDriver.sprite(217), "hp") == 2);
    }

}
