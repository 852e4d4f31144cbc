/*
 * Supplies a RecorderComponent from a Context provider; the annotations name its qualifier as
 * Hilt's ApplicationContext and its scope as FragmentScoped. get fetches the context and passes it
 * to the static provideRecorderComponent. That method calls
 * RenderProvidersModule.INSTANCE.provideCameraHelper and returns the result through xi.p_2.f.
 */
package app.di.provide;

import android.content.Context;

import javax.inject.Provider;

import recorder.RecorderComponent;

import xi.e_2;
import xi.h_2;
import xi.r_2;
import xi.s_2;

@e_2
@r_2({
    "dagger.hilt.android.qualifiers.ApplicationContext"
})
@s_2("dagger.hilt.android.scopes.FragmentScoped")
public final class RecorderComponentFactory implements h_2<RecorderComponent> {
  public final Provider<Context> contextProvider;

  public RecorderComponentFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public RecorderComponent get() {
    return provideRecorderComponent(contextProvider.get());
  }

  public static RecorderComponentFactory create(Provider<Context> contextProvider) {
    return new RecorderComponentFactory(contextProvider);
  }

  public static RecorderComponent provideRecorderComponent(Context context) {
    return xi.p_2.f(RenderProvidersModule.INSTANCE.provideCameraHelper(context));
  }
}
