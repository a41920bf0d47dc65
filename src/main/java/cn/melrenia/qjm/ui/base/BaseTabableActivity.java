/*
 * Builds a bottom tab bar from menu items, where each tab hosts a view-pager fragment and is
 * filled with child pages. A subclass calls setupTabs(count), setItemSource, addPageProvider once
 * per tab in tab order, and then initTabs. buildTabs fills four parallel SparseArrays, holding
 * class names, argument bundles, tags and types, keyed by tab index. The tab-selected listener
 * then creates or shows the tab's fragment and gives it a FragmentProvider that reads those
 * arrays. The selected index is restored from saved state or the intent, and a lifecycle observer
 * reselects it whenever the activity is resumed.
 */
package cn.melrenia.qjm.ui.base;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.common.StringUtils;
import cn.melrenia.qjm.common.ToastUtils;
import cn.melrenia.qjm.compotent.MyBottomTabLayout;
import cn.melrenia.qjm.ui.fragment.DefaultViewPagerTabFragment;
import cn.melrenia.qjm.ui.fragment.IndexFragment;
import cn.melrenia.qjm.ui.fragment.IndexWebViewFragment;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.tabs.TabLayout;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.x;

import menu.MenuEntry;
import menu.MenuImage;
import menu.MenuItem;
import menu.MenuText;

import config.MenuConfig;

/**
 * 带有底部tab分页
 */
public abstract class BaseTabableActivity<T extends MenuEntry> extends BaseActivity {
    /**
     * Supplies the MenuItem for each bottom tab index; buildTabs casts each result to MenuItem and
     * stops building at the first null.
     */
    private ItemSource<?> itemSource;
    /**
     * These four maps are keyed by bottom tab index, and element a of each list describes child
     * page a of that tab; buildTabs recreates all four on every build.
     */
    protected SparseArray<List<Bundle>> tabBundles = null;
    protected SparseArray<List<String>> tabClassNames = null;
    protected SparseArray<List<String>> tabTags = null;
    protected SparseArray<List<Integer>> tabTypes = null;
    /**
     * Written to saved state and read back in onCreate; the tab listener updates it only for tabs
     * that host fragments.
     */
    protected int bottomIndex = -1;//保存当前底部索引
    /**
     * Tab that selectDefaultTab selects on resume; on a fresh start a default-selected item can
     * set it during buildTabs, and it falls back to 0 when out of range.
     */
    protected int selectedTabIndex = 0;
    /**
     * Number of tabs buildTabs iterates over; it must be set through setupTabs before initTabs.
     */
    private int tabCount = 0;
    /**
     * Created in onCreate, so tabs with an image URL can only be built after onCreate.
     */
    private RequestBuilder<BitmapDrawable> pictureRequest;
    /**
     * Looked up by tab index in buildTabs, so it needs one provider per tab before initTabs; with
     * fewer, the lookup throws and the build fails.
     */
    private List<TabProvider> pageProviders=new ArrayList<>();
    private LifecycleObserver lifecycleObserver;
    protected String fragmentTagPrefix;
    protected MyBottomTabLayout tabLayout;

    /**
     * Installs the listener that swaps tab fragments in the content container and keeps tab
     * colours in step with the selection.
     */
    private void bindTabListener() {
        TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Unexpected nulls are reported to Bugly and the event is ignored instead of
                // crashing.
                if (tabLayout == null || tab == null) {
                    Exception e = new RuntimeException("捕获到不应该出现的NullPoint bottombar:" + tabLayout + " ,tab:" + tab + ",isRenter: " + isRenter);
                    CrashReport.postCatchedException(e);
                    return;
                }
                String tag = tab.getTag() == null ? "" : (String) tab.getTag();
                // Action tabs (jump or launch-activity tabs) host no fragment, so selecting them
                // leaves bottomIndex and the content unchanged.
                if (!tabLayout.isActionTab(tab.getPosition())) {
                    FragmentTransaction ft = fragmentManager.beginTransaction();

                    // The tab's tag doubles as the fragment's tag, so a fragment built on an
                    // earlier selection is found again here.
                    Fragment frg = fragmentManager.findFragmentByTag(tag);
                    if (frg == null) {
                        //第一次实例化
                        frg = fragmentManager.getFragmentFactory().instantiate(getClassLoader(), tabLayout.getCurrentTabFragmentClassName().getName());

                        // Class and arguments come from the tab layout's current tab, which is the
                        // tab just selected.
                        frg.setArguments(tabLayout.getCurrentTabFragmentClassArg());
                        ft.add(getContentId(), frg, tag);
                        try {
                            // Committing after state is saved throws IllegalStateException; it is
                            // logged and the tab switch is dropped.
                            ft.commit();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            LogUtil.e("提交fragment事务出错了，是否重进入?" + isRenter + "," + e.getMessage());
                        }

                    } else {
                        // Undoes whichever of detach or hide onTabUnselected applied.
                        if (frg.isDetached()) {
                            ft.attach(frg);
                        }
                        if (frg.isHidden()) {
                            ft.show(frg);
                        }
                        try {
                            ft.commit();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            LogUtil.e("提交fragment事务出错了，是否重进入?" + isRenter + "," + e.getMessage());
                        }
                    }
                    // View-pager fragments get their pages from the arrays for this tab index, or
                    // refresh if they already have a provider.
                    if (frg instanceof BaseViewPagerFragment) {
                        attachFragmentProvider(tab.getPosition(), (BaseViewPagerFragment) frg);
                    }


                    // Both indices follow the selection, so saved state and the resume reselection
                    // point at this tab.
                    bottomIndex = tab.getPosition();
                    selectedTabIndex = bottomIndex;
                    updateTabColors(selectedTabIndex);
                }


            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                // Unlike selection, an empty tag is also rejected here, because the tag is needed
                // to find the fragment.
                if (tabLayout == null || tab == null || tab.getTag()==null || ((String) tab.getTag()).equals("")) {
                    Exception e = new RuntimeException("捕获到不应该出现的NullPoint bottombar:" + tabLayout + ",tab:" + tab + ",isRenter: " + isRenter);
                    CrashReport.postCatchedException(e);
                    return;
                }
                String tag = (String) tab.getTag();
                if (!tabLayout.isActionTab(tab.getPosition())) {
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    Fragment frg = fragmentManager.findFragmentByTag(tag);
                    if (frg != null) {
                        // App setting: detaching destroys the fragment's view, while hiding keeps
                        // it alive.
                        if (app.isDetachTabFragments()) {
                            ft.detach(frg);
                        } else {
                            ft.hide(frg);
                        }
                        try {
                            ft.commit();
                        } catch (IllegalStateException e) {
                            LogUtil.e("提交fragment事务出错了，是否重进入?" + isRenter + "," + e.getMessage());
                        }
                    }
                    // Recolours the tab that lost selection so it drops the selected tint.
                    updateTabColors(tab.getPosition());
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        // Clearing first keeps a rebuild from stacking a second listener.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.addOnTabSelectedListener(onTabSelectedListener);
    }

    /**
     * Inflates one footer item; if either info is null, the bare layout is returned with no text
     * or image set.
     */
    private View createTabView(int index, MenuText txtInfo, MenuImage imgInfo) {
        View v = getLayoutInflater().inflate(R.layout.main_footerbar_item, null);
        if (imgInfo == null || txtInfo == null) return v;

        final ImageView imgV = v.findViewById(R.id.tab_img);
        if (!StringUtils.isEmpty(imgInfo.getImageUrl())) {
            imgV.setVisibility(View.VISIBLE);
            // The shared Glide request recolours the selected tab when the image arrives.
            pictureRequest.load(imgInfo.getImageUrl()).into(imgV);
        } else {
            imgV.setVisibility(View.GONE);
        }
        // The text view's MenuText tag is later read by updateTabColors to pick the colours.
        imgV.setTag(imgInfo);
        TextView tv = v.findViewById(R.id.tab_txt);
        tv.setText(txtInfo.getText());
        tv.setTag(txtInfo);
        return v;
    }

    /**
     * Fixed mode spreads all tabs across the bar's width without scrolling.
     */
    private BaseTabableActivity bindTabLayout(@IdRes int id) {
        tabLayout = findViewById(id);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        return this;
    }

    private void setupTabLayout(int tabC) {
        bindTabLayout(getTabHostId());
        setTabCount(tabC);
    }

    private BaseTabableActivity setTabCount(int count) {
        tabCount = count;
        return this;
    }


    /**
     * 构建底部tab
     *
     * @throws RuntimeException
     */
    @SuppressWarnings("ConstantConditions")
    private void buildTabs() throws RuntimeException {
        // Building into a bar that already has tabs would duplicate them, so this case is reported
        // and skipped.
        if (null != tabLayout && tabLayout.getTabCount() != 0) {
            LogUtil.e("在生成底部栏项目时，发现底部栏已经有条目了!");
            CrashReport.postCatchedException(new RuntimeException("在生成底部栏项目时，发现底部栏已经有条目了." + "isRenter: " + isRenter + ", 含有条目个数：" + tabLayout.getTabCount() + "," + tabTags.size()));
            return;
        }
        //设置tab和viewpager的关联
        this.fragmentTagPrefix = "android:switcher:" + tabLayout.getId() + ":";
        tabClassNames = new SparseArray<>(tabCount);
        tabBundles = new SparseArray<>(tabCount);
        tabTags = new SparseArray<>(tabCount);
        tabTypes = new SparseArray<>(tabCount);

        // One bundle is reused for every tab: it is cleared each iteration and in finally, so
        // every place that keeps it stores a clone.
        Bundle tabBundle=new Bundle();
        // A single tab needs no bar, so the bar is hidden while its tab is still built.
        if(tabCount==1){
            tabLayout.setVisibility(View.GONE);
        }
        Class<?> viewpagerCls;
        try {
            bindTabListener();

            for(int i=0;i<tabCount;i++){
                List<T> items=getTabItems(i);

                MenuItem bitem = (MenuItem) itemSource.getItem(i);
                // A null item or config ends the whole build, leaving the earlier tabs in place
                // and adding none of the later ones.
                if (bitem == null) return;
                MenuConfig mConfig = bitem.getConfig();
                if (mConfig == null) return;
                // On a restored instance the saved index wins; otherwise the last default-selected
                // item sets it.
                if (bitem.isDefaultSelected() && !isRenter) selectedTabIndex = i;
                tabBundle.clear();
                tabBundle.putAll(mConfig.toBundle());
                TabProvider pageProvider=pageProviders.get(i);
                int bundleSize=items.size();
                List<String> fcls=new ArrayList<>(bundleSize);
                List<Bundle> vparrs=new ArrayList<>(bundleSize);
                List<String> ftags=new ArrayList<>(bundleSize);
                List<Integer> f_types=new ArrayList<>(bundleSize);
                // itemCount and bottomBarIndex travel in the tab's bundle and in every cloned
                // child bundle.
                tabBundle.putInt("itemCount", items.size());
                tabBundle.putInt("bottomBarIndex", i);

                for(int a=0;a<bundleSize;a++){
                    T item=items.get(a);
                    // A default-selected child other than the first records its position; if
                    // several are marked, the last one wins.
                    if (item instanceof MenuItem
                            && ((MenuItem) item).isDefaultSelected()
                            && (a) != 0){
                        tabBundle.putInt("defSelectTabIndex", a);
                    }
                    MenuConfig config=item.getConfig();

                    Bundle mBundle=new Bundle();
                    // Fragment-target children use their own class and config bundle. Other
                    // children use IndexWebViewFragment when params hold "url", or IndexFragment
                    // otherwise, with a clone of the tab bundle. For example, a child with a url
                    // param and no fragment target gets IndexWebViewFragment with the tab config
                    // plus itemCount and bottomBarIndex.
                    if(config!=null && config.getTargetClass()!=null && config.isFragmentTarget()){
                        fcls.add(config.getTargetClass().getClassName());
                        mBundle=config.toBundle();
                    }else{
                        if (config!=null && config.getParams().containsKey("url")) {
                            fcls.add(IndexWebViewFragment.class.getName());
                        } else {
                            fcls.add(IndexFragment.class.getName());
                        }
                        mBundle=(Bundle)tabBundle.clone();
                    }

                    // Each child's argument bundle carries the item itself; an item that is not
                    // Serializable throws here and fails the build.
                    mBundle.putSerializable("_object", (Serializable) item);
                    vparrs.add(mBundle);
                    // Tag and type come from this tab's provider at (tab i, child a).
                    ftags.add(pageProvider.getTabTag(i, a));
                    f_types.add(pageProvider.getTabType(i,a));

                }

                tabBundle.putSerializable("_object", bitem);
                tabClassNames.put(i,fcls);
                tabBundles.put(i,vparrs);
                tabTags.put(i,ftags);
                tabTypes.put(i,f_types);

                View tabIndicator=createTabView(i,bitem.getTextInfo(), bitem.getImageInfo());
                // For example, a tab layout id of 100 and an item id of 5 give the tag
                // "android:switcher:100:5".
                String fName = fragmentTagPrefix + bitem.getId();

                // Jump and launch-activity tabs get a plain Fragment placeholder and are
                // registered as action tabs, which the listener skips.
                if (mConfig.isJump() || mConfig.isLaunchActivity()) {

                    TabLayout.Tab tab=tabLayout.createTab(Fragment.class, fName, (Bundle) tabBundle.clone(), tabIndicator);
                    tabLayout.addTab(tab, false);
                    tabLayout.setTabAction(tab,mConfig);

                }else{
                    // The provider's fragment, if any, is used only for its class.
                    BaseViewPagerFragment frg=pageProviders.get(i).getFragment(0);//先假设用第0个来获取Fragment打包对象
                    if(frg!=null){

                        viewpagerCls=frg.getClass();

                    }else{
                        // The configured target class is created once to test whether it is a
                        // BaseViewPagerFragment; if not, or if it cannot be loaded,
                        // DefaultViewPagerTabFragment is used.
                        String fragClsName = mConfig.getTargetClass().getClassName();
                        if (!(BaseFragment.createFragment(fragmentManager, this,fragClsName, tabBundle) instanceof BaseViewPagerFragment)) {
                            fragClsName = DefaultViewPagerTabFragment.class.getName();
                        }
                        if (StringUtils.isEmpty(fragClsName)) {
                            viewpagerCls = DefaultViewPagerTabFragment.class;
                        } else {
                            try {
                                viewpagerCls = Class.forName(fragClsName);
                            }catch (ClassNotFoundException e) {
                                e.printStackTrace();
                                LogUtil.e("初始化配置文件中的设置的ViewpagerFragment类出错：" + e.getMessage() + ",采用默认实现");
                                viewpagerCls = DefaultViewPagerTabFragment.class;
                            }
                        }
                    }

                    TabLayout.Tab tab=tabLayout.createTab(viewpagerCls, fName, (Bundle) tabBundle.clone(), tabIndicator);

                    // Tabs are added unselected; selectDefaultTab makes the first selection later.
                    tabLayout.addTab(tab,false);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("在处理底部栏打开的时候出错了:" + e.getMessage() + ",如果重复出现，请删除app重新安装最新版");
            // Any failure is rethrown with only its message, so the original stack trace is lost
            // to callers.
            throw new RuntimeException(e.getMessage());
        }finally {
            tabBundle.clear();
        }
    }

    /**
     * Gives a tab's view-pager fragment its page list. Lookups run on every call, so they read the
     * arrays from the latest build.
     */
    private void attachFragmentProvider(final int tabIndex,BaseViewPagerFragment fragment) {

        if(fragment==null){
            return;
        }
        if(fragment.getFragmentProvider()!=null){
            fragment.refreshPages();
            return;
        }

        fragment.setFragmentProvider(new BaseViewPagerFragment.FragmentProvider() {
            @Override
            public int getFragmentType(int index) {
                return tabTypes.get(tabIndex).get(index);
            }

            @NonNull
            @Override
            public Bundle getFragmentArgs(int index) {

                return tabBundles.get(tabIndex).get(index);
            }

            @NonNull
            @Override
            public String getFragmentTag(int index) {
                return tabTags.get(tabIndex).get(index);
            }

            @NonNull
            @Override
            public String getFragmentClassName(int index) {
                return tabClassNames.get(tabIndex).get(index);
            }
        });

        fragment.refreshPages();
    }



    /**
     * Providers are matched to tabs by insertion order.
     */
    public void addPageProvider(TabProvider provider){
        pageProviders.add(provider);


    }

    /**
     * Clears selection and build state before a rebuild. When no build has happened yet, the first
     * clear on a null array throws, and the catch skips the rest.
     */
    protected void resetTabs() {
        try {
            bottomIndex = 0;
            selectedTabIndex = 0;
            if(tabLayout!=null)tabLayout.clearOnTabSelectedListeners();
            pageProviders.clear();
            itemSource=null;
            tabBundles.clear();
            tabClassNames.clear();
            tabTypes.clear();
            tabTypes = null;
            tabTags.clear();
            tabTags = null;
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * Binds the tab layout and records the count; it must come before initTabs.
     */
    public void setupTabs(int tabCount) {
        setupTabLayout(tabCount);

    }

    /**
     * Container that tab fragments are added to; subclasses may override it along with the tab
     * host id.
     */
    protected @IdRes int getContentId() {
        return R.id.realcontent;
    }
    protected @IdRes int getTabHostId() {
        return R.id.tabhost;
    }

    protected BaseTabableActivity initTabs() {
        buildTabs();
        return this;
    }

    /**
     * Returns the child entries of tab index; their count is the number of pages that tab gets.
     */
    protected abstract List<T> getTabItems(int index);


    /**
     * 选择底部菜单
     */
    protected void selectDefaultTab() {

        // Acts only when the wanted tab is not already selected; for example, with 3 tabs and
        // selectedTabIndex 5, the index resets to 0 and tab 0 is selected, which fires the tab
        // listener.
        if (tabLayout != null && tabLayout.getTabCount() > 0
                && tabLayout.getSelectedTabPosition() != Math.max(selectedTabIndex, 0)) {

            if (tabLayout.getTabCount() <= selectedTabIndex) {
                selectedTabIndex = 0;
            }
            TabLayout.Tab targetTab = tabLayout.getTabAt(Math.max(selectedTabIndex, 0));
            if (targetTab != null) {
                targetTab.select();
            } else {
                LogUtil.e("底部tab对象为空，无法执行初始化操作");
                CrashReport.postCatchedException(new RuntimeException("底部tab对象为空，无法执行初始化操作"));
                ToastUtils.show(app, "发生未知错误，请重新启动App,如果无法解决，请到商店重新安装", 4000);
            }
        }
    }

    public void setItemSource(ItemSource itemSource) {
        this.itemSource = itemSource;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // xUtils view injection binds annotated views before the tab layout is looked up.
        x.view().inject(this);
        // On a re-entry, savedInstanceState must be non-null; the saved index is clamped to zero
        // or more and drives the selection.
        if (isRenter) {
            bottomIndex = savedInstanceState.getInt("bottomIndex");
            selectedTabIndex = Math.max(bottomIndex, 0);//如果是重新执行，就默认为传入的底部参数
        } else {
            //非穿越产生的，自己初始化程序
            try {
                // On a fresh start the intent extra only sets bottomIndex; selectedTabIndex stays
                // 0 unless buildTabs finds a default-selected item.
                bottomIndex = getIntent().getIntExtra("bottomIndex", 0);
                bottomIndex = Math.max(bottomIndex, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Built once per activity. A loaded image switches the view to a software layer and
        // recolours the selected tab, while a failure resets the layer type; returning false lets
        // Glide still set the drawable.
        if (pictureRequest == null) {
            pictureRequest = com.bumptech.glide.Glide.with(this).as(BitmapDrawable.class)
                    .placeholder(R.drawable.default_placeholder_pic)
                    .error(R.drawable.error)
                    .listener(new RequestListener<BitmapDrawable>(){
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<BitmapDrawable> target, boolean isFirstResource) {
                            ((ImageViewTarget<?>) target).getView().setLayerType(View.LAYER_TYPE_NONE,null);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(BitmapDrawable resource, Object model, Target<BitmapDrawable> target, DataSource dataSource, boolean isFirstResource) {
                            ((ImageViewTarget<?>) target).getView().setLayerType(View.LAYER_TYPE_SOFTWARE,null);
                            updateTabColors(selectedTabIndex);
                            return false;
                        }
                    });
        }

        registerLifecycleObserver();

    }

    /**
     * 每次进入RESUMED状态时重新选中底部tab
     */
    private void registerLifecycleObserver() {
        // Removing any earlier observer keeps exactly one registered, so each resume triggers one
        // reselection.
        if (lifecycleObserver != null) {
            getLifecycle().removeObserver(lifecycleObserver);
            lifecycleObserver = null;
        }
        lifecycleObserver = new LifecycleEventObserver() {

            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                // Reacts only to events delivered while the activity is resumed.
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    selectDefaultTab();
                }
            }
        };
        getLifecycle().addObserver(lifecycleObserver);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(lifecycleObserver!=null){
            getLifecycle().removeObserver(lifecycleObserver);
        }
        // If the tabs were never built, a null member throws here, and the remaining clears are
        // skipped without notice.
        try {
            tabLayout.clearOnTabSelectedListeners();
            pageProviders.clear();
            pageProviders=null;
            itemSource = null;
            tabBundles.clear();
            tabClassNames.clear();
            tabTypes.clear();
            tabTypes = null;
            tabTags.clear();
            tabTags = null;
            tabLayout = null;
            pictureRequest=null;
        }catch (NullPointerException e){

        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {


        // Read back in onCreate when the activity is re-entered.
        outState.putInt("bottomIndex", bottomIndex);
        super.onSaveInstanceState(outState);

    }


    /**
     * Builds selected and normal colour lists for one tab. Child 0 of the custom view is the icon
     * and child 1 is the text. Colours come from the text view's MenuText tag, parsed with
     * Color.parseColor, and fall back to colorPrimary and normal_dark_text_color. The icon tint is
     * set only while the tab is selected. A bad colour string or missing view is logged and
     * reported with the index.
     */
    private void updateTabColors(int selectIndex) {
        try {
            TabLayout.Tab selectedTab = tabLayout.getTabAt(selectIndex);
            if (selectedTab == null) return;
            ImageView imgV = (ImageView) ((ViewGroup) selectedTab.getCustomView()).getChildAt(0);
            TextView txtV = (TextView) ((ViewGroup) selectedTab.getCustomView()).getChildAt(1);


            Object imgTag = txtV.getTag();
            String currTxtColor = null;
            String unTxtColor = null;
            if (imgTag != null && imgTag instanceof MenuText) {
                currTxtColor = ((MenuText) imgTag).getSelectedColor();
                unTxtColor = ((MenuText) imgTag).getNormalColor();
            }
            @ColorInt
            int currentTextColor = !StringUtils.isEmpty(currTxtColor) ? Color.parseColor(currTxtColor) : getResources().getColor(R.color.colorPrimary);
            // Only the selected text colour passes through the app's colour adjustment; the normal
            // colour is used as parsed.
            currentTextColor = app.adjustColor(currentTextColor);
            @ColorInt
            int currentImgColor = currentTextColor;

            if (app.isTabIconPrimaryColor()) {
                currentImgColor = getResources().getColor(R.color.colorPrimary);
            }
            @ColorInt
            int unTextColor = !StringUtils.isEmpty(unTxtColor) ? Color.parseColor(unTxtColor) : getResources().getColor(R.color.normal_dark_text_color);

            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_selected},
                    new int[]{}
            };

            int[] colors = new int[]{
                    currentImgColor,
                    unTextColor
            };

            ColorStateList colorStateList = new ColorStateList(states, colors);

            txtV.setTextColor(new ColorStateList(states, new int[]{currentTextColor, unTextColor}));

            if (selectedTab.isSelected()) {
                imgV.setImageTintList(colorStateList);
            } else {
                imgV.setImageTintList(null);
            }
        }catch (Exception e){
            e.printStackTrace();
            LogUtil.e("更新底栏项，选择状态时出错了: "+e.getMessage());
            CrashReport.putUserData(this,"selectIndex",String.valueOf(selectIndex));
            CrashReport.putUserData(this,"isRenter",String.valueOf(isRenter));
            CrashReport.postCatchedException(e);
        }

    }

    /**
     * Maps a bottom tab index to its top-level menu item.
     */
    public interface ItemSource<T extends MenuItem> {
        T getItem(int getIndex);
    }
    /**
     * groupPosition is the bottom tab index and childPosition is a page within it; getFragment may
     * return null, which sends buildTabs to the configured target class.
     */
    public interface TabProvider{
        @NonNull String getTabTag(int groupPosition, int childPosition);
        int getTabType(int groupPosition, int childPosition);
        @Nullable BaseViewPagerFragment getFragment(int groupPosition);


    }
}
