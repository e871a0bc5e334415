package ua.allenex.brsm.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.HttpException;
import ua.allenex.brsm.App;
import ua.allenex.brsm.TestSession;
import ua.allenex.brsm.models.cabinet.Points;
import ua.allenex.brsm.repository.cabinet.RepositoryProviderCabinet;

/**
 * Retrofit against the backend replacement (ApiFactory.API set to its HTTP address before the
 * first call), through a repository as the screens call it: AddTokenInterceptor adds the access
 * token, RxSchedulers delivers on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class RetrofitBackendTest {

    @Before
    public void setUp() {
        TestSession.backend();
    }

    @Test
    public void pointsOfTheLoggedInClient() throws Exception {
        RestClient.Execute("POST", "{\"Username\":\"2900000000028\",\"Password\":\"2222\"}", "Token/PasswordLogin",
                App.getAppContext(), null, false);
        assertEquals(200, RestClient.getResponseCode());
        App.setAccessToken(new JSONObject(RestClient.getResponse()).getString("AccessToken"));

        Object result = await();

        assertTrue(String.valueOf(result), result instanceof Points);
        assertNotNull(((Points) result).getCurrMonthPoints());
    }

    @Test
    public void unknownTokenIsRefusedAndDropped() {
        App.setAccessToken("not-a-token");

        Object result = await();

        assertTrue(String.valueOf(result), result instanceof HttpException);
        assertEquals(401, ((HttpException) result).code());
        assertEquals("", App.getAccessToken());
    }

    /** Subscribes to the repository's points and idles the main looper until a value or an error comes. */
    private static Object await() {
        AtomicReference<Object> result = new AtomicReference<>();
        RepositoryProviderCabinet.getCabinetRepository().getPoints().subscribe(result::set, result::set);
        TestSession.waitFor("the points' answer", () -> result.get() != null);
        return result.get();
    }
}
