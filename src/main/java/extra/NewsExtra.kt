/*
 * Holds a news row's optional text style, read by NewsEntity.parse from a post's "extra".
 */
package extra

class NewsExtra(val textStyle: TextStyle?) {
    class TextStyle(val maxLines: Int)
}
