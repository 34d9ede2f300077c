/*
 * Renders one channel of a lazy list as a card 160dp wide: a logo with rounded top corners above a
 * padded column holding the channel name and ChannelInfo. The styling fields are fixed at
 * construction and shared by every card, so each Content call varies only by index. Tapping a card
 * hands context, sourceTag and that channel to ChannelClickListener.
 */
package app.cydalix

import android.content.Context

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norvovia.bean.ChannelBean
import com.norvovia.bean.ChannelConfigBean
import com.norvovia.bean.ContentBean

class ChannelCardItem(
    val channels: List<ChannelBean>,
    val content: ContentBean?,
    val radius: Int,
    val context: Context,
    val sourceTag: String,
    val aspectRatio: Float,
    val placeholder: Painter,
    val centered: Boolean,
    val fontWeight: FontWeight,
    val singleLine: Boolean,
    val config: ChannelConfigBean,
) {
    @Composable
    fun Content(scope: LazyItemScope, index: Int) {
        val ch = channels[index]
        // Used as both maxLines and minLines, so the name always takes exactly one or two lines
        // and cards in a row keep the same height.
        val minLines = if (singleLine) 1 else 2
        // The click listener is remembered on context, sourceTag and the channel, so it is rebuilt
        // only when one of them changes.
        Column(
            modifier = Modifier
                .width(160.dp)
                .then(cardStyleModifier(content?.cardStyle, radius))
                .clickable(onClick = remember(context, sourceTag, ch) { ChannelClickListener(context, sourceTag, ch) }),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The logo fills the card width and takes its height from aspectRatio, e.g. 160dp at
            // 1.6 gives 100dp; only the top corners are rounded.
            ChannelLogo(
                ch.logo,
                content?.picFit,
                Modifier
                    .fillMaxWidth()
                    .aspectRatio(aspectRatio)
                    .clip(
                        RoundedCornerShape(
                            topStart = radius.dp, topEnd = radius.dp,
                        )
                    ),
                placeholder)
            Column(
                modifier = Modifier.padding(8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Falls back from displayName to name to an empty string.
                Text(
                    text = ch.displayName() ?: ch.name ?: "",
                    modifier = Modifier.fillMaxWidth(),
                    style = TextStyle(
                        color = Color(0xFF202124),
                        fontSize = 13.sp,
                        fontWeight = fontWeight,
                        textAlign = if (centered) TextAlign.Center else TextAlign.Start,
                    ),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = minLines,
                    minLines = minLines,
                )
                // ChannelInfo gets the same centered flag so its text lines up with the name.
                ChannelInfo(ch, config, 11, false, centered)
            }
        }
    }
}
