package com.norvovia.bean

/**
 * 补丁更新信息
 */
class TinkerUpdateInfo
