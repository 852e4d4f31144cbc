/*
 * Caches, per item key, the content lambda of a lazy layout item together with the index and
 * content type it was built for. b(index, key) reuses the cached lambda while both still match,
 * and otherwise replaces the map entry with a fresh a_2, dropping the previous lambda. c(key)
 * answers the content type from the cache or, for an unseen key, from the item provider's
 * key-to-index map. The provider lambda b is invoked again on each lookup.
 */
package androidx.compose.foundation.lazy.layout;

import androidx.compose.foundation.c0_2;

import java.util.LinkedHashMap;
import java.util.Map;

import s0.o1_2;
import s0.z2_2;

import xp.l0_2;

import zo.s2_2;

@c0_2
public final class j_2 {

    public final e1.e_2 a;

    public final wp.a_2<k_2> b;

    /**
     * Insertion-ordered and keyed by item key; an entry is replaced when its index or content type
     * changes, and nothing in this class removes entries.
     */
    public final Map<Object, a_2> c;

    public j_2(e1.e_2 saveableStateHolder, wp.a_2<? extends k_2> itemProvider) {
        this.a = saveableStateHolder;
        this.b = (wp.a_2<k_2>) itemProvider;
        this.c = new LinkedHashMap<>();
    }

    // Reuses the cached content while index and content type are unchanged.
    public final wp.p_2<s0.t_2, Integer, s2_2> b(int index, Object key) {
        a_2 cached = this.c.get(key);
        Object contentType = this.b.invoke().b(index);
        wp.p_2<s0.t_2, Integer, s2_2> content;
        // A key cached at index 3 but requested at index 4 misses here, so a new a_2 and a new
        // content lambda are created even though the content type is equal.
        if (cached != null && cached.f() == index && l0_2.g(cached.g(), contentType)) {
            content = cached.d();
        } else {
            a_2 item = new a_2(index, key, contentType);
            this.c.put(key, item);
            content = item.d();
        }
        return content;
    }

    public final Object c(Object key) {
        a_2 cached = this.c.get(key);
        Object contentType;
        if (cached != null) {
            contentType = cached.g();
        } else {
            k_2 provider = this.b.invoke();
            Integer index = (Integer) provider.f().get(key);
            // Yields null when the key is in neither the cache nor the provider's map.
            contentType = index != null ? provider.b(index.intValue()) : null;
        }
        return contentType;
    }

    public static final e1.e_2 a(j_2 factory) {
        return factory.a;
    }

    public final wp.a_2<k_2> d() {
        return this.b;
    }

    public final class a_2 {

        /**
         * Null until d() first runs; the static b(a_2, p) can also set it directly.
         */
        public wp.p_2<? super s0.t_2, ? super Integer, s2_2> d;

        public final Object a;

        public final Object b;

        // Observable index of the item.
        public final o1_2 c;

        public a_2(int index, Object key, Object contentType) {
            this.a = key;
            this.b = contentType;
            this.c = z2_2.k(index, null, 2, null);
        }

        public final int f() {
            return ((Number) this.c.getValue()).intValue();
        }

        public final void h(int index) {
            this.c.setValue(index);
        }

        public static final void a(a_2 item, int index) {
            item.h(index);
        }

        public static final void b(a_2 item, wp.p_2 content) {
            item.d = content;
        }

        public final wp.p_2<s0.t_2, Integer, s2_2> c() {
            // The returned lambda captures both this factory and this item, and the same fixed
            // integer key is passed to c1.c_2.c on each call.
            return (wp.p_2<s0.t_2, Integer, s2_2>) (wp.p_2) c1.c_2.c(1403994769, true, new j_2$a_2$a(j_2.this, this));
        }

        // Creates the content lambda lazily and caches it.
        public final wp.p_2<s0.t_2, Integer, s2_2> d() {
            wp.p_2 content = this.d;
            if (content == null) {
                content = c();
                this.d = content;
            }
            return content;
        }

        public final Object e() {
            return this.a;
        }

        public final Object g() {
            return this.b;
        }
    }
}
