/*
 * Handles a permission request's outcome: failure shows a toast, while success opens an
 * ACTION_GET_CONTENT picker for images matching the MIME filter.
 */
package cn.melrenia.qjm.ui.base

import android.content.Intent
import android.provider.MediaStore
import cn.melrenia.qjm.AppContext
import cn.melrenia.qjm.common.NavigationUtils
import cn.melrenia.qjm.common.PermissionUtils

/**
 * 选择图片的权限请求回调
 */
class ImagePickPermissionCallback(
    private val filter: String,
    private val fragment: WebViewFragment,
    private val requestCode: Int
) : PermissionUtils.Callback {
    /**
     * 失败
     */
    override fun fail(info: String) {
        NavigationUtils.ToastMessage(
            AppContext.appContext,
            "由于App无法获取此功能的必要权限，所以无法继续.", 3000
        )
    }

    /**
     * 成功权限
     */
    override fun success() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, filter)
        // The picked image comes back to this fragment's onActivityResult under the requestCode
        // given to the constructor.
        fragment.startActivityForResult(intent, requestCode)
    }
}
