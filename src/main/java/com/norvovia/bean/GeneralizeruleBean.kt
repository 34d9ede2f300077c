package com.norvovia.bean

/**
 * 推广规则
 */
class GeneralizeruleBean
