/*
 * Displays one post's detail screen. onCreate reads the post id, and initView binds the views,
 * connects the NowInfoViewModel, shows a loading popup and asks the ViewModel for the post. When
 * the detail JSON arrives, the observer parses it into detail. It then adds the banner, comment,
 * author-list and tag-list child fragments, fills the header and text, queries the follow status
 * and sizes the scroll container after layout. The follow button shares two cancelable request
 * handles with cancelRequests and stays unclickable until updateFollowButton runs, which only
 * happens once detail is loaded. Scrolling pauses or resumes the banner's video player.
 */
package cn.melrenia.qjm.ui.fragment.now;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.SavedStateHandleSupport;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.MutableCreationExtras;

import callback.RequestCallback;
import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.common.BundleUtils;
import cn.melrenia.qjm.common.DisplayUtils;
import cn.melrenia.qjm.common.ImageLoader;
import cn.melrenia.qjm.common.StringUtils;
import cn.melrenia.qjm.common.NewsJumper;
import cn.melrenia.qjm.compotent.recyclerViewLibrary.NestedRecyclerViewScrollView;
import cn.melrenia.qjm.compotent.smoothRefreshLayout.footer.BallPulseFooter;
import cn.melrenia.qjm.ui.base.BaseFragment;
import cn.melrenia.qjm.ui.fragment.widget.AuthorContentListWidgetFragment;
import cn.melrenia.qjm.ui.fragment.widget.BannerWidgetFragment;
import cn.melrenia.qjm.ui.fragment.widget.CommentListFragment;
import cn.melrenia.qjm.ui.fragment.widget.TagContentListWidgetFragment;

import com.google.android.material.button.MaterialButton;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.ImageViewerPopupView;
import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener;
import com.lxj.xpopup.util.SmartGlideImageLoader;

import detail.NowInfoDetail;
import dialog.MessageDialog;
import event.MessageEvent;

import java.util.ArrayList;
import java.util.List;

import me.dkzwm.widget.srl.SmoothRefreshLayout;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

import parse.DataParseException;
import player.VideoPlayer;
import task.FollowStatusTask;
import task.IToggleArticleFollowTask;
import topic.TagInfo;
import user.UserInfo;
import viewmodel.NowInfoViewModel;

public class NowInfoDetailFragment2 extends BaseFragment {
    private ImageView avatarView;
    private TextView authorNameView;
    private TextView hitCountView;
    private TextView pubDateView;
    private TextView contentView;
    private MaterialButton followButton;
    private BasePopupView loadingPopup;
    private SmoothRefreshLayout refreshLayout;
    private NestedRecyclerViewScrollView scrollView;
    /**
     * Read from the "post_id" argument in onCreate; it stays 0 when the key is absent, and that
     * case only shows a toast.
     */
    private int postId;
    /**
     * Null until the observer parses the ViewModel's JSON; the listeners and binders that read it
     * either check for null or only run after parsing.
     */
    private NowInfoDetail detail = null;
    private int pageIndex = 1;//起始索引从1开始.
    private int pageSize = 20;
    private Group authorInfoGroup;
    private Group recommendGroup;

    private Observer<String> detailObserver;
    private NowInfoViewModel viewModel;
    /**
     * Handle for the pending follow-status query, kept so cancelRequests can abort it.
     */
    private Callback.Cancelable followStatusCall;
    /**
     * Handle for the pending follow toggle, cancelled by cancelRequests on each new click and in
     * onDestroyView.
     */
    private Callback.Cancelable toggleFollowCall;
    /**
     * Holds only the most recently opened image viewer, so onDestroyView can dismiss it.
     */
    private BasePopupView imagePopup;
    /**
     * Set by addContentFragments; the scroll listener and bindBannerImages reach the video player
     * and the images through it.
     */
    private BannerWidgetFragment bannerFragment;

    /**
     * Supplies the ViewModel's SavedStateHandle with the fragment's own argument bundle under
     * DEFAULT_ARGS_KEY, so the arguments must be non-null when the ViewModel is created.
     */
    @Override
    @NonNull
    public CreationExtras getDefaultViewModelCreationExtras() {
        // Create a new mutable CreationExtras object
        MutableCreationExtras creationExtras = new MutableCreationExtras();
        Bundle bundle = getArguments();
        // Writes the flag into the arguments bundle itself, so getArguments() also carries
        // showTopic=false afterwards.
        bundle.putBoolean("showTopic", false);//内容不显示话题内容
        creationExtras.set(SavedStateHandleSupport.DEFAULT_ARGS_KEY, bundle);
        return creationExtras;
    }

    /**
     * Order matters: the ViewModel and its observer are set up before loadDetail is called at the
     * end, so the result is always delivered to a live observer.
     */
    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        //绑定viewModel
        viewModel = new ViewModelProvider(this).get(NowInfoViewModel.class);
        observeDetail();
        ImageButton back = rootView.findViewById(R.id.head_back);
        avatarView = rootView.findViewById(R.id.im_avatar);
        authorNameView = rootView.findViewById(R.id.tv_authorname);
        hitCountView = rootView.findViewById(R.id.tv_hitcount);
        pubDateView = rootView.findViewById(R.id.tv_pubdate);
        contentView = rootView.findViewById(R.id.tv_content);
        // Without LinkMovementMethod, the ClickableSpan tags added in bindContent would not
        // receive taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());//不设置该属性，话题点击事件不生效
        followButton = rootView.findViewById(R.id.toggle_follow);
        scrollView = rootView.findViewById(R.id.scroller);
        authorInfoGroup = rootView.findViewById(R.id.gp_authorInfo);
        recommendGroup = rootView.findViewById(R.id.gp_recommend);

        refreshLayout = rootView.findViewById(R.id.lvRefLayer);
        // Refreshing is turned off entirely, and load-more starts disabled; only the footer view
        // and listener are prepared here.
        refreshLayout.setFooterView(new BallPulseFooter(requireContext(),false));
        setLoadMoreEnabled(false);
        refreshLayout.setEnableAutoRefresh(false);
        refreshLayout.setDisablePerformRefresh(true);
        refreshLayout.setDisableWhenAnotherDirectionMove(true);

        //实现加载
        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                //刷新操作,由于在此界面上不需要刷新数据,所以其实没有操作.
            }
            // Only closes the load-more state, and only when the post has at least one tag; with
            // no tags, or before detail is parsed, nothing is done.
            @Override
            public void onLoadingMore() {
                if(detail == null) return;
                //在加载更多之间做一次条件判断.当前文章相关标签下有内容才去加载相关内容.
                if(!StringUtils.isEmptyList(detail.getTags())){
                    refreshLayout.refreshComplete();
                }
            }
        });

        //关注按钮事件处理.
        followButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Blocks double taps while a toggle is in flight; each path below re-enables the
                // button, on success, on error or when not logged in.
                NowInfoDetailFragment2.this.followButton.setClickable(false);
                // Aborts both a pending status query and a previous toggle, so a late status reply
                // cannot overwrite the toggle's result.
                cancelRequests();
                // A login user id of 0 or less counts as logged out, so login is offered instead
                // of sending a request.
                if(AppContext.getAppContext().getLoginUserId() <= 0){
                    NowInfoDetailFragment2.this.followButton.setClickable(true);
                    NewsJumper.showToast(context,"您还未登录，请登录后重试.");
                    NewsJumper.showLogin(NowInfoDetailFragment2.this.requireActivity(),NowInfoDetailFragment2.this.requireActivity().getSupportFragmentManager());
                }else{
                    //切换状态的操作.当前未关注,切换的操作即为关注.
                    toggleFollowCall = new IToggleArticleFollowTask(detail.getAuthorId()).execute(new RequestCallback<Boolean>() {
                        @Override
                        public void onSuccess(boolean isGloablMsg, Boolean result) {
                            // A null result counts as not followed, so the button falls back to
                            // "关注".
                            updateFollowButton(result != null && result);
                            followButton.setClickable(true);
                        }

                        @Override
                        public void onError(String message) {
                            NewsJumper.showToast(NowInfoDetailFragment2.this.context, message);
                            followButton.setClickable(true);
                        }
                    });
                }
            }
        });
        // Kept unclickable until updateFollowButton runs after detail loads, which guarantees
        // detail is non-null when the click handler reads getAuthorId().
        followButton.setClickable(false);

        //返回按钮事件处理
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭当前的页面.返回上一级
                requireActivity().finish();
            }
        });

        // Runs on every scroll: when the player view fails the 60 percent visibility check it is
        // paused, and when it passes and the player is paused it is resumed.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(@NonNull NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                //判断播放器是否可见
                if(NowInfoDetailFragment2.this.bannerFragment != null && NowInfoDetailFragment2.this.bannerFragment.getPlayer() != null){
                    VideoPlayer player = NowInfoDetailFragment2.this.bannerFragment.getPlayer();
                    if(player != null && !player.isReleased()){
                        if(!DisplayUtils.isVisibleInPercent(player.getView(),60)){
                            //不完全可见时要暂停
                            player.pause();
                        }else if(player.isPaused()){
                            player.resume();
                        }
                    }
                }
            }
        });

        //显示正在加载动画
        if(loadingPopup != null){
            // initView can run again when the view is recreated, so any earlier popup is dismissed
            // and destroyed before a new one replaces it.
            loadingPopup.dismiss();
            loadingPopup.destroy();
            loadingPopup = null;
        }
        // Touching outside does not close it; only the observer's success or parse-error path
        // dismisses it.
        loadingPopup = new XPopup.Builder(getContext()).dismissOnTouchOutside(false).asLoading("正在加载中");
        loadingPopup.show();

        //请求文章数据
        viewModel.loadDetail(postId);
    }

    /**
     * All three flags move together, so load-more is either fully on or fully off.
     */
    private void setLoadMoreEnabled(boolean enable){
        refreshLayout.setDisableLoadMore(!enable);
        refreshLayout.setDisablePerformLoadMore(!enable);
        refreshLayout.setEnableAutoLoadMore(enable);
    }

    /**
     * 加载文章详情视图
     */
    private void addContentFragments(){
        // Must run after detail is set, because the author id and tags are read from it below.
        showActionSheet();//填充底部功能菜单
        FragmentManager manager = getChildFragmentManager();
        //填充幻灯片
        bannerFragment = addChildFragment(requireContext(),manager, BannerWidgetFragment.class, "tag_banner_frm", R.id.bannerCv,null,false);
        //填充评论列表
        addChildFragment(requireContext(),manager,CommentListFragment.class,"tag_comment_frm",
                R.id.commentCv, BundleUtils.intBundle("targetId",postId),false);
        //填充作者文章列表
        addChildFragment(requireContext(),manager,AuthorContentListWidgetFragment.class,"tag_author_content_frm",
                R.id.authorContentCv, BundleUtils.intBundle("author_id",detail.getAuthorId()),false);
        //填充相关标签文章列表
        List<TagInfo> tags = detail.getTags();
        // Builds a comma-joined id list with a trailing comma; for example, tags with ids 3 and 7
        // give "3,7,", and no tags give an empty string.
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < tags.size(); i++) {
            ids.append(tags.get(i).getId()).append(",");
        }
        addChildFragment(requireContext(),manager,TagContentListWidgetFragment.class,"tag_tag_content_frm",
                R.id.tagContentCv, BundleUtils.stringBundle("tag_ids",ids.toString()),false);

    }

    /**
     * Does nothing before detail is parsed.
     */
    private void showActionSheet(){
        if(detail != null){
            NewsJumper.showActionSheet(requireContext(),getChildFragmentManager(),detail,null);
        }
    }

    /**
     * 取消网络请求.
     */
    private void cancelRequests(){
        // Each handle is set to null after cancelling, so calling this twice is harmless.
        if(followStatusCall != null){
            followStatusCall.cancel();
            followStatusCall = null;
        }
        if(toggleFollowCall != null){
            toggleFollowCall.cancel();
            toggleFollowCall = null;
        }
    }


    /**
     * 加载用户信息,如果是登录用户可以关注此人.
     * @param avatar 头像地址
     * @param name 作者名称
     */
    private void bindAuthor(String avatar,String name){
        // Requests the avatar as a square of the live_play_avatar_size dimension in pixels.
        int size = getResources().getDimensionPixelSize(R.dimen.live_play_avatar_size);
        ImageLoader imageLoader = new ImageLoader(requireContext());
        imageLoader.loadImage(avatarView,avatar,size,size);
        authorNameView.setText(name);
        //添加用户头像点击事件,跳转到用户动态
        if(detail != null){
            // One listener is shared by the avatar and the name, so tapping either opens the
            // author's home page; none is attached while detail is null.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewsJumper.showUserHome(NowInfoDetailFragment2.this.requireContext(), UserInfo.fromId(detail.getAuthorId()));
                }
            };
            avatarView.setOnClickListener(listener);
            authorNameView.setOnClickListener(listener);
        }
    }

    /**
     * 渲染正文部分
     * @param content 正文
     */
    private void bindContent(String content, List<TagInfo> tags){
        // Produces the text followed by a blank line, then each tag as a coloured "#name" span
        // followed by four spaces; for example, "Hi" with tags A and B becomes "Hi\n\n#A    #B
        // ". Empty text leaves only the tag line.
        int hightColor = requireContext().getColor(R.color.colorAccent);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if(!StringUtils.isEmpty(content)) builder.append(content).append("\n").append("\n");
        for (TagInfo tag : tags) {
            //给话题文本添加可点击的效果
            builder.append(TagInfo.createSpan("#"+tag.getName(),hightColor,0.95f,new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // Looks up the id by case-insensitive name, taking the first match; the tapped
                    // tag is itself in the list, so a match is always found, but two tags
                    // differing only in case both resolve to the earlier one's id.
                    int tagId = 0;
                    for (TagInfo tagVo : tags) {
                        if(tagVo.getName().equalsIgnoreCase(tag.getName())){
                            tagId = tagVo.getId();
                            break;
                        }
                    }
                    //点击跳转到新页面
                    NewsJumper.showTagContents(requireActivity(),tagId,tag.getName());
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // Removes the default link underline while keeping the span's colour.
                    ds.setUnderlineText(false);
                }
            })).append("    ");
        }
        // Replaces any earlier text, so calling it again does not duplicate content.
        contentView.setText(builder);
    }

    private void bindPubDate(String date){
        pubDateView.setText(StringUtils.formatDate(date));
    }

    private void bindHitCount(int hit){
        // For example, 42 hits display as "观看:42次".
        hitCountView.setText("观看:"+hit+"次");
    }
    /**
     * 填充幻灯片图片
     */
    private void bindBannerImages(){
        // Copies the image URLs into a List<Object> for the image viewer, while the banner still
        // gets the original string list.
        final List<Object> imgs = new ArrayList<>(detail.getImages().size());
        for (String pic: detail.getImages()) {
            imgs.add(pic);
        }
        // Depends on addContentFragments having assigned bannerFragment first.
        bannerFragment.setImages(detail.getImages(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view's tag must hold an Integer position, which becomes the viewer's
                // starting page.
                int pos = (Integer) v.getTag();
                imagePopup = new XPopup.Builder(getContext())
                        .asImageViewer(((ImageView) v),pos,imgs,new OnSrcViewUpdateListener() {
                            @Override
                            public void onSrcViewUpdate(ImageViewerPopupView popupView, int position) {
                                // Keeps the clicked view as the source view, so the viewer's close
                                // animation returns to it whatever page is showing.
                                popupView.updateSrcView((ImageView) v);
                            }
                        },new SmartGlideImageLoader(true,R.drawable.error))
                        .show();
            }
        },true);
    }

    /**
     * 加载自己对作者的关注状态,如果没有登录,直接显示为未关注.
     */
    protected void loadFollowStatus(int userID){
        // Logged-out users see "关注" at once, and no request is made or stored.
        if(AppContext.getAppContext().getLoginUserId() <= 0){
            updateFollowButton(false);
            return;
        }
        //查询是否已经关注过.
        followStatusCall = new FollowStatusTask(userID).execute(new RequestCallback<Boolean>() {
            @Override
            public void onSuccess(boolean isGlobalMsg, Boolean result) {
                // Errors and null results both render as not followed; an error additionally shows
                // a toast.
                updateFollowButton(result != null && result);
            }

            @Override
            public void onError(String message) {
                NewsJumper.showToast(NowInfoDetailFragment2.this.context,"获取关注状态出错:"+message);
                updateFollowButton(false);
            }
        });
    }

    /**
     * 渲染关注按钮
     * @param followed 是否已关注
     */
    private void updateFollowButton(boolean followed){
        // Re-enables the button, which ends the unclickable state set in initView and in the click
        // handler.
        followButton.setClickable(true);
        // A followed state uses listitem_red and the text "已关注", and an unfollowed one uses
        // colorAccent and "关注"; the stroke and text share the same colour.
        ColorStateList color = ColorStateList.valueOf(getResources().getColor(
                followed ? R.color.listitem_red : R.color.colorAccent));
        followButton.setStrokeColor(color);
        followButton.setTextColor(color);
        followButton.setText(followed ? "已关注" : "关注");
    }

    /**
     * 观察文章详情.
     */
    private void observeDetail(){
        //观察详情
        detailObserver = new Observer<String>() {
            @Override
            public void onChanged(String json) {
                //隐藏loading视图
                try {
                    // A null parse result skips all binding, and the loading popup stays up.
                    detail = NowInfoDetail.parse(json);
                    if(detail != null){
                        // Must come before bindBannerImages, which uses the bannerFragment
                        // assigned here.
                        addContentFragments();
                        bindHitCount(detail.getHitCount());
                        bindPubDate(detail.getPubDate());
                        bindAuthor(detail.getAuthor().getAvatar(),detail.getAuthor().getName());
                        bindContent(!StringUtils.isEmpty(detail.getContent()) ? detail.getContent() : detail.getName(),detail.getTags());
                        bindBannerImages();
                        loadFollowStatus(detail.getAuthorId());
                        // Dismissed only after all binding, so the spinner covers the partly
                        // filled screen.
                        if(loadingPopup != null){
                            loadingPopup.dismiss();
                        }
                        //获取界面最终高度,并设置给容器,以便限制滚动范围.
                        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                //固定高度组件有的
                                int banner = rootView.findViewById(R.id.bannerCv).getHeight();
                                int comment = rootView.findViewById(R.id.commentCv).getHeight();
                                int author = rootView.findViewById(R.id.authorContentCv).getHeight();
                                int tag = rootView.findViewById(R.id.tagContentCv).getHeight();
                                LogUtil.e("屏幕高度:"+DisplayUtils.getScreenHeight()+",总高度:"+rootView.getHeight()+",幻灯片高度:"+banner+",正文高度:"+contentView.getHeight()+
                                ",author:"+author+",comment:"+comment);
                                //未知高度组件有的.
                                int index = rootView.findViewById(R.id.index_dot).getHeight();
                                int commentLabel = rootView.findViewById(R.id.tv_comment_label).getHeight();
                                int div1 = rootView.findViewById(R.id.div).getHeight();
                                int div2 = rootView.findViewById(R.id.div2).getHeight();
                                int div3 = rootView.findViewById(R.id.div3 ).getHeight();
                                int nsvHeight = banner + contentView.getHeight() + index + commentLabel + div1 + comment
                                + div2 + author + tag + div3;
                                LogUtil.e("rootHeight:"+rootView.getHeight() + ", nsvHeight:" + nsvHeight + "header:"+rootView.findViewById(R.id.header).getHeight()+
                                        ",footer:"+rootView.findViewById(R.id.footer).getHeight());
                                //滚动容器
                                scrollView.setCustomScrollHeight(nsvHeight);
                                // Removed after the first layout pass, so the scroll height is
                                // computed once per loaded detail rather than on every relayout.
                                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        });
                    }
                } catch (DataParseException e) {
                    // Dismisses the spinner before the error dialogs, so they are not hidden
                    // behind it.
                    if(loadingPopup != null){
                        loadingPopup.dismiss();
                    }
                    // Both dialogs are shown, one with the localized message and one with the raw
                    // message.
                    MessageDialog.show(requireActivity(),"发生错误:"+e.getLocalizedMessage());
                    e.printStackTrace();
                    MessageDialog.show(requireActivity(),"获取信息出错:"+e.getMessage());
                }
            }
        };
        //直接观测详情数据
        viewModel.getData().observe(getViewLifecycleOwner(),detailObserver);
    }

    /**
     * Ignores the event's contents and only re-queries the follow status; before detail loads it
     * does nothing.
     */
    @Override
    protected void onMessageEvent(MessageEvent messageEvent) {
        //只更新关注按钮的状态.
        if(detail != null){
            loadFollowStatus(detail.getAuthorId());
        }
    }

    /**
     * Uses getArguments() whenever arguments exist or there is no saved state, and falls back to
     * the saved bundle only when arguments are null and saved state is present.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null || savedInstanceState == null){
            //getArguments是初次构造进来的参数,而savedInstanceState是后续重生的时候进来的参数
            bundle = getArguments();
        }else{
            bundle = savedInstanceState;
        }

        if(bundle != null){
            postId = bundle.getInt("post_id");//文章id
            // A missing "pageStartIndex" keeps the 1-based start of 1.
            pageIndex = bundle.getInt("pageStartIndex",1);//起始索引从1开始
        }

        // Only a toast is shown here; loading still goes ahead with this id in initView.
        if(postId <= 0){
            NewsJumper.showToast(requireContext(),"没有获取到正确参数");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //结束正在请求的数据
        cancelRequests();
        if(viewModel != null){
            // Detaches the observer registered in observeDetail, so a late result cannot bind into
            // views that no longer exist.
            viewModel.getData().removeObserver(detailObserver);
        }
        // Only the last viewer opened is tracked, and it is dismissed and destroyed here.
        if(imagePopup != null){
            imagePopup.dismiss();
            imagePopup.destroy();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_now_info_detail_2;
    }

    /**
     * Paired with onMessageEvent, which refreshes the follow button whenever an event is
     * delivered.
     */
    @Override
    protected boolean useEventBus() {
        return true;
    }
}
