package com.vellevik.lib_base.bean

/**
 * 应用基础设置
 */
class AppBasicSettingBean
