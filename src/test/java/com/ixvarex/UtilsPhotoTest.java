/*
 * Checks two parts of UtilsPhoto under Robolectric: the portrait test on PNG streams generated in
 * memory, and the bookkeeping of the photo folder. A profile URI that points to a file in the
 * folder must survive the cleanup of other photos. Clearing must remove every photo along with the
 * URI, and a URI is read back only for an existing file or an https address. The steps of the
 * second test depend on the folder state that the step before it leaves behind.
 */
package com.ixvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.ixvarex.utilis.UtilsPhoto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class UtilsPhotoTest {

    /**
     * Encodes a blank RGB image of the given size as PNG bytes, so the tests need no image files
     * on disk.
     */
    private static ByteArrayInputStream png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Test
    public void portraitIsTallerThanWideOrSquare() throws Exception {
        assertTrue(UtilsPhoto.isPortraitPhoto(png(40, 60)));
        // A 50x50 image must count as portrait, so the comparison has to accept equal sides.
        assertTrue(UtilsPhoto.isPortraitPhoto(png(50, 50)));
        assertFalse(UtilsPhoto.isPortraitPhoto(png(60, 40)));
    }

    @Test
    public void profileUriIsKeptOnlyForAnExistingFileOrHttpsAndOldPhotosAreRemoved() throws Exception {
        File kept = UtilsPhoto.createPhotoFile();
        assertTrue(kept.createNewFile());
        File old = new File(UtilsPhoto.getPhotoFolder(), "old.png");
        assertTrue(old.createNewFile());

        // The profile is set before the cleanup, and the asserts below expect that file to survive
        // while old.png is deleted.
        UtilsPhoto.setProfileUri(Uri.fromFile(kept));
        assertEquals(Uri.fromFile(kept), UtilsPhoto.getProfileUri());
        UtilsPhoto.removeOldPhotos();
        // The deletion may finish later, so this polls up to 200 times at 10 ms, about two
        // seconds, before asserting.
        for (int i = 0; i < 200 && old.exists(); i++) {
            Thread.sleep(10);
        }
        assertFalse(old.exists());
        assertTrue(kept.exists());
        assertTrue(new File(UtilsPhoto.getPhotoFolder(), ".nomedia").exists());

        UtilsPhoto.clearAllPhotos();
        assertFalse(kept.exists());
        assertNull(UtilsPhoto.getProfileUri());

        UtilsPhoto.setProfileUri(Uri.parse("https://example.com/cards/1.png"));
        assertEquals(Uri.parse("https://example.com/cards/1.png"), UtilsPhoto.getProfileUri());
        // missing.png is never created, so getProfileUri gives null even though the URI points
        // into the photo folder.
        UtilsPhoto.setProfileUri(Uri.fromFile(new File(UtilsPhoto.getPhotoFolder(), "missing.png")));
        assertNull(UtilsPhoto.getProfileUri());
    }
}
