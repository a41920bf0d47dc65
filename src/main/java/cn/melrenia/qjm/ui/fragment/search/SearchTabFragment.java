/*
 * A view-pager tab fragment whose tab count comes unchanged from its parent class.
 */
package cn.melrenia.qjm.ui.fragment.search;

import cn.melrenia.qjm.ui.fragment.DefaultViewPagerTabFragment;

public class SearchTabFragment extends DefaultViewPagerTabFragment {


    @Override
    protected int getTabCount() {
        return super.getTabCount();
    }
}
