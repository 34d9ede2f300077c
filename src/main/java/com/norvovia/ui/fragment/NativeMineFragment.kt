/*
 * Builds the menu grid once per view from the ids -10..112, keeping only those with an icon and a
 * web-page destination. It then collects the selected-room flow and reloads the order badge,
 * member and integral views for each room; collectLatest cancels an unfinished load when the room
 * changes. load writes generalizeUserId and openMenu reads it, so a tap before the first load
 * finishes uses an empty id.
 */
package com.norvovia.ui.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.GridLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.live.notification.AccountManager
import app.live.notification.LiveRoomNotificationUtils
import app.mine.MineMenuRegistry
import com.norvovia.R
import com.norvovia.bean.MineDestination
import com.norvovia.utils.DoMainHostUtils
import com.norvovia.utils.IntentUtils
import com.norvovia.utils.NativePageVisitManager
import com.norvovia.utils.NativeVisitPage
import com.norvovia.viewmodel.IntegralTitleLoader
import com.norvovia.viewmodel.MemberLoader
import com.norvovia.viewmodel.OrderBadgeLoader
import com.norvovia.viewmodel.generalizeUserId
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import session.UserSession

/**
 * 原生个人中心（我的）Tab：菜单入口、订单角标、会员与积分，按选中的直播间加载；
 * 可见性上报给 NativePageVisitManager。
 */
class NativeMineFragment : Fragment(R.layout.fragment_native_mine) {

    /** 推广中心（菜单 17）使用的推广者 id，加载前为空 */
    private var generalizeUserId = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val grid = view.findViewById<GridLayout>(R.id.mine_menu_grid)
        // All 123 ids are tried on every view creation, and each id that passes adds one cell.
        MENU_IDS.forEach { menuId ->
            val icon = MineMenuRegistry.getMenuIcon(menuId) ?: return@forEach
            // Only menus that open a web page are shown; 17 is checked with a stand-in promoter id, as load() fetches the real one.
            if (MineMenuRegistry.createDestination(menuId, "", "", generalizeUserId = "-")?.isWebPage() != true) return@forEach
            grid.addView(TextView(view.context).apply {
                setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0)
                // For example, an icon entry named ic_mine_wallet gives the label "wallet"; a name
                // without the prefix is shown whole.
                text = resources.getResourceEntryName(icon).removePrefix("ic_mine_")
                gravity = Gravity.CENTER
                textSize = 12f
                setTextColor(context.getColor(R.color.mine_text))
                // four equal columns; a long word wraps
                layoutParams = GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f)).apply { width = 0 }
                // The description is "menu_" plus the id, for example "menu_17".
                contentDescription = "menu_$menuId"
                // The padding is in pixels, not dp.
                setPadding(16, 16, 16, 16)
                setOnClickListener { openMenu(menuId) }
            })
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // A null liveId loads with an empty zbid.
            LiveRoomNotificationUtils.selectionStateFlow.collectLatest { load(view, it.liveId.orEmpty()) }
        }
    }

    private suspend fun load(view: View, zbid: String) {
        // The room's member/integral switches are not known here; the server answers for them.
        val session = UserSession(memberEnabled = true, integralEnabled = true)
        // When logged out, the promoter id is cleared, so openMenu passes an empty one.
        generalizeUserId = if (AccountManager.isLoggedIn()) generalizeUserId(AccountManager.getUserId()) else ""
        // A null result or a count of 0 hides the badge; a count of 3 shows it.
        view.findViewById<View>(R.id.mine_order_badge).isVisible = (OrderBadgeLoader(zbid).load()?.count ?: 0) > 0
        view.findViewById<View>(R.id.mine_member).isVisible = MemberLoader(session, zbid).load() != null
        // The three loads run one after another, so the integral title waits for the badge and
        // member calls to finish.
        val title = IntegralTitleLoader(session, zbid).load()
        // A null title clears the text and hides the view.
        view.findViewById<TextView>(R.id.mine_integral).apply {
            text = title
            isVisible = title != null
        }
    }

    private fun openMenu(menuId: Int) {
        // The room is read at tap time, which can be newer than the room the last load used.
        val zbid = LiveRoomNotificationUtils.selectionStateFlow.value.liveId.orEmpty()
        val destination = MineMenuRegistry.createDestination(
            menuId, zbid, DoMainHostUtils.getDoMain(), generalizeUserId = generalizeUserId
        )?.takeIf { it.isWebPage() } ?: return
        IntentUtils.startAgentActivity(requireActivity(), destination.url, AccountManager.getLoginToken())
    }

    /** Menus 66/99 carry no URL, and drama: destinations are not web pages: neither is shown. */
    private fun MineDestination.isWebPage() = url.isNotBlank() && !url.startsWith("drama:")

    override fun onResume() {
        super.onResume()
        // The page counts as visible only while it is resumed and not hidden through show/hide.
        NativePageVisitManager.setPageVisible(NativeVisitPage.MINE, !isHidden)
    }

    override fun onPause() {
        NativePageVisitManager.setPageVisible(NativeVisitPage.MINE, false)
        super.onPause()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // While paused, the change is not reported; onResume reports the current state later.
        if (isResumed) NativePageVisitManager.setPageVisible(NativeVisitPage.MINE, !hidden)
    }

    private companion object {
        /** 菜单 id 的范围，有图标的才显示 */
        val MENU_IDS = -10..112
    }
}
