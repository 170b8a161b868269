/*
 * Shows a swipeable pager of sample card templates and lets the user pick a photo for the template
 * on the current page. initCardTemplate builds the template list, and setupPager turns each entry
 * into a CardSampleFragment whose arguments carry its image, description, template id and layout.
 * Tapping next checks storage permission and then opens a camera/gallery chooser. The chosen image
 * comes back through onActivityResult, where it is resolved off the main thread and sent to a crop
 * step sized for the current page. The cropped result opens PhotoCropActivity with that page's
 * template, while mPhotoUpdateMonitor, shared with the chooser, tracks the chosen profile and
 * photos.
 */
package com.ixvarex;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvarex.adapter.CardSampleAdapter;
import com.ixvarex.dialog.MDialog;
import com.ixvarex.utilis.PermissionUtils;
import com.ixvarex.utilis.Utils;
import com.ixvarex.utilis.UtilsPhoto;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class IntroActivity extends FragmentActivity {
    /**
     * Request codes only need to differ from one another, so that onActivityResult and
     * onRequestPermissionsResult can tell which flow a result belongs to.
     */
    private static final int REQUEST_CODE_PROFILE_FROM_CAMERA = 4097;
    private static final int REQUEST_CODE_PROFILE_FROM_GALLERY = 4098;
    private static final int REQUEST_CODE_PROFILE_CROP = 4099;
    private static final int REQUEST_CODE_CONTENT_EDIT = 4096 + 4;
    private static final int REQUEST_CODE_COVER_FROM_CAMERA = 4096 * 3 + 1;
    private static final int REQUEST_CODE_COVER_FROM_GALLERY = 4096 * 3 + 2;
    private static final int REQUEST_CODE_PHOTOS = 8192 + 4;
    private static final int REQUEST_CODE_PERMISSION_FOR_COVER = 4096 * 4 +1;
    private static final int REQUEST_CODE_PERMISSION_FOR_PROFILE = 4096 * 4 +2;
    /**
     * Keys shared by the fragment arguments built in setupPager and the extras sent to
     * PhotoCropActivity.
     */
    public static final String KEY_TEMPLATE_ID = "template_id";
    public static final String KEY_RES_ID = "res_id";
    public static final String KEY_TEMPLATE_LAYOUT_ID = "template_layout_id";
    public static final String KEY_SAMPLE_IMAGE = "sample_image";
    public static final String KEY_SAMPLE_DESCRIPTION = "sample_description";
    private static final int MAX_RETRY = 3;
    private static final int PERMISSIONS_CODE_REQUEST_READ_CONTACTS = 4096 * 5 + 1;
    @BindView(R.id.vp_pager)
    CustomViewPager mPager;

    @BindView(R.id.btn_next)
    TextView mNextBtn;

    private Context mContext;

    /**
     * Passed to the photo chooser and updated here on photo removal, on a photos result and on a
     * finished crop, so it holds the latest profile Uri and photo list across the selection flow.
     */
    private final PhotoUpdateMonitor mPhotoUpdateMonitor = new PhotoUpdateMonitor();

    /**
     * Kept parallel to mCardTemplate: fragment i shows template i, which is why
     * mPager.getCurrentItem() can later be used as an index into mCardTemplate.
     */
    private List<Fragment> mFragmentList;
    private List<CardTemplate> mCardTemplate;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        setContentView(R.layout.activity_card_template);
        // Views must be bound before setupPager uses mPager, and initCardTemplate must run first
        // because the pager is built from mCardTemplate.
        ButterKnife.bind(this);
        /*setup data*/
        initCardTemplate();
        /*Setup pager view*/
        setupPager();
    }

    /**
     * Fills mCardTemplate in display order; each entry holds a template id, the card layout
     * inflated into the preview, the sample drawable and a description. Order matters because
     * onActivityResult picks crop sizes by pager index, so index 0 here (template 7) gets the
     * 1036×664 dp crop.
     */
    private void initCardTemplate() {
        mCardTemplate = new ArrayList<>();
        /*Khởi tạo danh sách template card*/
        mCardTemplate.add(new CardTemplate(7,
                R.layout.card_template_03,
                R.drawable.card_temp_07,
                getString(R.string.description_3)));
        mCardTemplate.add(new CardTemplate(6,
                R.layout.card_template_02,
                R.drawable.card_temp_06,
                getString(R.string.description_4)));
        mCardTemplate.add(new CardTemplate(4,
                R.layout.card_template_01,
                R.drawable.card_temp_04,
                getString(R.string.description_3)));
        mCardTemplate.add(new CardTemplate(1,
                R.layout.card_template_04,
                R.drawable.card_temp_01,
                getString(R.string.description_1)));
        mCardTemplate.add(new CardTemplate(2,
                R.layout.card_template_05,
                R.drawable.card_temp_02,
                getString(R.string.description_1)));
        mCardTemplate.add(new CardTemplate(3,
                R.layout.card_template_06,
                R.drawable.card_temp_03,
                getString(R.string.description_1)));

    }

    private void setupPager() {
        mPager.setScrollDurationFactor(4.0);
        mFragmentList = new ArrayList<>();
        for (int i = 0; i < mCardTemplate.size(); i++) {
            // Each fragment receives only a Bundle, not constructor arguments, so the
            // FragmentManager can recreate it from its arguments.
            CardSampleFragment cardSampleFragment = new CardSampleFragment();
            Bundle arguments = new Bundle();
            arguments.putInt(KEY_SAMPLE_IMAGE, mCardTemplate.get(i).getResourceId());
            arguments.putString(KEY_SAMPLE_DESCRIPTION,mCardTemplate.get(i).getDescription());
            arguments.putInt(KEY_TEMPLATE_ID, mCardTemplate.get(i).getTemplateId());
            arguments.putInt(KEY_TEMPLATE_LAYOUT_ID, mCardTemplate.get(i).getTemplateLayoutId());
            cardSampleFragment.setArguments(arguments);
            mFragmentList.add(cardSampleFragment);
        }
        CardSampleAdapter adapter = new CardSampleAdapter(getSupportFragmentManager(), mFragmentList);
        //update adapter
        mPager.setAdapter(adapter);
        //keep 6 page within memory
        mPager.setOffscreenPageLimit(mFragmentList.size());
    }


    /**
     * Bound to the next button; it is also re-entered from onRequestPermissionsResult through
     * performClick once storage access is granted.
     */
    @OnClick(R.id.btn_next)
    public void selectPhoto(){

        // Without storage permission the request is made and the method ends; the chooser opens
        // only on a later call after the grant.
        if (!PermissionUtils.hasStoragePermission()) {
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                    },
                    REQUEST_CODE_PERMISSION_FOR_PROFILE);
        } else {
                // The camera and gallery codes passed here are the ones onActivityResult matches
                // to start decoding and cropping.
                UtilsPhoto.openProfileChooser(IntroActivity.this, null, REQUEST_CODE_PROFILE_FROM_CAMERA, REQUEST_CODE_PROFILE_FROM_GALLERY, new UtilsPhoto.OnPhotoActionLisener() {
                    @Override
                    public void onRemovePhoto() {
                        mPhotoUpdateMonitor.updateProfileUri(null);
                        IntroActivity.this.invalidateOptionsMenu();
                        UtilsPhoto.clearAllPhotos();
                    }

                    @Override
                    public void onEditPhoto() {
                    }
                }, mPhotoUpdateMonitor);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are dropped for every flow, so backing out of the chooser
        // shows nothing.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case REQUEST_CODE_PHOTOS:
                // The photos result arrives as an array of Uri strings under the "photos" extra;
                // each is parsed into a Uri before the list goes to the monitor.
                String[] result = data.getStringArrayExtra("photos");
                ArrayList<Uri> photoUris = new ArrayList<>();
                for (int i = 0; i < result.length; i++) {
                    photoUris.add(Uri.parse(result[i]));
                }
                mPhotoUpdateMonitor.updatePhotoUris(photoUris);
                break;
            case REQUEST_CODE_PROFILE_FROM_CAMERA:
            case REQUEST_CODE_PROFILE_FROM_GALLERY:
            case REQUEST_CODE_PROFILE_CROP:
                // Camera, gallery and crop results share one path: the image Uri is extracted on a
                // background thread, then onPostExecute on the main thread decides whether to crop
                // it or to open the preview.
                Utils.executeAsyncTaskBackground(new AsyncTask<Void, Void, Uri>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected Uri doInBackground(Void... params) {
                        // requestCode and data are captured from onActivityResult, so extraction
                        // knows which source the result came from.
                        return UtilsPhoto.extractUriOnActivityResult(IntroActivity.this, requestCode, data);
                    }

                    @Override
                    protected void onPostExecute(Uri uri) {
                        super.onPostExecute(uri);
                        // A null Uri means extraction failed; the user sees an error toast and the
                        // flow stops there.
                        if (uri == null) {
                            WToast.makeText(IntroActivity.this, getString(R.string.card_detail_photo_error_toast), Toast.LENGTH_SHORT).show();
                        } else {
                            // Cropped photo is ready: store it and open the crop preview for the current template
                            if (REQUEST_CODE_PROFILE_CROP == requestCode) {
                                // The cropped Uri is saved through UtilsPhoto and the monitor, and
                                // write access to its compatible form is revoked with
                                // revokeUriPermission.
                                UtilsPhoto.setProfileUri(uri);
                                revokeUriPermission(UtilsPhoto.convertToCompatibleUri(uri), Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                mPhotoUpdateMonitor.updateProfileUri(uri);
                            Intent intent = new Intent(IntroActivity.this, PhotoCropActivity.class);
                            // Both extras are read from the page showing now, so the preview uses
                            // the template the user had selected.
                            intent.putExtra(IntroActivity.KEY_TEMPLATE_ID, mCardTemplate.get(mPager.getCurrentItem()).getTemplateId());
                            intent.putExtra(IntroActivity.KEY_RES_ID, mCardTemplate.get(mPager.getCurrentItem()).getResourceId());
                            intent.putExtra(IntroActivity.KEY_TEMPLATE_LAYOUT_ID, mCardTemplate.get(mPager.getCurrentItem()).getTemplateLayoutId());
                            startActivity(intent);
                        }else {
                            // The crop size depends on the current pager index and is converted
                            // from dp to px. For example, index 1 (template 6) asks for 664×1036
                            // dp, a portrait crop, while indexes 0 and 2 ask for 1036×664 dp
                            // landscape. Any index outside 0–5 keeps the 314×419 dp default, the
                            // same as index 4.
                            int outPutX = Utils.dp2px(314f);
                            int outPutY = Utils.dp2px(419f);
                            switch (mPager.getCurrentItem()){
                                case 0:
                                    outPutX = Utils.dp2px(1036f);
                                    outPutY = Utils.dp2px(664f);
                                    break;
                                case 1:
                                    outPutX = Utils.dp2px(664f);
                                    outPutY = Utils.dp2px(1036f);
                                    break;
                                case 2:
                                    outPutX = Utils.dp2px(1036f);
                                    outPutY = Utils.dp2px(664f);
                                    break;
                                case 3:
                                    outPutX = Utils.dp2px(319f);
                                    outPutY = Utils.dp2px(449f);
                                    break;
                                case 4:
                                    outPutX = Utils.dp2px(314f);
                                    outPutY = Utils.dp2px(419f);
                                    break;
                                case 5:
                                    outPutX = Utils.dp2px(317f);
                                    outPutY = Utils.dp2px(420f);
                                    break;
                            }

                            // The crop result comes back with REQUEST_CODE_PROFILE_CROP,
                            // re-entering this same case to take the preview branch.
                            UtilsPhoto.requestCropPhoto(IntroActivity.this, null,
                                    REQUEST_CODE_PROFILE_CROP, uri,
                                    outPutX, outPutY);
                        }
                    }
                    }
                });
                break;
            default:
                break;
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the profile permission request is handled; other codes are ignored.
        if (requestCode == REQUEST_CODE_PERMISSION_FOR_PROFILE){
                if (PermissionUtils.hasStoragePermission()){
                    // Clicking the next button reruns selectPhoto, which now passes the permission
                    // check and opens the chooser.
                    mNextBtn.performClick();
                } else if (PermissionUtils.shouldRequestStoragePermissionFromDetailSettings(this)){
                    MDialog dialog = new MDialog(mContext);
                    dialog.setTitle(R.string.permission_title_storage);
                    dialog.setMessage(R.string.permission_content_storage);
                    dialog.setPositive(R.string.permission_button_storage, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PermissionUtils.requestPermissionFromDetailSettings(IntroActivity.this);
                        }
                    });
                    dialog.show();
                }
        }
    }

    /**
     * Renders one sample card from its arguments: the description text, the template layout
     * inflated into a ViewStub, and the sample image loaded into that layout with rounded corners.
     */
    public static class CardSampleFragment extends Fragment{
        private static final int DESCRIPTION_FONT_SIZE = 16;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.simple_image_with_text_fragment, container, false);
            Bundle bundle = getArguments();
            if (bundle != null) {
                final int imageID = bundle.getInt(KEY_SAMPLE_IMAGE, 0);
                String description = bundle.getString(KEY_SAMPLE_DESCRIPTION, "");
                // A missing template id defaults to 1, so the description is still set; only a
                // stored id of zero or less leaves tv_description untouched.
                int templateId = bundle.getInt(KEY_TEMPLATE_ID, 1);
                /*load des*/
                if (templateId > 0) {
                    TextView templateTextView = (TextView) view.findViewById(R.id.tv_description);
                    templateTextView.setText(description);
                }

                /*load xml layout that receive preview image*/
                int layoutId = bundle.getInt(KEY_TEMPLATE_LAYOUT_ID, 0);
                ViewStub stub = (ViewStub) view.findViewById(R.id.vs_card_layout);
                // The stub is replaced by the template's card layout, and iv_card is then looked
                // up inside that inflated layout.
                stub.setLayoutResource(layoutId);
                View inflatedView = stub.inflate();
                /*setup render and preview image*/
                ImageView imageView = (ImageView) inflatedView.findViewById(R.id.iv_card);
                // Corners are rounded with a 6 dp radius converted to px, with zero margin, before
                // Picasso places the drawable.
                int radius = Utils.dp2px(6f);
                Transformation transformation = new RoundedCornersTransformation(radius, 0);
                Picasso.with(getContext()).load(imageID)
                        .transform(transformation)
                        .into(imageView);
                /*set editext to disable*/
                EditText editTextTitle = (EditText) inflatedView.findViewById(R.id.et_description_title);
                // The title and content fields may be absent from a template layout, hence the
                // null checks; when present they are disabled so the sample can't be edited.
                if (editTextTitle != null) {
                    editTextTitle.setEnabled(false);
                }
                EditText editTextContent = (EditText) inflatedView.findViewById(R.id.et_description_content);
                if (editTextContent != null) {
                    editTextContent.setEnabled(false);
                }
            }

            return view;
        }
    }

}
