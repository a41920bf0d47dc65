package highlight

import model.NewsEntity

class HighlightRange(val keyword: String)

/**
 * A row whose title shows its keywords highlighted.
 */
class HighlightableNewsEntity(entity: NewsEntity, val highlights: List<HighlightRange>) : NewsEntity(
    entity.id, entity.title, entity.imageUrl, entity.readCount, entity.time, entity.type,
    entity.displayType, entity.extra, entity.label, entity.source, entity.link
)
