/*
 * A list-picking dialog: an inflated layout with a title, a ListView and an outside view. Items
 * come from a String array wrapped in an ArrayAdapter, or from a caller's ListAdapter. Tapping an
 * item passes its position to the listener and then dismisses the dialog. show() hides an empty
 * title, and a tap on the outside view dismisses the dialog only while it is cancelable.
 */
package com.ixvarex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvarex.R;
import com.ixvarex.utilis.UtilsUI;

public class MListDialog extends Dialog {
  TextView tvTitle;
  public ListView mLvChoose;
  View mViewOutside;
  Dialog mSelf;
  Context mContext;

  private boolean mCancelable = true;

  /**
   * The layout must contain a view with id v_outside, because its click listener is attached right
   * away.
   */
  public MListDialog(Context context, int layoutID) {
    super(context, android.R.style.Theme_Translucent_NoTitleBar);
    // requestFeature must come before setContentView below.
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    mContext = context;
    View view = LayoutInflater.from(context).inflate(layoutID, null);
    tvTitle = (TextView) view.findViewById(R.id.tv_title);
    mLvChoose = (ListView) view.findViewById(R.id.lv_choose);
    mViewOutside = view.findViewById(R.id.v_outside);
    mViewOutside.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mCancelable) {
          dismiss();
        }
      }
    });
    setContentView(view);
    mSelf = this;



    // Sets the owner Activity from the context itself or from one level of base context.
    if (context instanceof Activity){
      this.setOwnerActivity((Activity) context);
    } else  if (context instanceof ContextWrapper) {
      Context base = ((ContextWrapper) context).getBaseContext();
      if (base instanceof  Activity) {
        this.setOwnerActivity((Activity) base);
      }
    }



  }

  public MListDialog(Context context){
    this(context, R.layout.dialog_m_list);
  }

  @Override
  public void setTitle(CharSequence title) {
    tvTitle.setText(title);
  }

  @Override
  public void setTitle(int titleId) {
    // The string is resolved through the stored context, then passed to the CharSequence overload.
    setTitle(mContext.getString(titleId));
  }

  public void setItems(String [] items) {
    // Each row is inflated from dialog_m_item, with the item text placed in its tv_text view.
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.dialog_m_item, R.id.tv_text , items);
    mLvChoose.setAdapter(adapter);
    mLvChoose.setDividerHeight(0);
  }

  public void setOnClickListener(final DialogInterface.OnClickListener itemClickListener) {
    // Each call replaces the previous item listener. A null listener still leaves item taps
    // dismissing the dialog.
    mLvChoose.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (itemClickListener != null) {
          // The tapped row's adapter position is passed as the "which" argument.
          itemClickListener.onClick(mSelf,  position);
        }
        MListDialog.this.dismiss();
      }
    });
  }

  @Override
  public void setCancelable(boolean flag) {
    super.setCancelable(flag);
    this.mCancelable = flag;
  }

  @Override
  public void show() {

    // The title is hidden when empty, so a dialog without setTitle shows only the list.
    if (TextUtils.isEmpty(tvTitle.getText())) {
      tvTitle.setVisibility(View.GONE);
    } else {
      tvTitle.setVisibility(View.VISIBLE);
    }
    try{
      UtilsUI.fixDialogStatusBarColorDark(this.getWindow());
      super.show();
    }
    catch (Exception ex){
      ex.printStackTrace();
    }
  }

  public void setAdaptor(ListAdapter listAdaptor, DialogInterface.OnClickListener onClickListener){
    mLvChoose.setAdapter(listAdaptor);
    setOnClickListener(onClickListener);
  }

  public void setItems(String [] items, DialogInterface.OnClickListener onClickListener){
    setItems(items);
    setOnClickListener(onClickListener);
  }
}
