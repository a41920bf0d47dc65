package live

import extra.NewsExtra
import model.NewsEntity
import model.NewsLabel
import model.NewsType

/**
 * A live post, running until its end time.
 */
class LiveNewsEntity(
    id: Int, title: String?, imageUrl: String?, readCount: Int, time: String?, displayType: NewsType.DisplayType,
    extra: NewsExtra?, label: NewsLabel?, source: NewsEntity?, val endTime: String?
) : NewsEntity(id, title, imageUrl, readCount, time, NewsType.LiveStatus.Live, displayType, extra, label, source)
