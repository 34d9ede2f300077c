/*
 * Pairs query parameters with a flag saying whether the request should run.
 */
package app.cydalix

internal data class ExclusiveLiveRequest(
    val params: Map<String, String>,
    val shouldRequest: Boolean,
)
