/*
 * One beacon the nearby lookup reports: its device id, Melvilix uuid, signal strength and the store
 * that owns it. MelvilixScreen overwrites rssi with the scanned value and ranks devices with
 * DESCENDING_COMPARATOR, strongest signal first (-50 before -70).
 */
package in.melvilix.client.network.pojo.beans;

import java.util.Comparator;

public class NearbyDevice {
	private int id;
	private String melvilix_uuid;
	private int rssi;
	private Store store;

	public static final Comparator<NearbyDevice> DESCENDING_COMPARATOR = new Comparator<NearbyDevice>() {
		@Override
		public int compare(NearbyDevice first, NearbyDevice second) {
			// RSSI is negative dBm, so the larger value is the stronger signal.
			return Integer.compare(second.rssi, first.rssi);
		}
	};

	public int getId() {
		return id;
	}
	public String getMelvilix_uuid() {
		return melvilix_uuid;
	}
	public int getRssi() {
		return rssi;
	}
	public void setRssi(int rssi) {
		this.rssi = rssi;
	}
	public Store getStore() {
		return store;
	}
	@Override
	public String toString() {
		return "NearbyDevice :: id : " + id
				+ ", melvilix_uuid : " + melvilix_uuid
				+ ", rssi : " + rssi
				+ ", store : " + (store == null ? null : store.getStore_name());
	}
}
