package com.norvovia.bean

/**
 * 积分商城商品
 */
class PointsMallBean
