/*
 * Runs its tests against the title menu. Because BeforeClass reaches the title only once, each
 * test depends on the previous one leaving the title on entry 0. The helpers read selectWhich_menu
 * and menuState and wait up to five frames for an expected value. open counts its RIGHT taps from
 * entry 0.
 */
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

    static void expectSelected(String what, final int entry) throws Exception
    {
        GameDriver.waitUntil(what + ": entry " + entry, 5, () -> selected() == entry);
    }

    static void expectMenu(final int state) throws Exception
    {
        GameDriver.waitUntil("menu state " + state, 5, () -> menuState() == state);
    }

    /**
     * This assumes entry 0 is selected. For example, open(3) taps RIGHT three times, which lands
     * on entry 3, then presses FIRE.
     */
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
        // RIGHT and DOWN both step +1, while UP and LEFT both step -1. With six entries, LEFT from
        // 0 wraps to 5 and RIGHT from 5 wraps to 0.
        GameDriver.tap(GameDriver.RIGHT);
        expectSelected("right", 1);
        GameDriver.tap(GameDriver.DOWN);
        expectSelected("down", 2);
        GameDriver.tap(GameDriver.UP);
        GameDriver.tap(GameDriver.LEFT);
        expectSelected("up, left", 0);
        GameDriver.tap(GameDriver.LEFT);
        expectSelected("wraps to quit", 5);
        GameDriver.tap(GameDriver.RIGHT);
        expectSelected("wraps to new game", 0);
        assertEquals(2, GameDriver.screen());
    }

    /**
     * Help (2) and info (4) scroll their text up, two pixels a frame tick, until back.
     */
    @Test
    public void helpAndInfoScrollAndBackReturns() throws Exception
    {
        // The two arrays pair by index: entry 2 opens menu state 5, and entry 4 opens menu state
        // 3.
        int[] entries = {2, 4};
        int[] states = {5, 3};
        for(int i = 0; i < 2; i++)
        {
            open(entries[i]);
            expectMenu(states[i]);
            final int before = GameDriver.getInt("ThiefCanvas", "frameTick");
            // The wait passes once frameTick has advanced at least 10 past its value when the
            // screen opened.
            GameDriver.waitUntil("the text moves up", 6, () -> GameDriver.getInt("ThiefCanvas", "frameTick") >= before + 10);
            GameDriver.tap(GameDriver.BACK);
            expectMenu(0);
        }
    }

    @Test
    public void musicSettingAppliesOnFireOrBack() throws Exception
    {
        // Entry 3 opens menu state 4 with music off. DOWN then FIRE turns music on. UP then BACK
        // turns it off again, leaving it as it was at the start.
        open(3);
        expectMenu(4);
        assertFalse(GameDriver.getBool("ThiefCanvas", "musicOn"));
        GameDriver.tap(GameDriver.DOWN);
        GameDriver.tap(GameDriver.FIRE);
        expectMenu(0);
        assertTrue("开 applied by fire", GameDriver.getBool("ThiefCanvas", "musicOn"));
        open(3);
        GameDriver.tap(GameDriver.UP);
        GameDriver.tap(GameDriver.BACK);
        expectMenu(0);
        assertFalse("关 applied by back", GameDriver.getBool("ThiefCanvas", "musicOn"));
    }

}
