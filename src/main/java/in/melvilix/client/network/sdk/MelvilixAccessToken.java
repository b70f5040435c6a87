/*
 * The sign-in token JSON the backend returns (register's "token" and oauth2/access_token):
 * access and refresh tokens, type, lifetime in seconds and expires_at in epoch millis, which
 * MelvilixOauthToken fills when the token is stored. Gives the Authorization header value.
 */
package in.melvilix.client.network.sdk;

import com.google.gson.Gson;

public class MelvilixAccessToken {
	private String access_token;
	private String refresh_token;
	private String token_type;
	/**
	 * Lifetime in seconds, as sent by the server.
	 */
	private int expires_in;
	/**
	 * Epoch millis; 0 from the server, set to now + expires_in * 1000 by MelvilixOauthToken.createToken.
	 */
	private long expires_at;

	public String getHeaderAccessToken() {
		return "Bearer " + access_token;
	}

	public String getJSON() {
		return new Gson().toJson(this);
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	public int getExpires_in() {
		return expires_in;
	}

	public long getExpires_at() {
		return expires_at;
	}

	public void setExpires_at(long expires_at) {
		this.expires_at = expires_at;
	}

	public boolean isExpired() {
		return System.currentTimeMillis() >= expires_at;
	}
}
