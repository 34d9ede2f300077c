package com.norvovia.bean

/**
 * 话题属性
 */
class TopicAttrBean
