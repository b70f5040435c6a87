/*
 * One store as the Melvilix screen shows it and hands it to the payment step: filled by
 * MelvilixScreen from a NearbyDevice, read by the screen, BeaconItemFragment and
 * MelvilixManager.startPayment.
 */
package in.melvilix.client.network.pojo.beans;

/**
 * A mutable holder with no constructor arguments: every String field stays null and every int
 * stays 0 until its setter is called.
 */
public class PayToStoresInfo {
	private String storeName;
	private String storeAddress;
	/**
	 * Set through setStoreID but read by no getter in this class, so callers can only write it;
	 * the same holds for store_type.
	 */
	private int storeID;
	private String storeLogoURL;
	private String storeBackgroundURL;
	private String phone;
	private String store_type;
	private String melvilix_uuid;
	/**
	 * A plain int, so an unset device id reads as 0.
	 */
	private int deviceId;

	public String getStoreName() {
		return storeName;
	}
	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}
	public String getStoreAddress() {
		return storeAddress;
	}
	public void setStoreAddress(String storeAddress) {
		this.storeAddress = storeAddress;
	}
	public void setStoreID(int storeID) {
		this.storeID = storeID;
	}
	public String getStoreLogoURL() {
		return storeLogoURL;
	}
	public void setStoreLogoURL(String storeLogoURL) {
		this.storeLogoURL = storeLogoURL;
	}
	public String getStoreBackgroundURL() {
		return storeBackgroundURL;
	}
	public void setStoreBackgroundURL(String storeBackgroundURL) {
		this.storeBackgroundURL = storeBackgroundURL;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setStore_type(String store_type) {
		this.store_type = store_type;
	}
	/**
	 * Callers get the uuid string as it was set, or null when setMelvilix_uuid was never called.
	 */
	public String getMelvilix_uuid() {
		return melvilix_uuid;
	}
	public void setMelvilix_uuid(String melvilix_uuid) {
		this.melvilix_uuid = melvilix_uuid;
	}
	public int getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}
}
