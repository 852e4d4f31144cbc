/*
 * Sets the single render controller field of a CameraTopBarView from a provider. Method a fetches
 * the value on each call and hands it to the static injectCameraNgin, which assigns the field
 * directly. create is a static equivalent of the constructor.
 */
package app.capture2;

import com.solravio.module.camera.views.CameraTopBarView;

import javax.inject.Provider;

import app.di.provide.RenderController;

import sh.g_2;

import xi.e_2;
import xi.j_2;
import xi.r_2;

@e_2
@r_2
public final class CameraTopBarViewMembersInjector implements g_2<CameraTopBarView> {
  public final Provider<RenderController> cameraNginProvider;

  public CameraTopBarViewMembersInjector(Provider<RenderController> cameraNginProvider) {
    this.cameraNginProvider = cameraNginProvider;
  }

  @Override
  public void a(CameraTopBarView instance) {
    injectCameraNgin(instance, cameraNginProvider.get());
  }

  public static g_2<CameraTopBarView> create(
      Provider<RenderController> cameraNginProvider) {
    return new CameraTopBarViewMembersInjector(cameraNginProvider);
  }

  @j_2("com.solravio.module.camera.views.CameraTopBarView.cameraNgin")
  public static void injectCameraNgin(CameraTopBarView instance, RenderController cameraNgin) {
    instance.cameraNgin = cameraNgin;
  }
}
