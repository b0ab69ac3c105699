/*
 * Walks prompt 3 through three outcomes. First, BACK declines it and returns to the title. Second,
 * confirming without payment shows a failure message that waits for a key, and paidFlag stays 0.
 * Third, newGamePaid buys the game, and the saved flag is read from byte 9 of record 1 in the
 * THIEF record store. After that, a later level-0 start opens no prompt.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * Job 10: entering level 0 before the full game is bought opens prompt 3.
 */
public class LevelZeroPromptTest
{

    static void toPrompt() throws Exception
    {
        // FIRE on the title's first entry starts a new game, which loads level 0.
        GameDriver.tap(GameDriver.FIRE);
        GameDriver.waitUntil("prompt 3", 200, () -> GameDriver.screen() == 16);
        assertEquals(3, GameDriver.getInt("ThiefCanvas", "isbig"));
    }

    static void assertTitle() throws Exception
    {
        // The title is screen 2 with menuState 0.
        GameDriver.waitUntil("the title", 5, () -> GameDriver.screen() == 2 && GameDriver.getInt("ThiefCanvas", "menuState") == 0);
    }

    @Test
    public void levelZeroPromptDeclinedFailedAndPaid() throws Exception
    {
        GameDriver.toTitle();
        toPrompt();
        GameDriver.tap(GameDriver.BACK);
        assertTitle();

        toPrompt();
        GameDriver.tap(GameDriver.CONFIRM);
        // The payment field stays non-null while the failure message waits for its key.
        assertNotNull("unpaid: 支付失败 waits for a key", GameDriver.get("ThiefCanvas", "payment"));
        assertEquals(16, GameDriver.screen());
        GameDriver.tap(GameDriver.FIRE);
        assertTitle();
        assertEquals(0, GameDriver.getInt("ThiefCanvas", "paidFlag"));

        GameDriver.newGamePaid();
        RecordStore store = RecordStore.openRecordStore("THIEF", false);
        byte[] record = store.getRecord(1);
        assertEquals("paidFlag 3 saved", 3, record[9]);
        store.closeRecordStore();

        GameDriver.pauseToTitle();
        assertTitle();
        GameDriver.tap(GameDriver.FIRE);
        // The wait accepts either screen so that a prompt cannot slip through as a timeout. The
        // three extra frames then catch a prompt that opens a little after play starts.
        GameDriver.waitUntil("level 0 without a prompt", 200, () -> GameDriver.screen() == 4 || GameDriver.screen() == 16);
        GameDriver.waitFrames(3);
        assertEquals(4, GameDriver.screen());
    }

}
