import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Job 9: quit asks first; confirm shows the more-games link, whose confirm asks the host to open
 * it and ends the MIDlet.
 */
public class QuitTest
{

    static String request = "";

    @Test
    public void quitShowsTheLinkThenEnds() throws Exception
    {
        Message.addListener(new MessageListener()
        {
            public void showMessage(int level, String title, String text, Throwable throwable)
            {
                request += text;
            }
        });
        GameDriver.toTitle();
        GameDriver.tap(GameDriver.LEFT);
        GameDriver.tap(GameDriver.FIRE);
        assertEquals(2, GameDriver.getInt("ThiefCanvas", "menuState"));
        GameDriver.tap(GameDriver.BACK);
        assertEquals("back returns to the title", 0, GameDriver.getInt("ThiefCanvas", "menuState"));
        GameDriver.tap(GameDriver.LEFT);
        GameDriver.tap(GameDriver.FIRE);
        GameDriver.tap(GameDriver.CONFIRM);
        Object canvas = GameDriver.member(GameDriver.get("Thief", "instance"), "canvas");
        assertNotNull("the link is shown", GameDriver.member(canvas, "gameLink"));
        GameDriver.press(GameDriver.CONFIRM);
        long end = System.currentTimeMillis() + 5000;
        while(GameDriver.get("Thief", "instance") != null && System.currentTimeMillis() < end)
        {
            Thread.sleep(20);
        }
        assertNull("the MIDlet ended", GameDriver.get("Thief", "instance"));
        Thread.sleep(500);
        assertTrue(request, request.indexOf("http://games.example/Channel/gamezero/MonsterEpic_K500.jad") >= 0);
    }

}
