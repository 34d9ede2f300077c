/*
 * Maps numeric menu ids from the mine screen to navigation targets and icon resources.
 * createDestination is the entry point. Ids 99 and 66 return an empty URL at once. Otherwise a
 * non-blank server redirect wins over the local path table in buildPath, and the chosen path is
 * joined to domainUrl unless it is already absolute or uses the drama: scheme. The two icon
 * lookups read separate read-only maps keyed by the same ids, so an id can have an icon without a
 * path (59) or a path without an icon (3, 4, 5).
 */
package app.mine

import androidx.annotation.DrawableRes
import com.norvovia.R
import com.norvovia.bean.MineDestination

object MineMenuRegistry {

    /** Menu id whose destination carries no URL. */
    const val ZITIMODE_MENU_ID = 99

    /** 扫描核销菜单，目标不带 URL（与 [buildPath] 无关）。 */
    const val SCANNING_VERIFICATION_MENU_ID = 66

    /**
     * Returns null only when no non-blank redirect is given and buildPath has no path for the id,
     * which for id 17 includes an unusable generalizeUserId. Every destination it returns is keyed
     * "menu_" plus the id, whichever branch built the URL.
     */
    fun createDestination(
        menuId: Int,
        liveId: String,
        domainUrl: String,
        serverRedirectUrl: String? = null,
        generalizeUserId: String = ""
    ): MineDestination? {
        // This check and the next one run before serverRedirectUrl is read, so a server redirect
        // for id 99 or 66 is ignored and the URL is always empty.
        if (menuId == ZITIMODE_MENU_ID) {
            return MineDestination("menu_$menuId", "")
        }
        if (menuId == SCANNING_VERIFICATION_MENU_ID) {
            return MineDestination("menu_$menuId", "")
        }
        // A null, empty or whitespace-only redirect falls through to buildPath. A non-blank one is
        // used as it stands, even for ids buildPath does not know. If buildPath also yields null,
        // the elvis chain returns null from the whole call.
        val relative = serverRedirectUrl?.takeIf { it.isNotBlank() }
            ?: buildPath(menuId, liveId, generalizeUserId)
            ?: return null
        val url = if (relative.startsWith("drama:") || relative.startsWith("http://", ignoreCase = true) || relative.startsWith("https://", ignoreCase = true)) {
            relative
        } else {
            // Trimming each side leaves exactly one slash at the join. Domain "abc/" with path
            // "/live/mymanage" gives "abc/live/mymanage", and "abc" with "live/mymanage" gives the
            // same result. Repeated slashes such as "abc//" are collapsed too, because trimEnd
            // removes every trailing match.
            domainUrl.trimEnd('/') + "/" + relative.trimStart('/')
        }
        return MineDestination("menu_$menuId", url)
    }

    /**
     * Returns null for any id absent from menuIconMap, such as 3, 4 or 5, which still have paths.
     */
    @DrawableRes
    fun getMenuIcon(menuId: Int): Int? = menuIconMap[menuId]

    /** 顶部实线样式的菜单图标；未配置的菜单 id 返回 null。 */
    @DrawableRes
    fun getMenuLineTopIcon(menuId: Int): Int? = menuLineTopIconMap[menuId]

    /**
     * Used by ids 14 and -3 to -6. The state values 0 to 3 that they pass go straight into the
     * query, and zbid has already had the placeholder substitution applied.
     */
    fun orderlist(zbid: String, state: Int): String = "/live/m/order/myorder?zbid=$zbid&tpid=0&state=$state"

    /**
     * When liveId equals this value, buildPath substitutes "0". This happens only in paths built
     * from zbid (ids 3, 14, 77 and -3 to -6). Every other path embeds liveId verbatim.
     */
    const val PLACEHOLDER_LIVE = "75999"

    const val APP_DOWNLOAD_URL = "http://a.app.qq.com/o/simple.jsp?pkgname=com.example.streamer"

    /**
     * Ids missing from the when, such as 1, 2, 16, 35 or 59, yield null. Some ids share a target:
     * 11 and 23, 21 and 30, 27 and -10, and 14 and -3. Each branch is a distinct constant, so the
     * order of branches does not change the result.
     */
    fun buildPath(menuId: Int, liveId: String, generalizeUserId: String): String? {
        val zbid = if (liveId == PLACEHOLDER_LIVE) "0" else liveId
        return when (menuId) {
            3 -> "/live/m/myCouponList?zbid=$zbid&tpid=0&state=0"
            4 -> "/live/m/memberPoints/index?zbid=$liveId"
            5 -> "/live/m/income?cashIntoType=1&zbid=$liveId"
            6 -> "/live/m/homework/correct/task?zbid=$liveId"
            7 -> "/live/m/exam/correct/task?zbid=$liveId"
            8 -> "/live/m/cert/list?zbid=$liveId"
            9 -> "/live/m/credit/center?zbid=$liveId"
            10 -> "/live/m/group/record?zbId=$liveId"
            11 -> "/live/m/mine/awardList?zbid=$liveId"
            12 -> "/live/mk/vote/myVoteList?zbid=$liveId"
            // The "#/" fragment follows the query, so it stays out of the zbid value and is not
            // sent with the request.
            13 -> "/live/bidding?zbid=$liveId#/"
            14 -> orderlist(zbid, 0)
            15 -> "/live/m/MyActivity?zbid=$liveId"
            17 -> {
                // A blank generalizeUserId or "0" makes this branch return null from buildPath. In
                // turn createDestination returns null unless a redirect is supplied. A valid id
                // goes into the path segment, not the query.
                val genUserId = generalizeUserId.takeIf { it.isNotBlank() && it != "0" }
                    ?: return null
                "/plug-ins/#/generalize/$genUserId?generalizeShopId=0"
            }

            18 -> "/live/MyDistrGenera?zbid=$liveId"
            19 -> "/live/m/exchange/center?zbid=$liveId"
            20 -> "/live/m/myVerifyCouponList?zbid=$liveId"
            21 -> "/live/m/mine/buyRecord?zbid=$liveId"
            22 -> APP_DOWNLOAD_URL
            23 -> "/live/m/mine/awardList?zbid=$liveId"
            24 -> "/plug-ins/#/Account?zbid=$liveId"
            25 -> "/live/m/course-lesson/list?zbid=$liveId"
            26 -> "/live/m/study/situation?zbid=$liveId"
            27 -> "/plug-ins/#/FixupIndex/$liveId?shareuid=0"
            28 -> "/live/m/camp/list?zbid=$liveId"
            29 -> "/live/m/special/list?zbid=$liveId"
            30 -> "/live/m/mine/buyRecord?zbid=$liveId"
            31 -> "/live/m/order/myorder?zbid=$liveId&tpid=0&isSelfVerification=true"
            32 -> "/live/m/myCouponList?type=verify&isSelfVerification=true&zbid=$liveId"
            33 -> "/live/m/mine/userVerify?zbid=$liveId"
            34 -> "/live/page/collectCard?zbid=$liveId"
            36 -> "/live/m/verify/verifyRecord?zbid=${liveId}"
            37 -> "/live/m/memberPoints/order?zbid=${liveId}&tab=0"
            38 -> "/live/page/watchHistory?zbid=$liveId"
            39 -> "/live/m/gift/record?zbid=${liveId}"
            40 -> "/live/page/violation/fillInTheInfo?zbid=${liveId}&type=0"
            // drama:* paths are not prefixed with the domain.
            75 -> "drama:collection"
            76 -> "drama:unlock"
            // Like ids 3 and 14, this path uses zbid, so the placeholder live id becomes "0".
            77 -> "/live/m/agent/index?zbid=$zbid"
            83 -> "/live/m/order/review-list?zbid=$liveId"
            81 -> "/customerservice/h5/chat-session?source=9&zbid=$liveId"
            110 -> "/live/m/storelogin/method?zbid=$liveId&type=1"
            111 -> "/live/m/storelogin/method?zbid=$liveId&type=2"
            112 -> "/live/m/welfare/myAssets?zbid=$liveId"
            88 -> "/live/m/assist/index?zbid=$liveId"
            -10 -> "/plug-ins/#/FixupIndex/$liveId?shareuid=0"
            -9 -> "/live/livelist-$liveId"
            -8 -> "/live/mymanage"
            -7 -> "/live/relaymarketlist"

            -6 -> orderlist(zbid, 1)
            -5 -> orderlist(zbid, 2)
            -4 -> orderlist(zbid, 3)
            -3 -> orderlist(zbid, 0)

            // Shares the storelogin page with 110 and 111 but sends no type parameter.
            73 -> "/live/m/storelogin/method?zbid=$liveId"
            else -> null
        }
    }

    /**
     * SCANNING_VERIFICATION_MENU_ID and ZITIMODE_MENU_ID are keys here, so those ids keep icons
     * even though their destinations have no URL. Ids 75 and 76 share one drawable. mapOf keeps
     * only the last entry for a repeated key, so a new entry with an existing id would silently
     * replace the earlier one.
     */
    private val menuIconMap: Map<Int, Int> = mapOf(
        // 直播入口
        -7 to R.drawable.ic_mine_live_marketing,
        -8 to R.drawable.ic_mine_live_mine,
        -9 to R.drawable.ic_mine_live_manage,
        -10 to R.drawable.ic_mine_live_home,
        // 营销
        10 to R.drawable.ic_mine_marketing_pintuan,
        11 to R.drawable.ic_mine_marketing_choujiang,
        12 to R.drawable.ic_mine_marketing_toupiao,
        13 to R.drawable.ic_mine_marketing_jingpai,
        14 to R.drawable.ic_mine_marketing_manghe,
        15 to R.drawable.ic_mine_marketing_xianshanghuodong,
        27 to R.drawable.ic_mine_marketing_wodezhibo,
        // 我的服务
        34 to R.drawable.ic_mine_collect_card,
        77 to R.drawable.ic_mine_agent_icon,
        88 to R.drawable.ic_mine_assist,
        110 to R.drawable.ic_mine_regional_center,
        111 to R.drawable.ic_mine_branch_company,
        112 to R.drawable.welfare_center,
        75 to R.drawable.ic_mine_yijiesuoduanju,
        76 to R.drawable.ic_mine_yijiesuoduanju,
        // 实物订单：待付款 / 待发货 / 待收货 / 全部
        -6 to R.drawable.ic_mine_weifukuan,
        -5 to R.drawable.ic_mine_daifahuo,
        -4 to R.drawable.ic_mine_daishouhuo,
        -3 to R.drawable.ic_mine_quanbudingdan,
        // 服务子项
        6 to R.drawable.ic_mine_zuoye,
        7 to R.drawable.ic_mine_kaoshi,
        8 to R.drawable.ic_mine_zhengshu,
        9 to R.drawable.ic_mine_xuefen,
        17 to R.drawable.ic_mine_tuiguangzhongxin,
        18 to R.drawable.ic_mine_yaoqingjiangli,
        19 to R.drawable.ic_mine_duihuanzhongxin,
        20 to R.drawable.ic_mine_piaoquanhexiao,
        21 to R.drawable.ic_mine_zengsongjilu,
        22 to R.drawable.ic_mine_weizanzhibo,
        23 to R.drawable.ic_mine_wodejiangpin,
        24 to R.drawable.ic_mine_zhanghaoshezhi,
        25 to R.drawable.ic_mine_wodekecheng,
        26 to R.drawable.ic_mine_wodexuexi,
        28 to R.drawable.ic_mine_xunlianying,
        29 to R.drawable.ic_mine_zhuanlan,
        31 to R.drawable.ic_mine_zizhuhexiaoshangpin,
        32 to R.drawable.ic_mine_zizhuhexiao,
        33 to R.drawable.ic_mine_zizhuhexiaojilu,
        // 我的服务 · 核销/快捷
        36 to R.drawable.ic_mine_hexiaojilu,
        37 to R.drawable.ic_mine_jifenhexiaojilu,
        38 to R.drawable.ic_mine_guankanjilu,
        39 to R.drawable.ic_mine_zengsongjilu_gcfgjmc0,
        40 to R.drawable.ic_mine_saomahexiao_i726fllk,
        59 to R.drawable.ic_mine_book_04,
        SCANNING_VERIFICATION_MENU_ID to R.drawable.ic_mine_saomahexiao,
        73 to R.drawable.ic_mine_mendianzhongxin,
        81 to R.drawable.ic_mine_kefuxiaoxi,
        83 to R.drawable.ic_mine_xiepingjia,
        ZITIMODE_MENU_ID to R.drawable.ic_mine_zitishezhi,
    )

    /**
     * Holds only a subset of menuIconMap's ids. The live entries -7 to -10, the marketing ids 10
     * to 15 and 27, and ids 34, 75 to 77, 88 and 110 to 112 have no line-top variant, so
     * getMenuLineTopIcon returns null for them.
     */
    private val menuLineTopIconMap: Map<Int, Int> = mapOf(
        -6 to R.drawable.ic_mine_weifukuan_line_top,
        -5 to R.drawable.ic_mine_daifahuo_line_top,
        -4 to R.drawable.ic_mine_daishouhuo_line_top,
        -3 to R.drawable.ic_mine_quanbudingdan_line_top,
        6 to R.drawable.ic_mine_zuoye_line_top,
        7 to R.drawable.ic_mine_kaoshi_line_top,
        8 to R.drawable.ic_mine_zhengshu_line_top,
        9 to R.drawable.ic_mine_xuefen_line_top,
        17 to R.drawable.ic_mine_tuiguangzhongxin_line_top,
        18 to R.drawable.ic_mine_yaoqingjiangli_line_top,
        19 to R.drawable.ic_mine_duihuanzhongxin_line_top,
        20 to R.drawable.ic_mine_piaoquanhexiao_line_top,
        21 to R.drawable.ic_mine_zengsongjilu_line_top,
        22 to R.drawable.ic_mine_weizanzhibo_line_top,
        23 to R.drawable.ic_mine_wodejiangpin_line_top,
        24 to R.drawable.ic_mine_zhanghaoshezhi_line_top,
        25 to R.drawable.ic_mine_wodekecheng_line_top,
        26 to R.drawable.ic_mine_wodexuexi_line_top,
        28 to R.drawable.ic_mine_xunlianying_line_top,
        29 to R.drawable.ic_mine_zhuanlan_line_top,
        31 to R.drawable.ic_mine_zizhuhexiaoshangpin_line_top,
        32 to R.drawable.ic_mine_zizhuhexiao_line_top,
        33 to R.drawable.ic_mine_zizhuhexiaojilu_line_top,
        36 to R.drawable.ic_mine_hexiaojilu_line_top,
        37 to R.drawable.ic_mine_jifenhexiaojilu_line_top,
        38 to R.drawable.ic_mine_guankanjilu_line_top,
        39 to R.drawable.ic_mine_zengsongjilu_gcfgjmc0_line_top,
        40 to R.drawable.ic_mine_saomahexiao_i726fllk_line_top,
        59 to R.drawable.ic_mine_book_04_line_top,
        SCANNING_VERIFICATION_MENU_ID to R.drawable.ic_mine_saomahexiao_line_top,
        73 to R.drawable.ic_mine_mendianzhongxin_line_top,
        81 to R.drawable.ic_mine_kefuxiaoxi_line_top,
        83 to R.drawable.ic_mine_xiepingjia_line_top,
        ZITIMODE_MENU_ID to R.drawable.ic_mine_zitishezhi_line_top,
    )
}
