/*
 * Describes the phone running the app: name, OS version, IMEI, app version code and number, GCM id
 * and a permissions string. Each value is a String stored as given by its setter, and toString
 * joins most of them into one line for logs.
 */
package in.melvilix.client.network.pojo.beans;

public class Handset {
	private String name;
	private String os_version;
	/**
	 * Holds a hardware identifier of the handset, so anything that prints this object, including
	 * toString, shows it.
	 */
	private String imei_code;
	private String app_version_code;
	private String app_version_number;
	private String gcm_id;
	private String app_permissions;
	
	public String getGcm_id() {
		return gcm_id;
	}
	public void setGcm_id(String gcm_id) {
		this.gcm_id = gcm_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getOs_version() {
		return os_version;
	}
	public void setOs_version(String os_version) {
		this.os_version = os_version;
	}
	public String getImei_code() {
		return imei_code;
	}
	public void setImei_code(String imei_code) {
		this.imei_code = imei_code;
	}
	public String getApp_version_code() {
		return app_version_code;
	}
	public void setApp_version_code(String app_version_code) {
		this.app_version_code = app_version_code;
	}
	public String getApp_version_number() {
		return app_version_number;
	}
	public void setApp_version_number(String app_version_number) {
		this.app_version_number = app_version_number;
	}
	
	public String getApp_permissions() {
		return app_permissions;
	}
	public void setApp_permissions(String app_permissions) {
		this.app_permissions = app_permissions;
	}
	@Override
	public String toString() {
		// Any field never set prints as the word null, since string concatenation renders null
		// references that way.
		return "Handset :: name : " + name 
				+ ", os_version : " + os_version 
				+ ", imei_code : " + imei_code 
				+ " , app_version_code : " + app_version_code
				+ ", app_version_number : " + app_version_number 
				+ ", gcm_id  : " + gcm_id;
	}
}
