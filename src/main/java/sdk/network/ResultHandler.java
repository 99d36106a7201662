/*
 * Marker interface with no methods; CheckTokenCallback implements it.
 */
package sdk.network;

public interface ResultHandler {
}
