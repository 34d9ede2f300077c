package vzan.live.chuan_shan_jia.bean

/**
 * 短剧解锁上报数据
 */
class QuavomexReportUnlockData
