/*
 * Immutable name made of a namespace URI a and a local name b, plus three indexes narrowed to
 * short and the alwaysQualified flag f. compareTo orders names by URI, then by local name. Method
 * b matches both strings exactly.
 */
package jg;

import javax.xml.namespace.QName;

public final class b0_2 implements Comparable<b0_2> {
    public final short e;
    public final short c;
    public final String a;
    public final short d;
    public final String b;
    public final boolean f;

    public b0_2(int qNameIndex, int nsUriIndex, String uri, int localNameIndex, String local, boolean alwaysQualified) {
        // Each cast keeps only 16 bits, so an index of 40000 would be stored as -25536, while -1
        // stays -1.
        this.e = (short)qNameIndex;
        this.a = uri;
        this.b = local;
        this.c = (short)nsUriIndex;
        this.d = (short)localNameIndex;
        this.f = alwaysQualified;
    }

    @Override
    public int compareTo(b0_2 that) {
        int r = this.a.compareTo(that.a);
        return r != 0 ? r : this.b.compareTo(that.b);
    }

    public boolean b(String nsUri, String localName) {
        return localName.equals(this.b) && nsUri.equals(this.a);
    }

    public QName c() {
        return new QName(this.a, this.b);
    }

    @Override
    public String toString() {
        return "{" + this.a + '}' + this.b;
    }
}
