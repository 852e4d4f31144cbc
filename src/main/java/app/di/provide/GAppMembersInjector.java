/*
 * Injects the renderComponent and recorderComponent fields of a GCameraNgin that already exists,
 * taking the values from two providers. Method a fetches one value from each provider per call and
 * writes it through the static setters. AppInjectorFactory.get also calls those setters after
 * constructing a new instance.
 */
package app.di.provide;

import javax.inject.Provider;

import recorder.RecorderComponent;

import sh.g_2;

import xi.e_2;
import xi.j_2;
import xi.r_2;

@e_2
@r_2
public final class GAppMembersInjector implements g_2<GCameraNgin> {
  public final Provider<RenderComponent> renderComponentProvider;

  public final Provider<RecorderComponent> recorderComponentProvider;

  public GAppMembersInjector(Provider<RenderComponent> renderComponentProvider,
      Provider<RecorderComponent> recorderComponentProvider) {
    this.renderComponentProvider = renderComponentProvider;
    this.recorderComponentProvider = recorderComponentProvider;
  }

  @Override
  public void a(GCameraNgin instance) {
    // The render component is assigned first, so if the recorder provider throws, the instance
    // keeps its new render component and its old recorder component.
    injectRenderComponent(instance, renderComponentProvider.get());
    injectRecorderComponent(instance, recorderComponentProvider.get());
  }

  public static g_2<GCameraNgin> create(Provider<RenderComponent> renderComponentProvider,
      Provider<RecorderComponent> recorderComponentProvider) {
    return new GAppMembersInjector(renderComponentProvider, recorderComponentProvider);
  }

  /**
   * The annotation string names the target field in full, and the setter is a plain assignment.
   */
  @j_2("com.solravio.lib.camera.render.GCameraNgin.renderComponent")
  public static void injectRenderComponent(GCameraNgin instance, RenderComponent renderComponent) {
    instance.renderComponent = renderComponent;
  }

  @j_2("com.solravio.lib.camera.render.GCameraNgin.recorderComponent")
  public static void injectRecorderComponent(GCameraNgin instance, RecorderComponent recorderComponent) {
    instance.recorderComponent = recorderComponent;
  }
}
