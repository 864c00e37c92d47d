/*
 * Checks ImageGridAdapter under Robolectric with two real PNG files in the cache directory, one
 * unselected and one selected. The first getView must give both the image and the overlay the size
 * passed to setLayoutParams, leave the unselected cell without a foreground, and finally show a
 * decoded bitmap. A second getView with that cell as convertView must reuse it and mark the
 * selection with a half-transparent overlay and a foreground.
 */
package com.darsh.multipleimageselect.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.darsh.multipleimageselect.R;
import com.darsh.multipleimageselect.model.ImageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ImageGridAdapterTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private ImageItem item(String name, boolean selected) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8 by 8 PNG is enough for a real decode, so the cell can end up showing a
            // BitmapDrawable.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageItem item = new ImageItem();
        item.path = file.getPath();
        item.selected = selected;
        return item;
    }

    @Test
    public void cellLoadsImageAtSizeAndMarksSelection() throws Exception {
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item("a.png", false));
        items.add(item("b.png", true));
        ImageGridAdapter adapter = new ImageGridAdapter(app, items);
        adapter.setLayoutParams(120);
        assertEquals(2, adapter.getCount());
        View cell = adapter.getView(0, null, new FrameLayout(app));
        ImageView image = cell.findViewById(R.id.image_view_image_select);
        assertEquals(120, image.getLayoutParams().width);
        assertEquals(120, cell.findViewById(R.id.view_alpha).getLayoutParams().height);
        assertNull(((FrameLayout) cell).getForeground());
        assertNotNull(image.getDrawable());
        // The bitmap arrives later, so this idles the main looper and sleeps 20 ms up to 200
        // times, about 4 seconds, before the assert below.
        for (int i = 0; i < 200 && !(image.getDrawable() instanceof BitmapDrawable); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(image.getDrawable() instanceof BitmapDrawable);

        // Passing the first cell back as convertView checks that the adapter rebinds it rather
        // than inflating a new one.
        View selected = adapter.getView(1, cell, new FrameLayout(app));
        assertSame(cell, selected);
        assertEquals(0.5f, selected.findViewById(R.id.view_alpha).getAlpha(), 0f);
        assertNotNull(((FrameLayout) selected).getForeground());
    }
}
