/*
 * Holds two optional Booleans, which stay null when unset, and serializes them through
 * ProtoConverter. The converter copies only non-null fields into the message.
 */
package app.protocol;

import com.google.protobuf.ByteString;

public class BooleanPair implements ProtoSerializable {
    public Boolean first=null;
    public Boolean second=null;
    public BooleanPair() {

    }

    public BooleanPair(Boolean first,Boolean second) {
        this.first=first ;
        this.second=second ;
    }

    public Boolean getFirst() {
        return first;
    }

    public Boolean getSecond() {
        return second;
    }

    /**
     * Setters return this, so calls can be chained.
     */
    public BooleanPair setFirst(Boolean first) {
        this.first = first;
        return this;
    }

    public BooleanPair setSecond(Boolean second) {
        this.second = second;
        return this;
    }

    @Override
    public ByteString serialize() {
        return ProtoConverter.toBooleanPairProto(this).toByteString();
    }
}
