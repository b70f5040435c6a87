/*
 * Holds four app-level settings as plain string fields, each read and written through its own
 * getter and setter with no checks or conversion.
 */
package in.melvilix.client.network.pojo.beans;

public class AppData {
	/**
	 * Every setting is a String that starts as null, so a caller needing a number must parse it
	 * and handle the unset case.
	 */
	private String api_time_interval;
	private String show_max_beacon;
	private String temp_detected_time;
	private String wait_ui_time;
	
	public String getApi_time_interval() {
		return api_time_interval;
	}
	public void setApi_time_interval(String api_time_interval) {
		this.api_time_interval = api_time_interval;
	}
	public String getShow_max_beacon() {
		return show_max_beacon;
	}
	public void setShow_max_beacon(String show_max_beacon) {
		this.show_max_beacon = show_max_beacon;
	}
	public String getTemp_detected_time() {
		return temp_detected_time;
	}
	public void setTemp_detected_time(String temp_detected_time) {
		this.temp_detected_time = temp_detected_time;
	}
	public String getWait_ui_time() {
		return wait_ui_time;
	}
	public void setWait_ui_time(String wait_ui_time) {
		this.wait_ui_time = wait_ui_time;
	}
}
