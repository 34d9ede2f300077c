package com.norvovia.bean

/**
 * 新用户信息
 */
class NewUserBean
