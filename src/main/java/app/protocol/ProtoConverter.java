package app.protocol;

import proto.Messages;

/**
 * Static converters from the protocol value classes to their generated protobuf messages.
 */
public class ProtoConverter {
    /**
     * Converts an {@link IntRange} into its protobuf message.
     */
    public static Messages.IntRangeMessage toRangeProto(IntRange value) {
        var _proto= Messages.IntRangeMessage.newBuilder();
        // Null fields are skipped because protobuf builder setters reject null; an unset field
        // keeps its protobuf default.
        if (value.getStart()!=null) {
            _proto.setStart(value.getStart());
        }
        if (value.getEnd()!=null) {
            _proto.setEnd(value.getEnd());
        }
        return _proto.build();
    }
    /**
     * Converts a {@link BooleanPair} into its protobuf message.
     */
    public static Messages.BooleanPairMessage toBooleanPairProto(BooleanPair value) {
        var _proto= Messages.BooleanPairMessage.newBuilder();
        if (value.getFirst()!=null) {
            _proto.setFirst(value.getFirst());
        }
        if (value.getSecond()!=null) {
            _proto.setSecond(value.getSecond());
        }
        return _proto.build();
    }
    /**
     * Converts a {@link StringValue} into its protobuf message.
     */
    public static Messages.StringValueMessage toStringValueProto(StringValue value) {
        var _proto= Messages.StringValueMessage.newBuilder();
        // Same null rule: an absent value leaves the field unset instead of failing the
        // conversion.
        if (value.getValue()!=null) {
            _proto.setValue(value.getValue());
        }
        return _proto.build();
    }
}
