/*
 * An empty class with no fields or methods; an instance carries no data.
 */
package in.melvilix.client.network.pojo.response;

public class BlankResponse {
}
