package com.talnomex.shop.wh.childgrowth.ui

import com.vellevik.lib_base.base.BaseViewModel

/**
 * 成长记录各页面的 ViewModel；记录的读写在 ChildGrowthRepository 中完成。
 */
class ChildGrowthViewModel : BaseViewModel()
