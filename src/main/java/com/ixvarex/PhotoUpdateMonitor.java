package com.ixvarex;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Holds the profile Uri and photo Uris chosen during one photo selection flow; an update is due
 * once either has changed.
 */
public class PhotoUpdateMonitor implements UpdateMonitor {
    public Uri mProfileUri;
    public ArrayList<Uri> mPhotoUris;
    private boolean mIsProfileUpdated;
    private boolean mArePhotosUpdated;

    public void updateProfileUri(Uri uri) {
        mProfileUri = uri;
        mIsProfileUpdated = true;
    }

    public void updatePhotoUris(ArrayList<Uri> uris) {
        mPhotoUris = uris;
        mArePhotosUpdated = true;
    }

    @Override
    public boolean shouldUpdate() {
        return mIsProfileUpdated || mArePhotosUpdated;
    }

    /**
     * Writes what changed: the profile Uri (removed when it was cleared) and the photo Uris.
     */
    @Override
    public JSONObject hookUpdatedJsonObj(JSONObject jsonObject) throws JSONException {
        if (mIsProfileUpdated) {
            jsonObject.put(Prefs.PREFS_PROFILE_URI, mProfileUri == null ? null : mProfileUri.toString());
        }
        if (mArePhotosUpdated) {
            JSONArray photos = new JSONArray();
            for (Uri uri : mPhotoUris) {
                photos.put(uri.toString());
            }
            jsonObject.put(Prefs.PREFS_PHOTO_URI, photos);
        }
        return jsonObject;
    }
}
