/*
 * Combines the live room's member and integral switches with the login state. Being logged in
 * means a non-empty token on the account captured at construction time. The checks that need login
 * return false when logged out.
 */
package session

import app.live.notification.AccountManager
import com.vellevik.lib_base.bean.CookieBean

/**
 * 我的页的用户会话：当前登录账号加上直播间的会员、积分开关，决定哪些查询可以发起
 *
 * @param memberEnabled 直播间开启了会员
 * @param integralEnabled 直播间开启了积分
 */
class UserSession(
    private val memberEnabled: Boolean,
    private val integralEnabled: Boolean,
    private val account: CookieBean? = AccountManager.getCookieBean()
) {
    private val signedIn: Boolean
        get() = !account?.token.isNullOrEmpty()

    /** 账号绑定的 id（用户 id、vzid），查询优惠券时带上 */
    val bindIds: List<String>
        get() = if (signedIn) listOfNotNull(account?.id, account?.vzid).filter { it.isNotEmpty() } else emptyList()

    /**
     * Membership needs both the room switch and a login, unlike isIntegralEnabled.
     */
    fun isMemberEnabled(): Boolean = memberEnabled && signedIn

    /** 积分开关，不要求登录（如积分标题） */
    fun isIntegralEnabled(): Boolean = integralEnabled

    /** 查询个人积分：开启积分且已登录 */
    fun canQueryIntegral(): Boolean = integralEnabled && signedIn

    /** 有绑定 id 才能查询优惠券 */
    fun canUseCoupon(): Boolean = bindIds.isNotEmpty()
}
