/*
 * Stand-in for room-paging's LimitOffsetPagingSource, which is served only with a Room newer than
 * this build can take: a PagingSource over a Room query that pages it with LIMIT/OFFSET and
 * invalidates itself when one of its tables changes. Written from its callers (the DAO _Impl files).
 */
package androidx.room.paging

import android.database.Cursor
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import java.util.concurrent.Callable
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext

abstract class LimitOffsetPagingSource<Value : Any>(
    private val sourceQuery: RoomSQLiteQuery,
    private val db: RoomDatabase,
    vararg tables: String
) : PagingSource<Int, Value>() {

    private val observer = object : InvalidationTracker.Observer(arrayOf(*tables)) {
        override fun onInvalidated(tables: Set<String>) = invalidate()
    }

    private val observing = AtomicBoolean(false)

    /** Turns the rows of one page into items. */
    protected abstract fun convertRows(cursor: Cursor): List<Value>

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Value> =
        withContext(db.queryExecutor.asCoroutineDispatcher()) {
            // Weakly held, so the tracker lets go of a source nobody uses any more.
            if (observing.compareAndSet(false, true)) db.invalidationTracker.addWeakObserver(observer)
            val page = db.runInTransaction(Callable { loadPage(params) })
            if (invalid) LoadResult.Invalid() else page
        }

    private fun loadPage(params: LoadParams<Int>): LoadResult.Page<Int, Value> {
        val count = run("SELECT COUNT(*) FROM ( ${sourceQuery.sql} )", null) {
            if (it.moveToFirst()) it.getInt(0) else 0
        }
        val key = params.key ?: 0
        val (offset, limit) = when (params) {
            is LoadParams.Prepend -> (key - minOf(key, params.loadSize)) to minOf(key, params.loadSize)
            is LoadParams.Append -> key to params.loadSize
            // A refresh past the end (rows were deleted) shows the last page instead.
            is LoadParams.Refresh -> maxOf(0, minOf(key, count - params.loadSize)) to params.loadSize
        }
        val rows = run("SELECT * FROM ( ${sourceQuery.sql} ) LIMIT ? OFFSET ?", limit to offset) {
            convertRows(it)
        }
        val end = offset + rows.size
        return LoadResult.Page(
            rows,
            if (offset > 0) offset else null,
            if (end < count) end else null,
            offset,
            maxOf(0, count - end)
        )
    }

    // Runs sql with the source query's arguments, then limit and offset when given.
    private fun <T> run(sql: String, limitOffset: Pair<Int, Int>?, read: (Cursor) -> T): T {
        val argCount = sourceQuery.argCount
        val query = RoomSQLiteQuery.acquire(sql, argCount + if (limitOffset == null) 0 else 2)
        query.copyArgumentsFrom(sourceQuery)
        if (limitOffset != null) {
            query.bindLong(argCount + 1, limitOffset.first.toLong())
            query.bindLong(argCount + 2, limitOffset.second.toLong())
        }
        val cursor = db.query(query)
        try {
            return read(cursor)
        } finally {
            cursor.close()
            query.release()
        }
    }

    override fun getRefreshKey(state: PagingState<Int, Value>): Int? =
        state.anchorPosition?.let { maxOf(0, it - state.config.initialLoadSize / 2) }
}
