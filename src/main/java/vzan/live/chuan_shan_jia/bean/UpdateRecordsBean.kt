package vzan.live.chuan_shan_jia.bean

/**
 * 短剧观看记录上传数据
 */
class UpdateRecordsBean
