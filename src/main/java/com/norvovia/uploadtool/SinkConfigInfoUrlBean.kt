package com.norvovia.uploadtool

/**
 * 日志上传配置地址
 */
class SinkConfigInfoUrlBean
