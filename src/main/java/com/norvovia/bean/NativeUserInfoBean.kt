package com.norvovia.bean

/**
 * 用户信息
 */
class NativeUserInfoBean
