/*
 * Fills a news list row's views from one entity: a normal or live section, an avatar or label, the
 * entity title as content with optional keyword highlighting, a cover image, the source title, a
 * read count or live countdown, and the time. bind is the entry point; it picks the section by the
 * entity's layout flags, then runs the shared binders in a fixed order. Image sizes and the date
 * colour are read from resources once, in the constructor. A live countdown runs on a
 * CountDownTimer kept on the holder. When the context is a LifecycleOwner, every holder that
 * started one is tracked so all timers can be cancelled on ON_DESTROY.
 */
package cn.melrenia.qjm.adapter.repository;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.common.NewsJumper;
import cn.melrenia.qjm.common.StringUtils;

import extra.NewsExtra;
import viewholder.NewsViewHolder;
import live.LiveNewsEntity;
import imageload.ImageRequestOptions;
import model.NewsEntity;
import model.NewsLabel;
import model.NewsType;
import highlight.HighlightRange;
import highlight.HighlightableNewsEntity;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import base.BaseListRepo;

/**
 * 新闻列表项绑定
 */
public class ListNormalNewsRepo<Holder extends NewsViewHolder,Entity extends NewsEntity>
        extends BaseListRepo<Holder,Entity> {
    /**
     * Pixel sizes from dimension resources, passed to imageUrlBuilder.build as the requested cover
     * width and height.
     */
    protected int imageWidth; // 默认新闻图片宽度，用于裁剪图片
    protected int imageHeight; // 默认新闻图片高度，用于裁剪图片

    /**
     * Starts at 0 and is filled lazily from the first compact-text entity whose extra carries a
     * text style; once positive it is never read again, so every later compact row uses that first
     * value.
     */
    protected int compactMaxLines; // 默认新闻内容最大行数，用于多行展示

    /**
     * Used as both width and height, so avatar URLs always request a square image.
     */
    protected int avatarSize; // 默认头像大小，用于裁剪图片

    /**
     * Colour countdownText is reset to on every bind, since a running countdown turns it red.
     */
    protected int dateColor; // 新闻日期颜色

    public ListNormalNewsRepo(Context context) {
        super(context);



        imageWidth = context.getResources().getDimensionPixelSize(R.dimen.news_list_image_width);
        imageHeight = context.getResources().getDimensionPixelSize(R.dimen.news_list_image_height);
        avatarSize = context.getResources().getDimensionPixelSize(R.dimen.main_list_author_avator_width_height);

        dateColor = ContextCompat.getColor(context, R.color.news_date_color);
    }

    @Override
    public void bind(Holder holder, Entity entity) {
        // The two checks are independent: if both flags are true, both run and the live section
        // ends up visible; if neither is true, a recycled holder keeps whatever section it showed
        // before.
        if (entity.isNormalLayout()) {
            showNormalLayout(holder, entity);
            bindAvatar(holder, entity);
        }
        if (entity.isLiveLayout()) {
            showLiveLayout(holder, entity);
            bindLabel(holder, entity);
        }

        // These binders run for every entity whatever its layout, so each must also reset views it
        // does not fill.
        bindContent(holder, entity);
        bindCover(holder, entity);
        bindTitle(holder, entity);
        bindReadCount(holder, entity);
        bindTime(holder, entity);
    }






    // ****************************************************
    //          绑定文本数据
    //*****************************************************

    /**
     * 绑定时间标签
     * @param holder 目标
     * @param entity 数据实体
     */
    protected void bindTime(Holder holder, Entity entity) {
        // Both views get the same formatted string.
        holder.timeText.setText(StringUtils.formatDate(entity.getTime()));
        holder.dateText.setText(StringUtils.formatDate(entity.getTime()));
    }

    /**
     * 设置阅读量
     * @param holder 目标
     * @param entity 数据实体
     */
    protected void bindReadCount(Holder holder, Entity entity) {
        // 普通新闻阅读量
        holder.readCount.setText(entity.getReadCount()+" 阅读");
        // Read count is written first so the row shows it whenever no countdown ends up running.
        holder.countdownText.setText(entity.getReadCount()+" 阅读");
        // A recycled row may still run the countdown of the live item it showed before.
        holder.cancelCountdown();
        // Undo the red colour a previous countdown's onTick may have left on this view.
        holder.countdownText.setTextColor(dateColor);

        // 直播新闻倒计时
        if (entity.getType() == NewsType.LiveStatus.Live && entity instanceof LiveNewsEntity) {
            // Stays 0 when the end time is missing or cannot be parsed, so no countdown starts.
            // Example: an end time 90 seconds from now gives 90000 ms and a timer is started.
            long remainingTime = 0;
            long now = new Date().getTime();
            String endTimeStr = ((LiveNewsEntity) entity).getEndTime();
            if (!StringUtils.isEmpty(endTimeStr)) {
                Date endTime = StringUtils.parseDate(endTimeStr);
                if (endTime != null) {
                    remainingTime = endTime.getTime() - now;
                }
            }
            if (remainingTime>0) {
                startCountdown(holder, remainingTime, new CountdownCallback() {
                    @Override
                    public void onTick(String hours, String minutes, String seconds) {
                        // The three parts come from startCountdown's split of the remaining whole
                        // seconds.
                        String timeStr = String.format(countdownFormat, hours, minutes, seconds);
                        holder.countdownText.setTextColor(context.getColor(R.color.listitem_red));
                        holder.countdownText.setText(timeStr);
                    }

                    @Override
                    public void onFinish() {
                        holder.countdownText.setTextColor(context.getColor(R.color.news_date_color));
                        // At the end the view returns to the read-count text and the date colour.
                        holder.countdownText.setText( entity.getReadCount()+" 阅读");
                    }
                });
            }
        }
    }

    private final String countdownFormat = "直播倒计时：%s时%s分%s秒";

    /**
     * 绑定内容
     * @param holder 目标
     * @param entity 数据源
     */
    protected void bindContent(Holder holder, Entity entity) {
        // Content shows the entity's own title; bindTitle shows the source entity's title in
        // separate views.
        String content = entity.getTitle();
        if (StringUtils.isEmpty(content)) {
            // Only visibility changes here, so the old text stays in the hidden view.
            holder.content.setVisibility(View.GONE);
            return;
        }

        // 高亮关键词
        if (entity instanceof HighlightableNewsEntity) {
            HighlightableNewsEntity highlightableEntity = (HighlightableNewsEntity) entity;
            List<HighlightRange> keywords = highlightableEntity.getHighlights();
            // Not null here, because content was checked as non-empty above; highlighted rows skip
            // the max-lines logic entirely.
            SpannableString ret = buildHighlightedText(content, keywords);
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setText(ret);
        }
        else {
            if (entity.getDisplayType() == NewsType.DisplayType.TYPE_COMPACT_TEXT) {
                if (compactMaxLines<=0) {
                    NewsExtra extra = entity.getExtra();
                    if (extra != null && extra.getTextStyle() != null) {
                        compactMaxLines = extra.getTextStyle().getMaxLines();
                    }
                }
                // Non-compact rows never reset max lines, so a recycled holder keeps the last
                // value set on it.
                if (compactMaxLines>0 && compactMaxLines != holder.content.getMaxLines()) {
                    holder.content.setMaxLines(compactMaxLines);
                }
            }
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setText(content);
        }
    }

    /**
     * 构建高亮文本（支持多关键词）
     * @param highlights 高亮范围
     */
    protected SpannableString buildHighlightedText(String text, List<HighlightRange> highlights) {
        // Empty or null text returns null and no spans are built.
        if (!StringUtils.isEmpty(text)) {
            SpannableString spannableString = new SpannableString(text);
            for(HighlightRange highlight : highlights) {
                // Each key is used as a span start and its value as the exclusive span end.
                Map<Integer, Integer> matches = StringUtils.findMatches(text, highlight.getKeyword());
                for(int startPos : matches.keySet()) {
                    ForegroundColorSpan highlightSpan = new ForegroundColorSpan(
                            context.getColor(R.color.listitem_highlight)
                    );

                    // A separate span is added for every match of every keyword, so overlapping
                    // ranges each carry their own colour span. INCLUSIVE_EXCLUSIVE means text
                    // inserted at a span's start takes the colour and text inserted at its end
                    // does not.
                    spannableString.setSpan(
                            highlightSpan,
                            startPos,
                            matches.get(startPos),
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    );
                }
            }
            return spannableString;
        }

        return null;
    }

    /**
     * 绑定标题
     * @param holder 目标
     * @param entity 数据实体
     */
    protected void bindTitle(Holder holder, Entity entity) {
        // Nothing is shown when the source is missing or its title is empty.
        NewsEntity data = entity.getSource();
        if (data != null && !StringUtils.isEmpty(data.getTitle())) {
            holder.title.setText(data.getTitle());
            holder.titleAlt.setText(data.getTitle());
            // Only the main title gets the jump click; titleAlt gets text only.
            setJumpClick(holder.title, entity);
        } else {
            // Clear both text and listener so a recycled row cannot show or open the previous
            // item's source.
            holder.title.setText("");
            holder.title.setOnClickListener(null);
            holder.titleAlt.setText("");
        }
    }



    /**
     * 绑定标签
     * @param holder 目标
     * @param entity 数据实体
     */
    protected void bindLabel(Holder holder, Entity entity) {
        NewsLabel label = entity.getLabel();
        if (label != null && label.isVisible()) {
            holder.label.setVisibility(View.VISIBLE);
            holder.label.setText(label.getText());
            // Colours are only applied when given, so a label without them keeps the colours set
            // by an earlier bind of this holder.
            if (!StringUtils.isEmpty(label.getTextColor()))
                holder.label.setTextColor(Color.parseColor(label.getTextColor()));
            if (!StringUtils.isEmpty(label.getBackgroundColor()))
                holder.label.setBackgroundColor(Color.parseColor(label.getBackgroundColor()));
        } else {
            holder.label.setVisibility(View.GONE);
        }
    }


    /**
     * 展示普通新闻布局
     * @param holder 持有者
     * @param entity 数据实体
     */
    protected void showNormalLayout(Holder holder, Entity entity) {
        // Shows the normal section and hides the live one.
        holder.normalLayout.setVisibility(View.VISIBLE);
        holder.liveLayout.setVisibility(View.GONE);
    }

    /**
     * 展示直播新闻布局
     * @param holder 持有者
     * @param entity 数据实体
     */
    protected void showLiveLayout(Holder holder, Entity entity) {
        // Mirror of showNormalLayout: hides the normal section and shows the live one.
        holder.normalLayout.setVisibility(View.GONE);
        holder.liveLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the source entity's image into a circular avatar, with a placeholder while loading and
     * a fallback drawable on error.
     */
    protected void bindAvatar(Holder holder, Entity entity) {
        if (entity.getSource() != null) {
            String url = entity.getSource().getImageUrl();
            if (!StringUtils.isEmpty(url)) {
                // 构建头像URL
                String imageUrl = imageUrlBuilder.build(url, avatarSize, avatarSize);

                // 加载头像
                ImageRequestOptions options = ImageRequestOptions.create(R.drawable.defalut_circle_normal)
                                                .error(R.drawable.ic_account_circle_33)
                                                .circle();
                imageLoader.load(holder.avatar, options, imageUrl);

                // Set after loading; setJumpClick attaches the listener only if the avatar is
                // visible at this moment.
                setJumpClick(holder.avatar, entity);
                return;
            }
        }

        // Reached when there is no source or no URL; the image and click are cleared so a recycled
        // row does not keep the old avatar.
        imageLoader.clear(holder.avatar);
        holder.avatar.setOnClickListener(null);
    }

    /**
     * 绑定封面
     * @param holder 目标
     * @param entity 数据实体
     */
    protected void bindCover(Holder holder, Entity entity) {
        // A cover is shown only when the entity has an image URL; otherwise the view is cleared
        // and removed from layout.
        if (!StringUtils.isEmpty(entity.getImageUrl())) {
            // 构建封面URL
            String imageUrl = imageUrlBuilder.build(entity.getImageUrl(), imageWidth, imageHeight);
            // 加载封面
            holder.cover.setVisibility(View.VISIBLE);
            imageLoader.loadUrl(holder.cover, imageUrl);
            // Records the sized URL that was requested, not the raw entity URL.
            loadedUrls.add(imageUrl);
        } else {
            imageLoader.clear(holder.cover);
            holder.cover.setVisibility(View.GONE);
        }
    }

    /**
     * 设置点击事件
     * @param v 事件目标
     * @param entity 数据实体
     */
    protected void setJumpClick(View v, Entity entity) {
        // A view that is not visible at bind time gets its listener removed instead.
        if (v != null && v.getVisibility() == View.VISIBLE) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens entity.getSource(), captured when the listener was set, using the
                    // clicked view's context.
                    NewsJumper.jump(v.getContext(), entity.getSource());
                }
            });
        } else {
            if (v != null) v.setOnClickListener(null);
        }
    }

    /**
     * 开始倒计时
     * @param duration 总时长（毫秒）
     * @param callback 回调接口，用于更新文字
     */
    protected void startCountdown(Holder holder, long duration, CountdownCallback callback) {
        // bindReadCount only passes positive durations; other callers with zero or less get
        // onFinish right away.
        if (duration > 0) {
            // Stops any earlier timer first so two timers never write to the same views.
            holder.cancelCountdown();

            // Ticks every 1000 ms until the duration runs out.
            holder.countDownTimer = new CountDownTimer(duration, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // 更新时间文字

                    long totalSeconds = millisUntilFinished / 1000;
                    // Integer division drops leftover milliseconds, e.g. 1999 ms becomes 1 second;
                    // data[0], data[1] and data[2] are passed as hours, minutes and seconds.
                    String[] data = StringUtils.splitDuration(totalSeconds);
                    callback.onTick(data[0], data[1], data[2]);
                }

                @Override
                public void onFinish() {
                    // 倒计时结束
                    holder.cancelCountdown();
                    // The holder's timer is cleared before the callback restores the read-count
                    // text.
                    callback.onFinish();
                }
            }.start();
        } else {
            callback.onFinish();
        }

        // The holder is tracked even when no timer was started.
        if (context instanceof LifecycleOwner) {
            countdownHolders.add(holder);
            // Removing and then adding again keeps one registration of the shared observer,
            // however many countdowns start.
            if (lifecycleObserver != null) {
                ((LifecycleOwner) context).getLifecycle().removeObserver(lifecycleObserver);
            } else {
                lifecycleObserver = new LifecycleEventObserver() {
                    @Override
                    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                        // On destroy, every tracked holder's timer is cancelled and the observer
                        // unregisters itself.
                        if (event == Lifecycle.Event.ON_DESTROY) {
                            try {
                                for (Holder counting : countdownHolders) counting.cancelCountdown();
                                ((LifecycleOwner)context).getLifecycle().removeObserver(lifecycleObserver);
                            } catch (Exception ex) {
                                // A failure while cancelling is only printed, so destruction
                                // carries on.
                                ex.printStackTrace();
                            }
                        }
                    }
                };
            }

            ((LifecycleOwner) context).getLifecycle().addObserver(lifecycleObserver);
        }
    }

    /**
     * Created on the first countdown under a LifecycleOwner context and shared by all later ones.
     */
    private LifecycleEventObserver lifecycleObserver;

    // Every holder that ran a countdown, all cancelled when the screen is destroyed.
    private final Set<Holder> countdownHolders = new HashSet<>();

    /**
     * Receives the hours, minutes and seconds strings on each tick and one call when the countdown
     * ends.
     */
    abstract static class CountdownCallback {
        public abstract void onTick(String hours, String minutes, String seconds);
        public abstract void onFinish();
    }


}
