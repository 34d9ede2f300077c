/*
 * A lazily created, process-wide flag recording whether a matched share link was judged invalid;
 * only markLinkInvalid changes it.
 */
package app.live.notification

/**
 * 口令（分享文案链接）匹配状态：匹配失败时标记链接无效
 */
class AppMatchState private constructor() {

    /** 口令链接是否已失效 */
    var isLinkInvalid = false
        private set

    fun markLinkInvalid(invalid: Boolean) {
        isLinkInvalid = invalid
    }

    companion object {
        val instance: AppMatchState by lazy { AppMatchState() }
    }
}
