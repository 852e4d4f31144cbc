/*
 * Adds two binding calls to NamespaceContext, and a_2.E uses both to register namespace
 * declarations.
 */
package jg;

import javax.xml.namespace.NamespaceContext;

public interface e0_2 extends NamespaceContext {
   int a(@rf.f_2 String namespaceUri, @rf.f_2 String prefix);

   String d(String namespaceUri, String prefix, boolean requirePrefix);
}
