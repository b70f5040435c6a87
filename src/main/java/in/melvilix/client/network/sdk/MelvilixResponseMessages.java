/*
 * Empty interface declaring no constants or methods; implementing it adds nothing.
 */
package in.melvilix.client.network.sdk;

public interface MelvilixResponseMessages {
}
