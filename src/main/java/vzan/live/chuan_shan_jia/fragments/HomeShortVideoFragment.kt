/*
 * Short-play tab that shows the first page (20 items) of the current room's short plays as
 * cover-and-title rows, built entirely in a ComposeView. Two state holders bridge the load and the
 * UI. A coroutine tied to the view lifecycle fills them once per view creation, and Compose
 * redraws when they change. A failed reply shows the server message above whatever list came back.
 */
package vzan.live.chuan_shan_jia.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.live.notification.LiveRoomNotificationUtils
import coil3.compose.AsyncImage
import com.norvovia.R
import kotlinx.coroutines.launch
import quavomex.QuavomexManager
import vzan.live.chuan_shan_jia.bean.ShortPlayListBean

/**
 * 短剧 Tab：列出当前直播间的短剧（QuavomexManager.getShortPlayList 第一页），失败时显示原因
 */
class HomeShortVideoFragment : Fragment() {

    /**
     * mutableStateOf fields let assignments from the coroutine trigger recomposition without a
     * ViewModel.
     */
    private val plays = mutableStateOf<List<ShortPlayListBean.Item>>(emptyList())
    private val error = mutableStateOf<String?>(null)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // When set, the error is the first row above the items. Both can appear
                    // together.
                    error.value?.let { item { Text(it, Modifier.padding(12.dp), color = Color(0xFF999999)) } }
                    items(plays.value) { play ->
                        Row(Modifier.padding(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                            // The same flat color covers loading, load failure and a null cover,
                            // so every row keeps its 90×120 dp slot.
                            AsyncImage(
                                model = play.cover,
                                contentDescription = null,
                                modifier = Modifier.size(90.dp, 120.dp),
                                placeholder = ColorPainter(Color(0xFFE0D6F0)),
                                error = ColorPainter(Color(0xFFE0D6F0)),
                                fallback = ColorPainter(Color(0xFFE0D6F0)),
                                contentScale = ContentScale.Crop,
                            )
                            Column {
                                // A missing title renders as an empty line and keeps the row
                                // height.
                                Text(play.title.orEmpty(), fontSize = 15.sp)
                                // The episode count fills the placeholder in the string resource.
                                Text(stringResource(R.string.home_short_play_episodes, play.episodes), fontSize = 12.sp, color = Color(0xFF999999))
                            }
                        }
                    }
                }
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view lifecycle scope cancels the request when the view is destroyed, and a recreated
        // view loads again.
        viewLifecycleOwner.lifecycleScope.launch {
            val params = mutableMapOf("pageIndex" to "1", "pageSize" to "20")
            // zbId is only sent when a room id is available. Otherwise the server gets no room
            // filter.
            LiveRoomNotificationUtils.readFirstZbid()?.let { params["zbId"] = it }
            val response = QuavomexManager.getShortPlayList(params)
            // The list is replaced even on failure, so a reply without data shows an empty list.
            plays.value = response.dataBean?.list.orEmpty()
            // A successful reply clears any earlier message.
            error.value = if (response.isSuccess) null else response.msg
        }
    }
}
