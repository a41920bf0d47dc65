/*
 * Gives subclasses a fixed lifecycle. The context is kept on attach, the layout is inflated into
 * rootView in onCreateView, and initView runs once the view exists. When useEventBus() returns
 * true, the fragment is on the event bus from onCreate to onDestroy. Child fragments are added by
 * class name through addFragmentToContainer, which reuses one already found by tag.
 */
package cn.melrenia.qjm.ui.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import event.MessageEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Base of the app's fragments: inflates layoutId into rootView, then initView. When useEventBus()
 * is true, the app's MessageEvents reach onMessageEvent.
 */
abstract class BaseFragment : Fragment() {
    /**
     * Set in onCreateView; reading it before then throws.
     */
    protected lateinit var rootView: View

    /**
     * Set in onAttach and never cleared here, so it still holds the context after detach.
     */
    @JvmField
    protected var context: Context? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // useEventBus() must give the same answer for the fragment's whole life, so that register
        // and unregister pair up.
        if (useEventBus()) EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (useEventBus()) EventBus.getDefault().unregister(this)
    }

    protected open fun useEventBus(): Boolean = false

    protected open fun onMessageEvent(messageEvent: MessageEvent) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(messageEvent: MessageEvent) = onMessageEvent(messageEvent)

    /**
     * Class.cast throws when a fragment already found under the tag is of another class.
     */
    protected fun <T : Fragment> addChildFragment(
        context: Context,
        manager: FragmentManager,
        clazz: Class<T>,
        tag: String?,
        @IdRes containerId: Int,
        args: Bundle?,
        addToBackStack: Boolean
    ): T = clazz.cast(addFragmentToContainer(context, manager, clazz.name, tag, containerId, args, addToBackStack))!!

    protected abstract val layoutId: Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(layoutId, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after rootView is set, so initView may look up views in it.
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
            // An existing fragment is returned as it is: args and addToBackStack are not applied
            // to it.
            fm.findFragmentByTag(tag)?.let { return it }
            // The factory creates the fragment by class name, so the class needs a public
            // no-argument constructor.
            val fragment = fm.fragmentFactory.instantiate(context.classLoader, className)
            fragment.arguments = args
            val transaction = fm.beginTransaction().add(containerId, fragment, tag)
            // The tag doubles as the back-stack entry's name.
            if (addToBackStack) transaction.addToBackStack(tag)
            // commit is asynchronous, so the fragment is returned before it is attached.
            transaction.commit()
            return fragment
        }
    }
}
