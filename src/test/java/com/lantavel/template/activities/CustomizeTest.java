/*
 * Drives the customize screen through its views and Robolectric's shadows and checks what Done
 * stores in the preferences. Colour and theme choices must tint or mark the previews and come back
 * on a new screen. A picked or captured photo is sampled, turned by its EXIF tag, cropped, stored
 * as a file and read back after the statics are cleared. The permission tests answer a request
 * only after the screen was recreated.
 */
package com.lantavel.template.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.lantavel.template.GlobalKeyboardSettings;
import com.lantavel.template.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics give real bitmap sizes, which the crop and background checks compare.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomizeTest extends AppTest {

    @Before
    public void saveInTheForeground() {
        // AsyncTask work runs on the calling thread, so the save started by Done ends before the
        // next line of the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Done must show a progress dialog, dismiss it once the save ends and finish the screen with
     * RESULT_OK.
     */
    private static void done(CustomizeActivity customize) {
        customize.doneButton.performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        idle(10);
        assertFalse(progress.isShowing());
        assertEquals(Activity.RESULT_OK, shadowOf(customize).getResultCode());
        assertTrue(customize.isFinishing());
    }

    /** Touches the colour square at x, y (0 to 1 of its sides) and presses the dialog's button. */
    private static void pickColour(CustomizeActivity customize, float x, float y, int button) {
        // The dialog opens from a click, so the looper is idled before it is read.
        customize.pickColorImage.performClick();
        idle(10);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View square = dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        // Only ACTION_DOWN is sent: a touch at 0 to 1 of each side, scaled by the measured size of
        // the square.
        square.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                x * square.getMeasuredWidth(), y * square.getMeasuredHeight(), 0));
        dialog.getButton(button).performClick();
        idle(10);
    }

    @Test
    public void theChosenLetterColourTintsThePreviewsAndIsStoredOnDone() {
        CustomizeActivity customize = start(CustomizeActivity.class);
        // The top right corner is expected to give pure red.
        pickColour(customize, 1, 0, DialogInterface.BUTTON_POSITIVE);
        PorterDuffColorFilter red = new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
        assertEquals(red, customize.pickColorImage.getColorFilter());
        assertEquals(red, customize.keyboardLettersOverlay.getDrawable().getColorFilter());
        // Cancelling a second pick must keep red as the screen's colour.
        pickColour(customize, 0, 1, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Color.RED, customize.color);
        done(customize);
        // Stored as ARGB hex: FF alpha, then FF0000 for red.
        assertEquals("#FFFF0000", sp.getString("COLOR_PICKER_COLOR", null));

        assertEquals(red, start(CustomizeActivity.class).pickColorImage.getColorFilter());
    }

    @Test
    public void theChosenThemeIsMarkedShownAndStoredOnDone() {
        CustomizeActivity customize = start(CustomizeActivity.class);
        customize.buttonTheme6.performClick();
        assertEquals(R.drawable.theme_overlay_6, shadowOf(customize.keyboardThemeOverlay.getDrawable()).getCreatedFromResId());
        assertTrue(customize.buttonTheme6.getBackground() instanceof BitmapDrawable);
        done(customize);
        // The sixth theme is stored as "5", its zero-based index.
        assertEquals("5", sp.getString(CustomizeActivity.PREF_KEYBOARD_LAYOUT, null));

        customize = start(CustomizeActivity.class);
        // A BitmapDrawable background marks only the chosen theme button.
        assertTrue(customize.buttonTheme6.getBackground() instanceof BitmapDrawable);
        assertFalse(customize.buttonTheme1.getBackground() instanceof BitmapDrawable);
    }

    /** A 2000x1600 photo whose EXIF says to turn it by 90 degrees. */
    private static void photo(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(2000, 1600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
    }

    private static int[] cropSize(CustomizeActivity customize) {
        Bitmap shown = ((BitmapDrawable) customize.cropImageView.getDrawable()).getBitmap();
        return new int[]{shown.getWidth(), shown.getHeight()};
    }

    @Test
    public void aGalleryImageIsSampledTurnedCroppedShownAndKeptInANewProcess() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CustomizeActivity customize = start(CustomizeActivity.class);
        customize.galleryButton.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(customize).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Gallery picks use request code 1; the camera uses 0.
        assertEquals(1, pick.requestCode);

        File picked = new File(app.getCacheDir(), "picked.jpg");
        photo(picked);
        shadowOf(customize).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(VISIBLE, customize.cropHolder.getVisibility());
        // The 2000x1600 photo, turned by 90 degrees, is 1600x2000; sampling to half gives
        // 800x1000.
        assertArrayEquals(new int[]{800, 1000}, cropSize(customize));
        customize.cropRotateRightBtn.performClick();
        // Turning right swaps the sides to 1000x800, and turning left swaps them back.
        assertArrayEquals(new int[]{1000, 800}, cropSize(customize));
        customize.cropRotateLeftBtn.performClick();
        assertArrayEquals(new int[]{800, 1000}, cropSize(customize));

        customize.cropDoneBtn.performClick();
        idle(10);
        assertEquals(GONE, customize.cropHolder.getVisibility());
        Bitmap background = ((BitmapDrawable) customize.keyboardBackground.getDrawable()).getBitmap();
        // The cropped result is stored and shown at 720x485.
        assertArrayEquals(new int[]{720, 485}, new int[]{background.getWidth(), background.getHeight()});
        File stored = new File(app.getFilesDir(), app.getPackageName() + "/keyboard_background.png");
        assertTrue(stored.exists());
        done(customize);
        assertEquals(stored.getAbsolutePath(), sp.getString("CUSTOM_IMAGE_LOCATION", null));

        // Clearing both statics is like a new process, so the screen must load the background from
        // the stored path.
        CustomizeActivity.croppedImage = null;
        GlobalKeyboardSettings.CUSTOM_IMAGE_LOCATION = "";
        customize = start(CustomizeActivity.class);
        assertNotNull(customize.keyboardBackground.getDrawable());
        done(customize);
        assertEquals(stored.getAbsolutePath(), sp.getString("CUSTOM_IMAGE_LOCATION", null));
    }

    @Test
    public void theCameraWritesThroughTheFileProviderOrToastsWithoutOne() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<CustomizeActivity> screen = Robolectric.buildActivity(CustomizeActivity.class).setup();
        CustomizeActivity customize = screen.get();
        // The camera path writes under external storage, which is set here.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        customize.cameraButton.performClick();
        // Without the camera feature the screen only shows a toast and starts nothing.
        assertEquals("You have no camera on your device.", ShadowToast.getTextOfLatestToast());

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        customize.cameraButton.performClick();
        ShadowActivity.IntentForResult capture = shadowOf(customize).getNextStartedActivityForResult();
        assertEquals(0, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI's authority is the app's own, so the camera writes through its file
        // provider.
        assertEquals(app.getString(R.string.app_id_string), output.getAuthority());

        // Stands in for the camera, writing the photo to the path the screen chose.
        photo(new File(customize.chosenImagePath));
        // The system may recreate the screen while the camera is in front.
        customize = screen.recreate().get();
        // No data comes back, so the recreated screen must still know chosenImagePath.
        shadowOf(customize).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(VISIBLE, customize.cropHolder.getVisibility());
        assertArrayEquals(new int[]{800, 1000}, cropSize(customize));
    }

    @Test
    public void withoutPermissionTheSourceWaitsForTheAnswer() {
        // No permission is granted here, so a source button must ask first.
        ActivityController<CustomizeActivity> screen = Robolectric.buildActivity(CustomizeActivity.class).setup();
        CustomizeActivity customize = screen.get();
        customize.galleryButton.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(customize).getLastRequestedPermission();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(customize).getNextStartedActivityForResult().intent.getAction());
        customize = screen.recreate().get();
        int granted = PackageManager.PERMISSION_GRANTED, denied = PackageManager.PERMISSION_DENIED;
        // A grant after recreation must still open the gallery that was asked for.
        customize.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{granted, granted});
        assertEquals(Intent.ACTION_PICK, shadowOf(customize).getNextStartedActivityForResult().intent.getAction());

        // A denial shows a dialog whose negative button opens the app's details in the system
        // settings.
        customize.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{denied, denied});
        AlertDialog toSettings = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clearing the queue makes the next started activity the settings one.
        shadowOf(customize).clearNextStartedActivities();
        toSettings.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(customize).getNextStartedActivity().getAction());

        // With a rationale due, the camera button shows a dialog whose positive button asks again,
        // so a new request is made.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        customize.cameraButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertNotSame(request, shadowOf(customize).getLastRequestedPermission());
    }
}
