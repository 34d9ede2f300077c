package model

/**
 * 首页数据
 */
class HomeData
