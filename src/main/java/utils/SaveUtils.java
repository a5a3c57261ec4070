/*
 * Saves bitmaps as JPEG files under the app's pictures folder, and renders a view into a bitmap of
 * a chosen size with its stickers left out.
 */
package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import editor.StickerView;
import sticker.Sticker;

public class SaveUtils {

    /** Writes the bitmap as a JPEG named name.jpg in the app's pictures folder (or its sub-folder folder). */
    public static File saveBitmap(Context context, Bitmap bitmap, String name, String folder) throws IOException {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (folder != null) {
            dir = new File(dir, folder);
        }
        // mkdirs also creates missing parents. A failure is raised here as an IOException rather
        // than surfacing later at the write.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        // An existing file with the same name is overwritten.
        File file = new File(dir, name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG has no alpha channel, so transparency is not kept; 95 is the quality on a 0 to
            // 100 scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** The view drawn with its longer side at maxSide pixels, without its stickers. */
    public static Bitmap createBitmap(View view, int maxSide) {
        // The view must be laid out, since at zero size the scale is infinite. Example: 1080x1920
        // with maxSide 3000 gives scale 1.5625 and a 1688x3000 bitmap.
        float scale = (float) maxSide / Math.max(view.getWidth(), view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(Math.round(view.getWidth() * scale), Math.round(view.getHeight() * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        List<Sticker> shown = new ArrayList<>();
        if (view instanceof StickerView) {
            for (Sticker sticker : ((StickerView) view).getStickers()) {
                // Only stickers that were shown are hidden and shown again afterwards, so stickers
                // already hidden stay hidden.
                if (sticker.isShow()) {
                    shown.add(sticker);
                    sticker.setShow(false);
                }
            }
        }
        view.draw(canvas);
        for (Sticker sticker : shown) {
            sticker.setShow(true);
        }
        return bitmap;
    }
}
