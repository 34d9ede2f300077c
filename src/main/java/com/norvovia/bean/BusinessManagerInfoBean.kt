package com.norvovia.bean

/**
 * 商务经理信息
 */
class BusinessManagerInfoBean
