/*
 * Turns the pending entries into an ItemGroup, built with the policy's group settings, and a
 * callback list in the same order, then submits them through the client's group call. buildBatch
 * empties the batcher, so its Batch must be passed to send, and it returns null when nothing is
 * pending.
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
import model.ItemGroup;

import options.BatchOptions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import store.StoreCache;
import store.StoreClient;

public class ObjectBatcher  extends BaseBatcher{
    public Logger log3=LoggerFactory.getLogger(ObjectBatcher.class);

    public ObjectBatcher(StoreClient client, BatchConfig config, BatchOptions policy, Executor executor, BatchCallback cb, StoreCache<CacheKey, CachedValue> cache, Semaphore limiter, Semaphore slots){
        super(client,config,policy,executor,cb,cache,limiter,slots);
    }

    @Override
    public Batch buildBatch(){

        if(this.pending.size() > 0) {
            // The group settings come from the policy at each build.
            var _rec=new ItemGroup(this.policy.getGroupSettings()) ;
            var _data=new ArrayList<EntryCallback>(this.pending.size()) ;
            for(var _e : this.pending){
                _rec.add(_e.item);
                _data.add(_e.callback) ;
            }
            // Runs after copying, so limits and duplicate tracking reset for the next batch.
            this.clear();

            return  new Batch(_rec,_data) ;
        }
        return null ;
    }

    @Override
    public void send(Batch batch){
        // The cast holds only for a Batch built by this class.
        var _rec=(ItemGroup)batch.getRequest();
        var _data=batch.getCallbacks();
        client.submitGroup(_rec,this.worker.create(_data));
    }

}
