package app.cydalix

import android.app.Activity
import android.content.Context
import app.live.notification.AccountManager
import app.live.notification.LogUtils
import com.norvovia.bean.ChannelBean
import com.norvovia.utils.IntentUtils

/**
 * Opens [channel]'s page (its link) in the app's web page when its card is tapped; [sourceTag]
 * names the screen the tap came from in the log.
 */
class ChannelClickListener(
    private val context: Context,
    private val sourceTag: String,
    private val channel: ChannelBean,
) : () -> Unit {
    override fun invoke() {
        LogUtils.d(sourceTag, "open channel ${channel.id} ${channel.link}")
        openLink(context, channel.link)
    }
}

/** Opens [url] in the app's web page (signed-in token sent); blank urls and non-activity contexts do nothing. */
internal fun openLink(context: Context, url: String?) {
    val activity = context as? Activity ?: return
    if (url.isNullOrBlank()) return
    IntentUtils.startAgentActivity(activity, url, AccountManager.getLoginToken())
}
