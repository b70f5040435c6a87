/*
 * Declares the SDK's REST calls as a Retrofit interface: registration, nearby-device lookup,
 * transaction creation and status, record upload and token refresh. Each method returns a Call
 * that sends nothing until it is executed or enqueued. Paths are relative and resolve against the
 * Retrofit base URL; a base ending in a slash, as the MelvilixEnvironment ones do, turns a base
 * ending in api/ plus client/v1/register/ into api/client/v1/register/.
 */
package in.melvilix.client.network.sdk;

import in.melvilix.client.network.pojo.request.CreateTransactionRequestPOJO;
import in.melvilix.client.network.pojo.request.NearbyDevicesRequest;
import in.melvilix.client.network.pojo.request.RecordRequest;
import in.melvilix.client.network.pojo.request.UserRegistratrionRequest;
import in.melvilix.client.network.pojo.response.NearbyDevicesResponce;
import in.melvilix.client.network.pojo.response.TransactionResponse;
import in.melvilix.client.network.pojo.response.UserRegistrationResponce;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MelvilixAPI {

	@POST("client/v1/register/")
	Call<UserRegistrationResponce> getUserRegistration(
			@Header("Authorization") String accessToken,
			@Body UserRegistratrionRequest userRegistratrionRequest);

	@POST("client/v1/device/nearby/")
	Call<NearbyDevicesResponce> getDevice(@Header("Authorization")String accessToken,
									 @Body NearbyDevicesRequest devicesRequest);

	@POST("client/v1/transaction/")
	Call<TransactionResponse> createTransaction(@Header("Authorization")String accessToken,
												@Body CreateTransactionRequestPOJO createTransactionRequestPOJO);

	@POST("client/v1/record/")
	Call<Void> sendRecords(@Header("Authorization") String accessToken,
								@Body RecordRequest recordRequest);

	/**
	 * Posts to the same path as createTransaction, but with no body; only the id query parameter
	 * sets it apart on the wire.
	 */
	@POST("client/v1/transaction/")
	Call<TransactionResponse> getTransactionStatus(
			@Header("Authorization")String accessToken,
			@Query("id")int transactionId);

	/**
	 * Form-encoded and sent without the Authorization header, so it needs no current access token,
	 * only the client credentials and the refresh token.
	 */
	@FormUrlEncoded
	@POST("oauth2/access_token")
	Call<MelvilixAccessToken> getRefreshTokenAsync(
			@Field("client_id")String clientId,
			@Field("client_secret")String clientSecret,
			@Field("grant_type")String grantType,
			@Field("refresh_token")String refreshToken);
}
