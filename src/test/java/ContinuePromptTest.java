/*
 * Sets s_lives to 0 twice to open the continue prompt. The first time the payment answers unpaid,
 * which after a key returns to the title in menu state 0. The second time, in a new game, it
 * answers paid, which reloads the level with 8 lives.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

/**
 * Job 12: lives at 0 open prompt 2 (continue): unpaid returns to the title, paid restores 8
 * lives and reloads the level.
 */
public class ContinuePromptTest
{

    @Test
    public void continuePromptFailedThenPaid() throws Exception
    {
        GameDriver.toPlay();
        GameDriver.set("Payment", "answerPaid", Boolean.FALSE);
        GameDriver.set("ThiefCanvas", "s_lives", Integer.valueOf(0));
        GameDriver.waitUntil("prompt 2", 5, () -> GameDriver.screen() == 16 && GameDriver.getInt("ThiefCanvas", "isbig") == 2);
        GameDriver.tap(GameDriver.CONFIRM);
        assertEquals("支付失败 waits for a key", 16, GameDriver.screen());
        GameDriver.tap(GameDriver.FIRE);
        GameDriver.waitUntil("the title", 5, () -> GameDriver.screen() == 2 && GameDriver.getInt("ThiefCanvas", "menuState") == 0);

        GameDriver.tap(GameDriver.FIRE);
        GameDriver.waitUntil("play", 200, () -> GameDriver.screen() == 4);
        GameDriver.set("Payment", "answerPaid", Boolean.TRUE);
        // The player object from before the prompt is kept because a reload replaces Sprite.player
        // with a new object, which the wait below looks for.
        Object before = GameDriver.player();
        GameDriver.set("ThiefCanvas", "s_lives", Integer.valueOf(0));
        GameDriver.waitUntil("prompt 2 again", 5, () -> GameDriver.screen() == 16);
        GameDriver.tap(GameDriver.CONFIRM);
        GameDriver.waitUntil("the level reloaded", 200, () -> GameDriver.screen() == 4 && GameDriver.player() != before);
        assertEquals(8, GameDriver.getInt("ThiefCanvas", "s_lives"));
        // After one failed and one paid continue, continueNum is expected to read 2.
        assertEquals(2, GameDriver.getInt("ThiefCanvas", "continueNum"));
        assertNotSame(before, GameDriver.player());
    }

}
