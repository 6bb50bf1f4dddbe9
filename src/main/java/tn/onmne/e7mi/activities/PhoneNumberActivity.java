/*
 * Sends the typed phone number through ApolloConnector as a userCodeSend mutation and handles
 * three outcomes on the UI thread. A GraphQL error shows the server's first message. A transport
 * failure shows the check_internet text. Success opens VerifyCodeActivity with the
 * verificationCodeId and phoneNumber extras. Every outcome re-enables the two controls that
 * sendButtonClicked disabled.
 */
package tn.onmne.e7mi.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.apollographql.apollo.ApolloCall;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;

import tn.onmne.e7mi.R;
import tn.onmne.e7mi.UserCodeSendMutation;
import tn.onmne.e7mi.helpers.UIHelper;
import tn.onmne.e7mi.services.ApolloConnector;

/**
 * Screen where the user enters a phone number. The server sends a code to it, and
 * VerifyCodeActivity opens on top with the verification id; this screen stays under it so the
 * number can be corrected.
 */
public class PhoneNumberActivity extends AppCompatActivity {

    /**
     * Looked up once in onCreate; sendButtonClicked and its callbacks rely on both being set.
     */
    private EditText mPhoneNumberView;
    private Button mSendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_number);

        mPhoneNumberView = findViewById(R.id.phoneNumberView);
        mSendButton = findViewById(R.id.sendButton);
    }

    public void sendButtonClicked(View view) {
        // The controls stay locked until the answer comes, so a second send cannot start.
        mPhoneNumberView.setEnabled(false);
        mSendButton.setEnabled(false);
        // Read after the field is locked and kept final, so the text sent to the server is the
        // same text passed to VerifyCodeActivity.
        final String phoneNumber = mPhoneNumberView.getText().toString();
        final PhoneNumberActivity context = PhoneNumberActivity.this;
        ApolloConnector.execute(
                ApolloConnector.setupApollo().mutate(UserCodeSendMutation.builder().mobilePhoneNumber(phoneNumber).build()),
                new ApolloCall.Callback<UserCodeSendMutation.Data>() {

                    @Override
                    public void onResponse(Response<UserCodeSendMutation.Data> dataResponse) {
                        // Only the first error's message is shown; any further errors are dropped.
                        if (dataResponse.hasErrors()) {
                            String errorMessage = dataResponse.getErrors().get(0).getMessage();
                            // The callback is not assumed to run on the main thread, so view
                            // changes and dialogs are posted to it.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    mPhoneNumberView.setEnabled(true);
                                    mSendButton.setEnabled(true);
                                    UIHelper.displaySimpleAlert(errorMessage, context);
                                }
                            });
                            return;
                        }
                        // The verification id that VerifyCodeActivity checks the entered code
                        // against.
                        final String verificationCodeId = dataResponse.getData().userCodeSend();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Unlocked before the next screen opens, so the controls work when
                                // the user comes back to correct the number.
                                mPhoneNumberView.setEnabled(true);
                                mSendButton.setEnabled(true);
                                Intent intent = new Intent(context, VerifyCodeActivity.class);
                                intent.putExtra("verificationCodeId", verificationCodeId);
                                intent.putExtra("phoneNumber", phoneNumber);
                                startActivity(intent);
                            }
                        });
                    }

                    @Override
                    public void onFailure(final ApolloException e) {
                        // The exception's own message is not shown; every transport failure gets
                        // the same text.
                        final String message = PhoneNumberActivity.this.getResources().getString(R.string.check_internet);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                mPhoneNumberView.setEnabled(true);
                                mSendButton.setEnabled(true);
                                UIHelper.displaySimpleAlert(message, context);
                            }
                        });
                    }
                }
        );
    }
}
