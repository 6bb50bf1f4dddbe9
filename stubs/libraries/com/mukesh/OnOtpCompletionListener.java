package com.mukesh;

/**
 * Stand-in for the listener of com.mukesh:otpview, which no registry here serves.
 */
public interface OnOtpCompletionListener {
    void onOtpCompleted(String otp);
}
