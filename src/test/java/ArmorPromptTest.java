import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 11: lives below 4 open prompt 1 (armor), once; and job 12's decline, which returns to the
 * title and lets prompt 1 open again in the next game.
 */
public class ArmorPromptTest
{

    static void lives(int n) throws Exception
    {
        GameDriver.set("ThiefCanvas", "s_lives", Integer.valueOf(n));
        GameDriver.waitFrames(2);
    }

    static void assertPlay(int lives) throws Exception
    {
        assertEquals(4, GameDriver.screen());
        assertEquals(lives, GameDriver.getInt("ThiefCanvas", "s_lives"));
    }

    @Test
    public void armorPromptDeclinedPaidAndFailed() throws Exception
    {
        GameDriver.toPlay();
        lives(3);
        assertEquals(16, GameDriver.screen());
        assertEquals(1, GameDriver.getInt("ThiefCanvas", "isbig"));
        GameDriver.tap(GameDriver.BACK);
        assertPlay(3);
        lives(2);
        assertPlay(2);

        lives(0);
        assertEquals("prompt 2 at 0 lives", 2, GameDriver.getInt("ThiefCanvas", "isbig"));
        GameDriver.tap(GameDriver.BACK);
        assertEquals(2, GameDriver.screen());
        assertEquals(8, GameDriver.getInt("ThiefCanvas", "s_lives"));

        GameDriver.tap(GameDriver.FIRE);
        GameDriver.waitUntil("play", 200, () -> GameDriver.screen() == 4);
        GameDriver.waitFrames(2);
        lives(3);
        assertEquals(1, GameDriver.getInt("ThiefCanvas", "isbig"));
        GameDriver.tap(GameDriver.CONFIRM);
        GameDriver.waitFrames(1);
        assertPlay(6);

        GameDriver.set("Payment", "answerPaid", Boolean.FALSE);
        lives(3);
        assertEquals(16, GameDriver.screen());
        GameDriver.tap(GameDriver.CONFIRM);
        assertEquals("支付失败 waits for a key", 16, GameDriver.screen());
        GameDriver.tap(GameDriver.FIRE);
        assertPlay(3);
        lives(2);
        assertPlay(2);
    }

}
