/*
 * Holds optional start and end integers, which stay null until set, and serializes them through
 * ProtoConverter. Only non-null bounds reach the message.
 */
package app.protocol;

import com.google.protobuf.ByteString;

public class IntRange implements ProtoSerializable {
    public Integer end=null;
    public Integer start=null;

    public IntRange() {

    }

    /**
     * The order is end before start, so new IntRange(5, 2) gives end 5 and start 2.
     */
    public IntRange(int end,int start) {
        this.end=end ;
        this.start=start ;
    }

    public Integer getEnd() {
        return end;
    }

    public Integer getStart() {
        return start;
    }

    public IntRange setEnd(int end) {
        this.end = end;
        return this;
    }

    public IntRange setStart(int start) {
        this.start = start;
        return this;
    }

    @Override
    public ByteString serialize() {
        return ProtoConverter.toRangeProto(this).toByteString();
    }

    @Override
    public String toString() {
        // Returns Object's default form, not the bounds.
        return super.toString();
    }
}
