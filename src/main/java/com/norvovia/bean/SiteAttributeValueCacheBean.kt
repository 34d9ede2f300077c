package com.norvovia.bean

/**
 * 站点属性
 */
class SiteAttributeValueCacheBean
