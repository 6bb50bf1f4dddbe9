/*
 * Stand-in for OtpView of com.mukesh:otpview, which no registry here serves: a plain EditText
 * that takes six characters and tells its listener once all six are in.
 */
package com.mukesh;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

public class OtpView extends EditText {
    private static final int ITEM_COUNT = 6;

    private OnOtpCompletionListener mOtpCompletionListener;

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFilters(new InputFilter[] {new InputFilter.LengthFilter(ITEM_COUNT)});
    }

    public void setOtpCompletionListener(OnOtpCompletionListener listener) {
        mOtpCompletionListener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (mOtpCompletionListener != null && text.length() == ITEM_COUNT) {
            mOtpCompletionListener.onOtpCompleted(text.toString());
        }
    }
}
