/*
 * Stand-in for LimitOffsetPagingSource of androidx.room:room-paging. The room-paging line that
 * matches room-runtime 2.6.1 is not served, and the served 2.8 line needs room 2.7. This pages a
 * Room query by LIMIT and OFFSET, keyed by row offset, and invalidates itself when one of the
 * given tables changes.
 */
package androidx.room.paging;

import android.database.Cursor;

import androidx.paging.PagingSource;
import androidx.paging.PagingState;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.coroutines.Continuation;

public abstract class LimitOffsetPagingSource<Value> extends PagingSource<Integer, Value> {
    private final RoomSQLiteQuery sourceQuery;
    private final RoomDatabase db;
    private final InvalidationTracker.Observer observer;
    private final AtomicBoolean observing = new AtomicBoolean(false);

    protected LimitOffsetPagingSource(RoomSQLiteQuery sourceQuery, RoomDatabase db, String... tables) {
        this.sourceQuery = sourceQuery;
        this.db = db;
        this.observer = new InvalidationTracker.Observer(tables) {
            @Override
            public void onInvalidated(Set<String> changedTables) {
                invalidate();
            }
        };
    }

    protected abstract List<Value> convertRows(Cursor cursor);

    /**
     * Runs on the caller's thread. A prepend key is the offset where the page after it starts.
     */
    @Override
    public Object load(LoadParams<Integer> params, Continuation<? super LoadResult<Integer, Value>> continuation) {
        if (observing.compareAndSet(false, true)) {
            db.getInvalidationTracker().addWeakObserver(observer);
        }
        int key = params.getKey() == null ? 0 : params.getKey();
        int limit = params.getLoadSize();
        int offset = key;
        if (params instanceof LoadParams.Prepend) {
            limit = Math.min(key, limit);
            offset = key - limit;
        }
        int argCount = sourceQuery.getArgCount();
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM ( " + sourceQuery.getSql() + " ) LIMIT ? OFFSET ?", argCount + 2);
        query.copyArgumentsFrom(sourceQuery);
        query.bindLong(argCount + 1, limit);
        query.bindLong(argCount + 2, offset);
        List<Value> data;
        Cursor cursor = db.query(query);
        try {
            data = convertRows(cursor);
        } finally {
            cursor.close();
            query.release();
        }
        Integer prevKey = offset > 0 ? offset : null;
        Integer nextKey = data.size() < limit ? null : offset + data.size();
        return new LoadResult.Page<Integer, Value>(data, prevKey, nextKey);
    }

    @Override
    public Integer getRefreshKey(PagingState<Integer, Value> state) {
        Integer anchor = state.getAnchorPosition();
        return anchor == null ? null : Math.max(0, anchor - state.getConfig().initialLoadSize / 2);
    }
}
