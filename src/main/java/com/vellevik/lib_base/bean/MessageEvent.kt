package com.vellevik.lib_base.bean

/**
 * EventBus 事件：[code] 区分事件，[data] 为附带数据
 */
data class MessageEvent<T>(
    val code: Int,
    val data: T?
)
