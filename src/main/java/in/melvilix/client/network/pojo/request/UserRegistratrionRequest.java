/*
 * Body of the register call: the user's mobile, email, names, profile image URL and the Handset
 * describing the phone. Built by MelvilixRetrofitManager.setUserRegistration.
 */
package in.melvilix.client.network.pojo.request;

import in.melvilix.client.network.pojo.beans.Handset;

public class UserRegistratrionRequest {
	private String mobile;
	private String email;
	private String first_name;
	private String last_name;
	private String profile_image_url;
	private Handset handset;

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}
	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}
	public void setProfile_image_url(String profile_image_url) {
		this.profile_image_url = profile_image_url;
	}
	public Handset getHandset() {
		return handset;
	}
	public void setHandset(Handset handset) {
		this.handset = handset;
	}
}
