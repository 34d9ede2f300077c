/*
 * Renders fixed banner variants through BannerComponents.banner, all with the same link arguments
 * and a full-width modifier. Five variants take their bean from sampleBean with indices one to
 * five. One builds its bean with makeBean and passes an empty click handler. Each variant is also
 * stored as a composable lambda so callers can pass it as a value.
 */
package app.cydalix

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object CydaLixComposables {
    @Composable
    fun clickableBanner() {
        // Builds the bean directly rather than via sampleBean, so these three style arguments are
        // the only inputs that set it apart from the numbered variants.
        val bannerBean = BannerComponents.makeBean(
            type = 2,
            sizeStyle = 2,
            dataStyle = 1
        )

        BannerComponents.banner(
            banner = bannerBean,
            appLink = "https://example.com",
            webLink = "1284407046",
            onClick = {},
            modifier = Modifier.fillMaxWidth()
        )
    }

    @Composable
    fun bannerType1() {
        // Omits onClick, so this and the other numbered variants use whatever default banner
        // declares for it, unlike clickableBanner's explicit no-op.
        BannerComponents.banner(
            banner = BannerComponents.sampleBean(1),
            appLink = "https://example.com",
            webLink = "1284407046",
            modifier = Modifier.fillMaxWidth()
        )
    }

    val bannerType1Lambda: @Composable () -> Unit = { bannerType1() }

    @Composable
    fun bannerType2() {
        BannerComponents.banner(
            banner = BannerComponents.sampleBean(2),
            appLink = "https://example.com",
            webLink = "1284407046",
            modifier = Modifier.fillMaxWidth()
        )
    }

    val bannerType2Lambda: @Composable () -> Unit = { bannerType2() }

    @Composable
    fun bannerType3() {
        BannerComponents.banner(
            banner = BannerComponents.sampleBean(3),
            appLink = "https://example.com",
            webLink = "1284407046",
            modifier = Modifier.fillMaxWidth()
        )
    }

    val bannerType3Lambda: @Composable () -> Unit = { bannerType3() }

    @Composable
    fun bannerType4() {
        BannerComponents.banner(
            banner = BannerComponents.sampleBean(4),
            appLink = "https://example.com",
            webLink = "1284407046",
            modifier = Modifier.fillMaxWidth()
        )
    }

    val bannerType4Lambda: @Composable () -> Unit = { bannerType4() }

    @Composable
    fun bannerType5() {
        BannerComponents.banner(
            banner = BannerComponents.sampleBean(5),
            appLink = "https://example.com",
            webLink = "1284407046",
            modifier = Modifier.fillMaxWidth()
        )
    }

    val bannerType5Lambda: @Composable () -> Unit = { bannerType5() }

    /**
     * Wraps the first function though declared last; order is harmless because the lambda only
     * calls clickableBanner when invoked.
     */
    val clickableBannerLambda: @Composable () -> Unit = { clickableBanner() }
}
