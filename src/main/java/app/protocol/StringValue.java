/*
 * Wraps one optional String, null when unset, and serializes it through ProtoConverter. The
 * converter sets the message value only when it is non-null.
 */
package app.protocol;

import com.google.protobuf.ByteString;

public class StringValue implements ProtoSerializable {
    public String value=null;

    public StringValue() {

    }

    public StringValue(String value) {
        this.value=value ;
    }

    public String getValue() {
        return value;
    }

    public StringValue setValue(String value) {
        this.value = value;
        return this;
    }

    @Override
    public ByteString serialize() {
        return ProtoConverter.toStringValueProto(this).toByteString();
    }
}
