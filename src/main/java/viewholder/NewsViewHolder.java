/*
 * Looks up every view of a news row once, when the holder is made, so binding code sets the fields
 * directly without searching again. A countdown timer stored in countDownTimer can be stopped
 * through cancelCountdown. That call also clears the field, so calling it again, or with no timer
 * set, does nothing.
 */
package viewholder;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.melrenia.qjm.R;

/**
 * A news row (list_item_news): the normal part, the live part, and what both show.
 */
public class NewsViewHolder extends RecyclerView.ViewHolder {
    /**
     * findViewById gives null for any id the inflated layout lacks, so these final fields can
     * still be null.
     */
    public final TextView content, title, titleAlt, label, timeText, dateText, readCount, countdownText;
    public final View normalLayout, liveLayout;
    public final ImageView avatar, cover;
    public CountDownTimer countDownTimer;

    public NewsViewHolder(@NonNull View view) {
        super(view);
        content = view.findViewById(R.id.news_content);
        title = view.findViewById(R.id.news_title);
        titleAlt = view.findViewById(R.id.news_title_alt);
        label = view.findViewById(R.id.news_label);
        timeText = view.findViewById(R.id.news_time);
        dateText = view.findViewById(R.id.news_date);
        readCount = view.findViewById(R.id.news_read_count);
        countdownText = view.findViewById(R.id.news_countdown);
        normalLayout = view.findViewById(R.id.news_normal_layout);
        liveLayout = view.findViewById(R.id.news_live_layout);
        avatar = view.findViewById(R.id.news_avatar);
        cover = view.findViewById(R.id.news_cover);
    }

    public void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
