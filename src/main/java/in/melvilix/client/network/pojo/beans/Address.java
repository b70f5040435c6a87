/*
 * A store's address: street and city. toString gives the printable address, "street, city",
 * leaving out empty parts.
 */
package in.melvilix.client.network.pojo.beans;

public class Address {
	private String street;
	private String city;

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		for (String part : new String[]{street, city}) {
			if (part != null && part.trim().length() > 0) {
				if (builder.length() > 0) {
					builder.append(", ");
				}
				builder.append(part.trim());
			}
		}
		return builder.toString();
	}
}
