/*
 * Drives the lives count directly through the static s_lives, then watches the prompt screen (16)
 * and its number, isbig. It covers one game, a declined continue, and a second game in which the
 * armor prompt is first paid and then fails. The helpers give the game frames to react between one
 * change and the next.
 */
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
        // Two frames let the game's loop see the new count before the next check.
        GameDriver.waitFrames(2);
    }

    static void assertPrompt(final int prompt) throws Exception
    {
        GameDriver.waitUntil("prompt " + prompt, 5, () -> GameDriver.screen() == 16 && GameDriver.getInt("ThiefCanvas", "isbig") == prompt);
    }

    /**
     * Play with these lives; a prompt, once open, stays until a key.
     */
    static void assertPlay(final int lives) throws Exception
    {
        GameDriver.waitUntil("play with " + lives + " lives", 5, () -> GameDriver.screen() == 4 && GameDriver.getInt("ThiefCanvas", "s_lives") == lives);
    }

    @Test
    public void armorPromptDeclinedPaidAndFailed() throws Exception
    {
        GameDriver.toPlay();
        lives(3);
        assertPrompt(1);
        GameDriver.tap(GameDriver.BACK);
        assertPlay(3);
        // A second drop below 4 in the same game opens no prompt, so play goes on with 2 lives.
        lives(2);
        assertPlay(2);

        lives(0);
        assertPrompt(2);
        GameDriver.tap(GameDriver.BACK);
        GameDriver.waitUntil("the title", 5, () -> GameDriver.screen() == 2);
        // After the continue prompt is declined, s_lives reads 8 on the title, before the next
        // game starts.
        assertEquals(8, GameDriver.getInt("ThiefCanvas", "s_lives"));

        GameDriver.tap(GameDriver.FIRE);
        GameDriver.waitUntil("play", 200, () -> GameDriver.screen() == 4);
        GameDriver.waitFrames(2);
        lives(3);
        assertPrompt(1);
        GameDriver.tap(GameDriver.CONFIRM);
        // Paying the armor prompt takes the lives from 3 to 6.
        assertPlay(6);

        GameDriver.set("Payment", "answerPaid", Boolean.FALSE);
        lives(3);
        assertPrompt(1);
        GameDriver.tap(GameDriver.CONFIRM);
        // With the payment answering unpaid, confirming leaves screen 16 up until a key is
        // pressed, and the lives stay at 3.
        assertEquals("支付失败 waits for a key", 16, GameDriver.screen());
        GameDriver.tap(GameDriver.FIRE);
        assertPlay(3);
        lives(2);
        assertPlay(2);
    }

}
