/*
 * Each entry of FilterNames.commands is applied to a 1x1 bitmap of rgb(200, 100, 50), and the
 * result is compared with one row of the expected table, within 2 per channel. FilterNames.names
 * supplies the failure message for each row. The test also checks that applyFilter returns a new
 * bitmap every time and never alters the source. Row 0 equals the source colour, so the first
 * command leaves the pixel unchanged.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import data.FilterNames;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFiltersTest {

    @Test
    public void eachCommandChangesPixelsAsNamedAndTheOriginalLeavesThem() {
        Bitmap source = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.rgb(200, 100, 50));
        // in the order of FilterNames.names
        int[][] expected = {{200, 100, 50}, {118, 118, 118}, {113, 113, 113}, {165, 147, 114},
                {255, 86, 0}, {189, 139, 114}, {240, 140, 90}, {160, 60, 10}, {236, 86, 11},
                {230, 100, 43}, {170, 100, 58}, {55, 155, 205}};
        // The table length must match the commands, so adding or removing a filter fails here
        // until a row is added or removed to match.
        assertEquals(expected.length, FilterNames.commands.length);
        for (int i = 0; i < expected.length; i++) {
            Bitmap result = ImageFilters.applyFilter(source, FilterNames.commands[i]);
            // A new bitmap is expected even from the command that leaves the pixel unchanged.
            assertNotSame(source, result);
            int pixel = result.getPixel(0, 0);
            int[] actual = {Color.red(pixel), Color.green(pixel), Color.blue(pixel)};
            for (int c = 0; c < 3; c++) {
                assertEquals(FilterNames.names[i], expected[i][c], actual[c], 2);
            }
        }
        // The source pixel must be unchanged after all the filters have run.
        assertEquals(Color.rgb(200, 100, 50), source.getPixel(0, 0));
    }
}
