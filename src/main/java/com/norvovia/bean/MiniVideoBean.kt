package com.norvovia.bean

/**
 * 小视频
 */
class MiniVideoBean
