package com.norvovia.bean

/**
 * 话题
 */
class TopicBean
