/*
 * Stand-in for the listener of com.mukesh:otpview, which no registry here serves.
 */
package com.mukesh;

public interface OnOtpCompletionListener {
    void onOtpCompleted(String otp);
}
