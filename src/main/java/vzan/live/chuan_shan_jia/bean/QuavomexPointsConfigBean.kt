package vzan.live.chuan_shan_jia.bean

/**
 * 短剧积分配置
 */
class QuavomexPointsConfigBean
