/*
 * Screen where the user enters an upload server address, which is saved to Prefs, and then uploads
 * the photo file of each Card passed in the launching intent under "result_list". Pressing next
 * checks the network and the list and shows a blocking progress dialog. It then hands each
 * existing file from the temp photo folder to UtilsPhoto.uploadPhoto, with this activity as the
 * listener; a missing file counts as an error. callBackCount starts at the number of cards, and
 * each success or error callback lowers it. The callback that brings it to zero or below dismisses
 * the progress dialog and shows the result. Back returns to PhotoListActivity.
 */
package com.ixvarex;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvarex.dialog.MDialog;
import com.ixvarex.dialog.MProgressDialog;
import com.ixvarex.utilis.Utils;
import com.ixvarex.utilis.UtilsPhoto;

import java.io.File;
import java.util.ArrayList;

public class UploadServerActivity extends FragmentActivity implements PhotoCropActivity.UploadListener {

    @BindView(R.id.btn_next)
    TextView mBtnNext;
    @BindView(R.id.btn_back)
    TextView mBtnBack;
    @BindView(R.id.et_ip)
    EditText mEditTextIP;
    private ArrayList<Card> mCardList;
    private MProgressDialog mMProgressDialog;
    //用於監聽status
    int callBackCount = 0;
    boolean status = false;

    interface UploadStatusListener {
        //圖片上傳後的狀態監聽
        void onUploadStatus(boolean status);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_ip);
        ButterKnife.bind(this);
        // The cast is unchecked, and if the extra is absent mCardList stays null, which
        // uploadPhoto reports as a selection error.
        mCardList = (ArrayList<Card>) getIntent().getSerializableExtra("result_list");
        // Pre-fills the field with the last saved address, or leaves it empty if none was saved.
        String uploadIp = Prefs.getString(Prefs.UPLOAD_IP, "");
        mEditTextIP.setInputType(InputType.TYPE_CLASS_TEXT);
        mEditTextIP.setText(uploadIp);

    }

    @OnClick({R.id.btn_back})
    public void back() {
        Intent intent = new Intent(UploadServerActivity.this, PhotoListActivity.class);
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.btn_next)
    public void uploadPhoto() {

        // The address is saved before any check, so it persists even when the upload is refused
        // for lack of network or cards.
        Prefs.putString(Prefs.UPLOAD_IP, mEditTextIP.getText().toString().trim());

        if (!Utils.hasNetwork(UploadServerActivity.this)) {//判斷網路是否連線
            showMessageDialog(getString(R.string.internet_error));
        } else {
            if (mCardList == null || mCardList.size() < 1) {
                showMessageDialog(getString(R.string.selected_error));
            } else {
                // Set before the first upload, so each callback counts down from the full number
                // of cards.
                callBackCount = mCardList.size();
                status = true;
                // The dialog is not cancelable and ignores outside touches, so the screen stays
                // blocked until a callback dismisses it.
                showLoadingDialog(false);
                for (int i = 0; i < mCardList.size(); i++) {
                    Card card = mCardList.get(i);
                    String root_sd = UtilsPhoto.getTempFolderPhotoFolder();
                    // The file path is the temp folder plus "/" plus the card's cardName.
                    File imgFile = new File(root_sd + "/" + card.cardName);
                    if (imgFile.exists()) {
                        UtilsPhoto.uploadPhoto(imgFile, UploadServerActivity.this);
                    } else {
                        // A missing file counts as a failed upload, and the later cards are still sent.
                        onUploadError();
                    }
                }
            }
        }
    }

    @Override
    public void onUploadSuccess() {
        // With three cards the count goes 3, 2, 1, 0, and only the third callback, success or
        // error, closes the dialog and reports.
        --callBackCount;
        if (callBackCount <= 0) {
            mMProgressDialog.dismiss();
            if (status) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MDialog mMDialog = new MDialog(UploadServerActivity.this);
                        mMDialog.setMessage(getString(R.string.upload_success));
                        mMDialog.setPositive(R.string.okok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Confirming the success message moves to IntroActivity and closes
                                // this screen.
                                Intent i = new Intent(UploadServerActivity.this, IntroActivity.class);
                                startActivity(i);
                                finish();
                            }
                        });
                        mMDialog.show();
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBtnNext.setText(getString(R.string.reupload));
                        mMProgressDialog.dismiss();
                        showMessageDialog(getString(R.string.upload_fail));
                    }
                });
            }
        }

    }

    @Override
    public void onUploadError() {
        // Errors count toward the total just like successes, and any error makes the last
        // callback, success or error, report a failure.
        --callBackCount;
        status = false;
        if (callBackCount <= 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mMProgressDialog.dismiss();
                    // The next button is relabelled so the user can retry, and pressing it runs
                    // uploadPhoto again over the full card list.
                    mBtnNext.setText(getString(R.string.reupload));
                    showMessageDialog(getString(R.string.upload_fail));
                }
            });
        }
    }

    private void showLoadingDialog(boolean cancelable) {
        // Each call builds a new dialog and replaces the field, so the callbacks dismiss the one
        // from the latest upload.
        mMProgressDialog = new MProgressDialog(UploadServerActivity.this, getString(R.string.please_wait));
        mMProgressDialog.setCanceledOnTouchOutside(false);
        mMProgressDialog.setCancelable(cancelable);
        mMProgressDialog.show();
    }

    public void showMessageDialog(String message) {
        // A one-button message dialog; OK only dismisses it and leaves the screen as it is.
        MDialog mMdialog = new MDialog(this);
        mMdialog.setMessage(message);
        mMdialog.setPositive(R.string.okok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mMdialog.show();
    }
}
