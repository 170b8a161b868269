/*
 * Runs the upload screen against a real image server started on a free local port, with uploads
 * stored in a temporary folder. Each test saves card files and opens the screen with them in the
 * result_list extra. It then types the server address, presses next, and waits on the main looper
 * for the result dialog. Last it checks the stored files, the server's image list or the next
 * screen. A signed-in user is written to Prefs first, and stored records must carry that user's
 * id, name and login type.
 */
package com.ixvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvarex.dialog.MDialog;
import com.ixvarex.dialog.MProgressDialog;
import com.ixvarex.utilis.UtilsPhoto;
import com.sun.net.httpserver.HttpServer;

import imageserver.ImageServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class UploadServerActivityTest {
    /**
     * JUnit creates this folder before each test and deletes it after; the server writes uploaded
     * files into it.
     */
    @Rule
    public TemporaryFolder uploads = new TemporaryFolder();
    private HttpServer server;
    private String address;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is then read back to build the address
        // the screen is given.
        server = ImageServer.start("127.0.0.1", 0, uploads.getRoot());
        address = "127.0.0.1:" + server.getAddress().getPort();
        // These three values must reappear in each stored record as refId, userName and loginType.
        Prefs.putString(Prefs.USER_ID, "u1");
        Prefs.putString(Prefs.USER_NAME, "Ann");
        Prefs.putString(Prefs.LOGIN_TYPE, "google");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Opens the screen as PhotoListActivity does, with one saved card file for each name.
     */
    private UploadServerActivity open(String... cardNames) throws Exception {
        ArrayList<Card> cards = new ArrayList<>();
        for (String name : cardNames) {
            // Each card file is written into the folder that UtilsPhoto reports for temporary
            // photos.
            File file = new File(UtilsPhoto.getTempFolderPhotoFolder(), name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Seven bytes, which is the size the server must later report for each upload.
                out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
            }
            Card card = new Card();
            card.cardBitmap = file;
            card.cardName = name;
            cards.add(card);
        }
        // The cards travel in the result_list extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadServerActivity.class).putExtra("result_list", cards);
        return Robolectric.buildActivity(UploadServerActivity.class, intent).setup().get();
    }

    private static void pressNext(Activity activity, String address) {
        ((EditText) activity.findViewById(R.id.et_ip)).setText(address);
        activity.findViewById(R.id.btn_next).performClick();
        // Runs the click's posted work so the progress dialog, or an immediate error dialog,
        // exists when the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for the uploads' callbacks to bring up the result dialog.
     */
    private static MDialog awaitMessageDialog() throws Exception {
        // The progress dialog is shown first, so this polls up to 500 times at 10 ms until the
        // latest dialog is an MDialog.
        for (int i = 0; i < 500 && !(ShadowDialog.getLatestDialog() instanceof MDialog); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return (MDialog) ShadowDialog.getLatestDialog();
    }

    private String storedImages() throws Exception {
        // The \A delimiter makes next() return the whole response body as one string.
        try (Scanner in = new Scanner(new URL("http://" + address + "/api/imgs").openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    @Test
    public void uploadsEachCardAndOkOpensIntro() throws Exception {
        UploadServerActivity activity = open("1001.png", "1002.png");
        pressNext(activity, address);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof MProgressDialog);

        MDialog done = awaitMessageDialog();
        assertEquals(activity.getString(R.string.upload_success), done.mTvMessage.getText().toString());
        assertFalse(progress.isShowing());
        assertTrue(new File(uploads.getRoot(), "1001.png").exists());
        assertTrue(new File(uploads.getRoot(), "1002.png").exists());
        String images = storedImages();
        // The record for 1002.png must show size 7, the Prefs user and tempType "0", in exactly
        // this field order.
        assertTrue(images, images.contains("\"name\":\"1002.png\",\"size\":7,\"refId\":\"u1\",\"userName\":\"Ann\",\"loginType\":\"google\",\"tempType\":\"0\""));

        // OK on the success dialog must open the intro screen and finish this one.
        done.mPosBtn.performClick();
        assertEquals(IntroActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serverNotListeningOffersReuploadAndShowsTheFailure() throws Exception {
        // Stopping the server before the press makes every upload fail to connect; the next button
        // must then read reupload.
        server.stop(0);
        UploadServerActivity activity = open("1003.png");
        pressNext(activity, address);

        MDialog failed = awaitMessageDialog();
        assertEquals(activity.getString(R.string.upload_fail), failed.mTvMessage.getText().toString());
        assertEquals(activity.getString(R.string.reupload), ((TextView) activity.findViewById(R.id.btn_next)).getText().toString());
    }

    @Test
    public void aMissingCardFileCountsAsAFailureAndTheOtherCardsAreStillSent() throws Exception {
        UploadServerActivity activity = open("1007.png", "1008.png");
        // Deleting one file after the screen has its list makes that card fail. The other card
        // must still reach the server, and the overall result must read as a failure.
        assertTrue(new File(UtilsPhoto.getTempFolderPhotoFolder(), "1007.png").delete());
        pressNext(activity, address);

        MDialog failed = awaitMessageDialog();
        assertEquals(activity.getString(R.string.upload_fail), failed.mTvMessage.getText().toString());
        assertTrue(new File(uploads.getRoot(), "1008.png").exists());
    }

    @Test
    public void withoutNetworkNothingIsSent() throws Exception {
        UploadServerActivity activity = open("1004.png");
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Goes offline after the screen is open but before next is pressed.
        shadowOf(cm).setActiveNetworkInfo(null);
        pressNext(activity, address);

        assertEquals(activity.getString(R.string.internet_error), ((MDialog) ShadowDialog.getLatestDialog()).mTvMessage.getText().toString());
        // The server must hold no records at all.
        assertEquals("[]", storedImages());
    }

    @Test
    public void withoutCardsSaysSoAndTheAddressIsKeptForNextTime() throws Exception {
        UploadServerActivity activity = open();
        // The padded address is saved even though there are no cards; the reopened screen must
        // show it without the spaces.
        pressNext(activity, " " + address + " ");
        assertEquals(activity.getString(R.string.selected_error), ((MDialog) ShadowDialog.getLatestDialog()).mTvMessage.getText().toString());

        UploadServerActivity again = open();
        assertEquals(address, ((EditText) again.findViewById(R.id.et_ip)).getText().toString());
    }

    @Test
    public void backOpensTheCardList() throws Exception {
        UploadServerActivity activity = open();
        activity.findViewById(R.id.btn_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back must open the card list and finish this screen.
        assertEquals(PhotoListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
