/*
 * The kind of a store, by name.
 */
package in.melvilix.client.network.pojo.beans;

public class StoreType {
	private String name;

	public String getName() {
		return name;
	}
}
