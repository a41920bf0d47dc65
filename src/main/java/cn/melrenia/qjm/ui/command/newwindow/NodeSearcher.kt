/*
 * Looks up a node by its identify value in the cached catalog, slider-menu and visible XSQ lists,
 * searching two levels deep. It reports the first match and the list it came from through a
 * ProviderCallBack. getNodeById is suspend and must be called from a coroutine.
 */
package cn.melrenia.qjm.ui.command.newwindow

import cn.melrenia.qjm.AppContext

class NodeSearcher {
    private var searchArea: SearchArea
    private var nodeId: Int
    private val appContext: AppContext = AppContext.appContext

    constructor(searchArea: SearchArea, nodeId: Int) {
        this.searchArea = searchArea
        this.nodeId = nodeId

    }

    /**
     * 根据nodeId，获取到该node的内容。
     */
    suspend fun getNodeById(providerCallBack: ProviderCallBack) {
        // All four SearchArea constants are listed, so catalogs and menus are searched whatever
        // searchArea holds.
        when (searchArea) {
            SearchArea.ALL, SearchArea.MENU, SearchArea.CATALOG, SearchArea.XSQ -> {
                appContext.catalogsFlow.value?.items?.forEach { c ->
                    if (c.identify == nodeId) {
                        providerCallBack.onSuccess(c, SearchArea.CATALOG)
                        // This return leaves getNodeById from inside the inline forEach, so only
                        // the first match is reported.
                        return
                    }
                    c.items.forEach { c1 ->
                        if (c1.identify == nodeId) {
                            providerCallBack.onSuccess(c1, SearchArea.CATALOG)
                            return
                        }
                    }
                }
                appContext.readSliderCatalogMenuCache()?.sliderMenuList?.items?.forEach { m ->
                    if (m.identify == nodeId) {
                        providerCallBack.onSuccess(m, SearchArea.MENU)
                        return
                    }
                    m.items.forEach { m1 ->
                        if (m1.identify == nodeId) {
                            providerCallBack.onSuccess(m1, SearchArea.MENU)
                            return
                        }
                    }
                }
            }
        }

        // If this list holds no match either, the callback is never invoked.
        appContext.readVisiableXsqListCache()?.items?.forEach { x ->
            if (x.identify == nodeId) {
                providerCallBack.onSuccess(x, SearchArea.XSQ)
                return
            }
            x.items.forEach { x1 ->
                if (x1.identify == nodeId) {
                    providerCallBack.onSuccess(x1, SearchArea.XSQ)
                    return
                }
            }
        }
    }
}
