package ua.allenex.brsm.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ua.allenex.brsm.App;
import ua.allenex.brsm.TestSession;
import ua.allenex.brsm.backend.Backend;
import ua.allenex.brsm.models.UserDbItem;

import static ua.allenex.brsm.TestSession.runAuth;
import static ua.allenex.brsm.TestSession.storeUser;
import static ua.allenex.brsm.TestSession.storedUsers;

/**
 * RestClient against the backend replacement over HTTPS (https://backend.example, mapped to
 * 127.0.0.1 by stubs/hosts), the way the app logs in at start: AuthUserAsyncTask takes the stored
 * card and PIN, calls Token/PasswordLogin, then Mobile/GetUserProfile, and stores the profile.
 */
@RunWith(RobolectricTestRunner.class)
public class RestClientBackendTest {

    private static final String CARD = "2900000000035", PIN = "3333";

    @Before
    public void setUp() {
        TestSession.backend();
        App.setAccessToken("");
        App.setRefreshToken("");
    }

    @Test
    public void cardAndPinLogInStoresTokensAndProfile() {
        storeUser(CARD, PIN);

        assertEquals("success", runAuth());

        assertFalse(App.getAccessToken().isEmpty());
        assertFalse(App.getRefreshToken().isEmpty());
        assertEquals(CARD, App.getCardVisual());
        UserDbItem stored = storedUsers().get(0);
        assertEquals(3, stored.getProfileId());
        assertEquals("7730000000035", stored.getCard11());
        assertFalse(stored.getPhoneConfirmed().isEmpty());
    }

    @Test
    public void failedConnectionLeavesNoEarlierAnswer() {
        RestClient.Execute("GET", null, "Mobile/get_all_ffs", RuntimeEnvironment.getApplication(), null, false);
        assertNotNull(RestClient.getResponse());
        // the next connection fails (the backend's certificate is not trusted): no answer, not the last one
        HttpsURLConnection.setDefaultSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
        try {
            RestClient.Execute("GET", null, "Mobile/get_all_ffs", RuntimeEnvironment.getApplication(), null, false);
            assertNull(RestClient.getResponse());
        } finally {
            Backend.installTrust();
        }
    }

    @Test
    public void wrongPinIsRefused() {
        storeUser(CARD, "0000");

        assertEquals("failure", runAuth());
        assertTrue(App.getAccessToken().isEmpty());
    }
}
