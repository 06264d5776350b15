// Stand-in for the Android Image Cropper's view, which no registry here serves. It holds the
// bitmap, turns it, and crops it to its middle, leaving a tenth of each side, handing the result
// to the listener later on the main looper.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {
        private final Bitmap bitmap;

        CropResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    private Bitmap bitmap;
    private OnCropImageCompleteListener listener;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        this.listener = listener;
    }

    public void rotateImage(int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    public void getCroppedImageAsync() {
        final int x = bitmap.getWidth() / 10, y = bitmap.getHeight() / 10;
        final Bitmap cropped = Bitmap.createBitmap(bitmap, x, y, bitmap.getWidth() - 2 * x, bitmap.getHeight() - 2 * y);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onCropImageComplete(CropImageView.this, new CropResult(cropped));
            }
        });
    }
}
