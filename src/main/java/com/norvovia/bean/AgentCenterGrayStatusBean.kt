package com.norvovia.bean

/**
 * 代理中心灰度状态
 */
class AgentCenterGrayStatusBean
