/*
 * Shows a list of Card objects in a RecyclerView, one photo_list_item row per card, and lets each
 * row's checkbox flip that card's checkStatus flag. The list lives in a static field, so the most
 * recently constructed adapter decides the list that every instance reads. Other code can also
 * reach that list through the class.
 */
package com.ixvarex.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvarex.Card;
import com.ixvarex.CardResultViewHolder;
import com.ixvarex.R;

import java.util.List;

public class CardResultAdapter extends RecyclerView.Adapter<CardResultViewHolder> {
    /**
     * Static, so it is shared by all instances, and each constructor call replaces it for every
     * adapter.
     */
    public static List<Card> mCardList;

    public CardResultAdapter(List<Card> cardList) {
        this.mCardList  = cardList;
    }

    @Override
    public CardResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater=LayoutInflater.from(parent.getContext());
        View view=inflater.inflate(R.layout.photo_list_item,parent,false);
        CardResultViewHolder holder=new CardResultViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(CardResultViewHolder holder, int position) {
        Card card= mCardList.get(position);
        holder.bindPhoto(card);
        // Rows are recycled, so the checkbox state is restored from the model on every bind rather
        // than kept from the previous card shown in this holder.
        holder.getCheckBox().setChecked(mCardList.get(position).checkStatus);
        // The tag holds the position this holder was last bound to, and the click handler reads it
        // back from the tag.
        holder.getCheckBox().setTag(position);

        holder.getCheckBox().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is read at click time, so a holder that has been rebound since
                        // the listener was attached acts on its current card, not on the first one
                        // it showed.
                        int pos = (int)holder.getCheckBox().getTag();
                        // The checkbox has already toggled itself on the click, so flipping the
                        // flag here brings the model in line with what the user sees.
                        if(mCardList.get(pos).checkStatus){
                            mCardList.get(pos).checkStatus=false;
                        }else{
                            mCardList.get(pos).checkStatus=true;
                        }
                    }
                }
        );
    }

    @Override
    public int getItemCount() {
        return  mCardList.size();
    }


}
