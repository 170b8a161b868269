/*
 * Lists the cards saved in the temp photo folder, each with a checkbox. Next opens
 * UploadServerActivity with the checked cards as "result_list"; back returns to IntroActivity.
 */
package com.ixvarex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.ixvarex.adapter.CardResultAdapter;
import com.ixvarex.utilis.UtilsPhoto;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class PhotoListActivity extends FragmentActivity {

    /**
     * Filled once in onCreate and handed to the adapter; the Next handler reads each Card's
     * checkStatus from this same list when clicked.
     */
    private final ArrayList<Card> mCardList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_list);
        File[] files = new File(UtilsPhoto.getTempFolderPhotoFolder()).listFiles();
        // listFiles returns null when the folder is missing or unreadable, which leaves the list
        // empty.
        if (files != null) {
            // The names are save times, so the oldest card comes first.
            Arrays.sort(files);
            for (File file : files) {
                // The .nomedia marker sits in the same folder but is not a card, so it gets no
                // row.
                if (!TextUtils.equals(file.getName(), ".nomedia")) {
                    Card card = new Card();
                    card.cardBitmap = file;
                    card.cardName = file.getName();
                    mCardList.add(card);
                }
            }
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_cards);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new CardResultAdapter(mCardList));

        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built fresh on each click, so only cards checked at that moment are sent; with
                // none checked an empty list is passed.
                ArrayList<Card> checkedCards = new ArrayList<>();
                for (Card card : mCardList) {
                    if (card.checkStatus) {
                        checkedCards.add(card);
                    }
                }
                Intent intent = new Intent(PhotoListActivity.this, UploadServerActivity.class);
                // An ArrayList goes in as a Serializable extra, so each Card travels by
                // serialization and the receiver reads it back under the same key.
                intent.putExtra("result_list", checkedCards);
                startActivity(intent);
                finish();
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PhotoListActivity.this, IntroActivity.class);
                // CLEAR_TOP finishes whatever sits above an existing IntroActivity in the task, so
                // back returns to it instead of stacking a second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }
}
