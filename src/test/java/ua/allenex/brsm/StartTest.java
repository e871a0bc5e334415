/*
 * Two Robolectric tests run the whole start through StartApp.launch. It starts the backend
 * replacement and the manifest's providers, launches the LAUNCHER activity and follows each
 * activity it starts until the screen settles. One test launches with no local user and no tokens;
 * the other first signs in a seeded user through TestSession.signIn. Each then checks the main
 * screen's drawer menu and what the app stored. TestApp clears UserDbManager's static instance for
 * each test, so no user row is carried over from an earlier test.
 */
package ua.allenex.brsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.View;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ua.allenex.brsm.activities.MainActivity;
import ua.allenex.brsm.db.UserDbManager;
import ua.allenex.brsm.fragments.MainFragment;

/** The app's two starts, as the manifest joins them: splash, session refresh, main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void signedOutStartShowsMainScreenWithConfiguration() throws Exception {
        // The user rows, tokens and cards are wiped so the launch finds nobody signed in; the
        // database is opened before the delete, in the same order TestSession.storeUser uses.
        UserDbManager.getInstance().open();
        UserDbManager.getInstance().deleteAllUsers();
        App.clearDataTokensAndCards();

        Activity screen = StartApp.launch();

        assertTrue(screen instanceof MainActivity);
        assertTrue(((MainActivity) screen).getSupportFragmentManager()
                .findFragmentById(R.id.frame_container) instanceof MainFragment);
        // The signed-out drawer shows the sign-in item, and the cabinet item is not in the menu at
        // all: findItem gives null, so it is not merely hidden.
        Menu drawer = ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu();
        assertTrue(drawer.findItem(R.id.nav_sign_in).isVisible());
        assertNull(drawer.findItem(R.id.nav_cabinet));
        // Mobile/configuration of the backend: the deduction block is switched on
        assertEquals(1, screen.getSharedPreferences("savedConfigData", Context.MODE_PRIVATE)
                .getInt("showDeductionZSU", 0));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llDeductionZSU).getVisibility());
    }

    @Test
    public void signedInStartRefreshesTheSession() throws Exception {
        TestSession.signIn("2900000000035", "3333");
        // The token is kept from before the launch so the comparison below can show that the start
        // replaced it.
        String refreshToken = App.getRefreshToken();

        Activity screen = StartApp.launch();

        assertTrue(screen instanceof MainActivity);
        assertTrue(MainActivity.navigationMenuAuthorized);
        // Token/RefreshTokenLogin gave a new pair, Mobile/GetUserProfile the profile again
        assertNotEquals(refreshToken, App.getRefreshToken());
        assertFalse(App.getAccessToken().isEmpty());
        // This is the internal form of the signed-in card 2900000000035, with 290 swapped for 773.
        assertEquals("7730000000035", App.getCardInternal());
        Menu drawer = ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu();
        assertNotNull(drawer.findItem(R.id.nav_cabinet));
        assertNull(drawer.findItem(R.id.nav_sign_in));
    }
}
