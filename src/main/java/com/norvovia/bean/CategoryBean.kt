package com.norvovia.bean

/**
 * 分类
 */
class CategoryBean
