/*
 * The store that owns a beacon: id, name, address, logo and background image URLs, phone and
 * store type, as the nearby lookup returns them.
 */
package in.melvilix.client.network.pojo.beans;

public class Store {
	private int id;
	private String store_name;
	private Address address;
	private String logo_url;
	private String image_url;
	private String phone;
	private StoreType store_type;

	public int getId() {
		return id;
	}
	public String getStore_name() {
		return store_name;
	}
	public Address getAddress() {
		return address;
	}
	public String getLogo_url() {
		return logo_url;
	}
	public String getImage_url() {
		return image_url;
	}
	public String getPhone() {
		return phone;
	}
	public StoreType getStore_type() {
		return store_type;
	}
}
