/*
 * Collects batch entries until a byte-size limit, an entry-count limit or a repeated item key
 * stops them, so that subclasses can turn the pending list into one request. tryAdd checks size,
 * then count, then duplicates, and only then appends the entry and updates usedSize and count.
 * clear resets pending, seen and both counters together. The constructor builds one callback
 * factory from the same client, semaphores, cache, executor, callback and policy, and subclasses
 * use it when sending.
 */
package app.batch;

import core.BatchConfig;
import core.BatchEntry;
import core.Batcher;
import core.CachedValue;
import core.CallbackFactory;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.Executor;
import java.util.concurrent.Semaphore;

import model.CacheKey;
import model.ItemKey;

import options.BatchOptions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import store.StoreCache;
import store.StoreClient;

public abstract class BaseBatcher implements Batcher {
    public Logger log= LoggerFactory.getLogger(BaseBatcher.class);

    public StoreClient client;
    public BatchConfig config;
    public BatchOptions policy;
    public Executor executor;
    public BatchCallback callback;
    public StoreCache<CacheKey, CachedValue> cache;
    public Semaphore limiter;
    public Semaphore slots;
    public boolean allowDuplicates;
    public int usedSize;
    public int count;
    public List<BatchEntry> pending=new LinkedList<>();
    public ConcurrentSkipListSet<ItemKey> seen=new ConcurrentSkipListSet<>();
    public CallbackFactory worker;

    public BaseBatcher(StoreClient client, BatchConfig config, BatchOptions policy, Executor executor, BatchCallback cb, StoreCache<CacheKey, CachedValue> cache, Semaphore limiter, Semaphore slots) {
        this.client=client;
        this.config=config;
        this.policy=policy ;
        this.executor=executor;
        this.callback=cb;
        this.cache=cache ;
        this.limiter=limiter ;
        this.slots=slots ;
        this.usedSize=0;
        this.count=0;
        // Read once here, and tryAdd checks only this field.
        this.allowDuplicates=policy.isDuplicateAllowed();
        // The factory shares every dependency passed to the constructor, so callbacks it creates
        // use the same limiter and slots semaphores as this batcher.
        this.worker= new DefaultCallbackFactory(client,limiter,cache,executor,cb,policy,slots) ;

    }
    @Override
    public int getCount(){ return this.count ; }

    @Override
    public void clear(){
        this.pending.clear();
        // Clearing seen lets a key that was already batched be added again to the next batch.
        this.seen.clear();
        this.usedSize=0;
        this.count=0;
    }

    @Override
    public boolean tryAdd(BatchEntry entry){
        // Example: with maxSize 100 and usedSize 90, an item of size 15 gives 105 and is refused,
        // while one of size 10 reaches exactly 100 and is accepted. A refusal changes no state.
        if(this.usedSize+entry.item.getSize() > this.config.getMaxSize()){
            // if max size exceeded, don't bother to try
            return false;
        }
        // Because the test is >=, at most maxCount entries are held, and a maxCount of 0 refuses
        // every entry.
        if(this.count >= this.config.getMaxCount()){
            // if max count exceeded, don't bother to try
            return false;
        }
        if(!this.allowDuplicates) {
            if (this.seen.contains(entry.item.getKey())) {
                // duplicates not allowed and already seen, ignore
                return false;
            }
            // mark as seen
            this.seen.add(entry.item.getKey());
        }

        // no dup or dup allowed, add to pending
        this.pending.add(entry);
        this.usedSize+=entry.item.getSize();
        this.count+=1;

        return true;
    }
}
