package com.norvovia.bean

/**
 * 开播提醒开关
 */
class BroadcastReminderSwitchBean
