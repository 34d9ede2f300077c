package com.norvovia.uploadtool

/**
 * 日志上传配置地址
 *
 * @param url 埋点上报地址
 */
class SinkConfigInfoUrlBean(val url: String? = null)
