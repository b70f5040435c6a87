/*
 * MelvilixClient against the backend: transactions, the sign-in token with its refresh and its
 * absence, and push registration.
 */
package in.melvilix.client;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import in.melvilix.client.network.MelvilixClient;
import in.melvilix.client.network.pojo.request.CreateTransactionRequestPOJO;
import in.melvilix.client.network.pojo.response.NearbyDevicesResponce;
import in.melvilix.client.network.pojo.response.TransactionResponse;
import in.melvilix.client.network.sdk.MelvilixAccessToken;
import in.melvilix.client.network.sdk.MelvilixOauthToken;
import in.melvilix.client.network.sdk.MelvilixRetrofitManager;
import in.melvilix.client.pushNotifications.RegistrationIntentService;
import in.melvilix.client.utils.Constant;
import in.melvilix.client.utils.MelvilixPrefrence;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class MelvilixClientTest extends SdkTestBase {

    @Test
    public void aCreatedTransactionIsPendingAndItsStatusCanBeReadBack() {
        // bind signs the test user in, so a token exists for the requests that follow.
        bind();
        CreateTransactionRequestPOJO request = new CreateTransactionRequestPOJO();
        request.setDevice_id(101);
        request.setAmount("250");
        Answer<TransactionResponse> created = new Answer<>();
        MelvilixClient.getInstance().createTransaction(request, created);
        waitFor(created::arrived);
        // The answer arrives through a callback, so the test polls until it is in before reading
        // the status.
        assertEquals(Constant.PENDING_STATUS, created.response.getStatus());

        Answer<TransactionResponse> status = new Answer<>();
        // The status is read back using the id that the create answer carried.
        MelvilixClient.getInstance().getTransactionStatus(created.response.getId(), status);
        waitFor(status::arrived);
        assertEquals(created.response.getId(), status.response.getId());
        assertEquals(Constant.PENDING_STATUS, status.response.getStatus());

        // ErrorUtils keeps the status code of an error answer.
        Answer<TransactionResponse> unknown = new Answer<>();
        // An id 1000 beyond the created one refers to no transaction on the test backend.
        MelvilixClient.getInstance().getTransactionStatus(created.response.getId() + 1000, unknown);
        waitFor(unknown::arrived);
        assertEquals(404, unknown.error.getStatusCode());
    }

    @Test
    public void anExpiredTokenIsRefreshedBeforeTheRequest() {
        bind();
        MelvilixOauthToken store = new MelvilixOauthToken(app);
        Answer<MelvilixAccessToken> first = new Answer<>();
        store.getSignInToken(first);
        // Parses the stored token JSON, sets expires_at to 1 so it lies long in the past, and
        // stores the result as the current token.
        JsonObject expired = new Gson().fromJson(first.response.getJSON(), JsonObject.class);
        expired.addProperty("expires_at", 1);
        store.createToken(expired.toString());

        Answer<NearbyDevicesResponce> nearby = new Answer<>();
        // An empty detected-device list with true gives a request that still needs a valid token.
        MelvilixClient.getInstance().getDeviceListDefault(
                MelvilixRetrofitManager.getInstance().setDetectedDevices(new ArrayList<>(), true), nearby);
        waitFor(nearby::arrived);
        assertNotNull(nearby.response);
        Answer<MelvilixAccessToken> second = new Answer<>();
        store.getSignInToken(second);
        // A different header token after the call shows the client fetched a new one before
        // sending.
        assertNotEquals(first.response.getHeaderAccessToken(), second.response.getHeaderAccessToken());
    }

    @Test
    public void withoutATokenRequestsAnswerAnErrorAndARefusedRegistrationClearsIt() {
        // Only init runs, not bind, so no token is stored yet.
        init();
        Answer<NearbyDevicesResponce> nearby = new Answer<>();
        MelvilixClient.getInstance().getDeviceListDefault(
                MelvilixRetrofitManager.getInstance().setDetectedDevices(new ArrayList<>(), true), nearby);
        // Answered at once, before anything could reach the backend.
        assertNotNull(nearby.error);

        // Signs in so that there is a stored token for the refused registration to remove.
        bind();
        final ArrayList<Boolean> refused = new ArrayList<>();
        // The empty mobile number makes the backend refuse this registration.
        Melvilix.getInstance().bindWithMelvilix("", "asha@example.com", null, null, null, new ResponseCallBack<Boolean>() {
            @Override
            public void response(Boolean response) {
                refused.add(response);
            }
        });
        waitFor(() -> !refused.isEmpty());
        Answer<MelvilixAccessToken> token = new Answer<>();
        new MelvilixOauthToken(app).getSignInToken(token);
        // The token store now answers with an error, which shows the refused registration removed
        // the saved token.
        assertNotNull(token.error);
    }

    @Test
    public void thePushTokenReachesTheBackendAndIsMarkedSent() {
        bind();
        // Before registration the backend holds no push id for this mobile number.
        assertNull(backend.getGcmId(MOBILE));
        Intent intent = new Intent(app, RegistrationIntentService.class).putExtra(Constant.SENDER_ID_KEY, "482910375516");
        // The service is run with the sender id extra, the way the system would start it.
        Robolectric.buildIntentService(RegistrationIntentService.class, intent).create().startCommand(0, 1);
        MelvilixPrefrence pref = MelvilixPrefrence.getInstance(app);
        // The preference flag turns true once the token has been sent.
        waitFor(() -> pref.getBoolean("sentTokenToServer"));
        assertNotNull(backend.getGcmId(MOBILE));
        // The id the backend stored must equal the token saved in the preferences.
        assertEquals(pref.getString(Constant.GCM_TOKEN_KEY), backend.getGcmId(MOBILE));
    }
}
