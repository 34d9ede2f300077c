package vzan.live.chuan_shan_jia.bean

/**
 * 短剧列表
 */
data class ShortPlayListBean(
    val list: List<Item>? = null,
    val total: Int = 0
) {
    /** 一部短剧 */
    data class Item(
        val id: Int? = null,
        val title: String? = null,
        val cover: String? = null,
        /** 总集数 */
        val episodes: Int = 0
    )
}
