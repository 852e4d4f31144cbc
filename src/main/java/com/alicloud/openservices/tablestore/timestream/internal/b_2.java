/*
 * Builds table schemas that share the same three leading string primary-key columns; a(...) adds a
 * fourth, integer column named by d, while b(...) stops at three. The order of the
 * addPrimaryKeyColumn calls sets the order of the key columns.
 */
package com.alicloud.openservices.tablestore.timestream.internal;

import table.PrimaryKeyType;
import table.TableMeta;

public class b_2 {

  public static final String a = "h";
  public static final String b = "n";
  public static final String c = "t";
  public static final String d = "s";

  public static TableMeta a(String tableName) {
    TableMeta schema = new TableMeta(tableName);
    schema.addPrimaryKeyColumn(a, PrimaryKeyType.STRING);
    schema.addPrimaryKeyColumn(b, PrimaryKeyType.STRING);
    schema.addPrimaryKeyColumn(c, PrimaryKeyType.STRING);
    schema.addPrimaryKeyColumn(d, PrimaryKeyType.INTEGER);
    return schema;
  }

  public static TableMeta b(String tableName) {
    TableMeta schema = new TableMeta(tableName);
    schema.addPrimaryKeyColumn(a, PrimaryKeyType.STRING);
    schema.addPrimaryKeyColumn(b, PrimaryKeyType.STRING);
    schema.addPrimaryKeyColumn(c, PrimaryKeyType.STRING);
    return schema;
  }
}
