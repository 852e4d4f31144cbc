/*
 * Type information for Java arrays, which are written and read as a sequence of "item" child
 * elements in the empty namespace. Field q is the component class and r is the type information
 * for each slot. C writes one item per slot. The inner loader a_2 gathers parsed items in an
 * ArrayList, which n replaces with an array of type q built by I.
 */
package jg;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.helpers.ValidationEventImpl;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;

import org.xml.sax.SAXException;

public final class b_2 extends u_2 {
   public final u_2 r;
   public final Class q;
   public og.p_2 s;

   public b_2(t_2 grammar, hg.a_2 arrayPI) {
      super(grammar, arrayPI, arrayPI.getType(), arrayPI.getTypeName(), false, true, false);
      this.q = this.d.getComponentType();
      this.r = grammar.f0(arrayPI.x());
   }

   @Override
   public boolean A(Object o, og.i0_2 se) {
      return false;
   }

   @Override
   public Object c(og.i0_2 context) {
      return new ArrayList();
   }

   @Override
   public String e(Object o) {
      throw new UnsupportedOperationException();
   }

   @Override
   public String f(Object o) {
      throw new UnsupportedOperationException();
   }

   @Override
   public String g(Object o, n0_2 w) {
      return null;
   }

   @Override
   public k0_2 j() {
      return null;
   }

   @Override
   public og.p_2 i(t_2 contextGrammar, boolean root) {
      // The loader is built on the first call and reused afterwards, so the grammar passed to any
      // later call is ignored.
      if (this.s == null) {
         this.s = new a_2(contextGrammar);
      }

      return this.s;
   }

   @Override
   public void x(t_2 contextGrammar) {
      this.i(contextGrammar, false);
      super.x(contextGrammar);
   }

   @Override
   public void C(Object o, n0_2 w) throws SAXException, IOException, XMLStreamException {
      int len = Array.getLength(o);

      for(int i = 0; i < len; ++i) {
         Object item = Array.get(o, i);
         // Every slot gets its own item element, with nil written for null, so {"a", null} gives
         // two items and the second is nil.
         w.p0("", "item", null, null);
         if (item == null) {
            w.v0();
         } else {
            w.z(item, "arrayItem", this.r, false);
         }

         w.D();
      }

   }

   /**
    * Arrays contribute no attributes or namespace bindings of their own, so B and E are empty.
    */
   @Override
   public void B(Object o, n0_2 w) {
   }

   @Override
   public void E(Object o, n0_2 w) {
   }

   @Override
   public final void D(Object o, n0_2 w) throws SAXException, IOException, XMLStreamException {
      w.g0(new ValidationEventImpl(1, z_2.UNABLE_TO_MARSHAL_NON_ELEMENT.a(o.getClass().getName()), null, null));
   }

   /** Copies the collected items into an array of the component type. */
   public Object I(List list) {
      Class itemType = this.q;
      int len = list.size();
      // Array.set unboxes values for a primitive component type, so for int the list [1, 2]
      // becomes new int[]{1, 2}. A null or wrongly typed value makes Array.set throw
      // IllegalArgumentException.
      Object a = Array.newInstance(itemType, len);

      for(int i = 0; i < len; ++i) {
         Array.set(a, i, list.get(i));
      }

      return a;
   }

   public static u_2 H(b_2 arrayBeanInfo) {
      return arrayBeanInfo.r;
   }

   /** Collects "item" children into a list and turns it into an array at the end. */
   public final class a_2 extends og.p_2 implements og.w_2 {
      public final og.p_2 b;

      public a_2(t_2 context) {
         super(false);
         this.b = b_2.H(b_2.this).i(context, true);
      }

      @Override
      public void c(og.i0_2.e_2 state, og.f0_2 ea) throws SAXException {
         // Only an item element in the empty namespace counts as a slot, and every other child
         // goes to the superclass.
         if (ea.d("", "item")) {
            state.I(this.b);
            state.K(this);
         } else {
            super.c(state, ea);
         }

      }

      @Override
      public Collection<QName> i() {
         return Collections.singleton(new QName("", "item"));
      }

      @Override
      public void r(og.i0_2.e_2 state, og.f0_2 ea) {
         // Each start gets a new empty list, which a appends to and n later swaps for the finished
         // array.
         state.L(new ArrayList());
      }

      @Override
      public void a(og.i0_2.e_2 state, Object child) {
         List list = (List)state.A();
         list.add(child);
      }

      @Override
      public void n(og.i0_2.e_2 state, og.f0_2 ea) {
         List list = (List)state.A();
         state.L(b_2.this.I(list));
      }
   }
}
