package app.cydalix

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norvovia.bean.ContentBean
import com.norvovia.bean.SwipeItemBean

/**
 * Banners: a row of [ContentBean.type] pictures side by side, its height by the size style, with
 * titles under the pictures when the data style is 1.
 */
object BannerComponents {

    /** A banner of [type] pictures (placeholders until their images are set), numbered as titles. */
    fun makeBean(type: Int, sizeStyle: Int, dataStyle: Int) = ContentBean(
        type = type,
        sizeStyle = sizeStyle,
        dataStyle = dataStyle,
        cardStyle = 1,
        swipeList = List(type.coerceAtLeast(1)) { SwipeItemBean(title = "${it + 1}") },
    )

    /** The sample banner of [type] pictures: standard size, with titles. */
    fun sampleBean(type: Int) = makeBean(type = type, sizeStyle = 1, dataStyle = 1)

    /**
     * Shows [banner]. A tap on a picture calls [onClick] when given; otherwise it opens the
     * picture's own link, else [appLink], else [webLink], in the app's web page.
     */
    @Composable
    fun banner(
        banner: ContentBean,
        appLink: String,
        webLink: String,
        onClick: (() -> Unit)? = null,
        modifier: Modifier = Modifier,
    ) {
        val context = LocalContext.current
        val items = banner.swipeList.orEmpty()
        // the whole row's width : height; each picture gets its share of the width
        val ratio = when (banner.sizeStyle) {
            2 -> 3f
            3 -> 4f
            else -> 2f
        } / items.size.coerceAtLeast(1)
        Row(modifier.padding(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items.forEach { item ->
                Column(
                    Modifier
                        .weight(1f)
                        .then(cardStyleModifier(banner.cardStyle, 8))
                        .clickable {
                            onClick?.invoke() ?: openLink(context, listOf(item.link, appLink, webLink).firstOrNull { !it.isNullOrBlank() })
                        },
                ) {
                    ChannelLogo(
                        item.img,
                        banner.picFit,
                        Modifier.fillMaxWidth().aspectRatio(ratio),
                        ColorPainter(Color(0xFFD6E4F0)),
                    )
                    if (banner.dataStyle == 1) {
                        Text(item.title.orEmpty(), Modifier.padding(4.dp), fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                }
            }
        }
    }
}
