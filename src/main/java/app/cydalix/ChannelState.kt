package app.cydalix

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * One observable slot of the channel aggregation (a list, a selected type id, the page, the
 * loading flag or the error message); the load functions write it by position and Compose
 * recomposes its readers.
 */
class ChannelState(initial: Any? = null) {
    var value: Any? by mutableStateOf(initial)

    /** The elements of a list slot of type [T]; empty when the slot holds no list. */
    inline fun <reified T> list(): List<T> = (value as? List<*>).orEmpty().filterIsInstance<T>()
}
