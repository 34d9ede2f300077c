package com.vellevik.lib_base.bean

/**
 * 消息设置
 */
data class MsgSettingBean(
    var appid: String? = null
)
