// Stand-in for the leanback UI toolkit's ListRow: a row type that ListRowPresenter shows.
package android.support.v17.leanback.widget;

/**
 * Holds no header or adapter, unlike leanback's ListRow.
 */
public class ListRow {
}
