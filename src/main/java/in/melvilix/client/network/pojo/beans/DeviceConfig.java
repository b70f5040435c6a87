/*
 * Carries the configuration of one device as a mutable bean: manufacturer, model, type, format,
 * uuid, two rssi thresholds and a scan interval. Setters store values unchanged, and toString
 * renders them all for logging.
 */
package in.melvilix.client.network.pojo.beans;

public class DeviceConfig {
	private String device_manufacturer;
	private String uuid;
	/**
	 * Both rssi values are held as text, unlike scan_interval, so comparing either against a
	 * measured signal needs a parse first.
	 */
	private String arrival_rssi;
	private String departure_rssi;
	private String device_model;
	/**
	 * The only primitive field; it reads 0 until set, whereas the String fields read null.
	 */
	private int scan_interval;
	private String device_type;
	private String device_format;
			
	
	public String getDevice_manufacturer() {
		return device_manufacturer;
	}
	public void setDevice_manufacturer(String device_manufacturer) {
		this.device_manufacturer = device_manufacturer;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public String getArrival_rssi() {
		return arrival_rssi;
	}
	public void setArrival_rssi(String arrival_rssi) {
		this.arrival_rssi = arrival_rssi;
	}
	public String getDeparture_rssi() {
		return departure_rssi;
	}
	public void setDeparture_rssi(String departure_rssi) {
		this.departure_rssi = departure_rssi;
	}
	public String getDevice_model() {
		return device_model;
	}
	public void setDevice_model(String device_model) {
		this.device_model = device_model;
	}
	public int getScan_interval() {
		return scan_interval;
	}
	public void setScan_interval(int scan_interval) {
		this.scan_interval = scan_interval;
	}
	public String getDevice_type() {
		return device_type;
	}
	public void setDevice_type(String device_type) {
		this.device_type = device_type;
	}
	public String getDevice_format() {
		return device_format;
	}
	public void setDevice_format(String device_format) {
		this.device_format = device_format;
	}
	@Override
	public String toString() {
		// Builds a three-line summary with embedded newlines; unset String fields appear as the
		// word null because string concatenation prints null references that way.
		return "DeviceConfig :: device_manufacturer : " + device_manufacturer 
				+ ", uuid : " + uuid 
				+ "\n arrival_rssi : " + arrival_rssi 
				+ ", departure_rssi : " + departure_rssi 
				+ ", device_model : " + device_model 
				+ "\n scan_interval : " + scan_interval 
				+ ", device_type : " + device_type 
				+ ", device_format : " + device_format;
	}
}
