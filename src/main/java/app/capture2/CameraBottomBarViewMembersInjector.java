/*
 * Fills a CameraBottomBarView's render controller and item list provider fields from two
 * providers. Method a asks each provider for its value when a is called, not at construction. It
 * writes each value through the static inject methods, and other code can call those methods
 * directly to set one field on its own.
 */
package app.capture2;

import com.solravio.module.camera.views.CameraBottomBarView;

import app.di.provide.RenderController;

import app.settings.items.ItemListProvider;

import javax.inject.Provider;

import sh.g_2;

import xi.e_2;
import xi.j_2;
import xi.r_2;

@e_2
@r_2
public final class CameraBottomBarViewMembersInjector implements g_2<CameraBottomBarView> {
  public final Provider<RenderController> cameraNginProvider;

  public final Provider<ItemListProvider> cameraCfgRepositoryProvider;

  public CameraBottomBarViewMembersInjector(Provider<RenderController> cameraNginProvider,
      Provider<ItemListProvider> cameraCfgRepositoryProvider) {
    this.cameraNginProvider = cameraNginProvider;
    this.cameraCfgRepositoryProvider = cameraCfgRepositoryProvider;
  }

  @Override
  public void a(CameraBottomBarView instance) {
    // The render controller is assigned before the item list provider, so if the second provider
    // throws, the first field has already been replaced.
    injectCameraNgin(instance, cameraNginProvider.get());
    injectCameraCfgRepository(instance, cameraCfgRepositoryProvider.get());
  }

  public static g_2<CameraBottomBarView> create(
      Provider<RenderController> cameraNginProvider,
      Provider<ItemListProvider> cameraCfgRepositoryProvider) {
    return new CameraBottomBarViewMembersInjector(cameraNginProvider, cameraCfgRepositoryProvider);
  }

  @j_2("com.solravio.module.camera.views.CameraBottomBarView.cameraNgin")
  public static void injectCameraNgin(CameraBottomBarView instance,
      RenderController cameraNgin) {
    instance.cameraNgin = cameraNgin;
  }

  @j_2("com.solravio.module.camera.views.CameraBottomBarView.cameraCfgRepository")
  public static void injectCameraCfgRepository(CameraBottomBarView instance,
      ItemListProvider cameraCfgRepository) {
    instance.cameraCfgRepository = cameraCfgRepository;
  }
}
