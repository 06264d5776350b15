/*
 * Lets the user restyle a keyboard preview and saves the choices to the default shared
 * preferences: a letter tint picked in a color dialog, one of eight theme overlays, and a
 * background photo from the camera or the gallery. A photo goes from onActivityResult through
 * decodeSampledBitmapFromResource, which downsamples it and applies EXIF rotation, into the crop
 * view. The crop listener scales the result to 720x485, keeps it in the static croppedImage and
 * writes it as keyboard_background.png under the app's files directory. Choices stay in fields
 * (color, currentTheme, imagePath) until Done runs SaveCustomization, which stores them and
 * finishes with RESULT_OK. A banner and a back-press interstitial come from the WebelinxAdManager
 * singleton, whose listener this activity sets in onCreate and onResume.
 */
package com.lantavel.template.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;
import com.lantavel.template.GlobalKeyboardSettings;
import com.lantavel.template.Manager.WebelinxAdManager;
import com.lantavel.template.R;
import com.lantavel.template.SharedPreferencesCompat;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import yuku.ambilwarna.AmbilWarnaDialog;

public class CustomizeActivity extends Activity implements View.OnClickListener, WebelinxAdManager.AdManagerListener {

    /**
     * Preference key for the theme index. onCreate reads it and SaveCustomization writes it, both
     * as a string.
     */
    public static final String PREF_KEYBOARD_LAYOUT= "pref_keyboard_layout";

    TextView fontColorText, buttonShapeText, backgroundText, btnDoneText;
    Typeface typeface;
    ImageView pickColorImage, keyboardBackground, keyboardThemeOverlay, keyboardLettersOverlay, cameraButton, galleryButton, cropDoneBtn, cropRotateLeftBtn, cropRotateRightBtn;
    /**
     * Letter tint as an ARGB int. It starts as white, initializeViews replaces it with the stored
     * color, and openDialog changes it. It is only saved when SaveCustomization runs.
     */
    int color = Color.WHITE;
    Drawable lettersDrawable;
    ColorFilter letterColorFilter;
    RelativeLayout buttonTheme1, buttonTheme2, buttonTheme3, buttonTheme4, buttonTheme5, buttonTheme6, buttonTheme7, buttonTheme8;
    RelativeLayout doneButton, cropHolder;
    /**
     * Index 0 to 7 of the selected theme, matching the cases in changeThemeButton. Clicks change
     * it in memory, and SaveCustomization saves it.
     */
    public static int currentTheme=0;
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    /**
     * Absolute path of the written keyboard_background.png, or "" when there is no image or the
     * write failed. SaveCustomization stores this value as CUSTOM_IMAGE_LOCATION.
     */
    String imagePath;
    /**
     * File the camera was told to write into. It is set in openCamera and kept across recreation
     * by onSaveInstanceState, so onActivityResult can find the photo after the camera returns.
     */
    String chosenImagePath;
    CropImageView cropImageView;
    /**
     * Static bitmap that setStoredImage writes to disk. It comes from the crop listener or from
     * getStoredImage, and it stays set while the class is loaded.
     */
    public static Bitmap croppedImage;
    RelativeLayout BannerHolder;
    View header;
    ImageView headerBackBtn;

    /**
     * Order matters: onRequestPermissionsResult reads grantResults[0] and [1] and permissions[0]
     * and [1] from this two-entry array.
     */
    private static String[] PERMISSION_LIST = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * True only when both storage permissions are known to be granted. It decides whether a camera
     * or gallery click opens the source at once or asks for permissions first.
     */
    private boolean appIsUsable;
    private static int PERMISSION_REQUEST = 0;
    private static final int MODE_CAMERA = 0;
    private static final int MODE_GALLERY = 1;
    /**
     * Source the user asked for before the permission request, so onRequestPermissionsResult can
     * open the same source once access is granted.
     */
    private int MODE_SELECTED = MODE_CAMERA;
    @SuppressWarnings({"MissingPermission"})
    private void requestPermissions() {
        // The rationale check is true for a permission the user denied earlier without asking not
        // to be asked again. In that case an explanation dialog comes first, and the request
        // starts from its Ok button. Otherwise the system request is shown directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setTitle(getString(R.string.permission_have_to));
            adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(CustomizeActivity.this, PERMISSION_LIST, PERMISSION_REQUEST);
                }
            });
            AlertDialog dialogA = adb.create();
            dialogA.show();
        } else {
            ActivityCompat.requestPermissions(this, PERMISSION_LIST, PERMISSION_REQUEST);
        }
    }

    @SuppressWarnings({"MissingPermission"})
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request started by requestPermissions is handled. If grantResults does not have
        // two entries, as when the request is cancelled and the array is empty, nothing changes.
        if (requestCode == PERMISSION_REQUEST) {
            if (grantResults.length == 2 && (grantResults[0] == PackageManager.PERMISSION_DENIED || grantResults[1] == PackageManager.PERMISSION_DENIED)) {
                appIsUsable = false;
                // When the system will show no rationale for either permission after a denial,
                // asking again would not show a prompt. The user is offered the app's system
                // details screen instead, where the permissions can be turned on by hand.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        permissions[0])
                        && !ActivityCompat.shouldShowRequestPermissionRationale(this,
                        permissions[1])) {
                    AlertDialog.Builder adb = new AlertDialog.Builder(this);
                    adb.setTitle(getString(R.string.permission_have_to));
                    adb.setNegativeButton("Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent settingsIntent = new Intent();
                            settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            settingsIntent.setData(Uri.parse("package:" + getPackageName()));
                            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            startActivity(settingsIntent);
                        }
                    });
                    adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog dialogA = adb.create();
                    dialogA.show();
                }
            } else if (grantResults.length == 2 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                Log.v("PERMISSION_TEST", "wams instantiate 1");
                appIsUsable = true;
                if (MODE_SELECTED == MODE_CAMERA) {
                    openCamera();
                } else
                    openGalery();
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Expects the banner that initBannerAM or onBannerClicked added to be the holder's first
        // child, and releases that ad view along with the screen.
        AdView adView = (AdView) BannerHolder.getChildAt(0);
        adView.destroy();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customize);
        // Creates the ad manager singleton if none exists, using the application context so it
        // does not hold on to this activity.
        if(WebelinxAdManager.getInstance()==null){
            new WebelinxAdManager(getApplicationContext());
        }
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sp.edit();
        // The layout index is stored as a string. A stored value that is not a number makes
        // Integer.valueOf throw NumberFormatException here.
        currentTheme = Integer.valueOf(sp.getString(PREF_KEYBOARD_LAYOUT,"0"));
        // The camera's photo path and the source waiting for permission survive the screen being
        // recreated while the camera or the permission request is in front.
        if (savedInstanceState != null) {
            chosenImagePath = savedInstanceState.getString("chosenImagePath");
            MODE_SELECTED = savedInstanceState.getInt("MODE_SELECTED");
        }
        // getStoredImage reads the stored background's location from the keyboard's settings.
        GlobalKeyboardSettings.CUSTOM_IMAGE_LOCATION = sp.getString("CUSTOM_IMAGE_LOCATION", "");
        // Storage permissions are checked at runtime only from Android M on. On earlier versions
        // they are granted at install, so the app is treated as usable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED)) {
                appIsUsable = true;
            } else {
                appIsUsable = false;
            }
        } else {
            appIsUsable = true;
        }
        if(WebelinxAdManager.getInstance()!=null){
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }

        // initializeViews must run before initBannerAM, because it is the step that finds
        // BannerHolder. Otherwise initBannerAM would see null and add no banner.
        initializeViews();

        initBannerAM();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("chosenImagePath", chosenImagePath);
        outState.putInt("MODE_SELECTED", MODE_SELECTED);
    }

    private void initBannerAM() {
        // With a manager instance, the banner goes into the BannerLayout holder. Without one, the
        // code switches to the adsdkContent holder and clears it, and the banner is added only if
        // an instance exists by then.
        if (BannerHolder != null) {
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            } else {
                BannerHolder = findViewById(R.id.adsdkContent);
                BannerHolder.removeAllViews();
                if (WebelinxAdManager.getInstance() != null) {
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
                }
            }
        }
    }

    private void initializeViews() {
        BannerHolder = findViewById(R.id.BannerLayout);
        typeface = Typeface.createFromAsset(getAssets(), "arial.ttf");
        fontColorText = findViewById(R.id.font_color_text);
        fontColorText.setTypeface(typeface);
        buttonShapeText = findViewById(R.id.pick_button_text);
        buttonShapeText.setTypeface(typeface);
        backgroundText = findViewById(R.id.select_background_text);
        backgroundText.setTypeface(typeface);
        btnDoneText = findViewById(R.id.btn_done_text);
        btnDoneText.setTypeface(typeface);

        header = findViewById(R.id.header);
        headerBackBtn = header.findViewById(R.id.back_button);
        headerBackBtn.setOnClickListener(this);

        pickColorImage = findViewById(R.id.font_color_image);
        pickColorImage.setOnClickListener(this);
        // Reads the saved color with white as the default, and tints both the picker icon and the
        // letter overlay. SRC_ATOP keeps the drawable's alpha and replaces its colors, so only the
        // letter shapes take the tint.
        color = Color.parseColor(sp.getString("COLOR_PICKER_COLOR", "#ffffff"));
        lettersDrawable = getResources().getDrawable(R.drawable.letters_overlay);
        letterColorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        lettersDrawable.setColorFilter(letterColorFilter);
        pickColorImage.setColorFilter(color);

        buttonTheme1 = findViewById(R.id.pick_button_bg_1);
        buttonTheme2 = findViewById(R.id.pick_button_bg_2);
        buttonTheme3 = findViewById(R.id.pick_button_bg_3);
        buttonTheme4 = findViewById(R.id.pick_button_bg_4);
        buttonTheme5 = findViewById(R.id.pick_button_bg_5);
        buttonTheme6 = findViewById(R.id.pick_button_bg_6);
        buttonTheme7 = findViewById(R.id.pick_button_bg_7);
        buttonTheme8 = findViewById(R.id.pick_button_bg_8);

        buttonTheme1.setOnClickListener(this);
        buttonTheme2.setOnClickListener(this);
        buttonTheme3.setOnClickListener(this);
        buttonTheme4.setOnClickListener(this);
        buttonTheme5.setOnClickListener(this);
        buttonTheme6.setOnClickListener(this);
        buttonTheme7.setOnClickListener(this);
        buttonTheme8.setOnClickListener(this);

        galleryButton = findViewById(R.id.select_background_gallery);
        galleryButton.setOnClickListener(this);
        cameraButton = findViewById(R.id.select_background_camera);
        cameraButton.setOnClickListener(this);

        keyboardBackground = findViewById(R.id.select_background_image);
        keyboardThemeOverlay = findViewById(R.id.theme_buttons_overlay);
        keyboardLettersOverlay = findViewById(R.id.font_color_overlay);
        keyboardLettersOverlay.setImageDrawable(lettersDrawable);

        doneButton = findViewById(R.id.btn_done_customize);
        doneButton.setOnClickListener(this);

        cropHolder = findViewById(R.id.crop_holder_layout);
        cropHolder.setVisibility(View.GONE);

        cropDoneBtn = findViewById(R.id.image_crop_done_btn);
        cropRotateLeftBtn = findViewById(R.id.rotate_left_btn);
        cropRotateRightBtn = findViewById(R.id.rotate_right_btn);
        cropDoneBtn.setOnClickListener(this);
        cropRotateLeftBtn.setOnClickListener(this);
        cropRotateRightBtn.setOnClickListener(this);

        cropImageView = findViewById(R.id.crop_image_view);
        // getCroppedImageAsync in onClick delivers its result here. The crop is scaled to exactly
        // 720x485 whatever its aspect ratio, so a square crop gets stretched sideways. It is then
        // shown and written to disk right away.
        cropImageView.setOnCropImageCompleteListener(new CropImageView.OnCropImageCompleteListener() {
            @Override
            public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
                croppedImage = Bitmap.createScaledBitmap(result.getBitmap(), 720, 485, false);
                keyboardBackground.setImageBitmap(croppedImage);
                setStoredImage();
            }
        });

        // Starts with no image. getStoredImage below sets the path again if a saved background
        // file exists.
        imagePath = "";

        changeThemeButton(currentTheme);
        getStoredImage();
    }

    /**
     * Clears all eight buttons, then highlights the one for the index and swaps in its overlay. An
     * index outside 0 to 7 leaves every button clear and keeps the previous overlay.
     */
    void changeThemeButton(int theme) {
        buttonTheme1.setBackgroundColor(Color.TRANSPARENT);
        buttonTheme2.setBackgroundColor(Color.TRANSPARENT);
        buttonTheme3.setBackgroundColor(Color.TRANSPARENT);
        buttonTheme4.setBackgroundColor(Color.TRANSPARENT);
        buttonTheme5.setBackgroundColor(Color.TRANSPARENT);
        buttonTheme6.setBackgroundColor(Color.TRANSPARENT);
        buttonTheme7.setBackgroundColor(Color.TRANSPARENT);
        buttonTheme8.setBackgroundColor(Color.TRANSPARENT);
        switch (theme) {
            case 0:
                // View.setBackground exists from Jelly Bean on. Older versions use
                // setBackgroundResource with the same drawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    buttonTheme1.setBackground(getResources().getDrawable(R.drawable.btn_theme_selected));
                } else {
                    buttonTheme1.setBackgroundResource(R.drawable.btn_theme_selected);
                }
                keyboardThemeOverlay.setImageResource(R.drawable.theme_overlay_1);
                break;
            case 1:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    buttonTheme2.setBackground(getResources().getDrawable(R.drawable.btn_theme_selected));
                } else {
                    buttonTheme2.setBackgroundResource(R.drawable.btn_theme_selected);
                }
                keyboardThemeOverlay.setImageResource(R.drawable.theme_overlay_2);
                break;
            case 2:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    buttonTheme3.setBackground(getResources().getDrawable(R.drawable.btn_theme_selected));
                } else {
                    buttonTheme3.setBackgroundResource(R.drawable.btn_theme_selected);
                }
                keyboardThemeOverlay.setImageResource(R.drawable.theme_overlay_3);
                break;
            case 3:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    buttonTheme4.setBackground(getResources().getDrawable(R.drawable.btn_theme_selected));
                } else {
                    buttonTheme4.setBackgroundResource(R.drawable.btn_theme_selected);
                }
                keyboardThemeOverlay.setImageResource(R.drawable.theme_overlay_4);
                break;
            case 4:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    buttonTheme5.setBackground(getResources().getDrawable(R.drawable.btn_theme_selected));
                } else {
                    buttonTheme5.setBackgroundResource(R.drawable.btn_theme_selected);
                }
                keyboardThemeOverlay.setImageResource(R.drawable.theme_overlay_5);
                break;
            case 5:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    buttonTheme6.setBackground(getResources().getDrawable(R.drawable.btn_theme_selected));
                } else {
                    buttonTheme6.setBackgroundResource(R.drawable.btn_theme_selected);
                }
                keyboardThemeOverlay.setImageResource(R.drawable.theme_overlay_6);
                break;
            case 6:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    buttonTheme7.setBackground(getResources().getDrawable(R.drawable.btn_theme_selected));
                } else {
                    buttonTheme7.setBackgroundResource(R.drawable.btn_theme_selected);
                }
                keyboardThemeOverlay.setImageResource(R.drawable.theme_overlay_7);
                break;
            case 7:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    buttonTheme8.setBackground(getResources().getDrawable(R.drawable.btn_theme_selected));
                } else {
                    buttonTheme8.setBackgroundResource(R.drawable.btn_theme_selected);
                }
                keyboardThemeOverlay.setImageResource(R.drawable.theme_overlay_8);
                break;
            default:
                break;
        }
    }

    private void getStoredImage() {
        // The stored location is only checked for being non-empty. The file loaded is always the
        // fixed keyboard_background.png under filesDir/packageName, the same one setStoredImage
        // writes.
        if (!GlobalKeyboardSettings.CUSTOM_IMAGE_LOCATION.equalsIgnoreCase("")) {
            File root = getFilesDir();
            File dir = new File(root.getAbsolutePath() + File.separator + getPackageName());
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File image = new File(dir, "keyboard_background.png");
            // If the preference is set but the file is gone, imagePath goes back to "".
            // SaveCustomization would then store an empty location unless a new crop has been
            // made.
            if (image.exists()) {
                croppedImage = BitmapFactory.decodeFile(image.getAbsolutePath());
                keyboardBackground.setImageBitmap(croppedImage);
                imagePath = image.getAbsolutePath();
                Log.v("CROP_TEST", "file exists");
            } else {
                imagePath = "";
                Log.v("CROP_TEST", "file doesn't exist");
            }
        }
    }

    /**
     * Overwrites a single PNG under the app's files dir, so the quality argument has no effect. It
     * is called from the crop listener and from SaveCustomization. On any exception it logs, closes
     * the stream and clears imagePath, so no location of a broken file is stored.
     */
    private void setStoredImage() {
        // With no bitmap nothing is written, and imagePath keeps its current value.
        if (croppedImage != null) {
            File root = getFilesDir();
            File dir = new File(root.getAbsolutePath() + File.separator + getPackageName());
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File image = new File(dir, "keyboard_background.png");
            try (FileOutputStream out = new FileOutputStream(image)) {
                croppedImage.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                imagePath = image.getAbsolutePath();
                Log.v("SET_BACKGROUND_TEST", "location saved in editor!");

                // Notifies the media scanner about the written file. The completion callback does
                // nothing, so the method does not wait for the scan.
                MediaScannerConnection.scanFile(this, new String[]{image.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
            } catch (Exception e) {
                Log.e("CROP_TEST", e.toString());
                imagePath = "";
            }
        }
    }

    void openDialog(boolean supportsAlpha) {
        // The dialog opens on the current color. Ok stores the new color in the field and redraws
        // the preview, while cancel leaves everything as it was. Nothing is saved until Done.
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, color, supportsAlpha, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                CustomizeActivity.this.color = color;
                displayColor();
            }

            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
            }
        });
        dialog.show();
    }

    void displayColor() {
        // %06X prints the full ARGB int. For opaque white, 0xFFFFFFFF, it gives "#FFFFFFFF", an
        // #AARRGGBB string that Color.parseColor can read back.
        Log.v("COLOR_TEST", "color: " + String.format("#%06X", color));
        pickColorImage.setColorFilter(color);
        letterColorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        lettersDrawable.setColorFilter(letterColorFilter);
        keyboardLettersOverlay.setImageDrawable(lettersDrawable);
    }

    void openGalery() {
        Intent pickIntent = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");
        // Request code 1 matches the gallery case in onActivityResult.
        startActivityForResult(pickIntent, 1);
    }

    void openCamera() {
        // FEATURE_CAMERA reports a back-facing camera. Without one, the user only gets a toast.
        if (hasCamera()) {
            Uri contentUri;
            Intent cameraIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                File f = createImageFile();
                // The path is recorded before the camera starts, because the camera result does
                // not return it. onActivityResult needs this path both to decode the photo and to
                // read its EXIF orientation.
                chosenImagePath = f.getAbsolutePath();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    contentUri = FileProvider.getUriForFile(this, getString(R.string.app_id_string), f);
                } else {
                    contentUri = Uri.fromFile(f);
                }

                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                startActivityForResult(cameraIntent, 0);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else
            Toast.makeText(getApplicationContext(), "You have no camera on your device.", Toast.LENGTH_LONG).show();
    }

    public boolean hasCamera() {
        return getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA);
    }

    private File createImageFile() throws IOException {
        // The public Pictures directory is created if needed, and the file name is fixed. Each
        // photo therefore overwrites the last one.
        File path = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        path.mkdirs();
        return new File(path, "photo_keyboard_image.jpg");
    }

    @Override
    public void onBackPressed() {
        // The "Customize" flag is set on every back press, including the header back button. The
        // screen finishes at once; an interstitial shows over the settings screen below, and the
        // flag tells that screen's onInterstitialClose not to finish on this ad's close.
        super.onBackPressed();
        SharedPreferences sharedPref = getSharedPreferences("Customize", Context.MODE_PRIVATE);
        sharedPref.edit().putBoolean("Customize", true).apply();
        if (WebelinxAdManager.getInstance() != null) {
            // If showAd returns false, finish is called here. Otherwise onInterstitialClose
            // finishes the screen when that ad closes. With no manager instance, only
            // super.onBackPressed runs.
            if (!WebelinxAdManager.getInstance().showAd(getString(R.string.CustomizeKbBack))) {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.font_color_image:
                openDialog(false);
                break;
            case R.id.pick_button_bg_1:
                // Theme clicks only change the preview and the in-memory index. The choice is
                // stored only when Done runs SaveCustomization.
                currentTheme = 0;
                changeThemeButton(currentTheme);
                break;
            case R.id.pick_button_bg_2:
                currentTheme = 1;
                changeThemeButton(currentTheme);
                break;
            case R.id.pick_button_bg_3:
                currentTheme = 2;
                changeThemeButton(currentTheme);
                break;
            case R.id.pick_button_bg_4:
                currentTheme = 3;
                changeThemeButton(currentTheme);
                break;
            case R.id.pick_button_bg_5:
                currentTheme = 4;
                changeThemeButton(currentTheme);
                break;
            case R.id.pick_button_bg_6:
                currentTheme = 5;
                changeThemeButton(currentTheme);
                break;
            case R.id.pick_button_bg_7:
                currentTheme = 6;
                changeThemeButton(currentTheme);
                break;
            case R.id.pick_button_bg_8:
                currentTheme = 7;
                changeThemeButton(currentTheme);
                break;
            case R.id.select_background_camera:
                // Without permission, the source is remembered before the request.
                // onRequestPermissionsResult then opens the camera itself once both permissions
                // are granted.
                if (appIsUsable == true) {
                    openCamera();
                } else {
                    MODE_SELECTED = MODE_CAMERA;
                    requestPermissions();
                }
                break;
            case R.id.select_background_gallery:
                if (appIsUsable == true) {
                    openGalery();
                } else {
                    MODE_SELECTED = MODE_GALLERY;
                    requestPermissions();
                }
                break;
            case R.id.btn_done_customize:
                // Writes the image and the preferences off the UI thread. The task finishes the
                // activity when it is done.
                new SaveCustomization().execute();
                break;
            case R.id.image_crop_done_btn:
                // The crop is delivered later to the listener set in initializeViews. The holder
                // is hidden right away, without waiting for that callback.
                cropImageView.getCroppedImageAsync();
                cropHolder.setVisibility(View.GONE);
                break;
            case R.id.rotate_left_btn:
                // Rotates the image inside the crop view by a quarter turn, counterclockwise for
                // -90 and clockwise for 90.
                cropImageView.rotateImage(-90);
                break;
            case R.id.rotate_right_btn:
                cropImageView.rotateImage(90);
                break;
            case R.id.back_button:
                onBackPressed();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the crop holder stays hidden and the current
        // background is kept.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0: // Camera
                    // Asks the media scanner to index the new photo in the public Pictures
                    // directory before it is decoded.
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    File f = new File(chosenImagePath);
                    Log.v("CROP_TEST", "chosenImagePath = " + chosenImagePath);
                    Uri contentUri = Uri.fromFile(f);
                    mediaScanIntent.setData(contentUri);
                    sendBroadcast(mediaScanIntent);
                    try {
                        // MODE_CAMERA makes the decoder read orientation from chosenImagePath.
                        Bitmap bmp = decodeSampledBitmapFromResource(contentUri, 720, 720, MODE_CAMERA);
                        // Decoding is capped near 720 pixels per side. The sample size only ever
                        // halves the image, so one side can stay larger than 720.
                        Log.v("BITMAP_DECODE_TEST", bmp.getWidth() + "x" + bmp.getHeight());
                        cropHolder.setVisibility(View.VISIBLE);
                        cropImageView.setImageBitmap(bmp);
                    } catch (IOException e) {
                        Toast.makeText(getApplicationContext(), "Please try again.", Toast.LENGTH_LONG).show();
                    }
                    break;
                case 1: // Gallery
                    try {
                        // The gallery result carries the picked content uri in its data.
                        // MODE_GALLERY resolves a file path from it for orientation.
                        Uri imageUri = data.getData();
                        Bitmap bmp = decodeSampledBitmapFromResource(imageUri, 720, 720, MODE_GALLERY);
                        Log.v("BITMAP_DECODE_TEST", bmp.getWidth() + "x" + bmp.getHeight());
                        cropHolder.setVisibility(View.VISIBLE);
                        cropImageView.setImageBitmap(bmp);

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Helper method to access the image file from the uri
     */
    public String getPath(Uri contentUri) {
        String res = null;
        Cursor cursor = null;
        try {

            // Asks the provider for the DATA column, the file path behind a media uri. If there is
            // no row, the result is null.
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                res = cursor.getString(column_index);
            }
        } catch (Exception e) {
            res = contentUri.getPath();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }

    public Bitmap decodeSampledBitmapFromResource(
            Uri res,
            int reqWidth, int reqHeight, int mode) throws IOException {
        int rotation_angle = 0;
        String imgPath;
        int rotation_tag = ExifInterface.ORIENTATION_NORMAL;
        // Gallery images resolve their path from the uri, camera images use the saved path
        if (mode == MODE_GALLERY) {
            imgPath = getPath(res);
        } else
            imgPath = chosenImagePath;

        // The whole image is read into memory once, so both decode passes use the same bytes
        // without opening the stream again. If the read fails, the helper returns null and this
        // method throws IOException.
        InputStream imageStream = getContentResolver().openInputStream(res);
        byte[] bytes = convertInputStreamToByteArray(imageStream);
        if (bytes == null) {
            throw new IOException("Could not read " + res);
        }

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, the first pass fills in only outWidth and outHeight, which
        // calculateInSampleSize needs.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        imageStream.close();

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        try {
            // Orientation comes from the file at imgPath, not from the uri. A null or unreadable
            // path throws, and the catch below returns the bitmap without rotation.
            ExifInterface exif = new ExifInterface(imgPath);
            Log.v("ROTATION_TEST", "res.getPath() = " + res.getPath());
            String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            if (orientString != null) {
                rotation_tag = Integer.parseInt(orientString);
            } else {
                rotation_tag = ExifInterface.ORIENTATION_NORMAL;
            }

            // Only the three pure rotations are applied. Flipped or transposed orientation values
            // leave the angle at 0, so those images are returned as decoded.
            if (rotation_tag == ExifInterface.ORIENTATION_ROTATE_90)
                rotation_angle = 90;
            if (rotation_tag == ExifInterface.ORIENTATION_ROTATE_180)
                rotation_angle = 180;
            if (rotation_tag == ExifInterface.ORIENTATION_ROTATE_270)
                rotation_angle = 270;

            Log.v("ROTATION_TEST", "rotation angle = " + rotation_angle);

            if (rotation_angle != 0) {

                // Getting width & height of the given image.
                int w = bmp.getWidth();
                int h = bmp.getHeight();

                // Setting pre rotate
                Matrix mtx = new Matrix();
                mtx.postRotate(rotation_angle);

                // Rotating Bitmap
                bmp = Bitmap.createBitmap(bmp, 0, 0, w, h, mtx, true);
            }
        } catch (Exception e) {
            // Any EXIF failure is only logged, and the method still returns the decoded bitmap
            // without rotation.
            Log.v("EXIF", e.getMessage());
        }


        return bmp;
    }

    public int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        Log.v("CROP_TEST", width + "x" + height);
        int inSampleSize = 1;

        // Images that already fit within both limits keep a sample size of 1 and are decoded at
        // full size.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                // Example: 4000x3000 with 720x720 requested gives halves of 2000 and 1500. At 1,
                // 1500>720 and 2000>720, so it doubles to 2. At 2, 750 and 1000 still pass, so it
                // doubles to 4. At 4, 375 fails, so 4 is returned and the decode comes out about
                // 1000x750.
                inSampleSize *= 2;
            }
        }
        Log.v("CROP_TEST", "inSampleSize = " + inSampleSize);
        return inSampleSize;
    }

    /**
     * Reads in 1 KiB chunks until end of stream and closes the input stream. It returns null when
     * a read fails.
     */
    public static byte[] convertInputStreamToByteArray(InputStream inputStream) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] data = new byte[1024];
            int count;
            // read returns the number of bytes filled, which can be fewer than 1024, so only that
            // many bytes are copied each time.
            while ((count = inputStream.read(data)) != -1) {
                bos.write(data, 0, count);
            }
            bos.flush();
            // Closing a ByteArrayOutputStream has no effect on its buffer, so toByteArray still
            // returns everything written.
            bos.close();
            inputStream.close();
            return bos.toByteArray();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is set again on every resume, as in onCreate. This lets interstitial close
        // events reach this screen after it returns from the camera, the gallery or the settings
        // screen.
        if(WebelinxAdManager.getInstance()!=null){
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }
        // BannerHolder is only null here if initializeViews found no BannerLayout. In that case
        // the adsdkContent holder is used, as in initBannerAM.
        if (BannerHolder == null) {
            BannerHolder = findViewById(R.id.adsdkContent);
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }
    }


    @Override
    public void onInterstitialShow(String which) {
    }

    @Override
    public void onInterstitialClose(String which) {
        // Only the interstitial started by onBackPressed finishes this screen. Other ads closing
        // are ignored.
        if (which.equalsIgnoreCase(getString(R.string.CustomizeKbBack))) {
            finish();
        }
    }




    @Override
    public void onNativeLoaded(NativeAd nativeAd) {

    }

    @Override
    public void onNativeClicked() {

    }

    @Override
    public void onBannerClicked() {
        // The clicked banner is taken to be the holder's first child. It is destroyed and replaced
        // with a new banner from the manager.
        AdView adView = (AdView) BannerHolder.getChildAt(0);
        adView.destroy();
        BannerHolder.removeAllViews();
        if (WebelinxAdManager.getInstance() != null) {
            BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
        }
    }

    /**
     * Saves all the choices off the UI thread behind a progress dialog that cannot be cancelled,
     * then finishes the screen with RESULT_OK.
     */
    class SaveCustomization extends AsyncTask<Integer, Integer, Integer> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the UI thread before doInBackground starts, so the dialog covers the
            // whole save.
            progressDialog = new ProgressDialog(CustomizeActivity.this);
            progressDialog.setMessage("Almost done.");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            System.gc();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The result is set before finish, so the screen that started this one receives
            // RESULT_OK once it closes.
            setResult(RESULT_OK);
            finish();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            Log.v("PROGRESS_TEST", "progress: " + values);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // Writes croppedImage to disk again, which can be a new crop or the image loaded by
            // getStoredImage. This also brings imagePath up to date before it is stored. With no
            // bitmap, imagePath keeps its current value.
            setStoredImage();
            // The two keys are cleared and applied, and then set again below. The final values
            // come from the second apply.
            editor.putString("CUSTOM_IMAGE_LOCATION", "");
            editor.putString("COLOR_PICKER_COLOR", "");
            SharedPreferencesCompat.apply(editor);
            Log.v("IMAGE_TEST", imagePath);
            // An empty imagePath stores an empty location, which makes getStoredImage skip loading
            // next time.
            editor.putString("CUSTOM_IMAGE_LOCATION", imagePath);
            // The theme is stored with String.valueOf to match the Integer.valueOf in onCreate.
            // The color is stored as "#AARRGGBB", for example "#FFFFFFFF" for opaque white, which
            // initializeViews can parse back.
            editor.putString(PREF_KEYBOARD_LAYOUT, String.valueOf(currentTheme));
            editor.putString("COLOR_PICKER_COLOR", String.format("#%06X", color));
            SharedPreferencesCompat.apply(editor);
            return null;
        }
    }
}
