/*
 * Body of the nearby-device lookup: the scanned devices (null for the location-only check), the
 * foreground and location-only flags and the last known latitude and longitude. Built by
 * MelvilixRetrofitManager.setDetectedDevices.
 */
package in.melvilix.client.network.pojo.request;

import java.util.List;

public class NearbyDevicesRequest {
	private List<DeviceRequest> devices;
	private boolean foreground;
	private boolean location_only;
	private double latitude;
	private double longitude;

	public void setDevices(List<DeviceRequest> devices) {
		this.devices = devices;
	}
	public void setForeground(boolean foreground) {
		this.foreground = foreground;
	}
	public void setLocation_only(boolean location_only) {
		this.location_only = location_only;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	@Override
	public String toString() {
		return "NearbyDevicesRequest :: devices : " + devices
				+ ", foreground : " + foreground
				+ ", location_only : " + location_only
				+ ", latitude : " + latitude
				+ ", longitude : " + longitude;
	}
}
