/*
 * A progress dialog that inflates a spinner or a horizontal layout depending on the type code. The
 * message is stored and written to its view in show(). setProgress turns now/max into a fraction
 * and updates whichever of the wheel or the bar the layout contains. setProgressText shows a
 * separate percentage label.
 */
package com.ixvarex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvarex.R;
import com.ixvarex.utilis.UtilsUI;

import java.util.IllegalFormatException;

public class MProgressDialog extends Dialog  {
    /**
     * Type codes for the constructor, which compares them by value.
     */
    public static int TYPE_SPINNER = 1;
    public static int TYPE_HORIZONTAL = 2;

    private TextView mTvMesssage;
    private String mMessage = null;
    private ProgressBar mProgressBar;
    private ProgressWheel mProgressWheel;
    private TextView mTvPercentage;
    private String mProgressText = null;
    private MProgressDialog mSelf;
    private Context mContext;

    public MProgressDialog(Context context){
        // Defaults to an empty message and the spinner layout.
        this(context, "", TYPE_SPINNER);
    }

    public MProgressDialog(Context context, String msg){
        this(context, msg, TYPE_SPINNER);
    }

    /**
     * A type other than TYPE_SPINNER or TYPE_HORIZONTAL inflates nothing, leaving the view fields
     * null and no content view set.
     */
    public MProgressDialog(Context context, String msg, int type) throws IllegalFormatException {
        super(context);
        // Uses the default dialog theme, unlike the translucent dialogs, and clears the window
        // background later in show().
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.mContext = context;
        View view = null;
        if (type == TYPE_SPINNER) {
            view = LayoutInflater.from(context).inflate(R.layout.dialog_m_progress_spinner, null);

        } else if (type == TYPE_HORIZONTAL) {
            view = LayoutInflater.from(context).inflate(R.layout.dialog_m_progress_horizontal, null);
        }

        if (view != null) {
            mTvMesssage = (TextView) view.findViewById(R.id.tv_messsage);
            mProgressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
            mProgressBar = (ProgressBar) view.findViewById(R.id.pb_progress);
            mTvPercentage = (TextView) view.findViewById(R.id.tv_percentage);

            if (mProgressBar != null) {
                // Tints the horizontal bar's progress drawable with one fixed color; the spinner
                // layout has no bar, so this is skipped there.
                mProgressBar.getProgressDrawable().setColorFilter(Color.parseColor("#00b500"), PorterDuff.Mode.SRC_IN);
            }

            this.mMessage = msg;
            this.setContentView(view);
            this.mSelf = this;
        }
    }

    public void setProgressText(String text) {
        this.mProgressText = text;
        if (mTvPercentage != null) {
            mTvPercentage.setVisibility(View.VISIBLE);
            mTvPercentage.setText(text);
        }
    }

    public void setProgress(int now, int max){
        // For example, 30/120 gives 0.25: the wheel gets 0.25 and the bar gets max 120 and
        // progress 30. With max 0, now 0 gives NaN and now 5 gives Infinity, and both are
        // rejected. Negative or over-max values are also ignored, so neither widget changes.
        float per = (float)now / max;

        if (per < 0 || per > 1 || Float.isNaN(per)) return;

        if(mProgressWheel != null){
            mProgressWheel.setProgress(per);
        }

        if (mProgressBar != null) {
            mProgressBar.setMax(max);
            mProgressBar.setProgress(now);
        }
    }

    public void setProgress(int now, int max, String text){
        setProgress(now, max);
        setProgressText(text);
    }

    public void setMessage(String msg) {
        this.mMessage = msg;
        mTvMesssage.setText(msg);
    }

    @Override
    public void show() {
        // The label is hidden when no progress text is stored. A later setProgressText makes it
        // visible again.
        if (!TextUtils.isEmpty(mProgressText)) {
            mTvPercentage.setText(mProgressText);
        } else {
            mTvPercentage.setVisibility(View.GONE);
        }

        // The message given to the constructor appears only here, since the constructor just
        // stores it.
        mTvMesssage.setText(mMessage);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // change color of status bar to dark
        try{
            UtilsUI.fixDialogStatusBarColorDark(getWindow());
            // Exceptions from the status bar fix or from showing are printed and not rethrown.
            super.show();
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
