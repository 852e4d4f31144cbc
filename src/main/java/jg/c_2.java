/*
 * Each entry joins one node with two value slots: slot c, written by b and read by g, and slot b,
 * written by a and read by f. Both maps compare keys by identity, so equal but distinct nodes or
 * values get separate entries. Both binding methods leave the value mapped to only its new entry
 * in map b. They differ in what they discard from the value's previous entry.
 */
package jg;

import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

/** Two-way association between XML nodes and the objects bound to them. */
public final class c_2<XmlNode> {
   public final Map<XmlNode, a_2<XmlNode>> a = new IdentityHashMap();
   public final Map<Object, a_2<XmlNode>> b = new IdentityHashMap();
   public final Set<XmlNode> c = new HashSet();

   public void b(XmlNode node, Object value) {
      a_2<XmlNode> entry = (a_2)this.a.get(node);
      // Rebinding a node first drops the reverse mapping of the value it held in this slot.
      if (entry != null) {
         if (a_2.e(entry) != null) {
            this.b.remove(a_2.e(entry));
         }

         a_2.f(entry, value);
      } else {
         entry = new a_2();
         a_2.d(entry, node);
         a_2.f(entry, value);
      }

      this.a.put(node, entry);
      a_2<XmlNode> old = (a_2)this.b.put(value, entry);
      // A value that was bound elsewhere clears that old entry's c slot, and the old node leaves
      // map a only if its b slot is also empty.
      if (old != null) {
         a_2.f(old, (Object)null);
         if (a_2.a(old) == null) {
            this.a.remove(a_2.c(old));
         }
      }

   }

   public void a(XmlNode node, Object value) {
      a_2<XmlNode> entry = (a_2)this.a.get(node);
      if (entry != null) {
         if (a_2.a(entry) != null) {
            this.b.remove(a_2.a(entry));
         }

         a_2.b(entry, value);
      } else {
         entry = new a_2();
         a_2.d(entry, node);
         a_2.b(entry, value);
      }

      this.a.put(node, entry);
      a_2<XmlNode> old = (a_2)this.b.put(value, entry);
      // Here the old entry is dropped entirely: the reverse mapping of its c value and its node
      // mapping are both removed.
      if (old != null) {
         if (a_2.e(old) != null) {
            this.b.remove(a_2.e(old));
         }

         if (a_2.c(old) != null) {
            this.a.remove(a_2.c(old));
         }
      }

   }

   public Object g(XmlNode node) {
      a_2<XmlNode> entry = this.d(node);
      return entry == null ? null : a_2.e(entry);
   }

   public Object f(XmlNode node) {
      a_2<XmlNode> entry = this.d(node);
      return entry == null ? null : a_2.a(entry);
   }

   public void c(XmlNode node) {
      // Unlike the two maps, this HashSet compares nodes with equals.
      this.c.add(node);
   }

   public a_2<XmlNode> d(Object node) {
      return (a_2)this.a.get(node);
   }

   public a_2<XmlNode> e(Object obj) {
      return (a_2)this.b.get(obj);
   }

   public static final class a_2<XmlNode> {
      public XmlNode a;
      public Object c;
      public Object b;

      public static Object a(a_2 entry) {
         return entry.b;
      }

      public static Object b(a_2 entry, Object value) {
         entry.b = value;
         return value;
      }

      public static Object c(a_2 entry) {
         return entry.a;
      }

      public static Object d(a_2 entry, Object node) {
         entry.a = node;
         return node;
      }

      public static Object e(a_2 entry) {
         return entry.c;
      }

      public static Object f(a_2 entry, Object value) {
         entry.c = value;
         return value;
      }

      public XmlNode g() {
         return this.a;
      }

      public Object i() {
         return this.c;
      }

      public Object h() {
         return this.b;
      }
   }
}
