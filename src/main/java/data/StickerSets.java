/*
 * Builds asset path lists for fifteen numbered sticker sets, each a folder with files numbered
 * from 1.png upward. Each accessor builds a new list on every call.
 */
package data;

import java.util.ArrayList;
import java.util.List;

/** The fifteen sticker sets: asset paths of placeholder images under stickers/s1 … s15. */
public class StickerSets {

    /**
     * Every set is taken to hold exactly this many files; changing it changes every set's list.
     */
    private static final int STICKERS_PER_SET = 3;

    private static List<String> set(int number) {
        List<String> paths = new ArrayList<>();
        for (int i = 1; i <= STICKERS_PER_SET; i++) {
            // For set 2 this gives stickers/s2/1.png, stickers/s2/2.png and stickers/s2/3.png.
            paths.add("stickers/s" + number + "/" + i + ".png");
        }
        return paths;
    }

    public static List<String> firstStickerSet() { return set(1); }
    public static List<String> secondStickerSet() { return set(2); }
    public static List<String> thirdStickerSet() { return set(3); }
    public static List<String> fourthStickerSet() { return set(4); }
    public static List<String> fifthStickerSet() { return set(5); }
    public static List<String> sixthStickerSet() { return set(6); }
    public static List<String> seventhStickerSet() { return set(7); }
    public static List<String> eighthStickerSet() { return set(8); }
    public static List<String> ninthStickerSet() { return set(9); }
    public static List<String> tenthStickerSet() { return set(10); }
    public static List<String> eleventhStickerSet() { return set(11); }
    public static List<String> twelfthStickerSet() { return set(12); }
    public static List<String> thirteenthStickerSet() { return set(13); }
    public static List<String> fourteenthStickerSet() { return set(14); }
    public static List<String> fifteenthStickerSet() { return set(15); }
}
