package refresh

/**
 * 可刷新的页面：底部菜单在页面久未加载（超过 10 分钟）时调用 [refresh]
 */
interface RefreshableFragment {

    /** 重新加载页面；[url] 为空时重新加载当前地址，否则加载 [url] */
    fun refresh(url: String)
}
