package com.norvovia.bean

/**
 * 商城跳转
 */
class JdtShopLinkBean
