package com.geo.location;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Draws a list's rows into one image and stores it as a JPEG on external storage.
 */
public class ScreenshotCapture {

    /**
     * Draws the first rowCount rows of the list's adapter one below the other (the whole view when
     * it has no adapter), at the list's width or, while the list is not laid out, the item's. The
     * JPEG goes to folder under external storage.
     *
     * @return the written file, or null when nothing could be drawn or written
     */
    public static File captureScreenshot(View list, View item, int rowCount, String folder) {
        try {
            int width = list.getWidth();
            if (width <= 0 && item != null) {
                width = item.getWidth();
            }
            if (width <= 0) {
                return null;
            }

            ArrayList<View> rows = new ArrayList<>();
            int height = 0;
            Adapter adapter = list instanceof AdapterView ? ((AdapterView<?>) list).getAdapter() : null;
            if (adapter != null) {
                int count = Math.min(rowCount, adapter.getCount());
                for (int i = 0; i < count; i++) {
                    View row = adapter.getView(i, null, (ViewGroup) list);
                    row.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
                    rows.add(row);
                    height += row.getMeasuredHeight();
                }
            } else {
                rows.add(list);
                height = list.getHeight();
            }
            if (height <= 0) {
                return null;
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            for (View row : rows) {
                row.draw(canvas);
                canvas.translate(0, row.getHeight());
            }

            File dir = new File(Environment.getExternalStorageDirectory(), folder);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return null;
            }
            File file = new File(dir, "screenshot_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            bitmap.recycle();
            return written ? file : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
