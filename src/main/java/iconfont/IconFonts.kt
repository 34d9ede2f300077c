/*
 * Maps icon names to glyph strings and draws them as text in a single bundled icon font, so an
 * icon is just a character rendered by Compose Text. The base class holds both the name table and
 * the font, and each singleton below supplies only its own table for one naming scheme. Looking up
 * an absent name yields null, and drawing an absent name shows nothing.
 */
package iconfont

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.TextUnit
import com.norvovia.R

/**
 * 图标字体：图标名 → 字形（res/font/iconfont.ttf 中的字符）
 */
open class IconFont(private val glyphs: Map<String, String>) {

    /**
     * Built once per instance. Every glyph in the table is drawn in this family, so a table entry
     * only shows as an icon if the font has that character.
     */
    private val fontFamily = FontFamily(Font(R.font.iconfont))

    /** 图标名对应的字形，没有该图标时为 null */
    fun findIcon(name: String): String? = glyphs[name]

    /** 用 [tintColor] 画出图标 [name]，居中在 [modifier] 的区域内；没有该图标时不画 */
    @Composable
    fun Icon(name: String, modifier: Modifier = Modifier, fontSize: TextUnit, tintColor: Color) {
        // The Box takes the caller's size and position, and the glyph is centered inside it
        // whatever the font metrics are.
        Box(modifier = modifier, contentAlignment = Alignment.Center) {
            // An unknown name becomes an empty string. The Box still occupies its area but draws
            // no glyph, and nothing is thrown.
            Text(text = findIcon(name).orEmpty(), fontFamily = fontFamily, fontSize = fontSize, color = tintColor)
        }
    }
}

/** Remix 图标（ri- 开头） */
object RemixIconFont : IconFont(
    mapOf(
        "ri-home-line" to "\u2302",
        "ri-home-fill" to "\u2302",
        "ri-user-line" to "\u263A",
        "ri-user-fill" to "\u263B",
        "ri-star-line" to "\u2606",
        "ri-star-fill" to "\u2605",
        "ri-settings-line" to "\u2699"
    )
)

/** 网页端配置的图标（iconbian 开头），含底部菜单的兜底图标 iconbianwaibulianjie1 */
object WebIconFont : IconFont(
    mapOf(
        "iconbianwaibulianjie1" to "\u2197",
        "iconbianshouye" to "\u2302",
        "iconbianwode" to "\u263A",
        "iconbianfenlei" to "\u2261",
        "iconbianxiaoxi" to "\u2709"
    )
)

/** 应用自带的图标 */
object AppIconFont : IconFont(
    mapOf(
        "icon-home" to "\u2302",
        "icon-mine" to "\u263A",
        "icon-message" to "\u2709",
        "icon-phone" to "\u260E",
        "icon-favorite" to "\u2665"
    )
)
