package com.norvovia.bean

/**
 * 站点模块
 */
class SiteInfoModuleBean
