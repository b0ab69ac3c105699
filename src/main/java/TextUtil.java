/*
 * Splits text into lines by measuring the current line's substring with the default font each time
 * a character is added. The lines are collected in a Vector and then copied into an array.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Wraps text into lines of at most a given width in pixels of the default font.
 */
public class TextUtil
{

    /**
     * Breaks at '\n' and before any character that would pass width. A single character wider
     * than width still gets a line of its own.
     */
    public static String[] wrapText(String text, int width)
    {
        Font font = Font.getDefaultFont();
        Vector lines = new Vector();
        int start = 0;
        for(int i = 0; i < text.length(); i++)
        {
            if(text.charAt(i) == '\n')
            {
                lines.addElement(text.substring(start, i));
                start = i + 1;
            } else if(i > start && font.substringWidth(text, start, i - start + 1) > width)
            {
                lines.addElement(text.substring(start, i));
                start = i;
            }
        }
        // The rest is always added, so "" yields one empty line and a text ending in '\n' ends
        // with an empty line.
        lines.addElement(text.substring(start));
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

}
