/*
 * Walks the player over the four level 0 items in turn. After each one it checks weaponType,
 * bulletState and the sorted states of one volley. pickUp needs player to be set first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.List;

import org.junit.Test;

/**
 * Job 16: items switch the weapon: state 0 the pair (1), 1 the spread with the straight shot (2),
 * 2 the same with upgraded bullets, 3 the triple (3) with upgraded bullets; the item disappears.
 */
public class WeaponTest
{

    static Object player;

    static List pickUp(int key, final int item, int weapon, int bulletState) throws Exception
    {
        // The item's sprite going inactive marks the pickup.
        GameDriver.walk(key, "item " + item, 60, () -> !GameDriver.memberBool(GameDriver.sprite(item), "active"));
        assertEquals(weapon, GameDriver.memberInt(player, "weaponType"));
        assertEquals(bulletState, GameDriver.memberInt(player, "bulletState"));
        return GameDriver.shoot();
    }

    static int[] states(List shots) throws Exception
    {
        int[] states = new int[shots.size()];
        for(int i = 0; i < states.length; i++)
        {
            states[i] = GameDriver.memberInt(shots.get(i), "state");
        }
        // Sorting makes the comparison independent of the order in which the shots are listed.
        java.util.Arrays.sort(states);
        return states;
    }

    @Test
    public void itemsSwitchTheWeapon() throws Exception
    {
        GameDriver.toPlay();
        player = GameDriver.player();
        // Level 0 items sit in lanes 28 and 100 at y 560 and 520, and the player starts at 64,
        // 600. Going left then up picks record 2, then 3; after going up and right, going down
        // picks 5, then 4.
        GameDriver.walk(GameDriver.LEFT);
        List shots = pickUp(GameDriver.UP, 2, 1, 3);
        assertEquals("a pair", "[3, 3]", java.util.Arrays.toString(states(shots)));
        shots = pickUp(GameDriver.UP, 3, 2, 34);
        assertEquals("spread and straight, upgraded", "[20, 22, 34]", java.util.Arrays.toString(states(shots)));

        GameDriver.walk(GameDriver.UP);
        GameDriver.walk(GameDriver.RIGHT);
        shots = pickUp(GameDriver.DOWN, 5, 3, 34);
        assertEquals("the triple, down", "[35, 35, 35]", java.util.Arrays.toString(states(shots)));
        shots = pickUp(GameDriver.DOWN, 4, 2, 3);
        assertEquals("spread and straight", "[3, 3, 3]", java.util.Arrays.toString(states(shots)));
        assertFalse(GameDriver.memberBool(GameDriver.sprite(4), "active"));
    }

}
