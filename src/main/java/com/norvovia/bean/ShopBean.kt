package com.norvovia.bean

/**
 * 商品
 */
class ShopBean
