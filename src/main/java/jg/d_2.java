/*
 * Interface with one boolean query a, which jg.a_2 declares that it implements.
 */
package jg;

public interface d_2<BeanT> {
    boolean a();
}
