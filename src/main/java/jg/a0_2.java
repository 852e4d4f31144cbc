/*
 * Each of the three delegating methods installs b with i0 and keeps the value that i0 hands back.
 * It then calls the same method on the wrapped transducer a and puts the old value back in a
 * finally block. Method m has no writer parameter, so it swaps the setting on the serializer
 * returned by n0_2.P().
 */
package jg;

import java.io.IOException;

import javax.activation.MimeType;
import javax.xml.stream.XMLStreamException;

import org.xml.sax.SAXException;

/** Runs the wrapped transducer with the given MIME type set on the serializer, restoring the previous one afterwards. */
public final class a0_2<V> extends o_2<V> {
    public final MimeType b;

    public a0_2(k0_2<V> transducer, MimeType mt) {
        super(transducer);
        this.b = mt;
    }

    @Override
    public void i(n0_2 w, b0_2 tn, V o, String tagName) throws IOException, SAXException, XMLStreamException, wf.a_2 {
        MimeType old = w.i0(this.b);
        try {
            a.i(w, tn, o, tagName);
        } finally {
            // Restoring in finally means an exception from the wrapped call still leaves the
            // previous MIME type in place for whatever the writer handles next.
            w.i0(old);
        }

    }

    @Override
    public void k(n0_2 w, V o, String tagName) throws IOException, SAXException, XMLStreamException, wf.a_2 {
        MimeType old = w.i0(this.b);
        try {
            a.k(w, o, tagName);
        } finally {
            w.i0(old);
        }

    }

    @Override
    public CharSequence m(V o) throws wf.a_2 {
        n0_2 ser = n0_2.P();
        MimeType old = ser.i0(this.b);
        try {
            return a.m(o);
        } finally {
            ser.i0(old);
        }
    }
}
