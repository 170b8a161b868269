/*
 * A full-window custom dialog built from dialog_m_normal, with a title, message, hint, optional
 * checkbox and two text buttons. The setters fill in views and store listeners and color codes.
 * show() then hides empty parts, turns the color codes into color state lists and displays the
 * dialog, so colors and visibility take effect only at that point. A button click runs its
 * listener and then dismisses the dialog. A tap on the outside view dismisses it only while it is
 * cancelable. Builder forwards its calls to a single MDialog it creates up front.
 */
package com.ixvarex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvarex.R;
import com.ixvarex.utilis.UtilsUI;
import com.ixvarex.utilis.WordingHelper;

public class MDialog extends Dialog {
    /**
     * Button color codes that getColor maps to color selector resources; COLOR_DEFAULT picks a
     * selector based on which button it is for.
     */
    public static final int COLOR_DEFAULT = 1;
    public static final int COLOR_PRIMARY = 2;
    public static final int COLOR_SECONDARY = 3;
    public static  final int COLOR_DELETE = 4;

    public TextView mPosBtn;
    public TextView mNegBtn;
    public TextView mTvTitle;
    public TextView mTvMessage;
    public TextView mTvHint;
    protected LinearLayout mButtonLayout;
    LinearLayout mllDialog;
    LinearLayout mllBase;
    /**
     * Lets the anonymous listeners pass this dialog as the DialogInterface argument.
     */
    MDialog mSelf;
    View mViewOutside;
    public CheckBox mCheckBox;
    DialogInterface.OnClickListener mPositiveOnClick;
    DialogInterface.OnClickListener mNegativeOnClick;

    private int mPosColor = COLOR_DEFAULT;
    private int mNegColor = COLOR_DEFAULT;
    /**
     * Mirrors setCancelable so the outside-view click handler can respect it.
     */
    private boolean mCancelable = true;

    public MDialog(Context context) {
        // The translucent no-title theme lets the inflated layout cover the whole window, so
        // mViewOutside can catch taps around the dialog body.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        // requestFeature has to run before setContentView is called further down.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_m_normal, null);
        mllDialog = (LinearLayout) view.findViewById(R.id.ll_dialog);
        mPosBtn = (TextView) view.findViewById(R.id.tv_positive_btn);
        mNegBtn = (TextView) view.findViewById(R.id.tv_negative_btn);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mTvMessage = (TextView) view.findViewById(R.id.tv_text);
        mTvHint = (TextView) view.findViewById(R.id.tv_hint);
        mButtonLayout = (LinearLayout) view.findViewById(R.id.ll_button);
        mllBase = (LinearLayout) view.findViewById(R.id.ll_conent);
        mCheckBox = (CheckBox) view.findViewById(R.id.cb_checkbox);
        mViewOutside = view.findViewById(R.id.v_outside);
        setContentView(view);
        mSelf = this;

        mPosBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPositiveOnClick != null) {
                    mPositiveOnClick.onClick(mSelf, DialogInterface.BUTTON_POSITIVE);
                }
                // The dialog is dismissed after the listener runs, and also when no listener was
                // set.
                mSelf.dismiss();
            }
        });

        mNegBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNegativeOnClick != null) {
                    mNegativeOnClick.onClick(mSelf, DialogInterface.BUTTON_NEGATIVE);
                }
                mSelf.dismiss();
            }
        });

        // consume clicks on the dialog body so they don't reach the outside view
        mllDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        mViewOutside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside taps close the dialog only when it is cancelable; setCancelable(false)
                // turns them off along with back-key cancel.
                if (mCancelable) {
                    dismiss();
                }
            }
        });

        //set owner activity from the context or its base context

        if (context instanceof Activity){
            // Setting an owner Activity, taken directly or from one level of ContextWrapper base
            // context, ties the dialog to that Activity; deeper wrappers leave no owner set.
            this.setOwnerActivity((Activity) context);
        } else  if (context instanceof ContextWrapper) {
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base instanceof  Activity) {
                this.setOwnerActivity((Activity) base);
            }
        }
    }

    public void addView(View view) {
        // Index 1 places the custom view right after the first child of the content layout.
        mllBase.addView(view, 1);
    }

    /**
     * The resource id is turned into text through WordingHelper, and the call then goes to the
     * String overload.
     */
    public void setPositive(int txtRestID, DialogInterface.OnClickListener onClickListener) {
        setPositive(WordingHelper.getSyncString(txtRestID),onClickListener);
    }

    public void setPositive(String txt, DialogInterface.OnClickListener onClickListener) {
        mPosBtn.setText(txt);
        mPositiveOnClick = onClickListener;
    }

    /**
     * The text-only overloads keep any listener that was set earlier.
     */
    public void setPositive(String txt) {
        mPosBtn.setText(txt);
    }

    public void setPositive(int txt) {
        mPosBtn.setText(WordingHelper.getSyncString(txt));
    }

    public void setNegative(String txt) {
        mNegBtn.setText(txt);
    }

    public void setNegative(int txt) {
        mNegBtn.setText(WordingHelper.getSyncString(txt));
    }

    public void setNegative(int txtRestID, DialogInterface.OnClickListener onClickListener) {
        setNegative(WordingHelper.getSyncString(txtRestID),onClickListener);
    }

    public void setNegative(String txt, DialogInterface.OnClickListener onClickListener) {
        mNegBtn.setText(txt);
        mNegativeOnClick = onClickListener;
    }

    /**
     * Stores only the code; the color is resolved and applied at the next show().
     */
    public void setPositiveColor(int color) {
        mPosColor = color;
    }

    public void setNegativeColor(int color) {
        mNegColor = color;
    }

    @Override
    public void setTitle(CharSequence title) {
        mTvTitle.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(WordingHelper.getSyncString(titleId));
    }

    public void setMessage(String msg) {
        mTvMessage.setText(msg);
    }

    public void setMessage(int msgRestId) {
        setMessage(WordingHelper.getSyncString(msgRestId));
    }

    public void setHint(String msg) {
        // A null or empty hint hides the hint view.
        if (TextUtils.isEmpty(msg)) {
            mTvHint.setVisibility(View.GONE);
        } else {
            mTvHint.setText(msg);
            mTvHint.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void show() {
        // Visibility is set only here, so text changed after show() does not toggle visibility
        // until show() runs again.
        if (TextUtils.isEmpty(mTvTitle.getText())) {
            mTvTitle.setVisibility(View.GONE);
        } else {
            mTvTitle.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(mTvMessage.getText())) {
            mTvMessage.setVisibility(View.GONE);
        } else {
            mTvMessage.setVisibility(View.VISIBLE);
        }

        // getColor returns a color resource id, which is loaded as a state list so the button
        // color follows its pressed and enabled states.
        mPosBtn.setTextColor(getContext().getResources().getColorStateList(getColor(mPosColor, true)));
        mNegBtn.setTextColor(getContext().getResources().getColorStateList(getColor(mNegColor, false)));

        // Empty buttons are hidden, and nothing here shows them again, so a button hidden on one
        // show() stays hidden on later calls.
        if (TextUtils.isEmpty(mNegBtn.getText())) {
            mNegBtn.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(mPosBtn.getText())) {
            mPosBtn.setVisibility(View.GONE);
        }

        // A transparent window background lets the translucent theme show through around the
        // layout.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        //checkbox
        if (mCheckBox.getText() == null || mCheckBox.getText().length() < 1) {
            this.mCheckBox.setVisibility(View.GONE);
        } else {
            mCheckBox.setButtonDrawable(R.drawable.checkbox_selector);
        }
        // change color of status bar to dark
        try {
            // Any exception from the status bar fix or from super.show() is printed, not thrown,
            // so the dialog may simply not appear.
            UtilsUI.fixDialogStatusBarColorDark(getWindow());

            super.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    @Override
    public void setCancelable(boolean flag) {
        // Updates both Dialog's own cancel flag, used for the back key, and the flag checked by
        // the outside-view handler.
        super.setCancelable(flag);
        this.mCancelable = flag;
    }

    //CHECKBOX
    public void setCheckboxMessage(String msg) {
        this.mCheckBox.setText(msg);
    }

    public void setChecked(boolean isChecked) {
        mCheckBox.setChecked(isChecked);
    }

    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    /**
     * With true, the positive button starts disabled and follows the checkbox from then on. If the
     * box is already checked when this is called, the button stays disabled until the box is
     * unchecked and checked again. With false, the listener is removed and the button is enabled.
     */
    public void setEnableWhenCheckBoxChecked(boolean isChecked) {
        if (isChecked) {
            this.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        mPosBtn.setEnabled(true);
                    } else {
                        mPosBtn.setEnabled(false);
                    }

                }
            });
            mPosBtn.setEnabled(false);
        } else {
            this.mCheckBox.setOnCheckedChangeListener(null);
            mPosBtn.setEnabled(true);
        }
    }

    /**
     * Maps a color code to a selector resource. For example, (COLOR_DEFAULT, true) gives
     * postive_btn_selector, (COLOR_DEFAULT, false) gives negative_btn_selector, and COLOR_DELETE
     * gives delete_btn_selector for either button. Any other value is returned unchanged and is
     * then used directly as a color resource id.
     */
    protected int getColor(int color, boolean isPossitive) {
        int result = color;
        switch (color) {
            case COLOR_PRIMARY:
                result = R.color.postive_btn_selector;
                break;

            case COLOR_SECONDARY:
                result = R.color.negative_btn_selector;
                break;
            case COLOR_DELETE:
                result = R.color.delete_btn_selector;
                break;
            case COLOR_DEFAULT:
                if (isPossitive) {
                    result = R.color.postive_btn_selector;
                } else {
                    result = R.color.negative_btn_selector;
                }

        }
        return result;
    }

    /**
     * Every setter acts at once on the single dialog made in the constructor, so calling the same
     * setter twice keeps the last value.
     */
    public static class Builder {

        MDialog dialog;

        public Builder(Context context) {
            dialog = new MDialog(context);
        }

        public Builder setMessage(int strID) {
            dialog.setMessage(strID);
            return this;
        }

        public Builder setMessage(String str) {
            dialog.setMessage(str);
            return this;
        }

        public Builder setPositiveButton(String txt, @Nullable DialogInterface.OnClickListener onClickListener) {
            dialog.setPositive(txt, onClickListener);
            return this;
        }

        public Builder setNegativeButton(String txt, @Nullable DialogInterface.OnClickListener onClickListener) {
            dialog.setNegative(txt, onClickListener);
            return this;
        }

        public Builder setPositiveButton(int strID, @Nullable DialogInterface.OnClickListener onClickListener) {
            dialog.setPositive(strID, onClickListener);
            return this;
        }

        public Builder setNegativeButton(int strID, @Nullable DialogInterface.OnClickListener onClickListener) {
            dialog.setNegative(strID, onClickListener);
            return this;
        }

        public Builder setPositiveColor(int color) {
            dialog.setPositiveColor(color);
            return this;
        }

        public Builder setNegtvieColor(int color) {
            dialog.setNegativeColor(color);
            return this;
        }

        public Builder setTitle(String title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder setTitle(int strID) {
            dialog.setTitle(strID);
            return this;
        }

        public Builder setView(View view) {
            dialog.addView(view);
            return this;
        }

        public Builder setCancelable(boolean flag) {
            dialog.setCancelable(flag);
            return this;
        }

        public Builder setCheckBoxMessage(String msg) {
            dialog.setCheckboxMessage(msg);
            return this;
        }


        /**
         * Shows the dialog and returns it, while create() returns it without showing.
         */
        public MDialog show() {
            dialog.show();
            return dialog;
        }

        public MDialog create() {
            return dialog;
        }

    }

    /**
     * Loads the message from a resource and uses Linkify with Linkify.ALL to turn recognized links
     * into spans. LinkMovementMethod makes those spans respond to taps.
     */
    public void enableHyperLinkMessage(@StringRes int txtId) {
        mTvMessage.setText(txtId);
        mTvMessage.setLinkTextColor(Color.parseColor("#1cdb3a"));// to change link text color
        Linkify.addLinks(mTvMessage, Linkify.ALL);
        mTvMessage.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
