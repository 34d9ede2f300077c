package com.norvovia.bean

/**
 * 按 IP 匹配的售后电话
 */
class MineAfterSalePhoneByIpBean
