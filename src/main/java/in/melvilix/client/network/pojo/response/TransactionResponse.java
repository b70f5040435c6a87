/*
 * Result of transaction create and status: the transaction id and its status, one of Constant's
 * status strings ("0" pending to "5" rejected).
 */
package in.melvilix.client.network.pojo.response;

public class TransactionResponse {
	private int id;
	private String status;

	public int getId() {
		return id;
	}
	public String getStatus() {
		return status;
	}
	@Override
	public String toString() {
		return "TransactionResponse :: id : " + id + ", status : " + status;
	}
}
