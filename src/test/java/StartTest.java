import static org.junit.Assert.assertEquals;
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
        assertEquals("the loader first", 3, GameDriver.screen());
        GameDriver.waitUntil("the splash", 100, () -> GameDriver.screen() == 10);
        assertNotNull("the loader read the string table", GameDriver.get("ThiefCanvas", "resourceStrings"));
        assertNotNull("roleFun comes from the sprite images", GameDriver.get("ThiefCanvas", "roleFun"));
        GameDriver.waitUntil("the music prompt", 40, () -> GameDriver.screen() == 9);
        assertTrue(GameDriver.getBool("ThiefCanvas", "musicOn"));
        GameDriver.tap(GameDriver.BACK);
        assertEquals(2, GameDriver.screen());
        assertEquals(0, GameDriver.getInt("ThiefCanvas", "menuState"));
        assertFalse("back turns music off", GameDriver.getBool("ThiefCanvas", "musicOn"));
    }

}
