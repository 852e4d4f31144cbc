/*
 * Throttles metadata writes per identifier, using a byte-weighted cache that remembers when each
 * identifier was last written. a(...) sends a row to the RowWriter only once that time is at least
 * d seconds old, and d(...) records a time without writing. b() flushes the writer.
 */
package com.alicloud.openservices.tablestore.timestream.internal;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.Weigher;

import java.util.concurrent.TimeUnit;

import model.TimestreamIdentifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import table.RowChange;

import writer.RowWriter;

public class a_2 {
  public Logger a = LoggerFactory.getLogger(a_2.class);
  public String b;
  public long d;
  public Cache<TimestreamIdentifier, Long> c;
  public RowWriter e;

  public a_2(String metaTableName, long ttlSeconds, long maxCacheBytes, RowWriter writer) {
    this.b = metaTableName;
    this.d = ttlSeconds;
    c = CacheBuilder.newBuilder()
        .g(ttlSeconds, TimeUnit.SECONDS)
        .weigher(new Weigher<TimestreamIdentifier, Long>() {
          // key size plus 8 bytes for the Long value
          @Override
          public int weigh(TimestreamIdentifier key, Long value) {
            return key.getDataSize() + 8;
          }
        })
        .C(maxCacheBytes)
        .build();

    this.e = writer;
  }

  public void a(TimestreamIdentifier key, long timeInMicros) {
    // With d = 60 and a cached time of 1,000,000 µs, calls before 61,000,000 µs return early
    // without writing.
    Long lastUpdate = c.getIfPresent(key);
    // skip while the last update is still within the interval
    if (lastUpdate != null &&
        lastUpdate + TimeUnit.SECONDS.toMicros(d) > timeInMicros) {
      return;
    }
    RowChange rowChange = c_2.j(b, key, timeInMicros);
    if (!e.addRowChange(rowChange)) {
      a.error("Failed update meta: " + key.toString());
    } else {
      // The time is cached only after the writer accepts the row, so a rejected row is tried again
      // on the next call.
      c.put(key, timeInMicros);
    }
  }

  public void b() {
    e.flush();
  }

  public Long c(TimestreamIdentifier key) {
    return c.getIfPresent(key);
  }

  public void d(TimestreamIdentifier key, long timeInMicros) {
    Long lastUpdate = c.getIfPresent(key);
    // Keeps the cached time from moving backward, so an older time is ignored.
    if (lastUpdate == null || lastUpdate <= timeInMicros) {
      c.put(key, timeInMicros);
    }
  }
}
