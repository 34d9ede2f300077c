package data

/**
 * 参数接口数据
 */
class ResponseData
