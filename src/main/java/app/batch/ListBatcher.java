/*
 * Turns the pending entries into an ItemList and a callback list in the same order, then submits
 * them through the client's list call. buildBatch empties the batcher, so the returned Batch must
 * be passed to send. Calling buildBatch again before any tryAdd returns null.
 */
package app.batch;

import core.Batch;
import core.BatchConfig;
import core.CachedValue;
import core.EntryCallback;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Semaphore;

import model.CacheKey;
import model.ItemList;

import options.BatchOptions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import store.StoreCache;
import store.StoreClient;

public class ListBatcher extends BaseBatcher {
    public Logger log2= LoggerFactory.getLogger(ListBatcher.class);

    public ListBatcher(StoreClient client, BatchConfig config, BatchOptions policy, Executor executor, BatchCallback cb, StoreCache<CacheKey, CachedValue> cache, Semaphore limiter, Semaphore slots){
        super(client,config,policy,executor,cb,cache,limiter,slots);
    }

    @Override
    public Batch buildBatch(){

        // Returns null when nothing is pending, so callers must check before calling send.
        if(this.pending.size() > 0) {
            var _rec = new ItemList();

            var _data = new ArrayList<EntryCallback>(this.pending.size());
            for (var _e : this.pending) {
                _rec.add(_e.item);
                _data.add(_e.callback);
            }
            // Runs after copying, so the entries now live only in the Batch, and size, count and
            // duplicate tracking start fresh.
            this.clear();

            return new Batch(_rec, _data);
        }
        return null ;
    }

    @Override
    public void send(Batch batch){
        // The cast holds only for a Batch built by this class.
        var _rec=(ItemList)batch.getRequest();
        var _data=batch.getCallbacks() ;
        // The worker wraps the per-entry callbacks for the submission.
        client.submitList(_rec,this.worker.create(_data));
    }

}
