/*
 * Assigns dense integer indexes to namespace URIs, local names and URI/local-name pairs as names
 * are requested, then freezes them into a d0_2. Methods f and g use pair table d with
 * alwaysQualified false. Methods d and e use pair table e with alwaysQualified true and, for a
 * non-empty URI, record it in set b. Method c must come last because it nulls both maps, so any
 * later request throws NullPointerException.
 */
package jg;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.xml.namespace.QName;

public final class c0_2 {
   public Map<String, Integer> a = new HashMap();
   public sg.g_2<Integer> d = new sg.g_2();
   public sg.g_2<Integer> e = new sg.g_2();
   public Set<String> b = new HashSet();
   public Map<String, Integer> c = new HashMap();

   /** Returns the index of the key, assigning the next free one if it is new. */
   public final int a(Map<String, Integer> index, String key) {
      Integer i = (Integer)index.get(key);
      if (i == null) {
         // The new index is the map size before insertion, so indexes are handed out in first-seen
         // order: the keys "x", "y", "x" get 0, 1, 0.
         i = index.size();
         index.put(key, i);
      }

      return i;
   }

   public final int b(sg.g_2<Integer> index, String nsUri, String localName) {
      Integer i = (Integer)index.f(nsUri, localName);
      if (i == null) {
         i = index.t();
         index.o(nsUri, localName, i);
      }

      return i;
   }

   public b0_2 f(String nsUri, String localName) {
      return this.h(nsUri, localName, false, this.d);
   }

   public b0_2 d(String nsUri, String localName) {
      // With no namespace, the URI is neither indexed nor marked, and -1 takes its place.
      if (nsUri.length() == 0) {
         return new b0_2(this.b(this.e, "", localName), -1, nsUri, this.a(this.c, localName), localName, true);
      } else {
         this.b.add(nsUri);
         return this.h(nsUri, localName, true, this.e);
      }
   }

   public final b0_2 h(String nsUri, String localName, boolean alwaysQualified, sg.g_2<Integer> pairIndex) {
      return new b0_2(this.b(pairIndex, nsUri, localName), this.a(this.a, nsUri), nsUri, this.a(this.c, localName), localName, alwaysQualified);
   }

   public b0_2 e(QName qname) {
      return this.d(qname.getNamespaceURI(), qname.getLocalPart());
   }

   public b0_2 g(QName qname) {
      return this.f(qname.getNamespaceURI(), qname.getLocalPart());
   }

   public final String[] i(Map<String, Integer> m) {
      String[] a = new String[m.size()];
      Iterator iterator = m.entrySet().iterator();

      while(iterator.hasNext()) {
         Entry<String, Integer> e = (Entry)iterator.next();
         // Indexes are dense from 0, so each array slot is filled exactly once.
         a[(Integer)e.getValue()] = (String)e.getKey();
      }

      return a;
   }

   public d0_2 c() {
      boolean[] flags = new boolean[this.a.size()];
      Iterator iterator = this.a.entrySet().iterator();

      while(iterator.hasNext()) {
         Entry<String, Integer> e = (Entry)iterator.next();
         // A flag is true when its URI was passed to d with a non-empty value.
         flags[(Integer)e.getValue()] = this.b.contains(e.getKey());
      }

      d0_2 t = new d0_2(this.i(this.a), flags, this.i(this.c), this.d.t(), this.e.t());
      this.a = null;
      this.c = null;
      return t;
   }
}
