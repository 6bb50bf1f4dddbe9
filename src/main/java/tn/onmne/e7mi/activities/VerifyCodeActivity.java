/*
 * Screen where the user enters a one-time code for the phone number passed in the launching
 * intent, together with the id of the code request. Completing the OtpView stores the code and
 * enables the verify button. Verify sends the code and id in a sign-in mutation through
 * ApolloConnector, stores the returned tokens in AuthService and opens BluetoothPermission as a
 * fresh task. Send-again asks for a new code and replaces the stored id, while
 * correct-phone-number just finishes the activity. Each network action first disables the
 * controls, and its callback turns them back on inside runOnUiThread.
 */
package tn.onmne.e7mi.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.apollographql.apollo.ApolloCall;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;
import com.mukesh.OnOtpCompletionListener;
import com.mukesh.OtpView;

import tn.onmne.e7mi.R;
import tn.onmne.e7mi.UserCodeSendMutation;
import tn.onmne.e7mi.UserCodeSignInMutation;
import tn.onmne.e7mi.helpers.UIHelper;
import tn.onmne.e7mi.services.ApolloConnector;
import tn.onmne.e7mi.services.AuthService;

public class VerifyCodeActivity extends AppCompatActivity {

    private OtpView mCodeView;
    /**
     * Set only by the OTP completion listener and reset to an empty string by send-again; it is
     * sent as the code in the sign-in mutation.
     */
    private String mVerificationCode;
    /**
     * Starts from the intent extra and is replaced by the id returned from each successful
     * send-again, so sign-in pairs the code with the latest request.
     */
    private String mVerificationCodeId;
    private String mPhoneNumber;
    private Button mVerifyButtonView;
    private Button mSendAgainButton;
    private Button mCorrectPhoneNumberButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies when the layout is inflated.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_code);

        // Expects the launching intent to carry both the verificationCodeId and phoneNumber
        // extras.
        final Bundle bundle = getIntent().getExtras();
        mVerificationCodeId = bundle.getString("verificationCodeId");
        mPhoneNumber = bundle.getString("phoneNumber");

        this.mSendAgainButton = findViewById(R.id.sendAgainButton);
        this.mCorrectPhoneNumberButton = findViewById(R.id.correctPhoneNumberButton);
        this.mVerifyButtonView = findViewById(R.id.verifyButtonView);

        mCodeView = findViewById(R.id.codeView);
        // The verify button becomes enabled and fully opaque only once the OtpView reports a
        // complete code.
        mCodeView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                mVerificationCode = otp;
                mVerifyButtonView.setEnabled(true);
                mVerifyButtonView.setAlpha(1.0f);
            }
        });
    }

    /**
     * Finishing returns to whichever activity sits below this one in the task.
     */
    public void correctButtonClicked(View view) {
        finish();
    }

    /**
     * Locks every control, clears the entered code and asks the server to send a new code to
     * mPhoneNumber.
     */
    public void sendAgainButtonClicked(View view) {
        this.mSendAgainButton.setEnabled(false);
        this.mCorrectPhoneNumberButton.setEnabled(false);
        this.mVerifyButtonView.setEnabled(false);
        this.mCodeView.setEnabled(false);
        this.mVerifyButtonView.setAlpha(0.5f);
        // Clearing the entered code keeps an old code from being verified against the new id;
        // verify stays disabled until a new code is completed.
        mCodeView.setText("");
        mVerificationCode = "";
        final VerifyCodeActivity context = VerifyCodeActivity.this;
        ApolloConnector.execute(
                ApolloConnector.setupApollo().mutate(UserCodeSendMutation.builder().mobilePhoneNumber(mPhoneNumber).build()),
                new ApolloCall.Callback<UserCodeSendMutation.Data>() {

                    @Override
                    public void onResponse(Response<UserCodeSendMutation.Data> dataResponse) {
                        // Only the first GraphQL error's message is shown. On every outcome the
                        // verify button is left disabled.
                        if (dataResponse.hasErrors()) {
                            String errorMessage = dataResponse.getErrors().get(0).getMessage();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    mSendAgainButton.setEnabled(true);
                                    mCorrectPhoneNumberButton.setEnabled(true);
                                    mCodeView.setEnabled(true);
                                    UIHelper.displaySimpleAlert(errorMessage, context);
                                }
                            });
                            return;
                        }
                        // Callbacks may arrive off the main thread, so the field is set here and
                        // views are touched only inside runOnUiThread.
                        mVerificationCodeId = dataResponse.getData().userCodeSend();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                mSendAgainButton.setEnabled(true);
                                mCorrectPhoneNumberButton.setEnabled(true);
                                mCodeView.setEnabled(true);
                                UIHelper.displaySimpleAlert(VerifyCodeActivity.this.getResources().getString(R.string.code_sent), context);
                            }
                        });
                    }

                    @Override
                    public void onFailure(final ApolloException e) {
                        // A transport failure, with no response at all, shows the check_internet
                        // string instead of a server message.
                        final String message = VerifyCodeActivity.this.getResources().getString(R.string.check_internet);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                mSendAgainButton.setEnabled(true);
                                mCorrectPhoneNumberButton.setEnabled(true);
                                mCodeView.setEnabled(true);
                                UIHelper.displaySimpleAlert(message, context);
                            }
                        });
                    }
                }
        );
    }

    public void verifyButtonClicked(View view) {
        // With fewer than 6 characters, for example a 5-character entry, the button is disabled
        // again and nothing is sent.
        if (mCodeView.getText().length() < 6) {
            this.mVerifyButtonView.setEnabled(false);
            this.mVerifyButtonView.setAlpha(0.5f);
            return;
        }
        this.mSendAgainButton.setEnabled(false);
        this.mCorrectPhoneNumberButton.setEnabled(false);
        this.mVerifyButtonView.setEnabled(false);
        this.mCodeView.setEnabled(false);
        this.mVerifyButtonView.setAlpha(0.5f);
        final VerifyCodeActivity context = VerifyCodeActivity.this;
        // Sends the code stored by the completion listener together with the current code id.
        ApolloConnector.execute(
                ApolloConnector.setupApollo().mutate(UserCodeSignInMutation.builder().verificationCode(mVerificationCode).verificationCodeId(mVerificationCodeId).build()),
                new ApolloCall.Callback<UserCodeSignInMutation.Data>() {

                    @Override
                    public void onResponse(Response<UserCodeSignInMutation.Data> dataResponse) {
                        // On a server error every control is restored, including the verify
                        // button, so the same code can be tried again.
                        if (dataResponse.hasErrors()) {
                            String errorMessage = dataResponse.getErrors().get(0).getMessage();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    mSendAgainButton.setEnabled(true);
                                    mCorrectPhoneNumberButton.setEnabled(true);
                                    mVerifyButtonView.setEnabled(true);
                                    mCodeView.setEnabled(true);
                                    mVerifyButtonView.setAlpha(1.0f);
                                    UIHelper.displaySimpleAlert(errorMessage, context);
                                }
                            });
                            return;
                        }
                        String accessToken = dataResponse.getData().userCodeSignIn().accessToken();
                        String refreshToken = dataResponse.getData().userCodeSignIn().refreshToken();

                        // init returns at once if AuthService already has a context; updateTokens
                        // saves the tokens and starts a user fetch.
                        AuthService.getSharedInstance().init(context).updateTokens(accessToken, refreshToken);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                mSendAgainButton.setEnabled(true);
                                mCorrectPhoneNumberButton.setEnabled(true);
                                mVerifyButtonView.setEnabled(true);
                                mCodeView.setEnabled(true);
                                mVerifyButtonView.setAlpha(1.0f);
                                Intent intent = new Intent(context, BluetoothPermission.class);
                                // NEW_TASK together with CLEAR_TASK removes this activity and the
                                // rest of the task, so back does not return to code entry.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        });
                    }

                    @Override
                    public void onFailure(final ApolloException e) {
                        // Network failure restores every control, including verify, and shows the
                        // check_internet string.
                        final String message = VerifyCodeActivity.this.getResources().getString(R.string.check_internet);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                mSendAgainButton.setEnabled(true);
                                mCorrectPhoneNumberButton.setEnabled(true);
                                mVerifyButtonView.setEnabled(true);
                                mCodeView.setEnabled(true);
                                mVerifyButtonView.setAlpha(1.0f);
                                UIHelper.displaySimpleAlert(message, context);
                            }
                        });
                    }
                }
        );
    }
}
