/*
 * Names the lists a NodeSearcher can report a match from.
 */
package cn.melrenia.qjm.ui.command.newwindow

/**
 * 搜索范围
 */
enum class SearchArea{
    ALL,
    XSQ,
    CATALOG,
    MENU
}
