/*
 * Declares one inject call that fills the dependency fields of a CameraBottomBarView.
 */
package app.capture2;

import com.solravio.module.camera.views.CameraBottomBarView;

import ii.a_2;

import ki.e_2;

@a_2(topLevelClass = CameraBottomBarView.class)
@e_2
@uh.e_2(wh.g_2.class)
public interface CameraBottomBarViewInjector {
  void inject(CameraBottomBarView view);
}
