/*
 * Manages the app's card photos: it builds timestamped image paths in external-storage folders,
 * launches camera, gallery and crop activities, and turns their results into a local file that is
 * scaled and re-encoded with sFormat. Camera and crop requests store their target file uri in a
 * small LRU cache keyed by the host activity's class name and request code.
 * extractUriOnActivityResult removes that entry, so each request must come before its matching
 * result call with the same activity and code. Saved profile and photo uris live in Prefs, and
 * removeOldPhotos and clearAllPhotos prune the photo folder against them. uploadPhoto posts one
 * file as a multipart form off the main thread and reports the outcome to a listener on the main
 * thread.
 */
package com.ixvarex.utilis;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.ImageHeaderParser;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.util.ByteArrayPool;
import com.bumptech.glide.util.ExceptionCatchingInputStream;
import com.bumptech.glide.util.MarkEnforcingInputStream;
import com.ixvarex.ApiCall;
import com.ixvarex.PhotoCropActivity;
import com.ixvarex.PhotoUpdateMonitor;
import com.ixvarex.Prefs;
import com.ixvarex.R;
import com.ixvarex.dialog.MListDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutionException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Every member is static; the only state shared between calls is the uri cache and the values kept
 * in Prefs.
 */
public class UtilsPhoto {

    private static final String TAG = UtilsPhoto.class.getSimpleName();

    /**
     * sFormat drives both the file suffix below and every re-encode in extractUriOnActivityResult,
     * so changing it changes the names and contents of new files together.
     */
    public static final Bitmap.CompressFormat sFormat = Bitmap.CompressFormat.PNG;
    public static final int sFormatQuality = 100;
    public static final String sFormatSuffix = sFormat == Bitmap.CompressFormat.PNG ? "png" : "jpg";

    /**
     * FOLDER_NAME feeds both the on-disk folder path and the content uri prefix, so the two stay
     * in step when it changes.
     */
    private static final String FOLDER_NAME = "card_pics";
    /**
     * convertToCompatibleUri appends the photo file's name to this prefix, so the provider must
     * map this path onto the photo folder.
     */
    private static final String PHOTO_CONTENT_URI_PREFIX = "content://com.zulite.provider/" + FOLDER_NAME + "/";
    /**
     * Despite its name, this holds a wildcard image type; it is used both as the crop intent's
     * MIME type and as the media type of the uploaded file part.
     */
    private static final String VALUE_MEDIA_TYPE_PNG = "image/*";
    private static final String TEMP_FOLDER_NAME = FOLDER_NAME + "_temp";

    public static final String IMAGE_NAME_PREFIX_PROFILE = "profile";
    public static final String IMAGE_NAME_PREFIX_COVER = "cover";
    public static final String IMAGE_NAME_PREFIX_PHOTOS = "photos";

    /**
     * These caps are passed to Glide; for a portrait result the width cap becomes 1920 and the
     * height cap 1080, otherwise the width cap is 1080 and the height cap 1920.
     */
    private static final int MAX_PHOTO_WIDTH = 1080;
    private static final int MAX_PHOTO_HEIGHT = 1920;

    // Output uris of pending requests, keyed by activity class name and request code
    private static final LruCache<String, Uri> mCachedUri = new LruCache<String, Uri>(16);

    /**
     * Read limit for mark(): header parsing and bounds decoding must finish within 5 MB of input
     * for reset() to rewind the stream.
     */
    private static final int MARK_POSITION = 5 * 1024 * 1024; // 5 MB

    /**
     * Returns the stored profile uri only if it names an existing file or starts with "https"; a
     * missing, empty or stale value gives null, so callers must handle null.
     */
    public static final Uri getProfileUri() {
        String uriString = Prefs.getString(Prefs.PREFS_PROFILE_URI, null);
        if (!TextUtils.isEmpty(uriString)) {
            Uri uri = Uri.parse(uriString);
            if (isLocalUri(uri) || isRemoteUri(uri)) {
                return uri;
            }
        }
        return null;
    }

    /**
     * Reads ten slots, PREFS_PHOTO_URI plus 0 to 9; empty or invalid slots are skipped rather than
     * kept as gaps, so with only slots 0 and 3 set the list has size 2 and index 1 holds slot 3.
     */
    public static final ArrayList<Uri> getPhotoUris() {
        ArrayList<Uri> photos = new ArrayList<Uri>(10);
        for (int i = 0; i < 10; i++) {
            String uriString = Prefs.getString(Prefs.PREFS_PHOTO_URI + i, null);
            if (!TextUtils.isEmpty(uriString)) {
                Uri uri = Uri.parse(uriString);
                if (isLocalUri(uri) || isRemoteUri(uri)) {
                    photos.add(uri);
                }
            }
        }
        return photos;
    }

    /**
     * On first creation the folder also gets an empty ".nomedia" file so media scanners skip it;
     * the mkdir result is ignored, so the path is returned even if creation failed.
     */
    public static String getPhotoFolder() {
        String photoFolder = Environment.getExternalStorageDirectory() + "/" + FOLDER_NAME;
        File folder = new File(photoFolder);
        if (!folder.exists()) {
            folder.mkdir();
            File nomedia = new File(photoFolder, ".nomedia");
            if (!nomedia.exists()) {
                try {
                    nomedia.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return photoFolder;
    }

    /**
     * Same layout as the photo folder under a separate name; nothing in this class empties it.
     */
    public static String getTempFolderPhotoFolder() {
        String photoFolder = Environment.getExternalStorageDirectory() + "/" + TEMP_FOLDER_NAME;
        File folder = new File(photoFolder);
        if (!folder.exists()) {
            folder.mkdir();
            File nomedia = new File(photoFolder, ".nomedia");
            if (!nomedia.exists()) {
                try {
                    nomedia.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return photoFolder;
    }

    public static void removeOldPhotos() {
        Utils.executeAsyncTaskBackground(new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                HashSet<Uri> photos = new HashSet<Uri>();
                photos.addAll(getPhotoUris());
                photos.add(getProfileUri());

                File folder = new File(getPhotoFolder());

                if (folder.exists()) {
                    File[] files = folder.listFiles();
                    if (files != null && files.length > 0) {
                        for (File file : files) {
                            if (!photos.contains(Uri.fromFile(file)) && !TextUtils.equals(file.getName(), ".nomedia")) {
                                file.delete();
                            }
                        }
                    }
                }
                return null;
            }
        });
    }

    public static File createTempPhotoFile() {
        // Only a path is built here; no file is created. The name is the current time in
        // milliseconds plus the suffix, such as "<millis>.png".
        File imageFile = new File(getTempFolderPhotoFolder(), String.valueOf(System.currentTimeMillis()) + "." + sFormatSuffix);
        return imageFile;
    }

    public static File createPhotoFile() {
        File imageFile = new File(getPhotoFolder(), String.valueOf(System.currentTimeMillis()) + "." + sFormatSuffix);
        return imageFile;
    }

    private static boolean isValidUri(Uri uri) {
        return uri != null && isValidUriString(uri.getPath());
    }

    private static boolean isValidUriString(String uriString) {
        return !TextUtils.isEmpty(uriString);
    }

    /**
     * Checks the uri's path as a file path regardless of scheme, so any uri whose path happens to
     * exist on disk counts as local.
     */
    public static boolean isLocalUri(Uri uri) {
        return isValidUri(uri) && new File(uri.getPath()).exists();
    }

    /**
     * Only the string prefix is checked; nothing is fetched or verified.
     */
    public static boolean isRemoteUri(Uri uri) {
        return isValidUri(uri) && uri.toString().startsWith("https");
    }

    private static Uri createPhotoUri(File file) {
        return Uri.fromFile(file);
    }

    /**
     * On API 23 and above, a file uri inside the photo folder is rewritten to a content uri; the
     * substring starts at the last '/', so the file name is appended with its leading slash. Uris
     * outside the folder, and all uris on older versions, come back unchanged. Calling
     * getPhotoFolder here may create the folder.
     */
    public static Uri convertToCompatibleUri(Uri uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String uriAbsolutePath = uri.toString();
            if (uriAbsolutePath.startsWith("file://" + getPhotoFolder() + "/")) {
                uri = Uri.parse(PHOTO_CONTENT_URI_PREFIX + uriAbsolutePath.substring(uriAbsolutePath.lastIndexOf('/')));
            }
        }
        return uri;
    }

    /**
     * The plain file uri is cached so extractUriOnActivityResult can read the file directly, while
     * the camera app receives the converted uri with write permission. With a null activity,
     * fragment.getActivity() must be non-null for the cache key. If no camera app exists, the
     * exception is swallowed and the cache entry stays until it is overwritten or evicted.
     */
    public static void requestPhotoFromCamera(Activity activity, Fragment fragment, int requestCode) {
        if (activity == null && fragment == null) {
            throw new NullPointerException("params activity and fragment should not both null");
        }
        File file = UtilsPhoto.createPhotoFile();
        Uri uri = UtilsPhoto.createPhotoUri(file);

        Uri compatibleUri = convertToCompatibleUri(uri);

        if (activity == null) {
            mCachedUri.put(fragment.getActivity().getLocalClassName() + "-" + requestCode, uri);
        } else {
            mCachedUri.put(activity.getLocalClassName() + "-" + requestCode, uri);
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, compatibleUri);
        // Asks the handler to write to EXTRA_OUTPUT instead of returning a bitmap in the result
        // extras.
        intent.putExtra("return-data", false);

        try {
            if (fragment == null) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                fragment.startActivityForResult(intent, requestCode);
            }
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * No cache entry is made here, so the picked image arrives only as the result intent's data.
     * The document picker is used when UtilsInfo.hasKitKat() is true, and the legacy get-content
     * action otherwise.
     */
    public static void requestPhotoFromGallery(Activity activity, Fragment fragment, int requestCode) {
        if (activity == null && fragment == null) {
            throw new NullPointerException("params activity and fragment should not both null");
        }

        Intent innerIntent;
        if (UtilsInfo.hasKitKat()) {
            innerIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            innerIntent.addCategory(Intent.CATEGORY_OPENABLE);
        } else {
            innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        }

        innerIntent.setType("image/*");

        Intent wrapperIntent = Intent.createChooser(innerIntent, null);

        try {
            if (fragment == null) {
                activity.startActivityForResult(wrapperIntent, requestCode);
            } else {
                fragment.startActivityForResult(wrapperIntent, requestCode);
            }
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Works like the camera request: a fresh target is cached as a file uri, and both the source
     * and output uris are converted. Because the aspect ratio is set to the output size, 300 by
     * 300 requests a square crop.
     */
    public static void requestCropPhoto(Activity activity, Fragment fragment, int requectCode, Uri imageUri,
                                        int outPutX, int outPutY) {
        if (activity == null && fragment == null) {
            throw new NullPointerException("params activity and fragment should not both null");
        }

        File file = createPhotoFile();
        Uri uri = createPhotoUri(file);

        Uri compatibleUri = convertToCompatibleUri(uri);

        if (activity == null) {
            mCachedUri.put(fragment.getActivity().getLocalClassName() + "-" + requectCode, uri);
        } else {
            mCachedUri.put(activity.getLocalClassName() + "-" + requectCode, uri);
        }

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, compatibleUri);
        intent.setDataAndType(convertToCompatibleUri(imageUri), VALUE_MEDIA_TYPE_PNG);
        intent.putExtra("crop", "true");
        intent.putExtra("outputX", outPutX);
        intent.putExtra("outputY", outPutY);

        intent.putExtra("aspectX", outPutX);
        intent.putExtra("aspectY", outPutY);

        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", false);

        // The fragment's activity stands in as host when no activity is given; it supplies the
        // package manager and grants permissions.
        Activity host = activity != null ? activity : fragment.getActivity();
        List<ResolveInfo> resInfoList = host.getPackageManager().queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            // The intent's read flag covers only its data uri, so write access to the output uri
            // is granted separately to each package that can handle the intent.
            host.grantUriPermission(packageName, compatibleUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        try {
            if (fragment == null) {
                activity.startActivityForResult(intent, requectCode);
            } else {
                fragment.startActivityForResult(intent, requectCode);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Glide's get() below blocks until loading finishes. Any failure yields null, and because the
     * cache entry is removed here, a second call with the same key finds nothing cached.
     */
    public static Uri extractUriOnActivityResult(Activity activity, int requestCode, Intent intent) {
        activity.setProgressBarVisibility(true);
        boolean hasCachedUri = false;
        boolean grabDataFromExtras = false;
        Uri fileUri = null;
        // remove() makes the cached uri one-shot; it is null when no camera or crop request used
        // this activity and code.
        Uri imageUri = mCachedUri.remove(activity.getLocalClassName() + "-" + requestCode);
        if (isLocalUri(imageUri)) {
            fileUri = imageUri;
            hasCachedUri = true;
        } else {
            // Fallback order: the cached uri, then the intent's data if present; the extras bitmap
            // is used only when neither gives a valid path.
            fileUri = imageUri;
            if (intent != null && intent.getData() != null) {
                fileUri = intent.getData();
            }
            if (!isValidUri(fileUri) && intent != null && intent.getExtras() != null) {
                grabDataFromExtras = true;
            }
        }
        if (fileUri == null) {
            return null;
        }

        boolean isPortrait = UtilsPhoto.isPortraitPhoto(activity, fileUri);
        // Example: a portrait photo is fitted within width 1920 and height 1080 before
        // re-encoding.
        int maxWidth = isPortrait ? MAX_PHOTO_HEIGHT : MAX_PHOTO_WIDTH;
        int maxHeight = isPortrait ? MAX_PHOTO_WIDTH : MAX_PHOTO_HEIGHT;

        // This branch runs for a cached existing file or a uri that was not flagged for extras; an
        // invalid uri reaching Glide fails with ExecutionException and gives null.
        if (hasCachedUri || !grabDataFromExtras) {
            try {
                // atMost() with into() downsamples to fit within the caps, and the result is
                // re-encoded to PNG bytes. The bytes go to a new file, and the source file is left
                // in place.
                byte[] data = Glide.with(activity)
                        .load(fileUri)
                        .asBitmap()
                        .toBytes(sFormat, sFormatQuality)
                        .atMost()
                        .into(maxWidth, maxHeight)
                        .get();

                if (data != null) {
                    File file = UtilsPhoto.createPhotoFile();
                    fileUri = UtilsPhoto.createPhotoUri(file);

                    OutputStream output = null;
                    try {
                        output = new FileOutputStream(file, false);
                        output.write(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        fileUri = null;
                    } finally {
                        try {
                            if (output != null) {
                                output.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                fileUri = null;
            } catch (ExecutionException e) {
                e.printStackTrace();
                fileUri = null;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                fileUri = null;
            }
        } else {
            // Expects a Bitmap under "data"; it is compressed to a new file and recycled only if
            // compress did not throw.
            Bitmap bitmap = (Bitmap) intent.getExtras().get("data");

            if (bitmap != null) {
                File file = UtilsPhoto.createPhotoFile();
                fileUri = UtilsPhoto.createPhotoUri(file);

                OutputStream output = null;
                try {
                    output = new FileOutputStream(file, false);
                    bitmap.compress(sFormat, sFormatQuality, output);
                    bitmap.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                    fileUri = null;
                } finally {
                    try {
                        if (output != null) {
                            output.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        activity.setProgressBarVisibility(false);
        return fileUri;
    }

    /**
     * Only uris with an authority are opened through the ContentResolver; other uris and I/O
     * failures give false. The stream is closed in the finally block, but a RuntimeException from
     * the stream overload still propagates.
     */
    public static boolean isPortraitPhoto(Context context, Uri uri) {
        if (uri.getAuthority() != null) {
            InputStream in = null;
            try {
                in = context.getContentResolver().openInputStream(uri);
                return isPortraitPhoto(in);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * The buffered stream lets the data be rewound after the header is read. The
     * exception-catching wrapper records read errors instead of throwing them, and the
     * mark-enforcing wrapper keeps BitmapFactory within the mark limit. Pooled arrays are returned
     * and the wrapper released in finally, even when an exception escapes.
     */
    public static boolean isPortraitPhoto(InputStream inputStream) {
        final ByteArrayPool byteArrayPool = ByteArrayPool.get();
        final byte[] bytesForOptions = byteArrayPool.getBytes();
        final byte[] bytesForStream = byteArrayPool.getBytes();

        BitmapFactory.Options optionsWithScaling = new BitmapFactory.Options();
        RecyclableBufferedInputStream invalidatingStream =
                new RecyclableBufferedInputStream(inputStream, bytesForStream);
        ExceptionCatchingInputStream exceptionStream =
                ExceptionCatchingInputStream.obtain(invalidatingStream);
        MarkEnforcingInputStream mark = new MarkEnforcingInputStream(exceptionStream);

        boolean isPortrait;
        try {
            // Marking first lets the stream rewind to byte zero after the EXIF orientation is
            // parsed.
            exceptionStream.mark(MARK_POSITION);
            int orientation = 0;
            try {
                orientation = new ImageHeaderParser(exceptionStream).getOrientation();
            } catch (IOException e) {
                if (Log.isLoggable(TAG, Log.WARN)) {
                    Log.w(TAG, "Cannot determine the image orientation from header", e);
                }
            } finally {
                try {
                    // Without this reset, bounds decoding would start after the header bytes and
                    // fail.
                    exceptionStream.reset();
                } catch (IOException e) {
                    if (Log.isLoggable(TAG, Log.WARN)) {
                        Log.w(TAG, "Cannot reset the input stream", e);
                    }
                }
            }
            optionsWithScaling.inTempStorage = bytesForOptions;

            // When BitmapFactory cannot read the bounds it sets both sizes to -1, and since -1 <=
            // -1 such input counts as portrait.
            final int[] inDimens = getDimensions(mark, invalidatingStream, optionsWithScaling);

            final int inWidth = inDimens[0];
            final int inHeight = inDimens[1];

            final int degreesToRotate = TransformationUtils.getExifOrientationDegrees(orientation);

            // Read errors recorded by the wrapper surface here as a RuntimeException, which
            // neither isPortraitPhoto overload catches.
            Exception streamException = exceptionStream.getException();
            if (streamException != null) {
                throw new RuntimeException(streamException);
            }

            // Square images count as portrait. With 4000 by 3000 and a 90 degree EXIF rotation,
            // the first test gives false and the flip makes it true.
            isPortrait = inWidth <= inHeight;
            if (degreesToRotate == 90 || degreesToRotate == 270) {
                isPortrait = !isPortrait;
            }

            Log.d(TAG, "W/H = " + inWidth + "/" + inHeight);
            Log.d(TAG, "Rotation = " + degreesToRotate);
            Log.d(TAG, "isPortrait? = " + isPortrait);
        } finally {
            byteArrayPool.releaseBytes(bytesForOptions);
            byteArrayPool.releaseBytes(bytesForStream);
            exceptionStream.release();
        }

        return isPortrait;
    }

    /**
     * Toggles inJustDecodeBounds back so the shared options object is left in full-decode mode,
     * then returns width and height in that order.
     */
    private static int[] getDimensions(MarkEnforcingInputStream is,
                                       RecyclableBufferedInputStream bufferedStream, BitmapFactory.Options options) {
        options.inJustDecodeBounds = true;
        decodeStream(is, bufferedStream, options);
        options.inJustDecodeBounds = false;
        return new int[]{options.outWidth, options.outHeight};
    }

    private static Bitmap decodeStream(MarkEnforcingInputStream is,
                                       RecyclableBufferedInputStream bufferedStream, BitmapFactory.Options options) {
        if (options.inJustDecodeBounds) {
            // Mark so the stream can be reset after the header has been read
            is.mark(MARK_POSITION);
        } else {
            // The header has been read, so the buffer no longer needs to grow
            bufferedStream.fixMarkLimit();
        }
        // In bounds mode no pixels are decoded, so the result is null and only the options' out
        // fields are filled.
        Bitmap result = BitmapFactory.decodeStream(is, null, options);
        try {
            if (options.inJustDecodeBounds) {
                // Rewind to the beginning after decoding the bounds
                is.reset();
            }
        } catch (IOException e) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                Log.e(TAG, "Exception loading inDecodeBounds=" + options.inJustDecodeBounds
                        + " sample=" + options.inSampleSize, e);
            }
        }
        return result;
    }

    /**
     * Index 0 starts the camera, 1 the gallery and 2 calls onRemovePhoto when a listener exists,
     * and the dialog closes after any click. pum is read only when no profile uri is stored, and
     * in that case it must be non-null.
     */
    public static void openProfileChooser(final Activity activity, final Fragment fragment, final int cameraRequestCode, final int galleryRequestCode,
                                          final OnPhotoActionLisener listener, PhotoUpdateMonitor pum) {
        final MListDialog d = new MListDialog(activity);
        // Both branches of this choice build the same two entries, camera and gallery.
        final String[] items = getProfileUri() == null && pum.mProfileUri == null ?
                new String[]{WordingHelper.getSyncString(R.string.card_basic_profile_camera), WordingHelper.getSyncString(R.string.card_basic_profile_gallery)}
                : new String[]{WordingHelper.getSyncString(R.string.card_basic_profile_camera), WordingHelper.getSyncString(R.string.card_basic_profile_gallery)};
        d.setItems(items);
        d.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    requestPhotoFromCamera(activity, fragment, cameraRequestCode);
                } else if (which == 1) {
                    requestPhotoFromGallery(activity, fragment, galleryRequestCode);
                } else if (which == 2 && listener != null) {
                    listener.onRemovePhoto();
                }
                d.dismiss();
            }
        });

        d.show();
    }

    public static void uploadPhoto(final File file, final PhotoCropActivity.UploadListener listener) {

        final String filename = file.getName();

        // A missing file fails at once on the caller's thread, before any network work.
        if (!file.exists() || TextUtils.isEmpty(file.getName())) {
            if (listener != null) {
                listener.onUploadError();
            }
            return;
        }

        Single.create(new Single.OnSubscribe<Response>() {
            @Override
            public void call(SingleSubscriber<? super Response> singleSubscriber) {
                String serverIp = Prefs.getString(Prefs.UPLOAD_IP, "");
                String uploadUrl = "http://" + serverIp + "/api/imgs";

                try {
                    MediaType MEDIA_TYPE_PNG = MediaType.parse(VALUE_MEDIA_TYPE_PNG);

                    RequestBody requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("img", filename,
                                    RequestBody.create(MEDIA_TYPE_PNG, file))
                            .addFormDataPart("refId", Utils.getUidOrDeviceIdHash())
                            .addFormDataPart("userName", Prefs.getString(Prefs.USER_NAME, ""))
                            .addFormDataPart("loginType", Prefs.getString(Prefs.LOGIN_TYPE, ""))
                            .addFormDataPart("tempType", Integer.toString(0))
                            .build();

                    Request request = new Request.Builder()
                            .url(uploadUrl)
                            .post(requestBody)
                            .build();

                    // A new client is built for each upload; execute() blocks, which is why the
                    // Single subscribes on the io scheduler.
                    OkHttpClient client = new OkHttpClient();
                    Response response = client.newCall(request).execute();
                    // Only the status code is read, so the body is released at once.
                    response.close();

                    // The response is emitted after close(); only its status code is read later,
                    // and that does not need the body.
                    singleSubscriber.onSuccess(response);

                } catch (Exception e) {
                    // 捕获超时等异常，通知失败
                    singleSubscriber.onSuccess(null);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response>() {
                    @Override
                    public void call(Response response) {
                        // A null response covers every caught failure, so only a status equal to
                        // ApiCall.STATUS_OK counts as success; the default error action handles
                        // only errors raised outside the caught block.
                        if (response == null || response.code() != ApiCall.STATUS_OK) {
                            if (listener != null) {
                                listener.onUploadError();
                            }
                        } else {
                            if (listener != null) {
                                listener.onUploadSuccess();
                            }
                        }
                    }
                }, RxUtils.getDefaultErrorAction());
    }

    /**
     * Stores only an existing local uri or an https uri; anything else, including null, removes
     * the key, so setProfileUri(null) clears the profile.
     */
    public static void setProfileUri(Uri uri) {
        if (isLocalUri(uri) || isRemoteUri(uri)) {
            Prefs.putString(Prefs.PREFS_PROFILE_URI, uri.toString());
        } else {
            Prefs.remove(Prefs.PREFS_PROFILE_URI);
        }
    }

    /**
     * Runs on the caller's thread. getPhotoFolder recreates a missing folder first, so the
     * existence check passes. Files are deleted one by one, then the folder itself, which only
     * goes once empty. The profile key and all ten photo keys are cleared either way.
     */
    public static void clearAllPhotos() {
        File folder = new File(getPhotoFolder());
        if (folder.exists() && folder.isDirectory()) {
            for (File file : folder.listFiles()) {
                file.delete();
            }
            folder.delete();
        }
        Prefs.remove(Prefs.PREFS_PROFILE_URI);
        for (int i = 0; i < 10; i++) {
            Prefs.remove(Prefs.PREFS_PHOTO_URI + i);
        }
    }

    /**
     * openProfileChooser calls onRemovePhoto for list index 2.
     */
    public static interface OnPhotoActionLisener {
        public abstract void onEditPhoto();

        public abstract void onRemovePhoto();
    }

}
