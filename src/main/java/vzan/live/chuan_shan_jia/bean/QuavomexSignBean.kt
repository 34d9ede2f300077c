package vzan.live.chuan_shan_jia.bean

/**
 * 短剧签到信息
 */
class QuavomexSignBean
