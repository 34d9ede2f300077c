package com.norvovia.bean

/**
 * 直播间关注信息
 */
class FollowInfoBean
