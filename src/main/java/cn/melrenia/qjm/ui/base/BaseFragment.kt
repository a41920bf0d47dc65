package cn.melrenia.qjm.ui.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Base of the app's fragments: inflates layoutId into rootView, then initView.
 */
abstract class BaseFragment : Fragment() {
    protected lateinit var rootView: View

    protected abstract val layoutId: Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(layoutId, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(savedInstanceState)
    }

    protected open fun initView(savedInstanceState: Bundle?) {
    }

    companion object {
        /**
         * Adds the fragment of the class named into the container, unless one with the tag is
         * already there (as after a recreation); returns the fragment shown.
         */
        @JvmStatic
        fun addFragmentToContainer(
            context: Context,
            fm: FragmentManager,
            className: String,
            tag: String?,
            @IdRes containerId: Int,
            args: Bundle?,
            addToBackStack: Boolean
        ): Fragment {
            fm.findFragmentByTag(tag)?.let { return it }
            val fragment = fm.fragmentFactory.instantiate(context.classLoader, className)
            fragment.arguments = args
            val transaction = fm.beginTransaction().add(containerId, fragment, tag)
            if (addToBackStack) transaction.addToBackStack(tag)
            transaction.commit()
            return fragment
        }
    }
}
