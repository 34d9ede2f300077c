/*
 * Subclasses supply a binding factory, a ViewModel class and the two init hooks. They may override
 * onApplyWindowInsets, whose return value is what the root listener passes on.
 */
package com.vellevik.lib_base.base

import android.os.Bundle
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding

/**
 * Activity 基类：内容全屏绘制（边到边），createBinding() 的根布局作为内容，
 * 创建 getViewModelClass() 的 ViewModel，系统栏/键盘的 insets 交给 onApplyWindowInsets，
 * 然后依次调用 initView()、initData()。
 */
abstract class BaseActivity<VM : BaseViewModel, VB : ViewBinding> : AppCompatActivity() {

    lateinit var binding: VB
        private set

    lateinit var viewModel: VM
        private set

    abstract fun createBinding(): VB

    abstract fun getViewModelClass(): Class<VM>

    abstract fun initView()

    abstract fun initData()

    /** 根布局收到 insets 时调用，默认不处理 */
    open fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat = insets

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        binding = createBinding()
        setContentView(binding.root)
        // binding and viewModel are both set before initView and initData, so those hooks may use
        // them; reading either earlier throws UninitializedPropertyAccessException.
        // ViewModelProvider(this) returns the same instance when the activity is recreated.
        viewModel = ViewModelProvider(this)[getViewModelClass()]
        // By default the insets are returned unchanged.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets -> onApplyWindowInsets(v, insets) }
        initView()
        initData()
    }
}
