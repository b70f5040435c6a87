/*
 * The user profile returned by registration: email, first and last name.
 */
package in.melvilix.client.network.pojo.beans;

public class User {
	private String email;
	private String first_name;
	private String last_name;

	public String getEmail() {
		return email;
	}
	public String getFirst_name() {
		return first_name;
	}
	public String getLast_name() {
		return last_name;
	}
}
