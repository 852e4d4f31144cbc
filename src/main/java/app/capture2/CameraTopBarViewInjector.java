/*
 * Declares one inject call that fills the dependency field of a CameraTopBarView.
 */
package app.capture2;

import com.solravio.module.camera.views.CameraTopBarView;

import ii.a_2;

import ki.e_2;

@a_2(topLevelClass = CameraTopBarView.class)
@e_2
@uh.e_2(wh.g_2.class)
public interface CameraTopBarViewInjector {
  void inject(CameraTopBarView view);
}
