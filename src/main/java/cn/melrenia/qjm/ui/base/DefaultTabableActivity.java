/*
 * Turns a MenuData list into bottom tabs. Each top-level item becomes a tab whose pages are its
 * children, or the item alone when it has none. setupTabsFromData resets the state, fills in
 * missing text and image info, and then makes the base class calls in their required order:
 * setupTabs, setItemSource, one TabProvider per tab, and initTabs.
 */
package cn.melrenia.qjm.ui.base;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;

import menu.MenuData;
import menu.MenuImage;
import menu.MenuItem;
import menu.MenuText;

import config.MenuConfig;

public abstract class DefaultTabableActivity extends BaseTabableActivity<MenuItem> {
    /**
     * Top-level items by tab index, served through the ItemSource.
     */
    protected SparseArray<MenuItem> tabItems;
    /**
     * 分组集合以适应如果子项是独立数据行
     */
    protected SparseArray<List<MenuItem>> tabItemGroups;
    /**
     * Must be set before setupTabsFromData runs.
     */
    protected MenuData<MenuItem> dataSource;


    /**
     * A tab without children yields a one-element list holding itself.
     */
    @Override
    protected List getTabItems(int index) {
        return tabItemGroups.get(index);
    }

    @SuppressWarnings("Duplicates")
    protected void setupTabsFromData() {
        // Missing data is reported and no tabs are built.
        if (dataSource == null) {
            Exception e = new RuntimeException("捕获到栏目数据为空的错误，app无法运行.[ isRenter: " + isRenter + ", currentBottomIndex: " + bottomIndex + " ]");
            CrashReport.postCatchedException(e);
            return;
        }
        resetTabs();
        int size = dataSource.getItems().size();
        tabItems = new SparseArray<>(size);
        tabItemGroups = new SparseArray<>(size);
        MenuItem bitem;
        for (int i = 0; i < size; i++) {
            bitem = dataSource.getItems().get(i);

            // Subclasses can rewrite each item's config here before it is used.
            bitem.setConfig(processConfig(bitem.getConfig(), bitem.hasChildren()));

            // Without text info, the item's title becomes the tab label.
            if (bitem.getTextInfo() == null) {
                MenuText t = new MenuText();
                t.setText(bitem.getTitle());
                bitem.setTextInfo(t);
            }
            if (bitem.getImageInfo() == null) {
                // Items without image info get a fixed resource image.
                bitem.setImageInfo(new MenuImage("res:///2131230850"
                        , "res:///2131230850"));
            }

            tabItems.put(i, bitem);


            if (!bitem.hasChildren()) {
                List<MenuItem> tempArr = new ArrayList<>(1);
                tempArr.add(bitem);
                tabItemGroups.put(i, tempArr);
            } else {
                tabItemGroups.put(i, bitem.getChildren());
            }

        }

        try {
            setupTabs(size);
            setItemSource(new ItemSource<MenuItem>() {
                @NonNull
                @Override
                public MenuItem getItem(int getIndex) {
                    return tabItems.get(getIndex);
                }
            });
            // Each tab gets its own identical provider. The tag is the child's text, or its title
            // if there is none, and the type is the child's id. getFragment returns null, so the
            // tab's fragment class comes from its config.
            for(int a=0;a<size;a++){
                addPageProvider(new TabProvider() {
                    @NonNull
                    @Override
                    public String getTabTag(int index, int tabChildIndex) {
                        if (tabItemGroups.get(index).get(tabChildIndex).getTextInfo() == null) {
                            return tabItemGroups.get(index).get(tabChildIndex).getTitle();
                        } else {
                            return tabItemGroups.get(index).get(tabChildIndex).getTextInfo().getText();

                        }
                    }

                    @Override
                    public int getTabType(int index, int tabChildIndex) {
                        return tabItemGroups.get(index).get(tabChildIndex).getId();
                    }

                    @Nullable
                    @Override
                    public BaseViewPagerFragment getFragment(int groupPosition) {
                        return null;
                    }
                });
            }
            initTabs();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("在处理底部栏打开的时候出错了:" + e.getMessage() + ",如果重复出现，请删除app重新安装最新版");
        }
    }

    /**
     * Hook for subclasses; isSub is true when the item has children. The default returns the
     * config unchanged.
     */
    protected MenuConfig processConfig(MenuConfig config, boolean isSub) {
        return config;
    }
}
