/*
 * Process-wide holder of the latest server bottom-menu list. It stays null until the first write.
 */
package source

import com.norvovia.bean.RemoteMainBottomMenu
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * 服务端底部菜单数据（HomeManager.processMainBottomMenu 写入，底部菜单监听变化）
 */
object MenuDataSource {

    private val dataFlow = MutableStateFlow<List<RemoteMainBottomMenu>?>(null)

    /**
     * Returns the mutable flow itself, so any caller can both write and collect.
     */
    fun getDataFlow(): MutableStateFlow<List<RemoteMainBottomMenu>?> = dataFlow
}
