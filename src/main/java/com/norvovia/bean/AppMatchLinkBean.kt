package com.norvovia.bean

/**
 * 口令匹配结果
 */
class AppMatchLinkBean
