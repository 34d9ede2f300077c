/*
 * Holds a loading StateFlow and an error SharedFlow. errorFlow returns the mutable flow itself, so
 * callers can both emit into it and collect from it.
 */
package com.vellevik.lib_base.base

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * ViewModel 基类：加载状态与错误消息
 */
abstract class BaseViewModel : ViewModel() {

    private val loading = MutableStateFlow(false)

    private val errors = MutableSharedFlow<String>(extraBufferCapacity = 1)

    /** 结束加载状态 */
    fun dismissLoading() {
        loading.value = false
    }

    /** 错误消息，页面收集后提示 */
    fun errorFlow(): MutableSharedFlow<String> = errors
}
