/*
 * Drives the card flow under Robolectric: IntroActivity's storage permission and camera or gallery
 * chooser, a picked photo through downscaling and the crop Intent into PhotoCropActivity, the card
 * saved as a PNG, and PhotoListActivity passing checked cards to UploadServerActivity. Activity
 * results are injected by calling onActivityResult directly with the request codes below. Photo
 * work that finishes in the background is waited for with await, which polls while idling the main
 * looper. The tests write real PNG files into UtilsPhoto's folders, so the save and list tests
 * clear the temp card folder first to keep earlier files out of their counts.
 */
package com.ixvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.ixvarex.dialog.MDialog;
import com.ixvarex.dialog.MListDialog;
import com.ixvarex.utilis.Utils;
import com.ixvarex.utilis.UtilsPhoto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CardFlowTest {
    // IntroActivity's request codes
    private static final int CAMERA = 4097;
    private static final int GALLERY = 4098;
    private static final int CROP = 4099;

    /**
     * Writes a black width by height PNG with the JVM's ImageIO, creating parent folders first,
     * and returns the file so it can go straight into Uri.fromFile.
     */
    private static File png(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * Lets background work finish while the main looper delivers its results.
     */
    private static <T> T await(Callable<T> result) throws Exception {
        T value = null;
        // Up to 500 rounds of 10 ms, about five seconds; each round idles the main looper so
        // posted results are delivered, and the loop stops at the first non-null value.
        for (int i = 0; i < 500 && value == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            value = result.call();
        }
        // A result that never arrived fails the test here rather than later on a null.
        assertNotNull(value);
        return value;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Settles what the click posted, such as dialogs or started activities, before the test
        // inspects them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nextAsksForStoragePermissionThenOffersCameraAndGallery() {
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // With storage permission not yet granted, Next asks for READ_EXTERNAL_STORAGE before
        // offering any source.
        click(activity, R.id.btn_next);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // Denied with "don't ask again": the settings dialog leads to the app's details screen.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        MDialog settings = (MDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.permission_title_storage), settings.mTvTitle.getText().toString());
        settings.mPosBtn.performClick();
        Intent details = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.ixvarex", details.getDataString());

        // Granted in the shadow application too, so later permission checks pass and Next goes
        // straight to the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        MListDialog chooser = (MListDialog) ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        assertEquals(activity.getString(R.string.card_basic_profile_camera), chooser.mLvChoose.getAdapter().getItem(0));
        assertEquals(activity.getString(R.string.card_basic_profile_gallery), chooser.mLvChoose.getAdapter().getItem(1));

        // Row 1 is Gallery, which opens a chooser wrapping an ACTION_OPEN_DOCUMENT Intent under
        // the GALLERY code.
        chooser.mLvChoose.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(GALLERY, gallery.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, ((Intent) gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // Settles the first chooser before Next is clicked again; with permission granted the
        // chooser appears at once.
        shadowOf(Looper.getMainLooper()).idle();
        click(activity, R.id.btn_next);
        ((MListDialog) ShadowDialog.getLatestDialog()).mLvChoose.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(CAMERA, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera Intent carries EXTRA_OUTPUT, so the photo is written to a file the app chose.
        assertNotNull(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    }

    @Test
    public void galleryPhotoIsDownscaledCroppedToThePageAndOpensPhotoCrop() throws Exception {
        final IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        final ShadowActivity shadow = shadowOf(activity);
        ((CustomViewPager) activity.findViewById(R.id.vp_pager)).setCurrentItem(1, false);

        File photo = png(new File(activity.getCacheDir(), "picked.png"), 40, 60);
        // A 40 by 60 image stands as the photo picked from the gallery.
        activity.onActivityResult(GALLERY, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = await(new Callable<ShadowActivity.IntentForResult>() {
            @Override
            public ShadowActivity.IntentForResult call() {
                return shadow.getNextStartedActivityForResult();
            }
        });
        assertEquals(CROP, crop.requestCode);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop output is sized to the card, 664 by 1036 dp converted to pixels.
        assertEquals(Utils.dp2px(664f), crop.intent.getIntExtra("outputX", 0));
        assertEquals(Utils.dp2px(1036f), crop.intent.getIntExtra("outputY", 0));
        // The crop input is a downscaled copy in the photo folder, named by the last segment of
        // the crop Intent's data Uri.
        File downscaled = new File(UtilsPhoto.getPhotoFolder(), crop.intent.getData().getLastPathSegment());
        assertTrue(downscaled.length() > 0);

        // The crop screen writes its output where the crop Intent asked.
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Plays the crop app's part by writing a 30 by 40 image at the requested output path.
        png(new File(UtilsPhoto.getPhotoFolder(), output.getLastPathSegment()), 30, 40);
        // Consumes the earlier start left in the queue, so the await below returns the next one.
        shadow.getNextStartedActivity();
        activity.onActivityResult(CROP, Activity.RESULT_OK, null);
        Intent preview = await(new Callable<Intent>() {
            @Override
            public Intent call() {
                return shadow.getNextStartedActivity();
            }
        });
        assertEquals(PhotoCropActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(6, preview.getIntExtra(IntroActivity.KEY_TEMPLATE_ID, 0));
        assertEquals(R.drawable.card_temp_06, preview.getIntExtra(IntroActivity.KEY_RES_ID, 0));
        // After the crop the profile Uri points at a local file, which PhotoCropActivity shows.
        assertTrue(UtilsPhoto.isLocalUri(UtilsPhoto.getProfileUri()));
    }

    @Test
    public void photoThatCannotBeExtractedShowsTheErrorToast() throws Exception {
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ShadowToast.reset();
        // The Uri names a file that was never written, so extracting the photo fails.
        activity.onActivityResult(GALLERY, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(activity.getCacheDir(), "gone.png"))));
        final String error = activity.getString(R.string.card_detail_photo_error_toast);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Returning null keeps await polling until the error toast appears.
                return error.equals(ShadowToast.getTextOfLatestToast()) ? true : null;
            }
        });
        // A failed extraction starts no crop.
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void savingACardWritesAPngAndOpensTheList() throws Exception {
        // Cleared so that exactly one PNG is present after the save.
        for (File old : new File(UtilsPhoto.getTempFolderPhotoFolder()).listFiles()) {
            old.delete();
        }
        // A set profile Uri makes PhotoCropActivity show this image in iv_card instead of the
        // template's sample drawable.
        UtilsPhoto.setProfileUri(Uri.fromFile(png(new File(UtilsPhoto.getPhotoFolder(), "cropped.png"), 30, 40)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoCropActivity.class)
                .putExtra(IntroActivity.KEY_TEMPLATE_ID, 4).putExtra(IntroActivity.KEY_RES_ID, R.drawable.card_temp_04)
                .putExtra(IntroActivity.KEY_TEMPLATE_LAYOUT_ID, R.layout.card_template_01);
        PhotoCropActivity activity = Robolectric.buildActivity(PhotoCropActivity.class, intent).setup().get();
        final ImageView card = (ImageView) activity.findViewById(R.id.iv_card);
        // Picasso loads off the main thread, so this loop sleeps and advances the looper up to 40
        // times until the image is set.
        for (int i = 0; i < 40 && card.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        assertNotNull("the cropped photo is shown", card.getDrawable());
        click(activity, R.id.btn_next);

        // Only .png files are counted, so the .nomedia marker is left out.
        File[] saved = new File(UtilsPhoto.getTempFolderPhotoFolder()).listFiles((dir, name) -> name.endsWith(".png"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        assertEquals(PhotoListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listShowsSavedCardsAndSendsTheCheckedOnesToUpload() throws Exception {
        File folder = new File(UtilsPhoto.getTempFolderPhotoFolder());
        // The .nomedia marker is kept while old cards are removed.
        for (File old : folder.listFiles((dir, name) -> !name.equals(".nomedia"))) {
            old.delete();
        }
        // The names sort 100 before 200, so the second row shows 200.png.
        png(new File(folder, "100.png"), 20, 20);
        png(new File(folder, "200.png"), 20, 20);
        PhotoListActivity activity = Robolectric.buildActivity(PhotoListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_cards);
        assertEquals(2, list.getAdapter().getItemCount());
        // Idling laid out both rows, so getChildAt(1) is the second card.
        assertEquals(2, list.getChildCount());

        CheckBox second = (CheckBox) list.getChildAt(1).findViewById(R.id.cb_checkbox);
        // Only the second card is checked.
        second.performClick();
        assertTrue(second.isChecked());
        click(activity, R.id.btn_next);

        Intent upload = shadowOf(activity).getNextStartedActivity();
        assertEquals(UploadServerActivity.class.getName(), upload.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<Card> cards = (ArrayList<Card>) upload.getSerializableExtra("result_list");
        assertEquals(1, cards.size());
        // Only the checked card is sent, and its file travels with it.
        assertEquals("200.png", cards.get(0).cardName);
        assertFalse(cards.get(0).cardBitmap == null);
    }
}
