package com.norvovia.bean

/**
 * 会员支付记录分页列表
 */
class MineMemberPayRecordPageBean
