package com.norvovia.bean

/**
 * 通用登录结果
 */
class IsNewLoginBean
