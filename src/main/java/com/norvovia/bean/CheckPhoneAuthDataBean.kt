package com.norvovia.bean

/**
 * 手机号授权校验结果
 */
class CheckPhoneAuthDataBean
