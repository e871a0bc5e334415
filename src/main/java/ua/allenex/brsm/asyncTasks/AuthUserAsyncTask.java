/*
 * Logs the user in against the server and, on success, refreshes the locally stored profile
 * through three tasks run one after another. The outer task uses refresh-token login when a
 * refresh token is held. Otherwise it uses password login with the card number and password read
 * from the local user table. GetUserData then fetches the profile, and ParseUserData parses it and
 * rewrites the table. Each stage starts the next from its onPostExecute, and all stages share
 * mException and respCode; the callback gets onSuccess only once the profile is saved.
 */
package ua.allenex.brsm.asyncTasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ua.allenex.brsm.App;
import ua.allenex.brsm.db.UserDbManager;
import ua.allenex.brsm.jsonparse.DataParserUserProfileAPI;
import ua.allenex.brsm.models.UserDbItem;
import ua.allenex.brsm.network.RestClient;
import ua.allenex.brsm.utils.OnEventListener;

public class AuthUserAsyncTask extends AsyncTask<URL, Void, String> {

    private final String LOG_TAG = "myLogs";

    private OnEventListener<String> mCallBack;
    private Context mContext;
    private Exception mException;

    private Integer respCode;
    private String message;

    private UserDbManager userDB;
    private ArrayList<UserDbItem> userDataList;
    private String userLogin = "";
    private String userPassword = "";

    public AuthUserAsyncTask(Context context, OnEventListener callBack) {
        mCallBack = callBack;
        mContext = context;

        // Credentials are read on the thread that creates the task, and only the first stored row
        // is used. With no stored row both stay empty.
        userDB = UserDbManager.getInstance();
        userDB.open();
        userDataList = userDB.getUserData();
        userDB.close();
        if (!userDataList.isEmpty()) {
            userLogin = userDataList.get(0).getCard1();
            userPassword = userDataList.get(0).getPassword();
            Log.d(LOG_TAG, "Card1 = " + userDataList.get(0).getCard1());
        }
    }

    @Override
    protected String doInBackground(URL... params) {
        try {
            // A held refresh token takes priority; password login is tried only when the token is
            // empty.
            if (!App.getRefreshToken().isEmpty()) {
                RestClient.Execute("POST", "{ \"RefreshToken\":" + "\"" + App.getRefreshToken() + "\"}", "Token/RefreshTokenLogin", mContext, null, false);
                respCode = RestClient.getResponseCode();
                return RestClient.getResponse();
            } else {
                if (!userLogin.isEmpty() && !userPassword.isEmpty()) {
                    // JSONObject.quote escapes and double-quotes each value, so a password
                    // containing quotes or backslashes still yields valid JSON.
                    RestClient.Execute("POST", "{ \"Username\":" + JSONObject.quote(userLogin) +
                            "," +
                            "\"Password\":" + JSONObject.quote(userPassword) + "}", "Token/PasswordLogin", mContext, null, false);
                    respCode = RestClient.getResponseCode();
                    return RestClient.getResponse();
                } else {
                    // With neither credential available no request is sent. The exception is
                    // caught below, and onPostExecute then reports onComplete(null).
                    throw new Exception("RefreshToken and Password is empty");
                }
            }
        } catch (Exception e) {
            mException = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        if (mCallBack != null) {
            // Any caught exception or missing body ends the flow with onComplete(null) before the
            // status code is examined.
            if (response == null || mException != null) {
                mCallBack.onComplete(null);
            } else {
                if (response != null) {
                    // A 401 means the credentials were rejected and is reported as
                    // onFailure(null), separately from other non-200 codes.
                    if (respCode == 401) {
                        // пароль не подошел, спросить пароль снова пользователя
                        mCallBack.onFailure(null);
                    } else if (respCode == 200) {
                        // пароль подошел, получить данные юзера
                        try {
                            // The new access token, refresh token and user field are saved to App
                            // before the profile request is started.
                            JSONObject responseJSON = new JSONObject(response);
                            App.setAccessToken(responseJSON.getString("AccessToken"));
                            App.setRefreshToken(responseJSON.getString("RefreshToken"));
                            App.setCardNumberVisible(responseJSON.getString("User"));

                            /* POST user data */
                            new GetUserData().execute();
                        } catch (JSONException e) {
                            // A 200 reply without the expected token fields is reported as
                            // onFailure carrying the parse exception.
                            mException = e;
                            mCallBack.onFailure(mException);
                        }
                    } else {
                        mCallBack.onComplete(null);
                    }
                } else {
                    mCallBack.onComplete(null);
                }
            }
        }
    }

    private class GetUserData extends AsyncTask<URL, Void, String> {

        @Override
        protected String doInBackground(URL... params) {
            try {
                RestClient.Execute("POST", null, "Mobile/GetUserProfile", mContext, null, true);
                respCode = RestClient.getResponseCode();
                return RestClient.getResponse();
            } catch (Exception e) {
                mException = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (mCallBack != null) {
                // The profile is parsed only when the request raised nothing and returned 200 with
                // a body.
                if (mException == null && respCode == 200 && response != null) {
                    new ParseUserData().execute(response);
                } else {
                    // On failure, a user already stored locally lets the flow end with
                    // onComplete(null), unless the server answered 403. With no stored user, or
                    // with a 403, the caller gets onFailure(null).
                    if (!userDataList.isEmpty() && respCode != 403) {
                        mCallBack.onComplete(null);
                    } else {
                        mCallBack.onFailure(null);
                    }
                }
            }
        }
    }

    private class ParseUserData extends AsyncTask<String, Integer, ArrayList<UserDbItem>> {

        @Override
        protected ArrayList<UserDbItem> doInBackground(String... jsonData) {
            ArrayList<UserDbItem> arrayList = null;
            try {
                JSONObject profileJson = new JSONObject(jsonData[0]);
                DataParserUserProfileAPI parser = new DataParserUserProfileAPI();
                arrayList = parser.parse(profileJson);
            } catch (Exception e) {
                mException = e;
            }
            return arrayList;
        }

        @Override
        protected void onPostExecute(ArrayList<UserDbItem> result) {
            super.onPostExecute(result);

            // The stored profile is replaced, not merged. All users are deleted, then only the
            // first parsed item is written and its card values are copied into App.
            userDB.open();
            if (result != null) {
                userDB.deleteAllUsers();
                userDB.addUserProfile(result.get(0));
                App.setCardInternal(result.get(0).getCard11());
                App.setCardVisual(result.get(0).getCard1());
                App.setIsStartUpdateProfile(true);
                mCallBack.onSuccess("Authorization SUCCESS and user data was updated");
            } else {
                // A failed parse also empties the user table and clears the update flag, so the
                // local profile is discarded before onFailure is reported.
                userDB.deleteAllUsers();
                App.setIsStartUpdateProfile(false);
                mCallBack.onFailure(null);
            }
            userDB.close();
        }
    }
}
