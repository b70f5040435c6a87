/*
 * Body of the create-transaction call in MelvilixAPI: the target device id, the amount and three
 * payment strings, filled through setters before the request is sent.
 */
package in.melvilix.client.network.pojo.request;

public class CreateTransactionRequestPOJO {
	/**
	 * An int, so it is 0 until set, while the String fields stay null.
	 */
	private int device_id;
	/**
	 * The amount travels as text in whatever form the caller supplies; nothing here checks that it
	 * is numeric.
	 */
	private String amount;
	private String payment_vendor;
	private String payment_method;
	private String payment_ssid;
	

	public int getDevice_id() {
		return device_id;
	}
	public void setDevice_id(int device_id) {
		this.device_id = device_id;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getPayment_vendor() {
		return payment_vendor;
	}
	public void setPayment_vendor(String payment_vendor) {
		this.payment_vendor = payment_vendor;
	}
	public String getPayment_method() {
		return payment_method;
	}
	public void setPayment_method(String payment_method) {
		this.payment_method = payment_method;
	}
	public String getPayment_ssid() {
		return payment_ssid;
	}
	public void setPayment_ssid(String payment_ssid) {
		this.payment_ssid = payment_ssid;
	}

	@Override
	public String toString() {
		return "CreateTransactionRequestPOJO : "
				+ ", device_id : " + device_id
				+ ", amount : " + amount 
				+ ", payment_vendor : " + payment_vendor 
				+ ", payment_method : " + payment_method 
				+ "\n payment_ssid : " + payment_ssid
				+ ", citrus_wallet : ";
	}
}
