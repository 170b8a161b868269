/*
 * Holds the views of one card row in a RecyclerView: an image, a checkbox and a description view,
 * each looked up once in the constructor. bindPhoto loads the card's image file into the image
 * view through Picasso, and the adapter reaches the checkbox through getCheckBox. The row
 * registers this holder as its click listener, but onClick does nothing.
 */
package com.ixvarex;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class CardResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {

    final int MAX_WIDTH = 1024;
    final int MAX_HEIGHT = 768;
    private CheckBox mCheckBox;
    private ImageView mItemImage;
    private Card mCard;
    public View mDescription;
    public CardResultViewHolder(View itemView) {
        super(itemView);

        mItemImage = (ImageView) itemView.findViewById(R.id.iv_card);
        mCheckBox = (CheckBox) itemView.findViewById(R.id.cb_checkbox);
        mDescription = itemView.findViewById(R.id.tv_description);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Only the image is bound here; the checkbox state and the description are left to the caller.
     */
    public void bindPhoto(Card card) {
        Picasso.with(mItemImage.getContext()).load(card.cardBitmap).into(mItemImage);
    }

    public CheckBox getCheckBox() {
        return mCheckBox;
    }
}
