/*
 * Type information for values written as DOM Elements under the XML Schema type anyType. Writing
 * an element is split across three methods: E binds the namespaces its attributes use, B writes
 * its attributes, and C writes its child elements and text. Methods c, e and f are unsupported and
 * throw. D reports an error for a value that is not an element. Method i returns r for a root and
 * otherwise the shared t, which is built around one static W3CDomHandler.
 */
package jg;

import java.io.IOException;

import javax.xml.bind.annotation.W3CDomHandler;
import javax.xml.bind.helpers.ValidationEventImpl;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;

import og.o0_2;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class a_2 extends u_2<Object> implements d_2 {
   public static final W3CDomHandler s = new W3CDomHandler();
   public static final og.h_2 t;
   public boolean q;
   public final o0_2 r;

   public a_2(t_2 owner, hg.o_2 fa) {
      super(owner, fa, Object.class, new QName("http://www.w3.org/2001/XMLSchema", "anyType"), false, true, false);
      this.q = false;
      this.r = new o0_2(this);
   }

   @Override
   public boolean A(Object o, og.i0_2 se) {
      return false;
   }

   @Override
   public Object c(og.i0_2 se) {
      throw new UnsupportedOperationException();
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
   public og.p_2 i(t_2 grammar, boolean root) {
      return (og.p_2)(root ? this.r : t);
   }

   @Override
   public k0_2<Object> j() {
      return null;
   }

   @Override
   public void B(Object o, n0_2 w) throws SAXException {
      NamedNodeMap attrs = ((Element)o).getAttributes();
      int l = attrs.getLength();

      for(int i = 0; i < l; ++i) {
         Attr a = (Attr)attrs.item(i);
         String nsUri = a.getNamespaceURI();
         if (nsUri == null) {
            nsUri = "";
         }

         String localName = a.getLocalName();
         String qname = a.getName();
         // Attributes created without namespace support have no local name, so the qualified name
         // stands in for it.
         if (localName == null) {
            localName = qname;
         }

         // An xsi:nil attribute sets the inherited flag a, and the attribute itself is still
         // written below.
         if (nsUri.equals("http://www.w3.org/2001/XMLSchema-instance") && "nil".equals(localName)) {
            this.a = true;
         }

         // namespace declarations are written separately
         if (!qname.startsWith("xmlns")) {
            w.v(nsUri, localName, a.getValue());
         }
      }

   }

   @Override
   public void C(Object o, n0_2 w) throws SAXException, IOException, XMLStreamException {
      NodeList children = ((Element)o).getChildNodes();
      int len = children.getLength();

      for(int i = 0; i < len; ++i) {
         Node child = children.item(i);
         // In DOM node types, 1 is an element, written through the handler s, and 3 and 4 are text
         // and CDATA, both written as plain text. Attributes, comments and any other kind of node
         // are skipped.
         switch (child.getNodeType()) {
            case 1:
               w.u0((Element)child, s, (Object)null, (String)null);
               break;
            case 2:
            default:
               break;
            case 3:
            case 4:
               w.s0(child.getNodeValue(), (String)null);
         }
      }

   }

   @Override
   public void E(Object o, n0_2 w) {
      NamedNodeMap atts = ((Element)o).getAttributes();
      int len = atts.getLength();
      e0_2 nsContext = w.Q();

      for(int i = 0; i < len; ++i) {
         Attr a = (Attr)atts.item(i);
         // A prefixed declaration such as xmlns:p="urn:x" passes the URI and the prefix p to a.
         if ("xmlns".equals(a.getPrefix())) {
            nsContext.a(a.getValue(), a.getLocalName());
         } else if ("xmlns".equals(a.getName())) {
            if (o instanceof Element) {
               nsContext.d(a.getValue(), (String)null, false);
            } else {
               nsContext.a(a.getValue(), "");
            }
         } else {
            // Other attributes in a namespace ask d for a binding with a prefix required, since an
            // unprefixed attribute is in no namespace.
            String nsUri = a.getNamespaceURI();
            if (nsUri != null && nsUri.length() > 0) {
               nsContext.d(nsUri, a.getPrefix(), true);
            }
         }
      }

   }

   @Override
   public void D(Object o, n0_2 w) throws SAXException {
      // Severity 1 is ValidationEvent.ERROR, and the message names the value's runtime class.
      w.g0(new ValidationEventImpl(1, z_2.UNABLE_TO_MARSHAL_NON_ELEMENT.a(o.getClass().getName()), null, null));
   }

   static {
      t = new og.h_2(s);
   }
}
