/*
 * Makes a single button the whole view. Tapping it sends the "text" argument as plain text through
 * the system share chooser.
 */
package cn.melrenia.qjm.ui.fragment.widget

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment

/**
 * A post page's actions: sharing its "text".
 */
class ActionSheetFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        Button(requireContext()).apply {
            text = "分享"
            setOnClickListener {
                // requireArguments throws if the fragment was made without arguments, and a
                // missing "text" key puts null in the share intent.
                val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, requireArguments().getString("text"))
                startActivity(Intent.createChooser(send, "分享到"))
            }
        }
}
