/*
 * Injects dependencies into CameraActivity through an ActivityComponentManager, but not at
 * construction time. The constructor only registers a context-available listener. When the
 * activity's context becomes available, the listener calls inject(), which creates the component
 * manager on first use and passes the activity to CameraActivityInjector. The class also routes
 * default view model creation through Hilt's activity factory.
 */
package com.solravio.module.camera;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import camera.fragment.CameraActivityInjector;

import com.solravio.lib.base.BaseActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;

import hiltsupport.ComponentManagerOwner;
import hiltsupport.UnsafeCasts;

public abstract class Hilt_CameraActivity extends BaseActivity implements ComponentManagerOwner {
  public volatile ActivityComponentManager componentManager;
  public final Object componentManagerLock = new Object();
  public boolean injected = false;

  public Hilt_CameraActivity() {
    super();
    registerContextListener();
  }

  public final void registerContextListener() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  /**
   * Double-checked locking: the volatile field lets later callers skip the lock. The second null
   * check under componentManagerLock stops two racing threads from each building a manager.
   */
  @Override
  public final ActivityComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  public void inject() {
    if (!injected) {
      injected = true;
      CameraActivityInjector injector = ((CameraActivityInjector) generatedComponent());
      injector.injectCameraActivity((CameraActivity) UnsafeCasts.unsafeCast(this));
    }
  }

  /**
   * Wraps the superclass factory so Hilt supplies the view models it knows about and falls back to
   * that factory for the rest.
   */
  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
