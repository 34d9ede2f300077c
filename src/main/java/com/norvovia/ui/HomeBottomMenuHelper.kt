/*
 * Renders the home screen's bottom tab bar with Compose and keeps one menu fragment shown in the
 * activity's fragment container. Menus come either from a locally built list, when the bottom
 * navigation bean has decoration open, or from a cached list followed by a server fetch. Either
 * way they land in mMenusFlow. The selected tab lives in mCurrentMenuState, whose collector hides
 * the other fragments tagged with the Menu prefix and then shows or adds the chosen one. As a
 * lifecycle observer, the helper registers for EventBus tab-switch events and starts its
 * collectors in onCreate, times background stays in onPause and onResume, and unregisters in
 * onDestroy; login changes, app-wide flows, new intents and the shared forced-update flow all
 * funnel into updateBottomMenu.
 */
package com.norvovia.ui

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.view.View
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import app.request.HomeManager
import app.AppContext
import coil3.compose.AsyncImage
import com.google.gson.reflect.TypeToken
import com.vellevik.lib_base.bean.MessageEvent
import com.norvovia.R
import com.norvovia.bean.LocalMainBottomMenu
import com.norvovia.bean.MainBottomMenu
import com.norvovia.bean.MainBottomMenuListBean
import com.norvovia.bean.RemoteMainBottomMenu
import com.norvovia.flutter.bridge.FlutterBridgeHost
import com.norvovia.flutter.engine.FlutterEngineManager
import com.norvovia.flutter.navigation.FlutterFragmentFactory
import com.norvovia.flutter.navigation.FlutterPageSpecs
import com.norvovia.ui.fragment.NativeHomeFragment
import com.norvovia.ui.fragment.NativeMineFragment
import com.norvovia.ui.fragment.manage.ManageBusinessFragment
import com.norvovia.ui.fragment.manage.ManageHomeFragment
import com.norvovia.ui.fragment.manage.ManageIntroductionFragment
import com.norvovia.ui.fragment.manage.ManageMeFragment
import com.norvovia.ui.fragment.manage.ManageWorkbenchFragment
import com.norvovia.ui.web.BaseWebViewFragment
import com.norvovia.ui.web.tbs.BaseTbsWebViewFragment
import com.norvovia.utils.ColorUtils
import com.norvovia.utils.DoMainHostUtils
import com.norvovia.utils.SiteInfoDataStore
import app.live.notification.AccountManager
import app.live.notification.ActivityStack
import app.live.notification.EventBus
import app.live.notification.GsonHelper
import app.live.notification.LiveRoomNotificationUtils
import app.live.notification.LogUtils
import iconfont.AppIconFont
import iconfont.RemixIconFont
import iconfont.WebIconFont
import io.flutter.embedding.android.FlutterFragment
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import refresh.RefreshableFragment
import res.ColorResources
import source.MenuDataSource
import vzan.live.chuan_shan_jia.fragments.HomeShortVideoFragment

/**
 * Home 底部菜单 Compose 渲染助手：
 * 负责数据拉取/缓存、点击切换、Fragment 生命周期复用、IME 显隐联动和 Flutter 预热。
 */
class HomeBottomMenuHelper(act: HomeActivity) : DefaultLifecycleObserver {

    /**
     * Companion state is shared by every helper instance in the process, so the forced-update flow
     * and the last forced tag outlive a single activity.
     */
    companion object {
        private const val TAG = "HomeBottomMenuHelper ==>"

        /**
         * Prefix of every tag given to menu fragments; clearAllFragment and the selection
         * collector use it to tell menu fragments apart from any other fragment in the activity.
         */
        private const val FragmentTagStart = "Menu"

        /**
         * Theme color used until a stored or server color parses, and as the fallback when parsing
         * fails.
         */
        private val DEFAULT_THEME_COLOR = Color(ColorResources.getColor(R.color.colorAccent))

        /**
         * Tint for unselected remote menu text and icons.
         */
        private val NORMAL_COLOR = Color(0xFFBFC2CC)

        /**
         * Web icon-font name that resolveIcon falls back to when nothing else matches, provided
         * the web font contains it.
         */
        private const val FALLBACK_ICON = "iconbianwaibulianjie1"

        /**
         * Created with no replay and no buffer, so an emit reaches only collectors active at that
         * moment; a helper that has not reached initData yet misses it.
         */
        private val HomeBottomMenuHelperForcedUpdateFlow = MutableSharedFlow<Any>()
        fun getForcedUpdateFlow(): MutableSharedFlow<Any> = HomeBottomMenuHelperForcedUpdateFlow

        /**
         * Last value received from the forced-update flow; while it is null updateBottomMenu
         * returns at once, so no menu loads until that flow has emitted at least once in the
         * process.
         */
        private var mForcedUpdateOldTAG: Any? = null

    }

    /**
     * The activity and its coroutine scope are held weakly; every use reads them with get() and
     * stops quietly when they are gone.
     */
    private val mActivity: WeakReference<HomeActivity> = WeakReference(act)
    private val lifecycleScope: WeakReference<LifecycleCoroutineScope> = WeakReference(act.lifecycleScope)
    private val mViewBinding by lazy { act.binding }

    /**
     * Menus currently shown; written by the local and remote loaders, cleared on login change and
     * destroy, and read by the Compose bar, the mall pre-add collector and the tab-switch event
     * handler.
     */
    private val mMenusFlow = MutableStateFlow(listOf<MainBottomMenu>())
    /**
     * Theme color for remote menus; set first from the stored value, then from the server when it
     * differs.
     */
    private val mRemoteThemeColorState = MutableStateFlow(DEFAULT_THEME_COLOR)
    /**
     * Selected menu, null while no tab is chosen. Each new value runs the fragment-switch
     * collector in initData, and the bar highlights the menu equal to it.
     */
    private val mCurrentMenuState = MutableStateFlow<MainBottomMenu?>(null)

    /**
     * Time of the last onPause, read by doPreventWhiteScreen; starts at construction time.
     */
    private var mPauseTime = System.currentTimeMillis()
    /**
     * Load started by updateBottomMenu, cancelled before each new one so an older load stops at
     * its next suspension point instead of running on alongside it.
     */
    private var mUpdateMenuDataJob: Job? = null
    /**
     * Set once a mall Flutter fragment is found or added, which limits
     * preAddMallFlutterFragmentIfNeeded to a single run per helper.
     */
    private var hasPreAddedMallFragment = false
    /**
     * Whether the bar is hidden for the keyboard now; the two fields below keep the visibilities
     * the bar and its line had just before, restored when the keyboard goes.
     */
    private var isBottomMenuHiddenForIme = false
    private var bottomMenuVisibilityBeforeIme = View.VISIBLE
    private var bottomLineVisibilityBeforeIme = View.VISIBLE

    /**
     * Fragment of the selected menu, or null when nothing is selected.
     */
    fun currentFragment(): Fragment? = mCurrentMenuState.value?.currentFragment()

    /**
     * Read-only view of the selection for callers outside the helper.
     */
    fun currentMenuState(): StateFlow<MainBottomMenu?> = mCurrentMenuState.asStateFlow()

    /**
     * 清理所有底部菜单 Fragment
     */
    private fun clearAllFragment() {
        val activity = mActivity.get() ?: return
        if (activity.isFinishing) return
        // Removes every fragment whose tag starts with the Menu prefix in one transaction and
        // leaves others alone; committing with state loss lets it run even after state is saved.
        val transaction = activity.supportFragmentManager.beginTransaction()
        activity.supportFragmentManager.fragments.forEach { fg ->
            if (fg.tag?.startsWith(FragmentTagStart) == true) {
                transaction.remove(fg)
            }
        }
        transaction.commitAllowingStateLoss()
    }

    /**
     * Builds a new menu with the same fields and a version stamped with the current time, so it
     * differs from the selected menu at least in version; doPreventWhiteScreen assigns it to the
     * selection to run the switch collector again.
     */
    private fun copyMenu(menu: MainBottomMenu) = when (menu) {
        is LocalMainBottomMenu -> LocalMainBottomMenu(
            menuType = menu.menuType,
            name = menu.name,
            iconNormal = menu.iconNormal,
            iconSelected = menu.iconSelected,
            nameColorNormal = menu.nameColorNormal,
            nameColorSelected = menu.nameColorSelected,
            version = System.currentTimeMillis()
        )

        is RemoteMainBottomMenu -> RemoteMainBottomMenu(
            id = menu.id,
            type = menu.type,
            title = menu.title,
            link = menu.link,
            defaultImg = menu.defaultImg,
            focusImg = menu.focusImg,
            version = System.currentTimeMillis()
        )
    }

    /**
     * Builds the mall page as a Flutter fragment bound to a cached engine whose id comes from a
     * page spec holding the first site id and the logged-in user id, each empty when missing. The
     * activity must implement FlutterBridgeHost, or the cast throws.
     */
    private fun createFlutterSortListFragment(activity: Activity): Fragment {
        val siteId = LiveRoomNotificationUtils.readFirstZbid().orEmpty()
        val userId = AccountManager.getCookieBean()?.id.orEmpty()
        val spec = FlutterPageSpecs.homeSortList(
            siteId = siteId,
            userId = userId,
            isShopOpen = false
        )
        val engineId = FlutterEngineManager.getOrCreateFragmentEngineId(spec, activity as FlutterBridgeHost)
        return FlutterFragmentFactory.createCached(engineId)
    }

    /**
     * 生成菜单对应的 Fragment tag
     */
    private fun createFragmentTag(bottomMenu: MainBottomMenu, fragment: Fragment): String {
        // Tag is prefix plus the fragment's class simple name plus the remote id or local menu
        // type; for example, a remote menu with id 12 holding ManageHomeFragment gets
        // MenuManageHomeFragment12. The mall pre-add uses the same rule to look up an existing
        // fragment.
        val simpleName = fragment.javaClass.simpleName
        return when (bottomMenu) {
            is RemoteMainBottomMenu -> FragmentTagStart + simpleName + bottomMenu.id
            is LocalMainBottomMenu -> FragmentTagStart + simpleName + bottomMenu.menuType
        }
    }

    /**
     * 防止长时间后台回前台出现白屏，按时间重建或刷新 Fragment
     * 根据停留时间判断是否需要刷新
     */
    private fun doPreventWhiteScreen() {
        // Acts only after at least 30 s since onPause. After 45 s, a fragment that is detached or
        // has no view gets a fresh copy of its menu selected. An attached RefreshableFragment is
        // refreshed only past ten minutes: after 11 minutes it refreshes, after 5 minutes nothing
        // happens.
        val selectedMenu = mCurrentMenuState.value ?: return
        val fragment = selectedMenu.fragment ?: return
        val pauseDuration = System.currentTimeMillis() - mPauseTime
        if (pauseDuration >= 30 * 1000L) {
            if (!fragment.isAdded || fragment.view == null) {
                mCurrentMenuState.value = copyMenu(selectedMenu)
            } else if (fragment is RefreshableFragment) {
                //刷新页面
                if (pauseDuration > 60 * 10 * 1000L) {
                    fragment.refresh("")
                }
            }
        }
    }

    private fun getRemoteMenuDataCache(): List<RemoteMainBottomMenu>? {
        // Reads the JSON stored under data in the per-site, per-user preferences. Any parse
        // failure, including an entry that does not turn into a list, prints the trace and yields
        // null, which updateRemoteBottomMenu treats as an empty list.
        val string = preferences().getString("data", null).orEmpty()
        @Suppress("UNCHECKED_CAST")
        return try {
            GsonHelper.getGson().fromJson<Any>(
                string,
                object : TypeToken<List<RemoteMainBottomMenu>>() {}.type
            ) as List<RemoteMainBottomMenu>
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Server calls run on the IO dispatcher and send an empty site id when none is stored; a null
     * dataBean comes back as null.
     */
    private suspend fun getServerRemoteMenuInfo(): MainBottomMenuListBean? =
        withContext(Dispatchers.IO) {
            HomeManager.getBottomMenuInfo(getSiteId().orEmpty()).dataBean
        }

    private suspend fun getServerThemeColor(): String? =
        withContext(Dispatchers.IO) { HomeManager.getThemeColor(getSiteId().orEmpty()).dataBean }

    /**
     * Loads once at once, then starts five collectors in the activity's lifecycle scope, all
     * ending with that scope. The first combines five app-wide flows: combine waits for each to
     * emit once, then any change emits a five-item list, and distinctUntilChanged drops lists
     * equal to the previous one, so each real change causes one reload.
     */
    private fun initData() {
        updateBottomMenu()
        //监听数据
        lifecycleScope.get()?.launch {
            (
                combine(
                    LiveRoomNotificationUtils.shopSwitchFlow,
                    LiveRoomNotificationUtils.bottomNaviFlow,
                    MenuDataSource.getDataFlow(),
                    LiveRoomNotificationUtils.counterFlow,
                    LiveRoomNotificationUtils.zbidFlow,
                ) { v1, v2, v3, v4, v5 -> listOf(v1, v2, v3, v4, v5) }
            ).distinctUntilChanged().collect { updateBottomMenu() }
        }
        //监听强制更新
        lifecycleScope.get()?.launch {
            // Stores the value first so updateBottomMenu gets past its null guard, then reloads.
            getForcedUpdateFlow().collect {
                mForcedUpdateOldTAG = it
                updateBottomMenu()
            }
        }
        //监听底部菜单数据变化
        lifecycleScope.get()?.launch {
            // Each new menu list is offered to the mall pre-add, which acts at most once per
            // helper.
            mMenusFlow.collect { preAddMallFlutterFragmentIfNeeded(it) }
        }
        //监听当前选中菜单变化，切换显示对应 Fragment
        lifecycleScope.get()?.launch {
            // In one transaction, hides every other Menu-tagged fragment, then shows the chosen
            // fragment if already added or adds it. A finishing activity, a null selection or a
            // menu without a fragment are skipped.
            mCurrentMenuState.collect { menu ->
                val activity = mActivity.get() ?: return@collect
                if (activity.isFinishing || menu == null) return@collect
                val fragment = menu.currentFragment() ?: return@collect
                val fragmentManager = activity.supportFragmentManager
                val transaction = fragmentManager.beginTransaction()
                fragmentManager.fragments.forEach { fg ->
                    if (fg != fragment && fg.tag?.startsWith(FragmentTagStart) == true) {
                        transaction.hide(fg)
                    }
                }
                if (fragment.isAdded) {
                    transaction.show(fragment)
                } else {
                    // Adding under the createFragmentTag tag is what lets the hide loop,
                    // clearAllFragment and the mall lookup find this fragment later.
                    transaction.add(mViewBinding.fragmentContainer.id, fragment, createFragmentTag(menu, fragment))
                }
                transaction.commitAllowingStateLoss()
            }
        }
        //监听用户登录变化
        lifecycleScope.get()?.launch {
            AccountManager.getLoginStateFlow().collect {
                // On a login change every menu fragment is removed before reloading, so fragments
                // built for the previous account are not reused. The menus hold their fragments, so
                // they are dropped too and the reload selects new ones.
                clearAllFragment()
                mMenusFlow.value = listOf()
                mCurrentMenuState.value = null
                updateBottomMenu()
            }
        }
    }

    // 初始化底部菜单 ComposeView
    private fun initView() {
        // The composition is disposed when the view tree's lifecycle is destroyed, and the three
        // state flows are collected with lifecycle awareness, so collection pauses while the
        // activity is below started.
        mViewBinding.bottomMenuView.apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                val menus = mMenusFlow.collectAsStateWithLifecycle().value
                val themeColor = mRemoteThemeColorState.collectAsStateWithLifecycle().value
                val currentState = mCurrentMenuState.collectAsStateWithLifecycle()
                BottomMenu(
                    list = menus,
                    themeColor = themeColor,
                    selectedMenu = currentState.value,
                ) { item, position ->
                    val fragment = item.currentFragment()
                    // A click first refreshes a web page whose last load is over ten minutes old.
                    // Clicking the menu that is already selected sets an equal value, so the state
                    // flow does not emit and only the refresh happens.
                    if (needRefresh(fragment) && fragment is RefreshableFragment) {
                        fragment.refresh("")
                    }
                    mCurrentMenuState.value = item
                }
            }
        }
    }

    private fun needRefresh(fragment: Fragment?): Boolean {
        // Only the two web fragment types report a load time; any other fragment, or null, uses
        // now, giving a difference of zero and false. A web page loaded 11 minutes ago gives true,
        // one loaded 9 minutes ago false.
        val timeStamp: Long = when (fragment) {
            is BaseWebViewFragment -> fragment.getLastLoadTime()
            is BaseTbsWebViewFragment -> fragment.getLastLoadTime()
            else -> System.currentTimeMillis()
        }

        return System.currentTimeMillis() - timeStamp > 10 * 60 * 1000L

    }

    /**
     * 预先添加商城 Flutter Fragment
     */
    private fun preAddMallFlutterFragmentIfNeeded(list: List<MainBottomMenu>) {
        // Skipped while the activity is finishing or its state is saved, since the add below needs
        // a live fragment manager; only the first remote menu of the Flutter sort-list type is
        // handled.
        if (hasPreAddedMallFragment) return
        val activity = mActivity.get() ?: return
        if (activity.isFinishing || activity.supportFragmentManager.isStateSaved) return
        val mallMenu = list.filterIsInstance<RemoteMainBottomMenu>().firstOrNull { it.type == RemoteMainBottomMenu.TYPE_FLUTTER_SORT_LIST } ?: return
        val mallFragment = createFlutterSortListFragment(activity)
        val tag = createFragmentTag(mallMenu, mallFragment)
        val fragmentManager = activity.supportFragmentManager
        // A fragment with the same tag may already be in the manager, for instance after the
        // activity is restored. It is attached to the menu instead of adding a second copy, and
        // the fragment just built is not used.
        val cachedFragment = fragmentManager.findFragmentByTag(tag)
        if (cachedFragment != null) {
            mallMenu.mFragment = cachedFragment
            hasPreAddedMallFragment = true
            return
        }
        // 预先添加但先隐藏；菜单持有它，点到商城菜单时显示这一个，不再另建
        mallMenu.mFragment = mallFragment
        // Adding and hiding in the same transaction creates the mall page without showing it over
        // the current tab.
        fragmentManager.beginTransaction()
            .add(mViewBinding.fragmentContainer.id, mallFragment, tag)
            .hide(mallFragment)
            .commitAllowingStateLoss()
        hasPreAddedMallFragment = true
    }

    private fun resolveIcon(iconName: String?): BottomIcon {
        // Checks run in this order: an http or https URL with no lookup, a ri- name found in the
        // Remix font, an iconbian name found in the web font, any other non-empty name found in
        // the app font, then the fallback web icon, else Empty. A blank name reaches the fallback;
        // a ri- name missing from Remix is still tried in the app font.
        val icon = iconName?.trim().orEmpty()
        if (icon.startsWith("http://", true) || icon.startsWith("https://", true)) {
            return BottomIcon.Network(icon)
        }
        if (icon.startsWith("ri-", true) && RemixIconFont.findIcon(icon) != null) return BottomIcon.RemixFont(icon)
        if (icon.contains("iconbian") && WebIconFont.findIcon(icon) != null) return BottomIcon.WebFont(icon)
        if (icon.isNotEmpty() && !icon.contains("iconbian") && AppIconFont.findIcon(icon) != null) return BottomIcon.AppFont(icon)
        if (WebIconFont.findIcon(FALLBACK_ICON) != null) return BottomIcon.WebFont(FALLBACK_ICON)
        return BottomIcon.Empty
    }

    private fun saveRemoteMenuDataCache(menus: List<RemoteMainBottomMenu>) {
        // Stores the filtered server list as JSON under the same key and file the cache reader
        // uses; apply writes in the background.
        preferences().edit().putString("data", GsonHelper.toJson(menus)).apply()
    }

    private fun preferences(): SharedPreferences {
        // The file name holds the site id and the user id, both read on every call, so each site
        // and account has its own cache and switching either one points to another file.
        return AppContext.getContext().getSharedPreferences("remote_main_menu_data_${getSiteId()}_${AccountManager.getUserId()}", Context.MODE_PRIVATE)
    }

    private fun getSiteId() = LiveRoomNotificationUtils.readFirstZbid()

    /**
     * 刷新底部菜单数据
     */
    private fun updateBottomMenu() {
        // These guards make the call do nothing until the forced-update flow has emitted once, and
        // do nothing while no login token exists.
        if (mForcedUpdateOldTAG == null) return
        if (AccountManager.getLoginToken().isEmpty()) return
        val bean = LiveRoomNotificationUtils.bottomNaviFlow.value
        // Decoration open picks the built-in local list; any other case, including a null bean,
        // loads the remote list.
        val openDecoration = bean?.openDecoration == true
        LogUtils.log(TAG, "openDecoration = $openDecoration")
        mUpdateMenuDataJob?.cancel()
        mUpdateMenuDataJob = lifecycleScope.get()?.launch {
            if (openDecoration) {
                updateLocalBottomMenu()
            } else {
                updateRemoteBottomMenu()
            }
        }
    }

    private suspend fun updateLocalBottomMenu() {
        if (AccountManager.getLoginToken().isEmpty()) {
            return
        }
        // Replaces the list and selects its first entry only when the built list is not equal to
        // the shown one, so a reload with unchanged menus keeps the current tab.
        var old = mMenusFlow.value
        var menus = LocalMainBottomMenu.createMenuList()
        if (old != menus) {
            mMenusFlow.value = menus
            mCurrentMenuState.value = menus.firstOrNull()
        }
        LogUtils.log(TAG, "updateLocalBottomMenu = ${GsonHelper.toJson(mMenusFlow.value)}")
    }

    private suspend fun updateRemoteBottomMenu() {

        withContext(Dispatchers.IO) {
            if (AccountManager.getLoginToken().isEmpty()) {
                return@withContext
            }
            // Shows the stored theme color at once, then switches only when the server returns a
            // different non-empty value, which is also stored for the next start.
            var localColorString = SiteInfoDataStore.getThemeColor()
            mRemoteThemeColorState.value = ColorUtils.parseColor(localColorString, DEFAULT_THEME_COLOR)

            var remoteColorString = getServerThemeColor()
            if (localColorString != remoteColorString && !remoteColorString.isNullOrEmpty()) {
                SiteInfoDataStore.saveThemeColor(remoteColorString)
                mRemoteThemeColorState.value = ColorUtils.parseColor(remoteColorString, DEFAULT_THEME_COLOR)
            }

            // Shows the cached list first and selects its first entry when it differs from what is
            // on screen; a missing or unreadable cache becomes an empty list and empties the bar.
            var oldMenus = mMenusFlow.value
            var cacheMenus = getRemoteMenuDataCache() ?: emptyList()
            if (oldMenus != cacheMenus) {
                mMenusFlow.value = cacheMenus
                mCurrentMenuState.value = cacheMenus.firstOrNull()
            }

            // The server menus pass through filterMenu and checkConfigLink with the current domain
            // before they are compared with the cache.
            var response = getServerRemoteMenuInfo()
            var filterMenu = RemoteMainBottomMenu.filterMenu(response?.menus)
            RemoteMainBottomMenu.checkConfigLink(DoMainHostUtils.getDoMain(), filterMenu)
            // An empty server reply becomes an empty list here; a failed one (null) keeps the cache.
            filterMenu = filterMenu ?: emptyList()
            //数据发生变化（此时显示的是缓存）
            if (response != null && cacheMenus != filterMenu) {
                // Only a server answer that differs from the cache is saved and shown, again
                // selecting the first menu; an equal answer leaves the cached list and the current
                // tab in place.
                saveRemoteMenuDataCache(filterMenu)
                mMenusFlow.value = filterMenu
                mCurrentMenuState.value = filterMenu.firstOrNull()
            }

            LogUtils.log(TAG, "updateRemoteBottomMenu = ${GsonHelper.toJson(mMenusFlow.value)}")
        }
    }

    @Composable
    private fun BottomMenu(
        list: List<MainBottomMenu>,
        themeColor: Color,
        selectedMenu: MainBottomMenu?,
        onItemClick: (MainBottomMenu, Int) -> Unit,
    ) {

        // Each menu gets an equal share of the width through weight 1, and a click passes the item
        // and its index to onItemClick.
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {

            // An item counts as selected when it equals the selected menu. Local menus color their
            // text from their own color resources, while remote menus use the theme color or the
            // fixed unselected color.
            list.forEachIndexed { index, item ->

                val selected = selectedMenu == item
                val text: String? = when (item) {
                    is RemoteMainBottomMenu -> item.title
                    is LocalMainBottomMenu -> item.name
                }

                val textColor: Color = when (item) {
                    is LocalMainBottomMenu -> {
                        Color(ColorResources.getColor(if (selected) item.nameColorSelected else item.nameColorNormal))
                    }

                    is RemoteMainBottomMenu -> {
                        if (selected) themeColor else NORMAL_COLOR
                    }
                }



                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .clickable {
                            onItemClick(item, index)
                        },
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {

                    when (item) {
                        is LocalMainBottomMenu -> MenuIcon(item, selected)
                        is RemoteMainBottomMenu -> MenuIcon(item, selected, themeColor)
                    }

                    // One line at 11 sp, cut with an ellipsis; a null title or name shows as empty
                    // text.
                    Text(
                        text = text.orEmpty(),
                        color = textColor,
                        fontSize = 11.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )

                }

            }
        }

    }

    @Composable
    private fun MenuIcon(menu: LocalMainBottomMenu, selected: Boolean) {
        // Picks the selected or normal drawable resource and draws it at 26 dp inside a 28 dp box.
        val iconRes = if (selected) menu.iconSelected else menu.iconNormal
        Box(
            modifier = Modifier.size(28.dp),
            contentAlignment = Alignment.Center,
        ) {
            Image(
                painter = painterResource(iconRes),
                contentDescription = menu.name,
                modifier = Modifier.size(26.dp),
                contentScale = ContentScale.Fit,
            )
        }
    }

    @Composable
    private fun MenuIcon(menu: RemoteMainBottomMenu, selected: Boolean, themeColor: Color) {

        // Uses focusImg when selected and defaultImg otherwise, falling back to the other field
        // when the first is null or blank; a selected menu with a blank focusImg shows its
        // defaultImg.
        val icon = resolveIcon(
            iconName = (
                    if (selected) menu.focusImg else menu.defaultImg)
                .takeIf { it?.isNotBlank() == true }
                ?: if (selected) menu.defaultImg else menu.focusImg
        )

        // Only the font icons take this tint; network images are drawn without one.
        val finalColor = if (selected) themeColor else NORMAL_COLOR

        Box(
            modifier = Modifier.size(28.dp),
            contentAlignment = Alignment.Center,
        ) {
            when (icon) {
                is BottomIcon.RemixFont -> {
                    RemixIconFont.Icon(
                        name = icon.name, modifier = Modifier.size(26.dp), fontSize = 24.sp, tintColor = finalColor
                    )
                }

                is BottomIcon.WebFont -> {
                    WebIconFont.Icon(
                        name = icon.name, modifier = Modifier.size(26.dp), fontSize = 24.sp, tintColor = finalColor
                    )
                }

                is BottomIcon.AppFont -> {
                    AppIconFont.Icon(
                        name = icon.name, modifier = Modifier.size(26.dp), fontSize = 24.sp, tintColor = finalColor
                    )
                }

                is BottomIcon.Network -> {
                    AsyncImage(
                        model = icon.url,
                        contentDescription = menu.title,
                        modifier = Modifier.size(26.dp),
                        contentScale = ContentScale.Fit,
                    )
                }

                // Leaves the 28 dp box blank so the text below keeps its position.
                BottomIcon.Empty -> {
                    // no-op
                }
            }
        }
    }

    /**
     * Registers for EventBus events, then builds the Compose bar and starts the first load and the
     * collectors.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        EventBus.register(this)
        initView()
        initData()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Unregisters from EventBus and empties the menu list before removing itself as an
        // observer.
        EventBus.unregister(this)
        mMenusFlow.value = listOf()
        owner.lifecycle.removeObserver(this)
        super.onDestroy(owner)
    }

    fun onImeVisibilityChanged(isShowing: Boolean) {

        // 仅在键盘弹出且当前 Fragment 为 FlutterFragment 时隐藏底部菜单，
        // 否则恢复隐藏前记录的可见性。
        val shouldHideForIme = isShowing && currentFragment() is FlutterFragment
        // Returns when nothing changes, so repeated show events cannot overwrite the saved
        // visibilities with GONE; two show calls over a Flutter page keep the saved VISIBLE.
        if (shouldHideForIme == isBottomMenuHiddenForIme) return

        isBottomMenuHiddenForIme = shouldHideForIme

        if (shouldHideForIme) {
            // Saving the prior values restores the exact earlier state, so a bar that was already
            // GONE stays GONE after the keyboard closes.
            bottomMenuVisibilityBeforeIme = mViewBinding.bottomMenuView.visibility
            bottomLineVisibilityBeforeIme = mViewBinding.bottomLine.visibility
            mViewBinding.bottomMenuView.visibility = View.GONE
            mViewBinding.bottomLine.visibility = View.GONE
        } else {
            mViewBinding.bottomMenuView.visibility = bottomMenuVisibilityBeforeIme
            mViewBinding.bottomLine.visibility = bottomLineVisibilityBeforeIme
        }
    }

    /**
     * Delivered on the main thread. Events with another code or non-string data are ignored. A key
     * finds a tab by the type of its current fragment, and ShopMain and PersonalCenter also match
     * by menu type; an unknown key or one with no matching menu changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(messageEvent: MessageEvent<out Any?>) {
        // 切换底部 Tab 的事件
        if (messageEvent.code != 655377) return
        val tabKey = messageEvent.data as? String ?: return
        val menuList = mMenusFlow.value
        val target = when (tabKey) {
            "mine" -> menuList.firstOrNull { it.currentFragment() is ManageMeFragment }
            "work" -> menuList.firstOrNull { it.currentFragment() is ManageWorkbenchFragment }
            "home" -> menuList.firstOrNull { it.currentFragment() is ManageHomeFragment }
            "business" -> menuList.firstOrNull { it.currentFragment() is ManageBusinessFragment }
            "ShortPlay" -> menuList.firstOrNull { it.currentFragment() is HomeShortVideoFragment }
            "introduction" -> menuList.firstOrNull { it.currentFragment() is ManageIntroductionFragment }
            "ShopMain" -> menuList.firstOrNull {
                it.currentFragment() is NativeHomeFragment || (it is RemoteMainBottomMenu && it.type == RemoteMainBottomMenu.TYPE_HOME) || (it is LocalMainBottomMenu && it.menuType == LocalMainBottomMenu.LocalMenuType.Home)
            }

            "PersonalCenter" -> menuList.firstOrNull {
                it.currentFragment() is NativeMineFragment || (it is RemoteMainBottomMenu && it.type == RemoteMainBottomMenu.TYPE_MINE) || (it is LocalMainBottomMenu && it.menuType == LocalMainBottomMenu.LocalMenuType.Mine)
            }

            else -> null
        }
        if (target != null) {
            // On a match, ActivityStack.popToActivity is called for HomeActivity before the tab is
            // selected, which runs the fragment-switch collector.
            ActivityStack.popToActivity(HomeActivity::class.java)
            mCurrentMenuState.value = target
        }
    }

    /**
     * 收到新 Intent 时刷新底部菜单
     */
    fun onNewIntent() {
        // Goes through the same guards as every other reload.
        updateBottomMenu()
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        // Stored for doPreventWhiteScreen to measure how long the screen was away.
        mPauseTime = System.currentTimeMillis()
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        // Checks the time since onPause and rebuilds or refreshes the visible page as needed.
        doPreventWhiteScreen()
    }

    /**
     * Result of resolveIcon: one case for each icon source MenuIcon can draw, plus Empty for
     * drawing nothing.
     */
    sealed interface BottomIcon {
        data class RemixFont(val name: String) : BottomIcon
        data class WebFont(val name: String) : BottomIcon
        data class AppFont(val name: String) : BottomIcon
        data class Network(val url: String) : BottomIcon
        data object Empty : BottomIcon
    }
}
