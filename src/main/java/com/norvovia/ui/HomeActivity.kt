/*
 * Inflates the home layout, creates HomeBottomMenuHelper in initView and registers it as a
 * lifecycle observer, then forwards window-inset and new-intent events to it. initData starts two
 * independent coroutines in lifecycleScope, a mall check for the first stored room and a delayed
 * push resume; both are cancelled with the activity.
 */
package com.norvovia.ui

import android.content.Intent
import android.view.View
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import app.live.notification.LiveRoomNotificationUtils
import com.norvovia.databinding.ActivityHomeBinding
import com.norvovia.flutter.bridge.FlutterBridgeHost
import com.norvovia.viewmodel.HomeViewModel
import com.vellevik.lib_base.base.BaseActivity
import kotlinx.coroutines.launch

/**
 * 首页：底部菜单（[HomeBottomMenuHelper]）和各菜单的页面。
 * 启动时查询选中直播间的商城配置与底栏设置（[HomeViewModel.isAppMallOpen]），结束时发出的强制更新标记让底部菜单加载。
 */
class HomeActivity : BaseActivity<HomeViewModel, ActivityHomeBinding>(), FlutterBridgeHost {

    /**
     * Assigned in initView; any earlier call to the inset or intent callbacks throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var bottomMenuHelper: HomeBottomMenuHelper

    override fun createBinding(): ActivityHomeBinding = ActivityHomeBinding.inflate(layoutInflater)

    override fun getViewModelClass(): Class<HomeViewModel> = HomeViewModel::class.java

    override fun initView() {
        bottomMenuHelper = HomeBottomMenuHelper(this)
        lifecycle.addObserver(bottomMenuHelper)
    }

    override fun initData() {
        lifecycleScope.launch {
            // With no stored room, an empty id is passed rather than skipping the check.
            viewModel.isAppMallOpen(LiveRoomNotificationUtils.readFirstZbid().orEmpty())
        }
        lifecycleScope.launch { viewModel.resumePushAfterDelay() }
    }

    /** 系统栏留出边距；键盘显隐交给底部菜单 */
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.setPadding(bars.left, bars.top, bars.right, bars.bottom)
        bottomMenuHelper.onImeVisibilityChanged(insets.isVisible(WindowInsetsCompat.Type.ime()))
        // The insets are returned unconsumed, so child views still receive them.
        return insets
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The intent is stored first, so getIntent() returns the new intent from here on,
        // including during the helper's handling.
        setIntent(intent)
        bottomMenuHelper.onNewIntent()
    }
}
