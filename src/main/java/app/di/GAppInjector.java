/*
 * Declares one inject call that fills the dependency fields of GApplication.
 */
package app.di;

import com.solravio.dictation.GApplication;

import ki.e_2;

@ii.a_2(topLevelClass = GApplication.class)
@e_2
@uh.e_2(ji.a_2.class)
public interface GAppInjector {
  void inject(GApplication app);
}
