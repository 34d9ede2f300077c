package com.norvovia.bean

/**
 * 代理名片
 */
class AgentCardResponseBean
