/*
 * Holds no members and exists only to carry the annotation on it. The annotation's attributes list
 * 27 aggregated-dependency classes, 15 component-definition classes and one root class.
 */
package app.di;

import aj.a0_2;
import aj.d_2;
import aj.e_2;
import aj.f_2;
import aj.g_2;
import aj.h_2;
import aj.i_2;
import aj.j_2;
import aj.k_2;
import aj.l_2;
import aj.m_2;
import aj.n_2;
import aj.o_2;
import aj.p_2;
import aj.q_2;
import aj.r_2;
import aj.s_2;
import aj.t_2;
import aj.u_2;
import aj.v_2;
import aj.w_2;
import aj.x_2;
import aj.y_2;
import aj.z_2;

/**
 * The first three aj entries and every vi and mi entry are written with their package, while d_2
 * through a0_2 resolve through the aj imports above, so a new aj entry needs either an import or a
 * qualified name.
 */
@oi.a_2(
    aggregatedDeps = {
      aj.a_2.class,
      aj.b_2.class,
      aj.c_2.class,
      d_2.class,
      e_2.class,
      f_2.class,
      g_2.class,
      h_2.class,
      i_2.class,
      j_2.class,
      k_2.class,
      l_2.class,
      m_2.class,
      n_2.class,
      o_2.class,
      p_2.class,
      q_2.class,
      r_2.class,
      s_2.class,
      t_2.class,
      u_2.class,
      v_2.class,
      w_2.class,
      x_2.class,
      y_2.class,
      z_2.class,
      a0_2.class,
    },
    defineComponentDeps = {
      vi.a_2.class,
      vi.b_2.class,
      vi.c_2.class,
      vi.d_2.class,
      vi.e_2.class,
      vi.f_2.class,
      vi.g_2.class,
      vi.h_2.class,
      vi.i_2.class,
      vi.j_2.class,
      vi.k_2.class,
      vi.l_2.class,
      vi.m_2.class,
      vi.n_2.class,
      vi.o_2.class,
    },
    rootDeps = mi.a_2.class)
public final class AppDependencies {}
