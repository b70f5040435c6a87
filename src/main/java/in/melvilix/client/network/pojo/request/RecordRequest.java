/*
 * Single-field request body sent by MelvilixAPI.sendRecords, with getter and setter.
 */
package in.melvilix.client.network.pojo.request;

public class RecordRequest {
	// Field name is the JSON key of the request body
	String a;

	public String getA() {
		return a;
	}

	public void setA(String a) {
		this.a = a;
	}
}
