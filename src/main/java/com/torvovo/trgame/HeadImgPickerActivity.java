/*
 * Lets the user pick a gallery image, pan and zoom it in an ImageView, and return the framed area
 * as a 256x256 JPEG byte array in the "image_data" extra. The first button starts the picker.
 * onActivityResult decodes the chosen image, shows it and enables the second button. That button
 * captures the view, scales and compresses the image, and finishes with RESULT_OK.
 */
package com.torvovo.trgame;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.mirotro.sgzlbz.gp.R;

import uk.co.senab.photoview.PhotoViewAttacher;

public class HeadImgPickerActivity extends Activity {
    static int index = 0;
    ImageView mImageView;
    PhotoViewAttacher mAttacher;
    Button button1, button2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_header_img_picker);
        mImageView = findViewById(R.id.imageView);
        button1 = findViewById(R.id.button);
        button2 = findViewById(R.id.button2);

        // The attacher adds pinch zoom and pan to the view, and what the user frames this way is
        // what the confirm button captures.
        mAttacher = new PhotoViewAttacher(mImageView);

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                // Request code 123 is matched in onActivityResult.
                startActivityForResult(intent, 123);
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImageView.buildDrawingCache();
                // The drawing cache holds the view's pixels as displayed, after zoom, pan and
                // crop. createBitmap copies them before the cache is destroyed.
                Bitmap bmap = Bitmap.createBitmap(mImageView.getDrawingCache());
                mImageView.destroyDrawingCache();
                // Scaled to a fixed 256x256 with filtering, so a non-square view is stretched
                // rather than cropped.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmap, 256, 256, true);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                // 把压缩后的图片数据放入结果 Intent 返回
                Intent intent = new Intent();
                intent.putExtra("image_data", baos.toByteArray());
                HeadImgPickerActivity.this.setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Stays off until an image has loaded, so the capture never runs on an empty view.
        button2.setEnabled(false);

    }
    /**
     * 从相册返回之后，显示所选图片并允许确认
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("ContentValues", "onActivityResult resultCode:" + resultCode);

        if (resultCode != Activity.RESULT_OK) { // 结果码不等于成功时直接返回
            return;
        }

        if (requestCode == 111 || requestCode == 123) {
            Log.d("ContentValues", "onActivityResult:相册 " + data.getData().toString());
            ContentResolver resolver = this.getContentResolver();
            // Try-with-resources closes the stream. If opening it fails, the IOException is
            // printed and the confirm button stays disabled.
            try (InputStream stream = resolver.openInputStream(data.getData()))
            {
                Bitmap bitmap = BitmapFactory.decodeStream(stream);

                mImageView.setImageBitmap(bitmap);
                mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // update makes the attacher recompute its matrix for the new drawable. Its scale
                // type is set as well, because the attacher drives the view's matrix.
                mAttacher.update();
                mAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);

                button2.setEnabled(true);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }
}
