/*
 * Result of the nearby-device lookup in MelvilixAPI.getDevice: the list of detected devices, a found
 * flag and a scan interval.
 */
package in.melvilix.client.network.pojo.response;

import in.melvilix.client.network.pojo.beans.NearbyDevice;

import java.util.List;

public class NearbyDevicesResponce {
	/**
	 * May be null when never set; toString prints an empty string in that case instead of
	 * throwing.
	 */
	private List<NearbyDevice> detected_devices;
	/**
	 * Defaults to false, and scan_interval to 0, when not set, regardless of whether the list
	 * holds entries.
	 */
	private boolean nearby_device_found;
	private int scan_interval;
	
	public int getScan_interval() {
		return scan_interval;
	}
	public void setScan_interval(int scan_interval) {
		this.scan_interval = scan_interval;
	}
	public List<NearbyDevice> getDetected_devices() {
		return detected_devices;
	}
	public void setDetected_devices(List<NearbyDevice> detected_devices) {
		this.detected_devices = detected_devices;
	}
	public boolean isNearby_device_found() {
		return nearby_device_found;
	}
	public void setNearby_device_found(boolean nearby_device_found) {
		this.nearby_device_found = nearby_device_found;
	}
	@Override
	public String toString() {
		return "NearbyDevicesResponce :: detected_devices : "
				+ (detected_devices == null ? "" : detected_devices.toString())
				+ "\n nearby_devices : "
				+ ", nearby_device_found" + nearby_device_found;
	}
}
