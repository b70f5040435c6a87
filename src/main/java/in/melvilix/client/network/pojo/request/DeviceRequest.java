/*
 * Reports one sighted device: its uuid, battery level, received signal strength and a time value,
 * each stored as given by its setter.
 */
package in.melvilix.client.network.pojo.request;

public class DeviceRequest {
	private String uuid;
	/**
	 * The three numeric fields default to 0 until set, so an unset reading cannot be told from a
	 * real zero.
	 */
	private long battery_level;
	private int rssi;
	private long tempTime;
	
	public long getTempTime() {
		return tempTime;
	}
	public void setTempTime(long tempTime) {
		this.tempTime = tempTime;
	}
	public int getRssi() {
		return rssi;
	}
	public void setRssi(int rssi) {
		this.rssi = rssi;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public long getBattery_level() {
		return battery_level;
	}
	public void setBattery_level(long battery_level) {
		this.battery_level = battery_level;
	}
	@Override
	public String toString() {
		return "DevicesRequest :: , uuid : " + uuid 
				+ ", rssi : " + rssi 
				+ ", battery_level : " + battery_level
				+ ", rssi : " + rssi;
	}
}
