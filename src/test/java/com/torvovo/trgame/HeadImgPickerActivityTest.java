package com.torvovo.trgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.ImageView;

import com.mirotro.sgzlbz.gp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class HeadImgPickerActivityTest {

    /** Serves a picture file through openFile, as a phone's gallery answers a content:// Uri. */
    public static class GalleryProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // No rows are served, so the picture can only be read as a stream through openFile.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri reports image/png.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Insert, delete and update change nothing and report that nothing changed.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private static Uri galleryImage(Activity activity) throws IOException {
        // 64 by 48 is not square, so a 256 by 256 result shows the picture was resized in both
        // directions, not just copied.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // The file name 7.png must match the last segment of the Uri returned below, or openFile
        // finds no file.
        try (FileOutputStream png = new FileOutputStream(new File(activity.getCacheDir(), "7.png"))) {
            // PNG at quality 100 keeps the pixels exact; the PNG encoder ignores the quality
            // value.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        Robolectric.setupContentProvider(GalleryProvider.class, "gallery");
        return Uri.parse("content://gallery/images/7.png");
    }

    @Test
    public void pickedPictureIsConfirmedAs256JpegUnderImageData() throws IOException {
        HeadImgPickerActivity activity = Robolectric.buildActivity(HeadImgPickerActivity.class).setup().get();
        Button pick = activity.findViewById(R.id.button);
        Button confirm = activity.findViewById(R.id.button2);
        // Confirm stays disabled until a picture has been chosen.
        assertFalse(confirm.isEnabled());

        pick.performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(123, request.requestCode);
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        assertEquals("image/*", request.intent.getType());
        // The pick must target the external image collection, not a single file.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, request.intent.getData());

        // The chosen picture comes back as the result's data Uri, as a gallery would return it.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(galleryImage(activity)));
        assertTrue(confirm.isEnabled());
        assertNotNull(((ImageView) activity.findViewById(R.id.imageView)).getDrawable());

        confirm.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        byte[] jpeg = shadowOf(activity).getResultIntent().getByteArrayExtra("image_data");
        // 0xFF 0xD8 is the start-of-image marker every JPEG begins with, so the bytes are a JPEG
        // and not the PNG that was picked.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // Width and height are both 256, whatever size the picked picture had.
        assertEquals(256, decoded.getWidth());
        assertEquals(256, decoded.getHeight());
    }

    @Test
    public void cancelledGalleryKeepsConfirmOffAndBackCancels() {
        HeadImgPickerActivity activity = Robolectric.buildActivity(HeadImgPickerActivity.class).setup().get();
        activity.findViewById(R.id.button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();

        // A cancelled pick with null data must leave confirm disabled and must not crash.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertFalse(activity.findViewById(R.id.button2).isEnabled());

        // Going back without confirming finishes the activity with RESULT_CANCELED.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
