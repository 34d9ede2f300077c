package com.norvovia.viewmodel

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * 网页页面的 ViewModel：页面通过 JS 设置的标志位（BaseWebViewFragment.boolFlow）
 */
open class BaseWebViewViewModel : ViewModel() {

    /** 页面标志位，保留最近一次的值 */
    val boolFlow = MutableSharedFlow<Boolean>(replay = 1)
}
