/*
 * Stores the sign-in token and the user's email and phone in a private SharedPreferences file
 * named after the store ("signin_token" by default, the store MelvilixClient writes after
 * registration). getSignInToken answers the stored token, refreshes it through
 * oauth2/access_token when it has expired, and answers an error without sending anything when no
 * token is stored.
 */
package in.melvilix.client.network.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import in.melvilix.client.network.MelvilixClient;
import in.melvilix.client.utils.MelvilixLogger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MelvilixOauthToken {

    private static final String TAG = "MelvilixOauthToken";
    private static final String DEFAULT_STORE = "signin_token";
    private static final String TOKEN_KEY = "token";
    private static final String EMAIL_KEY = "user_email";
    private static final String PHONE_KEY = "user_phone";

    private SharedPreferences mPreferences;

    public MelvilixOauthToken(Context context) {
        this(context, DEFAULT_STORE);
    }

    public MelvilixOauthToken(Context context, String storeName) {
        mPreferences = context.getApplicationContext().getSharedPreferences(storeName, Context.MODE_PRIVATE);
    }

    /**
     * Stores the token JSON; an expires_at of 0 becomes now + expires_in seconds.
     */
    public void createToken(String json) {
        saveToken(new Gson().fromJson(json, MelvilixAccessToken.class));
    }

    private MelvilixAccessToken saveToken(MelvilixAccessToken token) {
        if (token.getExpires_at() == 0) {
            token.setExpires_at(System.currentTimeMillis() + token.getExpires_in() * 1000L);
        }
        mPreferences.edit().putString(TOKEN_KEY, token.getJSON()).commit();
        return token;
    }

    public void saveUserDetails(String email, String phone) {
        mPreferences.edit().putString(EMAIL_KEY, email).putString(PHONE_KEY, phone).commit();
    }

    public String getUserEmail() {
        return mPreferences.getString(EMAIL_KEY, null);
    }

    public String getUserPhone() {
        return mPreferences.getString(PHONE_KEY, null);
    }

    /**
     * Removes the token only; the user's email and phone stay.
     */
    public void clearToken() {
        mPreferences.edit().remove(TOKEN_KEY).commit();
    }

    public void getSignInToken(final MelvilixCallback<MelvilixAccessToken> callback) {
        String json = mPreferences.getString(TOKEN_KEY, null);
        if (json == null) {
            MelvilixLogger.debug(TAG, "getSignInToken : no token stored");
            callback.error(new MelvilixError("No sign-in token, bind the user first", "token_not_found"));
            return;
        }
        final MelvilixAccessToken token = new Gson().fromJson(json, MelvilixAccessToken.class);
        if (!token.isExpired()) {
            callback.success(token);
            return;
        }
        MelvilixClient client = MelvilixClient.getInstance();
        MelvilixAPI api = RetroFitClientMelvilix.getMelvilixRetroFitClient();
        if (client == null || api == null) {
            callback.error(new MelvilixError("Sign-in token expired and the SDK is not initialised", "token_expired"));
            return;
        }
        MelvilixLogger.debug(TAG, "getSignInToken : token expired, refreshing");
        api.getRefreshTokenAsync(client.getClientID(), client.getClientSecret(), "refresh_token", token.getRefresh_token())
                .enqueue(new Callback<MelvilixAccessToken>() {
                    @Override
                    public void onResponse(Call<MelvilixAccessToken> call, Response<MelvilixAccessToken> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            MelvilixAccessToken newToken = response.body();
                            // The server may answer without a new refresh token; the old one stays valid.
                            if (newToken.getRefresh_token() == null) {
                                newToken.setRefresh_token(token.getRefresh_token());
                            }
                            callback.success(saveToken(newToken));
                        } else {
                            callback.error(ErrorUtils.parseError(response));
                        }
                    }

                    @Override
                    public void onFailure(Call<MelvilixAccessToken> call, Throwable t) {
                        MelvilixLogger.debug(TAG, "refresh failed : " + t.getMessage());
                        callback.error(ErrorUtils.parseFailure(t, "Error : " + t.getMessage()));
                    }
                });
    }
}
