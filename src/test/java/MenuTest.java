import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 3, 6, 7 and 8: the title menu and the screens it opens; each test starts and ends on the
 * title menu with the first entry selected.
 */
public class MenuTest
{

    @BeforeClass
    public static void toTitle() throws Exception
    {
        GameDriver.toTitle();
    }

    static int selected() throws Exception
    {
        return GameDriver.getInt("ThiefCanvas", "selectWhich_menu");
    }

    static int menuState() throws Exception
    {
        return GameDriver.getInt("ThiefCanvas", "menuState");
    }

    static void open(int entry) throws Exception
    {
        for(int i = 0; i < entry; i++)
        {
            GameDriver.tap(GameDriver.RIGHT);
        }
        GameDriver.tap(GameDriver.FIRE);
    }

    @Test
    public void titleMenuCyclesSixEntries() throws Exception
    {
        assertEquals(0, selected());
        GameDriver.tap(GameDriver.RIGHT);
        assertEquals(1, selected());
        GameDriver.tap(GameDriver.DOWN);
        assertEquals(2, selected());
        GameDriver.tap(GameDriver.UP);
        GameDriver.tap(GameDriver.LEFT);
        assertEquals(0, selected());
        GameDriver.tap(GameDriver.LEFT);
        assertEquals("wraps to quit", 5, selected());
        GameDriver.tap(GameDriver.RIGHT);
        assertEquals("wraps to new game", 0, selected());
        assertEquals(2, GameDriver.screen());
    }

    /**
     * Help (2) and info (4) scroll their text up, two pixels a frame tick, until back.
     */
    @Test
    public void helpAndInfoScrollAndBackReturns() throws Exception
    {
        int[] entries = {2, 4};
        int[] states = {5, 3};
        for(int i = 0; i < 2; i++)
        {
            open(entries[i]);
            assertEquals(states[i], menuState());
            int before = GameDriver.getInt("ThiefCanvas", "frameTick");
            GameDriver.waitFrames(5);
            assertTrue("the text moves up", GameDriver.getInt("ThiefCanvas", "frameTick") >= before + 10);
            GameDriver.tap(GameDriver.BACK);
            assertEquals(0, menuState());
        }
    }

    @Test
    public void musicSettingAppliesOnFireOrBack() throws Exception
    {
        open(3);
        assertEquals(4, menuState());
        assertFalse(GameDriver.getBool("ThiefCanvas", "musicOn"));
        GameDriver.tap(GameDriver.DOWN);
        GameDriver.tap(GameDriver.FIRE);
        assertEquals(0, menuState());
        assertTrue("开 applied by fire", GameDriver.getBool("ThiefCanvas", "musicOn"));
        open(3);
        GameDriver.tap(GameDriver.UP);
        GameDriver.tap(GameDriver.BACK);
        assertEquals(0, menuState());
        assertFalse("关 applied by back", GameDriver.getBool("ThiefCanvas", "musicOn"));
    }

}
