/*
 * Exception carrying only a message, which PrepareObservableErrorMapper passes through unchanged.
 */
package travel.lemi.api

class WeirdError(message: String): Exception(message)
