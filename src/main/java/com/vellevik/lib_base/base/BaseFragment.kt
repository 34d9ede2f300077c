/*
 * Fragment counterpart of BaseActivity: the binding is created in onCreateView, but the ViewModel
 * only in onViewCreated, which then runs the init hooks.
 */
package com.vellevik.lib_base.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding

/**
 * Fragment 基类：createBinding() 的根布局作为视图，创建 getViewModelClass() 的 ViewModel，
 * 根布局的 insets 交给 onApplyWindowInsets，然后依次调用 initView()、initData()。
 */
abstract class BaseFragment<VM : BaseViewModel, VB : ViewBinding> : Fragment() {

    lateinit var binding: VB
        private set

    lateinit var viewModel: VM
        private set

    abstract fun createBinding(inflater: LayoutInflater, container: ViewGroup?): VB

    abstract fun getViewModelClass(): Class<VM>

    abstract fun initView()

    abstract fun initData()

    /** 根布局收到 insets 时调用，默认不处理 */
    open fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat = insets

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // binding is assigned here before viewModel exists, so createBinding must not touch
        // viewModel.
        binding = createBinding(inflater, container)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ViewModelProvider(this) scopes the ViewModel to the fragment, so it survives view
        // recreation and is looked up again on each onViewCreated.
        viewModel = ViewModelProvider(this)[getViewModelClass()]
        // The listener goes on the root view returned from onCreateView.
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets -> onApplyWindowInsets(v, insets) }
        initView()
        initData()
    }
}
