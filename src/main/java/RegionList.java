/*
 * Keeps rectangles cut from one image as four ints each (x, y, width, height) in one flat array,
 * so region i sits at slots 4i to 4i+3. addRegion writes in that layout, and paintRegion and
 * getRegionWidth read it back by index.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Rectangular regions of one image, painted by index. The count given to the constructor is only
 * the starting room: addRegion makes more when it is full.
 */
public class RegionList
{

    private Image image;
    private int[] regions;
    private int count;

    public RegionList(Image image, int capacity)
    {
        this.image = image;
        regions = new int[capacity * 4];
    }

    public void addRegion(int x, int y, int w, int h)
    {
        // A full array grows by exactly four ints, one region, and the whole array is copied. With
        // capacity 2 the array holds 8 ints, and the third add makes it 12.
        if(count * 4 == regions.length)
        {
            int[] grown = new int[regions.length + 4];
            System.arraycopy(regions, 0, grown, 0, regions.length);
            regions = grown;
        }
        regions[count * 4] = x;
        regions[count * 4 + 1] = y;
        regions[count * 4 + 2] = w;
        regions[count * 4 + 3] = h;
        count++;
    }

    public void paintRegion(Graphics g, int i, int x, int y)
    {
        g.drawRegion(image, regions[i * 4], regions[i * 4 + 1], regions[i * 4 + 2], regions[i * 4 + 3], 0, x, y, 20);
    }

    public int getRegionWidth(int i)
    {
        return regions[i * 4 + 2];
    }

}
