/*
 * Stand-in for the table service (Aliyun TableStore), which can't be had here: a client under the
 * SDK's own SyncClientInterface that keeps the tables in one JSON file, so every install that points
 * at the same file sees the same rows. It serves the five calls that the app makes
 * (createRangeIterator, getRange, putRow, updateRow, batchWriteRow) with the service's semantics:
 * a put replaces the row, an update creates or merges it, a delete removes it, and ranges are read
 * in primary-key order. Any other call throws UnsupportedOperationException.
 */
package stubs.tablestore;

import com.alicloud.openservices.tablestore.SyncClientInterface;
import com.alicloud.openservices.tablestore.core.utils.Pair;
import com.alicloud.openservices.tablestore.model.BatchWriteRowRequest;
import com.alicloud.openservices.tablestore.model.BatchWriteRowResponse;
import com.alicloud.openservices.tablestore.model.Column;
import com.alicloud.openservices.tablestore.model.ColumnType;
import com.alicloud.openservices.tablestore.model.ColumnValue;
import com.alicloud.openservices.tablestore.model.ConsumedCapacity;
import com.alicloud.openservices.tablestore.model.CapacityUnit;
import com.alicloud.openservices.tablestore.model.GetRangeRequest;
import com.alicloud.openservices.tablestore.model.GetRangeResponse;
import com.alicloud.openservices.tablestore.model.PrimaryKey;
import com.alicloud.openservices.tablestore.model.PrimaryKeyColumn;
import com.alicloud.openservices.tablestore.model.PrimaryKeyType;
import com.alicloud.openservices.tablestore.model.PrimaryKeyValue;
import com.alicloud.openservices.tablestore.model.PutRowRequest;
import com.alicloud.openservices.tablestore.model.PutRowResponse;
import com.alicloud.openservices.tablestore.model.RangeIteratorParameter;
import com.alicloud.openservices.tablestore.model.Response;
import com.alicloud.openservices.tablestore.model.Row;
import com.alicloud.openservices.tablestore.model.RowChange;
import com.alicloud.openservices.tablestore.model.RowDeleteChange;
import com.alicloud.openservices.tablestore.model.RowPutChange;
import com.alicloud.openservices.tablestore.model.RowUpdateChange;
import com.alicloud.openservices.tablestore.model.UpdateRowRequest;
import com.alicloud.openservices.tablestore.model.UpdateRowResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class LocalTableStoreClient {
    private final File file;

    private LocalTableStoreClient(File file) {
        this.file = file;
    }

    public static SyncClientInterface create(String path) {
        LocalTableStoreClient client = new LocalTableStoreClient(new File(path));
        return (SyncClientInterface) Proxy.newProxyInstance(SyncClientInterface.class.getClassLoader(),
                new Class<?>[]{SyncClientInterface.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "createRangeIterator": return client.range((RangeIteratorParameter) args[0]).iterator();
                        case "getRange": return client.getRange((GetRangeRequest) args[0]);
                        case "putRow": return client.putRow((PutRowRequest) args[0]);
                        case "updateRow": return client.updateRow((UpdateRowRequest) args[0]);
                        case "batchWriteRow": return client.batchWriteRow((BatchWriteRowRequest) args[0]);
                        case "toString": return "LocalTableStoreClient(" + path + ")";
                        default: throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    private List<Row> range(RangeIteratorParameter p) {
        return rows(p.getTableName(), p.getInclusiveStartPrimaryKey(), p.getExclusiveEndPrimaryKey());
    }

    private GetRangeResponse getRange(GetRangeRequest request) {
        GetRangeResponse response = new GetRangeResponse(new Response(), capacity());
        // All rows of the range come back in one response with no next start key, and the
        // request's limit, direction, columns to get and filter are ignored, unlike the service,
        // which pages results and honors these settings.
        response.setRows(rows(request.getRangeRowQueryCriteria().getTableName(),
                request.getRangeRowQueryCriteria().getInclusiveStartPrimaryKey(),
                request.getRangeRowQueryCriteria().getExclusiveEndPrimaryKey()));
        return response;
    }

    private PutRowResponse putRow(PutRowRequest request) {
        write(request.getRowChange());
        return new PutRowResponse(new Response(), null, capacity());
    }

    private UpdateRowResponse updateRow(UpdateRowRequest request) {
        write(request.getRowChange());
        return new UpdateRowResponse(new Response(), null, capacity());
    }

    private BatchWriteRowResponse batchWriteRow(BatchWriteRowRequest request) {
        for (List<RowChange> changes : request.getRowChange().values()) {
            for (RowChange change : changes) {
                write(change);
            }
        }
        // The response holds no per-row results, unlike the service's batch response, which
        // reports a status for each row.
        return new BatchWriteRowResponse(new Response());
    }

    /**
     * Every response reports a fixed 0 read and 1 write capacity unit, unlike the service, which
     * reports the units actually consumed.
     */
    private static ConsumedCapacity capacity() {
        return new ConsumedCapacity(new CapacityUnit(0, 1));
    }

    // -- the tables: table name -> key text -> stored row, kept in the file --

    private static final class StoredRow {
        List<List<Object>> key = new ArrayList<>();
        Map<String, List<Object>> columns = new LinkedHashMap<>();
    }

    private synchronized Map<String, TreeMap<String, StoredRow>> load() {
        if (!file.exists()) return new TreeMap<>();
        try {
            String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            Map<String, TreeMap<String, StoredRow>> tables = new Gson().fromJson(json,
                    new TypeToken<TreeMap<String, TreeMap<String, StoredRow>>>() {}.getType());
            return tables != null ? tables : new TreeMap<>();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized void save(Map<String, TreeMap<String, StoredRow>> tables) {
        try {
            Files.write(file.toPath(), new Gson().toJson(tables).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized List<Row> rows(String table, PrimaryKey start, PrimaryKey end) {
        List<Row> result = new ArrayList<>();
        // A table that was never written reads as empty here, where the service throws for a table
        // that does not exist.
        TreeMap<String, StoredRow> rows = load().get(table);
        if (rows == null) return result;
        for (StoredRow stored : rows.values()) {
            Row row = toRow(stored);
            if (row.getPrimaryKey().compareTo(start) >= 0 && row.getPrimaryKey().compareTo(end) < 0) {
                result.add(row);
            }
        }
        result.sort((a, b) -> a.getPrimaryKey().compareTo(b.getPrimaryKey()));
        return result;
    }

    private synchronized void write(RowChange change) {
        Map<String, TreeMap<String, StoredRow>> tables = load();
        // Writes create a missing table and ignore the change's row-existence and column
        // conditions, unlike the service, which rejects an unknown table and checks those
        // conditions.
        TreeMap<String, StoredRow> rows = tables.computeIfAbsent(change.getTableName(), t -> new TreeMap<>());
        String key = change.getPrimaryKey().toString();
        if (change instanceof RowDeleteChange) {
            rows.remove(key);
        } else if (change instanceof RowPutChange) {
            StoredRow row = newRow(change.getPrimaryKey());
            for (Column column : ((RowPutChange) change).getColumnsToPut()) {
                row.columns.put(column.getName(), value(column.getValue()));
            }
            rows.put(key, row);
        } else if (change instanceof RowUpdateChange) {
            StoredRow row = rows.computeIfAbsent(key, k -> newRow(change.getPrimaryKey()));
            for (Pair<Column, RowUpdateChange.Type> update : ((RowUpdateChange) change).getColumnsToUpdate()) {
                // Any update type other than PUT drops the whole column here, where the service's
                // DELETE removes only one version.
                if (update.getSecond() == RowUpdateChange.Type.PUT) {
                    row.columns.put(update.getFirst().getName(), value(update.getFirst().getValue()));
                } else {
                    row.columns.remove(update.getFirst().getName());
                }
            }
        } else {
            throw new UnsupportedOperationException(change.getClass().getName());
        }
        save(tables);
    }

    private static StoredRow newRow(PrimaryKey primaryKey) {
        StoredRow row = new StoredRow();
        for (PrimaryKeyColumn column : primaryKey.getPrimaryKeyColumns()) {
            PrimaryKeyValue value = column.getValue();
            List<Object> entry = new ArrayList<>();
            entry.add(column.getName());
            entry.add(value.getType() == PrimaryKeyType.INTEGER ? "INTEGER" : "STRING");
            entry.add(value.getType() == PrimaryKeyType.INTEGER ? Long.toString(value.asLong()) : value.asString());
            row.key.add(entry);
        }
        return row;
    }

    private static List<Object> value(ColumnValue value) {
        List<Object> entry = new ArrayList<>();
        entry.add(value.getType() == ColumnType.INTEGER ? "INTEGER" : "STRING");
        entry.add(value.getType() == ColumnType.INTEGER ? Long.toString(value.asLong()) : value.asString());
        return entry;
    }

    private static Row toRow(StoredRow stored) {
        List<PrimaryKeyColumn> key = new ArrayList<>();
        for (List<Object> entry : stored.key) {
            String text = (String) entry.get(2);
            key.add(new PrimaryKeyColumn((String) entry.get(0), "INTEGER".equals(entry.get(1))
                    ? PrimaryKeyValue.fromLong(Long.parseLong(text)) : PrimaryKeyValue.fromString(text)));
        }
        List<Column> columns = new ArrayList<>();
        for (Map.Entry<String, List<Object>> entry : stored.columns.entrySet()) {
            String text = (String) entry.getValue().get(1);
            // Columns read back carry timestamp 0, not the write time that the service stores.
            columns.add(new Column(entry.getKey(), "INTEGER".equals(entry.getValue().get(0))
                    ? ColumnValue.fromLong(Long.parseLong(text)) : ColumnValue.fromString(text), 0));
        }
        return new Row(new PrimaryKey(key), columns);
    }
}
