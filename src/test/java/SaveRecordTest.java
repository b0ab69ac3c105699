/*
 * Runs the game twice against the file record store in a fresh home folder. The first run buys a
 * game, pauses to the title and quits. The second run checks the stored paid flag and resume
 * fields, then checks that starting play settles on screen 4.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Job 26: paidFlag and the resume point go to the record store "THIEF" and are read at the next
 * start, after which level 0 opens no prompt.
 */
public class SaveRecordTest
{

    @Test
    public void recordIsReadAtTheNextStart() throws Exception
    {
        // A new temporary home, set before the first start, keeps records from earlier runs out of
        // both starts.
        File home = Files.createTempDirectory("thief").toFile();
        System.setProperty("user.home", home.getPath());
        GameDriver.start("--rms", "file");
        GameDriver.waitUntil("the music prompt", 200, () -> GameDriver.screen() == 9);
        GameDriver.tap(GameDriver.BACK);
        GameDriver.newGamePaid();
        GameDriver.pauseToTitle();
        GameDriver.tap(GameDriver.LEFT);
        GameDriver.tap(GameDriver.FIRE);
        GameDriver.tap(GameDriver.CONFIRM);
        GameDriver.press(GameDriver.BACK);
        GameDriver.waitUntil("the MIDlet to end", 100, () -> GameDriver.get("Thief", "instance") == null);
        // The restart waits until the first MIDlet instance is gone, then leaves one more second
        // of margin.
        Thread.sleep(1000);

        GameDriver.start("--rms", "file");
        GameDriver.waitUntil("the record read", 20, () -> GameDriver.getInt("ThiefCanvas", "paidFlag") == 3);
        assertEquals(36, GameDriver.getInt("Sprite", "resumeX"));
        assertEquals(-1, GameDriver.getInt("Sprite", "resumeId"));
        assertFalse(GameDriver.getBool("Sprite", "resumeSaved"));
        GameDriver.waitUntil("the music prompt", 200, () -> GameDriver.screen() == 9);
        GameDriver.tap(GameDriver.BACK);
        GameDriver.tap(GameDriver.FIRE);
        // Accepting 16 as well means a wrongly shown screen 16 fails the assert below instead of
        // timing out the wait.
        GameDriver.waitUntil("level 0 without a prompt", 200, () -> GameDriver.screen() == 4 || GameDriver.screen() == 16);
        GameDriver.waitFrames(3);
        assertEquals(4, GameDriver.screen());
    }

}
