/*
 * Implemented by value types that encode themselves as protobuf bytes.
 */
package app.protocol;

import com.google.protobuf.ByteString;

public interface ProtoSerializable {
    ByteString serialize();
}
