/*
 * Builds a GCameraNgin. get creates it through the no-argument newInstance, then sets its render
 * and recorder components from the two providers using GAppMembersInjector's static setters. Each
 * get returns a new instance and asks both providers again.
 */
package app.di.provide;

import javax.inject.Provider;

import recorder.RecorderComponent;

import xi.e_2;
import xi.h_2;
import xi.r_2;
import xi.s_2;

@e_2
@r_2
@s_2
public final class AppInjectorFactory implements h_2<GCameraNgin> {
  public final Provider<RenderComponent> renderComponentProvider;

  public final Provider<RecorderComponent> recorderComponentProvider;

  public AppInjectorFactory(Provider<RenderComponent> renderComponentProvider,
      Provider<RecorderComponent> recorderComponentProvider) {
    this.renderComponentProvider = renderComponentProvider;
    this.recorderComponentProvider = recorderComponentProvider;
  }

  @Override
  public GCameraNgin get() {
    GCameraNgin instance = newInstance();
    // Field writing is left to GAppMembersInjector, so building here and injecting into an
    // existing instance set the same two fields in the same order.
    GAppMembersInjector.injectRenderComponent(instance, renderComponentProvider.get());
    GAppMembersInjector.injectRecorderComponent(instance, recorderComponentProvider.get());
    return instance;
  }

  public static AppInjectorFactory create(Provider<RenderComponent> renderComponentProvider,
      Provider<RecorderComponent> recorderComponentProvider) {
    return new AppInjectorFactory(renderComponentProvider, recorderComponentProvider);
  }

  public static GCameraNgin newInstance() {
    return new GCameraNgin();
  }
}
