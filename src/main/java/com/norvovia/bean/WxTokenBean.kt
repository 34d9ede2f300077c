package com.norvovia.bean

/**
 * 微信登录凭证
 */
class WxTokenBean
