/*
 * Injects dependencies into a FrameLayout subclass during construction. Each of the four
 * constructors passes its arguments to the matching FrameLayout constructor and then calls
 * inject(). That call lazily builds a ViewComponentManager, takes its component as a
 * CameraBottomBarViewInjector and passes it this view, cast to CameraBottomBarView.
 */
package com.solravio.module.camera.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import dagger.hilt.android.internal.managers.ViewComponentManager;

import app.capture2.CameraBottomBarViewInjector;

import hiltsupport.ComponentManagerOwner;
import hiltsupport.UnsafeCasts;

public abstract class Hilt_CameraBottomBarView extends FrameLayout implements ComponentManagerOwner{
  public ViewComponentManager componentManager;
  public boolean injected;

  public Hilt_CameraBottomBarView(Context context) {
    super(context);
    inject();
  }

  public Hilt_CameraBottomBarView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    inject();
  }

  public Hilt_CameraBottomBarView(Context context, @Nullable AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    inject();
  }

  /**
   * The FrameLayout constructor taking a default style resource exists only from API 21, so only
   * callers on that level or later should use this one.
   */
  @TargetApi(21)
  public Hilt_CameraBottomBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr,
    int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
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
   * The injected flag lets only the first call inject. Because the constructors call this before
   * returning, the subclass constructor body already sees its injected members.
   */
  public void inject() {
    if (!injected) {
      injected = true;
      CameraBottomBarViewInjector injector = ((CameraBottomBarViewInjector) generatedComponent());
      injector.injectCameraBottomBarView((CameraBottomBarView) UnsafeCasts.unsafeCast(this));
    }
  }
}
