package com.norvovia.bean

/**
 * 成员信息
 */
class MemberInfoBean
