/*
 * Result of the register call: the sign-in token, the user profile, the phone number, tuning
 * values (AppData), the background-processing flag and the GCM sender id.
 */
package in.melvilix.client.network.pojo.response;

import in.melvilix.client.network.pojo.beans.AppData;
import in.melvilix.client.network.pojo.beans.User;
import in.melvilix.client.network.sdk.MelvilixAccessToken;

public class UserRegistrationResponce {
	private MelvilixAccessToken token;
	private User user;
	private String phone;
	private AppData appdata;
	private boolean allow_background_processing;
	private String gcm_sender_id;

	public MelvilixAccessToken getToken() {
		return token;
	}
	public User getUser() {
		return user;
	}
	public String getPhone() {
		return phone;
	}
	public AppData getAppdata() {
		return appdata;
	}
	public boolean isAllow_background_processing() {
		return allow_background_processing;
	}
	public String getGcm_sender_id() {
		return gcm_sender_id;
	}
}
