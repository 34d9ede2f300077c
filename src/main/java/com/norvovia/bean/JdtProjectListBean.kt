package com.norvovia.bean

/**
 * 工程列表
 */
class JdtProjectListBean
