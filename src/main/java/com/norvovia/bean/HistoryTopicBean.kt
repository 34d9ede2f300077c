package com.norvovia.bean

/**
 * 话题观看历史
 */
class HistoryTopicBean
