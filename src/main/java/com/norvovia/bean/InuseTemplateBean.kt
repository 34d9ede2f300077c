package com.norvovia.bean

/**
 * 使用中的模板
 */
class InuseTemplateBean
