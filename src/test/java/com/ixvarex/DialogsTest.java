/*
 * Exercises the app's custom dialogs and toast helper inside a Robolectric activity. Each test
 * builds a dialog, shows it, and reads its package-visible views or the Robolectric shadows
 * directly. It then drives a click or setter and asserts both what the callback received and
 * whether the dialog is still showing.
 */
package com.ixvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixvarex.dialog.MDialog;
import com.ixvarex.dialog.MListDialog;
import com.ixvarex.dialog.MProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own resumed activity to
     * host its dialogs.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void mDialogShowsTitleAndMessageAndHidesAButtonWithoutText() {
        // The one-element array lets the anonymous listener write back the which value. It starts
        // at 0, which differs from BUTTON_POSITIVE (-1), so a missed click fails the assert.
        final int[] clicked = {0};
        MDialog dialog = new MDialog(activity);
        dialog.setTitle("Title");
        dialog.setMessage("Message");
        dialog.setPositive(R.string.okok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                clicked[0] = which;
            }
        });
        dialog.show();

        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.mTvTitle.getVisibility());
        assertEquals("Message", dialog.mTvMessage.getText().toString());
        // Only the positive button was set, so the negative button and the checkbox must be GONE,
        // not just empty.
        assertEquals(View.GONE, dialog.mNegBtn.getVisibility());
        assertEquals(View.GONE, dialog.mCheckBox.getVisibility());
        assertEquals("OK", dialog.mPosBtn.getText().toString());

        // One click must both report BUTTON_POSITIVE to the listener and dismiss the dialog.
        dialog.mPosBtn.performClick();
        assertEquals(DialogInterface.BUTTON_POSITIVE, clicked[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void mListDialogTapPassesItsPositionAndDismisses() {
        // Starts at -1, so a call with position 0 can still be told apart from no call at all.
        final int[] picked = {-1};
        MListDialog dialog = new MListDialog(activity);
        dialog.setItems(new String[]{"camera", "gallery"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                picked[0] = which;
            }
        });
        dialog.show();
        assertEquals(2, dialog.mLvChoose.getAdapter().getCount());

        // Taps row 1 with no row view; the listener must get the position, not the label, and the
        // dialog must close.
        dialog.mLvChoose.performItemClick(null, 1, 1);
        assertEquals(1, picked[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void mProgressDialogIgnoresOutOfRangeProgress() {
        MProgressDialog dialog = new MProgressDialog(activity, "Loading", MProgressDialog.TYPE_HORIZONTAL);
        dialog.show();
        ProgressBar bar = (ProgressBar) dialog.findViewById(R.id.pb_progress);

        dialog.setProgress(3, 4, "75%");
        assertEquals(3, bar.getProgress());
        assertEquals(4, bar.getMax());

        // Progress above max (5 of 4) and a zero max must both leave the earlier 3 of 4 in place.
        dialog.setProgress(5, 4);
        dialog.setProgress(1, 0);
        assertEquals(3, bar.getProgress());
        assertEquals(4, bar.getMax());
    }

    @Test
    public void aNewToastCancelsTheLastOne() {
        WToast.makeText(activity, "one", Toast.LENGTH_SHORT).show();
        // Taken before the second toast is made, since afterwards the latest toast is the second
        // one.
        Toast first = ShadowToast.getLatestToast();
        WToast.makeText(activity, "two", Toast.LENGTH_SHORT).show();

        assertTrue(shadowOf(first).isCancelled());
        assertEquals("two", ShadowToast.getTextOfLatestToast());
    }
}
