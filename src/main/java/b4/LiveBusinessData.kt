package b4

/**
 * 接口返回的业务数据
 */
class LiveBusinessData
