package com.norvovia.bean

/**
 * 私域流量设置
 */
class PrivateDomainTrafficSettingBean
