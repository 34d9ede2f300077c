package com.norvovia.bean

/**
 * 聚合组件内容配置（频道卡片、轮播图）
 */
data class ContentBean(
    /** 轮播图：一行并排的张数 */
    val type: Int = 1,
    /** 轮播图高度样式：1 宽高比 2:1，2 为 3:1，3 为 4:1 */
    val sizeStyle: Int = 1,
    /** 轮播图数据样式：1 图下显示标题 */
    val dataStyle: Int = 0,
    /** 卡片样式：1 投影，2 描边，其他无边框 */
    val cardStyle: Int? = null,
    /** 图片填充：1 完整显示，其他裁剪铺满 */
    val picFit: Int? = null,
    /** 轮播图各项 */
    val swipeList: List<SwipeItemBean>? = null
)
