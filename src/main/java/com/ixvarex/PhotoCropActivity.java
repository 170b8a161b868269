/*
 * Shows the card template picked in IntroActivity with the cropped photo in its iv_card. Next
 * draws the card into one PNG in the temp photo folder and opens PhotoListActivity; back returns
 * to IntroActivity.
 */
package com.ixvarex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvarex.utilis.UtilsPhoto;
import com.squareup.picasso.Picasso;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PhotoCropActivity extends FragmentActivity {

    /**
     * Told of each finished upload of UtilsPhoto.uploadPhoto.
     */
    public interface UploadListener {
        void onUploadSuccess();

        void onUploadError();
    }

    private View mCardView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_crop);
        int layoutId = getIntent().getIntExtra(IntroActivity.KEY_TEMPLATE_LAYOUT_ID, R.layout.card_template_01);
        ViewGroup cardContainer = (ViewGroup) findViewById(R.id.fl_card);
        mCardView = LayoutInflater.from(this).inflate(layoutId, cardContainer, false);
        cardContainer.addView(mCardView);
        // The cropped photo fills the card; without one the template's sample image stands in.
        ImageView imageView = (ImageView) mCardView.findViewById(R.id.iv_card);
        Uri profileUri = UtilsPhoto.getProfileUri();
        if (profileUri != null) {
            Picasso.with(this).load(profileUri).into(imageView);
        } else {
            imageView.setImageResource(getIntent().getIntExtra(IntroActivity.KEY_RES_ID, 0));
        }

        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCard();
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void saveCard() {
        Bitmap card = Bitmap.createBitmap(mCardView.getWidth(), mCardView.getHeight(), Bitmap.Config.ARGB_8888);
        mCardView.draw(new Canvas(card));
        try (OutputStream output = new FileOutputStream(UtilsPhoto.createTempPhotoFile())) {
            card.compress(UtilsPhoto.sFormat, UtilsPhoto.sFormatQuality, output);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        startActivity(new Intent(this, PhotoListActivity.class));
        finish();
    }
}
