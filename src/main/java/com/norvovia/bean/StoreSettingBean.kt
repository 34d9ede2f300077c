package com.norvovia.bean

/**
 * 店铺设置
 */
class StoreSettingBean
