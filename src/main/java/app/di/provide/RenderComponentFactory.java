/*
 * Supplies a RenderComponent from a Context provider; the annotations name its qualifier as Hilt's
 * ApplicationContext and its scope as FragmentScoped. get fetches the context on each call and
 * passes it to the static provideRenderComponent. That method calls
 * RenderProvidersModule.INSTANCE.provideRenderComponent and returns the value through xi.p_2.f.
 */
package app.di.provide;

import android.content.Context;

import javax.inject.Provider;

import xi.e_2;
import xi.h_2;
import xi.r_2;
import xi.s_2;

@e_2
@r_2({
    "dagger.hilt.android.qualifiers.ApplicationContext"
})
@s_2("dagger.hilt.android.scopes.FragmentScoped")
public final class RenderComponentFactory implements h_2<RenderComponent> {
  public final Provider<Context> contextProvider;

  public RenderComponentFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public RenderComponent get() {
    return provideRenderComponent(contextProvider.get());
  }

  public static RenderComponentFactory create(Provider<Context> contextProvider) {
    return new RenderComponentFactory(contextProvider);
  }

  public static RenderComponent provideRenderComponent(Context context) {
    return xi.p_2.f(RenderProvidersModule.INSTANCE.provideRenderComponent(context));
  }
}
