/*
 * Starts the MIDlet and follows screens 3, 10, 9 and 2. It checks that data is loaded by the
 * splash and that BACK on the music prompt turns musicOn from true to false.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 1: the start goes loading bar, splash, music prompt, title menu; job 2's back branch turns
 * music off.
 */
public class StartTest
{

    @Test
    public void startReachesTheTitleMenu() throws Exception
    {
        GameDriver.start();
        // The limit of 5 means the loader has to come up straight away.
        GameDriver.waitUntil("the loader first", 5, () -> GameDriver.screen() == 3);
        GameDriver.waitUntil("the splash", 100, () -> GameDriver.screen() == 10);
        assertNotNull("the loader read the string table", GameDriver.get("ThiefCanvas", "resourceStrings"));
        assertNotNull("roleFun comes from the sprite images", GameDriver.get("ThiefCanvas", "roleFun"));
        GameDriver.waitUntil("the music prompt", 40, () -> GameDriver.screen() == 9);
        assertTrue(GameDriver.getBool("ThiefCanvas", "musicOn"));
        GameDriver.tap(GameDriver.BACK);
        GameDriver.waitUntil("the title", 5, () -> GameDriver.screen() == 2 && GameDriver.getInt("ThiefCanvas", "menuState") == 0);
        assertFalse("back turns music off", GameDriver.getBool("ThiefCanvas", "musicOn"));
    }

}
