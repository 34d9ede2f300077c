package com.norvovia.bean

/**
 * 售后电话分页列表
 */
class MineAfterSalePhonePageBean
