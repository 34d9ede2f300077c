package app.cydalix

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.norvovia.R
import com.norvovia.bean.ChannelBean
import com.norvovia.bean.ChannelConfigBean

/** A channel's logo (or any picture) from [url]; [placeholder] shows while loading and when it is missing or fails. */
@Composable
fun ChannelLogo(url: String?, picFit: Int?, modifier: Modifier, placeholder: Painter) {
    AsyncImage(
        model = url,
        contentDescription = null,
        modifier = modifier,
        placeholder = placeholder,
        error = placeholder,
        fallback = placeholder,
        contentScale = if (picFit == 1) ContentScale.Fit else ContentScale.Crop,
    )
}

/** The line under a channel's name: its topic and view counts, as [config] asks; nothing when both are off. */
@Composable
fun ChannelInfo(channel: ChannelBean, config: ChannelConfigBean, fontSize: Int, bold: Boolean, centered: Boolean) {
    val topics = stringResource(R.string.home_channel_topics, channel.topicCount)
    val views = stringResource(R.string.home_channel_views, channel.viewCount)
    val parts = listOfNotNull(topics.takeIf { config.showTopicCount }, views.takeIf { config.showViewCount })
    if (parts.isEmpty()) return
    Text(
        text = parts.joinToString(" · "),
        modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
        style = TextStyle(
            color = Color(0xFF999999),
            fontSize = fontSize.sp,
            fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal,
            textAlign = if (centered) TextAlign.Center else TextAlign.Start,
        ),
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
    )
}

/** A card's frame by its style (1 shadow, 2 border, else none) on a white background with [radius] corners. */
fun cardStyleModifier(cardStyle: Int?, radius: Int): Modifier {
    val shape = RoundedCornerShape(radius.dp)
    val frame = when (cardStyle) {
        1 -> Modifier.shadow(2.dp, shape)
        2 -> Modifier.border(1.dp, Color(0xFFEEEEEE), shape)
        else -> Modifier
    }
    return frame.background(Color.White, shape)
}
