package com.norvovia.bean

/**
 * 地区
 */
class JdtAreaBean
