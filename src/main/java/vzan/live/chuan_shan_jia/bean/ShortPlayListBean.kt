package vzan.live.chuan_shan_jia.bean

/**
 * 短剧列表
 */
class ShortPlayListBean
