/*
 * Injects dependencies into a GLSurfaceView subclass while it is being built. Each constructor
 * calls inject(), which lazily creates a ViewComponentManager, asks it for the component, treats
 * that component as a GRenderViewInjector and hands it this view cast to GRenderView.
 */
package com.solravio.lib.camera.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import dagger.hilt.android.internal.managers.ViewComponentManager;

import hiltsupport.ComponentManagerOwner;
import hiltsupport.UnsafeCasts;

import renderinjection.GRenderViewInjector;

public abstract class Hilt_GRenderView extends GLSurfaceView implements ComponentManagerOwner{
  public ViewComponentManager componentManager;
  public boolean injected;

  public Hilt_GRenderView(Context context) {
    super(context);
    inject();
  }

  public Hilt_GRenderView(Context context, AttributeSet attrs) {
    super(context, attrs);
    inject();
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public final ViewComponentManager componentManager() {
    if (componentManager == null) {
      componentManager = createComponentManager();
    }
    return componentManager;
  }

  public ViewComponentManager createComponentManager() {
    return new ViewComponentManager(this, true);
  }

  /**
   * The injected flag makes later calls do nothing. It is set before the injector runs, so if
   * injection throws, it is not retried.
   */
  public void inject() {
    if (!injected) {
      injected = true;
      GRenderViewInjector injector = ((GRenderViewInjector) generatedComponent());
      injector.injectGRenderView((GRenderView) UnsafeCasts.unsafeCast(this));
    }
  }
}
