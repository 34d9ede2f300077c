/*
 * Describes one aggregation tab by type key, display title and sort value.
 */
package app.cydalix

internal data class AggregationTab(
    val type: String,
    val title: String,
    val sort: Int,
)
