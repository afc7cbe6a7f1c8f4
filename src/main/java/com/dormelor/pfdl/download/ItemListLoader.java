/*
 * Singleton that loads search results page by page into an in-memory list backing a RecyclerView
 * adapter. startLoad runs one LoadTask at a time on a single-thread executor. The task runs
 * Searcher off the UI thread, then on the UI thread it appends the page, or replaces the list for
 * page 0, and notifies the adapter and the callback. The loadTask field is the busy flag, set in
 * onPreExecute and cleared after delivery or cancellation. A page shorter than 20 entries sets
 * exhausted, which stops loadPage.
 */
package com.dormelor.pfdl.download;

import android.os.AsyncTask;

import androidx.recyclerview.widget.RecyclerView;

import com.a.b.search.FileEntry;
import com.a.b.search.SearchParams;
import com.a.b.search.Searcher;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ItemListLoader {

    public SearchParams query;
    private final List<FileEntry> items;
    private final Executor executor = Executors.newSingleThreadExecutor();
    private RecyclerView.Adapter adapter;
    private LoadTask loadTask;
    /**
     * Reset by each startLoad and set by a short page.
     */
    private boolean exhausted = false;

    private ItemListLoader() {
        query = new SearchParams().setQuery("");
        items = new ArrayList<>();
    }

    public static ItemListLoader getInstance() {
        return InstanceHolder.instance;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    public int getCount() {
        return this.items.size();
    }

    public FileEntry getItem(int pos) {
        return this.items.get(pos);
    }

    /**
     * Returns false while another load is running; on success it replaces the stored query and
     * clears exhausted.
     */
    public boolean startLoad(SearchParams query, int startPage, LoadCallback callback) {
        if (loadTask != null) {
            return false;
        }

        this.query = query;
        this.exhausted = false;
        // executeOnExecutor calls onPreExecute on this thread before returning, so loadTask is
        // already set and an immediate second call returns false.
        new LoadTask(startPage, callback).executeOnExecutor(executor, query);
        return true;
    }

    /**
     * Returns false once a short page has marked the results exhausted, or while a load is running.
     */
    public boolean loadPage(int nextPage, LoadCallback callback) {
        if (exhausted) {
            return false;
        }

        return startLoad(query, nextPage, callback);
    }

    public void cancelLoad() {
        if (loadTask != null) {
            // After cancel, onCancelled runs instead of onPostExecute, so the callback gets
            // onEmpty and the busy flag is cleared.
            loadTask.cancel(true);
        }
    }

    public abstract static class LoadCallback {
        public abstract void onLoaded(List<FileEntry> entryList);

        public void onEmpty() {
        }
    }

    private class LoadTask extends AsyncTask<SearchParams, FileEntry, List<FileEntry>> {

        private final int page;
        private final LoadCallback callback;

        public LoadTask(int page, LoadCallback callback) {
            this.page = page;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            loadTask = this;
            super.onPreExecute();
        }

        @Override
        protected List<FileEntry> doInBackground(SearchParams... query) {
            return queryItems(query); //blocking;
        }

        protected List<FileEntry> queryItems(SearchParams... query) {
            // Only the first SearchParams is used; the page comes from the task.
            return new Searcher().search(query[0], page);
        }

        @Override
        protected void onPostExecute(List<FileEntry> list) {
            deliverResult(list);
            super.onPostExecute(list);

            loadTask = null;
        }

        protected void deliverResult(List<FileEntry> list) {
            // Fewer than 20 results means there is nothing more to load.
            if (list.size() < 20) {
                exhausted = true;
            }

            // Request to reload list from head.
            if (page == 0) {
                // Page 0 replaces the list; any other page appends to it.
                items.clear();
            }

            items.addAll(list);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            // The callback receives only this page, not the accumulated list.
            callback.onLoaded(list);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            callback.onEmpty();
            // Cleared after onEmpty so a new load can start.
            loadTask = null;
        }
    }

    private static final class InstanceHolder {
        private static final ItemListLoader instance = new ItemListLoader();
    }

}
