/*
 * Registers the device's FCM token with the server and records the outcome in App as a send state.
 * The authenticated call also sends the refresh token; the other call sends only the FCM token.
 * The request's subscription is added to the caller's CompositeDisposable, so disposing that
 * container cancels a request still pending.
 */
package ua.allenex.brsm.asyncTasks;

import android.util.Log;

import io.reactivex.disposables.CompositeDisposable;

import ua.allenex.brsm.App;
import ua.allenex.brsm.repository.cabinet.RepositoryProviderCabinet;

public class SendFCMToken {

    private static final String LOG_TAG = "SendFCMToken";

    public void postToken(CompositeDisposable compositeDisposable, String fcmToken, boolean isAuth, String refToken) {
        // Without a container to hold the subscription, no request is made.
        if (compositeDisposable == null) {
            Log.d(LOG_TAG, "compositeDisposable is null");
            return;
        }
        // A null or empty token sends nothing and leaves the stored send state unchanged.
        if (fcmToken != null && !fcmToken.isEmpty()) {
            if(isAuth) {
                compositeDisposable.add(RepositoryProviderCabinet.getCabinetRepository()
                        .setFCMToken(fcmToken, refToken)
                        .subscribe(postFCMTokenResponse -> {
                            // Send state 2 marks the authenticated registration as done, 1 marks
                            // the unauthenticated one, and 0 marks a failed attempt.
                            if (postFCMTokenResponse.code() == 200) {
                                // все ок, сохраняем в апке и больше ничего не делаем
                                App.setIsFCMTokenSend(2);
                                Log.d(LOG_TAG, "FCM token Auth send OK");
                            } else {
                                // A non-200 status throws instead of recording success, so state 2
                                // is not set for that reply.
                                throw new Exception("Status code != 200");
                            }
                        }, postFCMTokenError -> {
                            // что-то не то, проставляем 0
                            App.setIsFCMTokenSend(0);
                            // Any error from the authenticated call resets the send state to 0.
                            Log.d(LOG_TAG, "FCM token Auth send ERROR: " + postFCMTokenError.getMessage());
                        }));
            } else {
                // Without authentication only the token itself is posted; success records state 1.
                compositeDisposable.add(RepositoryProviderCabinet.getCabinetRepository()
                        .setFCMTokenNoAuth(fcmToken)
                        .subscribe(postFCMTokenResponse -> {
                            if (postFCMTokenResponse.code() == 200) {
                                // все ок, сохраняем в апке и больше ничего не делаем
                                App.setIsFCMTokenSend(1);
                                Log.d(LOG_TAG, "FCM token NoAuth send OK");
                            } else {
                                // As above, a non-200 status throws instead of recording state 1.
                                throw new Exception("Status code != 200");
                            }
                        }, postFCMTokenError -> {
                            // что-то не то, проставляем 0
                            App.setIsFCMTokenSend(0);
                            // Any error from the unauthenticated call likewise resets the send
                            // state to 0.
                            Log.d(LOG_TAG, "FCM token NoAuth send ERROR: " + postFCMTokenError.getMessage());
                        }));
            }
        } else {
            Log.d(LOG_TAG, "FCM token is null or empty");
        }
    }
}
