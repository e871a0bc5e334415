/*
 * Shows a call-centre contact form and a phone link that opens the dialer with the number filled
 * in. When MainActivity.navigationMenuAuthorized is set, the form is prefilled from the first
 * stored user record, and a send click checks the three fields and runs toPostMessage. That task
 * posts a JSON body through RestClient and, on a 200 reply, swaps the form for the success panel.
 * The view is inflated once and kept for the fragment's life. Field text is captured into a Bundle
 * in onDestroyView and written under SAVED_BUNDLE_TAG in onSaveInstanceState, which onCreate reads
 * back into savedState.
 */
package ua.allenex.brsm.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;

import java.net.URL;
import java.util.ArrayList;

import ua.allenex.brsm.R;
import ua.allenex.brsm.activities.MainActivity;
import ua.allenex.brsm.db.UserDbManager;
import ua.allenex.brsm.models.UserDbItem;
import ua.allenex.brsm.network.RestClient;
import ua.allenex.brsm.utils.AppUtils;

public class CallFragment extends Fragment {

    final String LOG_TAG = "myLogs";

    private static final String USER_NAME = "savedUserName";
    private static final String USER_CONTACT_INFO = "savedUserContactInfo";
    private static final String USER_MESSAGE = "savedUserMessage";
    private static final String SAVED_BUNDLE_TAG = "saved_call_bundle";
    /**
     * Holds the field texts: restored in onCreate, rebuilt by saveState in onDestroyView, and
     * written out again by onSaveInstanceState.
     */
    private Bundle savedState = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first creation there is no instance state, so savedState stays null.
        if(savedInstanceState != null){
            savedState = savedInstanceState.getBundle(SAVED_BUNDLE_TAG);
        }
    }

    View inflatedView;
    LinearLayout llForm, llSuccessSent;
    TextInputLayout tilUserName, tilContactInfo;
    EditText etUserName, etUserContactInfo, etUserMessage;
    Button btnSendMessage;
    TextView tvCallTitle, tvCallUserInfo, tvCall;

    /**
     * The first three are set only when send is clicked and are nulled in onDestroyView. cardAuth
     * stays null when the user is unauthorized or the user table is empty.
     */
    String userName, userContactInfo, userMessage, cardAuth;

    UserDbManager userDB;
    ArrayList<UserDbItem> userDataList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The first call inflates the layout and wires it up. Later calls return the same view, so
        // the listeners and the database lookup run once per fragment instance.
        if (inflatedView == null) {
            inflatedView = inflater.inflate(R.layout.fragment_call, container, false);

            llForm = inflatedView.findViewById(R.id.llForm);
            llSuccessSent= inflatedView.findViewById(R.id.llSuccessSent);
            tilUserName = inflatedView.findViewById(R.id.til_username);
            tilContactInfo = inflatedView.findViewById(R.id.til_contactInfo);
            etUserName = inflatedView.findViewById(R.id.etUserName);
            etUserContactInfo = inflatedView.findViewById(R.id.etUserContactInfo);
            etUserMessage = inflatedView.findViewById(R.id.etUserMessage);
            btnSendMessage = inflatedView.findViewById(R.id.btnSendMessage);
            tvCallTitle = inflatedView.findViewById(R.id.tvCallTitle);
            tvCallUserInfo = inflatedView.findViewById(R.id.tvCallUserInfo);
            tvCall = inflatedView.findViewById(R.id.tvCall);

            // Without authorization the database is not opened, the send button gets no listener
            // and the form is hidden, which leaves only the dial link.
            if(MainActivity.navigationMenuAuthorized) {

                userDB = UserDbManager.getInstance();
                // Opened here and closed in onDestroyView, which checks for null because
                // unauthorized sessions never open it.
                userDB.open();
                userDataList = userDB.getUserData();

                // Only the first record is used, and only to prefill the name and phone fields and
                // take card1.
                if (!userDataList.isEmpty()) {
                    etUserName.setText(userDataList.get(0).getFirstName());
                    etUserContactInfo.setText(userDataList.get(0).getPhoneMobile());
                    cardAuth = userDataList.get(0).getCard1();
                }

                btnSendMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        userName = etUserName.getText().toString();
                        userContactInfo = etUserContactInfo.getText().toString();
                        userMessage = etUserMessage.getText().toString();

                        // The checks run in order: name, then contact, then message, and the first
                        // empty one shows its toast and stops. For example, name "Ann", contact ""
                        // and message "hi" gives the contact toast. Text of only spaces is not
                        // empty, so it passes.
                        if (userName.isEmpty())
                            AppUtils.showCustomToast(getContext(),
                                    getString(R.string.toast_call_user_name), false);
                        else if (userContactInfo.isEmpty())
                            AppUtils.showCustomToast(getContext(),
                                    getString(R.string.toast_call_user_email), false);
                        else if (userMessage.isEmpty())
                            AppUtils.showCustomToast(getContext(),
                                    getString(R.string.toast_call_user_message), false);
                        else
                        new toPostMessage().execute();
                    }
                });
            }else{
                llForm.setVisibility(View.GONE);
            }
            tvCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call, so no call permission is needed.
                    intent.setData(Uri.parse("tel:" + getString(R.string.phone_number)));
                    startActivity(intent);
                }
            });
        } else {
            // Reuse the already inflated view, detaching it from the container first
            container.removeView(inflatedView);
        }
        return inflatedView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Captures the field text while the views still exist and sets the flag so
        // onSaveInstanceState reuses this bundle. Nulling the three strings sends
        // onSaveInstanceState to its else branch until send is clicked again.
        savedState = saveState();
        createdStateInDestroyView = true;
        this.userName = null;
        this.userContactInfo = null;
        this.userMessage = null;
        if(userDB != null)
            userDB.close();
    }

    private Bundle saveState() {
        Bundle state = new Bundle();
        state.putString(USER_NAME, etUserName.getText().toString());
        state.putString(USER_CONTACT_INFO, etUserContactInfo.getText().toString());
        state.putString(USER_MESSAGE, etUserMessage.getText().toString());

        return state;
    }

    private boolean createdStateInDestroyView;
    @Override
    public void onSaveInstanceState( Bundle outState) {
        // If send has set any of the three strings, this writes savedState when onDestroyView just
        // built it, or else a fresh bundle read from the live fields. Otherwise it writes
        // savedState as it stands, which may be null.
        if(this.userName != null || this.userContactInfo != null || this.userMessage != null)
            outState.putBundle(SAVED_BUNDLE_TAG, createdStateInDestroyView ?
                    savedState : saveState());
        else
            outState.putBundle(SAVED_BUNDLE_TAG, savedState);
        // Cleared so a later save reads the live fields unless onDestroyView runs again first.
        createdStateInDestroyView = false;
        super.onSaveInstanceState(outState);
    }

    /**
     * The progress dialog is built on the UI thread, the POST runs in the background, and the
     * result decides between the success panel and a failure toast.
     */
    private class toPostMessage extends AsyncTask<URL, Void, String> {
        Exception mException;
        Integer respCode;
        String result = "";
        Dialog dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.progress, null);
            ImageView progressImage = dialogView.findViewById(R.id.progresDialAnim);
            progressImage.setScaleType(ImageView.ScaleType.FIT_XY);
            progressImage.setBackgroundResource(R.drawable.catanimation);
            dialog.setContentView(dialogView);
            // Back can dismiss the dialog but a touch outside cannot. Dismissing it does not stop
            // the request.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);

            dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.color_drawable_1));
            dialog.show();
            // The cast holds only if catanimation inflates to an AnimationDrawable. The animation
            // is started after show().
            AnimationDrawable frameAnimation = (AnimationDrawable) progressImage.getBackground();
            frameAnimation.start();
        }

        @Override
        protected String doInBackground(URL... params) {
            try {
                StringBuilder builder = new StringBuilder();
                builder.append("{");
                // JSONObject.quote escapes quotes and backslashes and wraps the value in quotes,
                // so He said "hi" becomes "He said \"hi\"". String.valueOf turns a null cardAuth
                // into the text "null".
                builder.append("\"user_name\":" + JSONObject.quote(String.valueOf(userName)) + ",");
                builder.append("\"user_mobilePhone\":" + JSONObject.quote(String.valueOf(userContactInfo)) + ",");
                builder.append("\"card_auth\":" + JSONObject.quote(String.valueOf(cardAuth)) + ",");
                builder.append("\"message\":" + JSONObject.quote(String.valueOf(userMessage)));
                builder.append("}");
                String body = builder.toString();
                RestClient.Execute("POST", body,
                        "Mobile/message_callcenter", getActivity(), null, true);
                // RestClient keeps its reply in static state, so the code and body are read right
                // after Execute to get this call's values.
                respCode = RestClient.getResponseCode();
                result = RestClient.getResponse();
                Log.d(LOG_TAG, "CallFragment  body= " + body);
                Log.d(LOG_TAG, "CallFragment = " + RestClient.getResponse());
            } catch (Exception e) {
                // Any exception gives a null result. respCode stays null unless it was set before
                // the failure, so onPostExecute takes the failure branch.
                result = null;
                mException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // If the fragment has detached while the request ran, there is no activity, so the UI
            // is left untouched.
            if (getActivity() == null) return;
            dialog.cancel();
            // Success needs a response code, a code of exactly 200 and a non-null body. A 201, for
            // example, still shows the failure toast.
            if (respCode != null && respCode == 200 && result != null) {
                llForm.setVisibility(View.GONE);
                llSuccessSent.setVisibility(View.VISIBLE);
            } else {
                AppUtils.showCustomToast(getContext(),
                        "Невдалося відправити повідомлення", false);
            }
        }
    }

}
