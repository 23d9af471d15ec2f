/*
 * Exception whose only payload is a reason: unauthorized, server or network failure.
 */
package travel.lemi.api

class ApiException(val reason: Reason): Exception() {
	enum class Reason {
		UNAUTHORIZED,
		SERVER_ERROR,
		NETWORK_ERROR
	}
}
