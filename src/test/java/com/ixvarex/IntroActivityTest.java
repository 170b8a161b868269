/*
 * Opens the intro screen and checks its pager. There must be six pages whose description strings
 * follow a fixed order; the first three carry a disabled sample title field and the rest have
 * none. It then waits for the first page's card image, which arrives asynchronously.
 */
package com.ixvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvarex.adapter.CardSampleAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Test
    public void showsSixTemplatePagesWithDescriptionCardLayoutAndSampleImage() throws Exception {
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        CustomViewPager pager = (CustomViewPager) activity.findViewById(R.id.vp_pager);
        CardSampleAdapter adapter = (CardSampleAdapter) pager.getAdapter();
        // Expects six pages.
        assertEquals(6, adapter.getCount());

        // The expected description for each page index: pages 0 and 2 share description_3, and
        // pages 3 to 5 share description_1.
        int[] descriptions = {R.string.description_3, R.string.description_4, R.string.description_3,
                R.string.description_1, R.string.description_1, R.string.description_1};
        for (int i = 0; i < 6; i++) {
            View page = adapter.getItem(i).getView();
            // Each page must already have a built view holding the description text and the card
            // image view.
            assertNotNull("page " + i + " is created", page);
            assertEquals(activity.getString(descriptions[i]),
                    ((TextView) page.findViewById(R.id.tv_description)).getText().toString());
            assertNotNull(page.findViewById(R.id.iv_card));
            EditText title = (EditText) page.findViewById(R.id.et_description_title);
            // Pages 0 to 2 hold a sample title field that can't be edited; on pages 3 to 5 that
            // field must be absent.
            if (i < 3) {
                assertFalse("sample text can't be edited", title.isEnabled());
            } else {
                assertNull(title);
            }
        }

        ImageView sample = (ImageView) adapter.getItem(0).getView().findViewById(R.id.iv_card);
        // Polls up to 40 times. Each round sleeps 20 ms, then advances the paused main looper by
        // 250 ms so the posted image result can be delivered. It stops as soon as a drawable
        // appears.
        for (int i = 0; i < 40 && sample.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        assertNotNull("Picasso set the sample image", sample.getDrawable());
    }
}
