/*
 * Renders the tab as one Compose LazyColumn inside a ComposeView, reading ten ChannelState holders
 * that are fields of the fragment, so their data outlives a recreated view. The three jobs receive
 * the same holders and write their results into them; the composables read them and start jobs on
 * taps. Every job goes through launch, which drops the request while loading is true and otherwise
 * runs it in the view lifecycle scope, so it is cancelled when the view is destroyed.
 */
package com.norvovia.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.cydalix.ChannelCardItem
import app.cydalix.ChannelRefreshJob
import app.cydalix.ChannelReloadJob
import app.cydalix.ChannelState
import app.cydalix.CydaLixComposables
import app.cydalix.DataRefreshJob
import app.live.notification.LiveRoomNotificationUtils
import com.norvovia.R
import com.norvovia.bean.CategoryBean
import com.norvovia.bean.ChannelBean
import com.norvovia.bean.ChannelConfigBean
import com.norvovia.bean.ContentBean
import com.norvovia.bean.DataBean
import com.norvovia.bean.MiniVideoBean
import com.norvovia.bean.TopicBean
import com.norvovia.utils.NativePageVisitManager
import com.norvovia.utils.NativeVisitPage
import kotlinx.coroutines.launch

/**
 * 商城首页 Tab（原生）：轮播图、频道卡片，以及按分类切换的话题和小视频。
 * 首次显示由 [ChannelRefreshJob] 加载（失败后频道或分类为空时点错误行重新加载），"加载更多" 由 [ChannelReloadJob] 取下一页，
 * 选分类由 [DataRefreshJob] 重新加载该分类的第一页
 */
class NativeHomeFragment : Fragment() {

    /**
     * Shared with every job; onViewCreated takes a channels value that is still null to mean the
     * tab was never loaded.
     */
    private val channels = ChannelState()
    private val topicCategories = ChannelState()
    private val topics = ChannelState()
    private val miniCategories = ChannelState()
    private val minis = ChannelState()
    private val topicTypeId = ChannelState()
    private val vodTypeId = ChannelState()
    /**
     * page starts at 0 and loading at false; error is shown only when it holds a String.
     */
    private val page = ChannelState(0)
    private val loading = ChannelState(false)
    private val error = ChannelState()

    /**
     * Read when each job is built, so a job uses the room selected at that moment, or an empty id
     * if none is stored.
     */
    private fun zbid() = LiveRoomNotificationUtils.readFirstZbid().orEmpty()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply { setContent { HomeContent() } }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A recreated view whose data was kept does not reload; if the first refresh left channels
        // null, the next view creation tries again.
        if (channels.value == null) refresh()
    }

    override fun onResume() {
        super.onResume()
        // A fragment hidden through show/hide still resumes, so the page counts as visible only
        // when it is resumed and not hidden.
        NativePageVisitManager.setPageVisible(NativeVisitPage.HOME, !isHidden)
    }

    override fun onPause() {
        NativePageVisitManager.setPageVisible(NativeVisitPage.HOME, false)
        super.onPause()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // While paused, the change is not reported; onResume reports the current hidden state
        // later.
        if (isResumed) NativePageVisitManager.setPageVisible(NativeVisitPage.HOME, !hidden)
    }

    private fun launch(block: suspend () -> Unit) {
        // A request made while loading holds true is dropped, not queued; loading is handed to
        // each job along with the other holders.
        if (loading.value == true) return
        // viewLifecycleOwner exists only between onCreateView and onDestroyView; the callers here
        // run from onViewCreated or from clicks on the view.
        viewLifecycleOwner.lifecycleScope.launch { block() }
    }

    private fun refresh() {
        // Argument order differs between the job constructors (ChannelReloadJob takes TAG before
        // topicTypeId), so each call must match its own signature.
        val job = ChannelRefreshJob(zbid(), NAME, channels, topicCategories, topics, miniCategories, minis, topicTypeId, TAG, vodTypeId, page, loading, error)
        launch { job.invoke() }
    }

    private fun loadMore() {
        val job = ChannelReloadJob(zbid(), NAME, channels, topicCategories, topics, miniCategories, minis, TAG, topicTypeId, vodTypeId, page, loading, error)
        launch { job.invoke() }
    }

    /**
     * data carries a single type id, either topicTypeId or vodTypeId, built by the section that
     * owns the tapped chip.
     */
    private fun select(data: DataBean) {
        val job = DataRefreshJob(zbid(), NAME, data, channels, topicCategories, topics, miniCategories, minis, topicTypeId, TAG, vodTypeId, page, loading, error)
        launch { job.invoke() }
    }

    @Composable
    private fun HomeContent() {
        val context = LocalContext.current
        val channelList = channels.list<ChannelBean>()
        // The card is rebuilt only when the channel list changes; context and the other arguments
        // are captured at that time.
        val card = remember(channelList) {
            ChannelCardItem(
                channelList, CARD_CONTENT, 8, context, TAG, 16f / 9f, ColorPainter(Color(0xFFE4E4E4)),
                false, FontWeight.Medium, false, ChannelConfigBean(),
            )
        }
        LazyColumn(Modifier.fillMaxSize().background(Color(0xFFF5F5F5))) {
            item { CydaLixComposables.bannerType1Lambda() }
            item {
                LazyRow(contentPadding = PaddingValues(12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(channelList.size) { card.Content(this, it) }
                }
            }
            // Topic chips build DataBean(topicTypeId = id); the titles come from whatever topics
            // currently holds.
            section(R.string.home_topics, topicCategories, topicTypeId, { DataBean(topicTypeId = it) }, topics.list<TopicBean>().map { it.title })
            section(R.string.home_mini_videos, miniCategories, vodTypeId, { DataBean(vodTypeId = it) }, minis.list<MiniVideoBean>().map { it.title })
            item {
                // An error value that is not a String is treated as no error.
                val message = error.value as? String
                Text(
                    text = message ?: stringResource(R.string.home_load_more),
                    // after a failure that left the channels or categories empty, a tap loads them again
                    modifier = Modifier.fillMaxWidth().clickable {
                        // For example, an error with topicCategories empty calls refresh(); an
                        // error with all three lists filled calls loadMore(); with no error, the
                        // tap always calls loadMore().
                        val empty = listOf(channels, topicCategories, miniCategories).any { it.list<Any>().isEmpty() }
                        if (message != null && empty) refresh() else loadMore()
                    }.padding(16.dp),
                    color = if (message != null) Color(0xFFE53935) else Color(0xFF666666),
                )
            }
        }
    }

    /** A titled block: its type chips (tap selects through [select]) and the titles of the selected type's items. */
    private fun LazyListScope.section(title: Int, types: ChannelState, selected: ChannelState, data: (Int?) -> DataBean, titles: List<String?>) {
        item { Text(stringResource(title), Modifier.padding(12.dp), fontSize = 16.sp, fontWeight = FontWeight.Bold) }
        item {
            LazyRow(contentPadding = PaddingValues(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // A chip is highlighted when its id equals selected.value, so a category with a
                // null id is highlighted while no type is selected.
                items(types.list<CategoryBean>()) { type ->
                    Text(
                        type.name.orEmpty(),
                        Modifier.clickable { select(data(type.id)) },
                        color = if (type.id == selected.value) Color(0xFFE53935) else Color(0xFF333333),
                    )
                }
            }
        }
        // Null titles render as empty rows.
        items(titles) { Text(it.orEmpty(), Modifier.padding(horizontal = 12.dp, vertical = 6.dp)) }
    }

    private companion object {
        const val TAG = "NativeHomeFragment"
        const val NAME = "shopHome"
        /**
         * A single ContentBean is shared by every card that HomeContent builds.
         */
        val CARD_CONTENT = ContentBean(cardStyle = 1)
    }
}
