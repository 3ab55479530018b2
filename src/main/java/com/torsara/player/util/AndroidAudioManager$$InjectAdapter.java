/*
 * Dagger binding that constructs AndroidAudioManager. attach() resolves Context and ILog from the
 * linker, getDependencies() reports both, and get() passes them to the constructor to create a new
 * instance. The true argument in the constructor call marks the binding as a singleton. Because
 * the fields are null until attach runs, the linker must call attach before get.
 */
package com.torsara.player.util;

import android.content.Context;

import com.torsara.sdk.interfaces.ILog;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Injection binding for {@link AndroidAudioManager}.
 */
public final class AndroidAudioManager$$InjectAdapter extends Binding<AndroidAudioManager>
    implements Provider<AndroidAudioManager> {
  private Binding<Context> context;
  private Binding<ILog> log;

  public AndroidAudioManager$$InjectAdapter() {
    super("com.torsara.player.util.AndroidAudioManager", "members/com.torsara.player.util.AndroidAudioManager", true, AndroidAudioManager.class);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void attach(Linker linker) {
    context = (Binding<Context>)linker.requestBinding("android.content.Context", AndroidAudioManager.class, getClass().getClassLoader());
    log = (Binding<ILog>)linker.requestBinding("com.torsara.sdk.interfaces.ILog", AndroidAudioManager.class, getClass().getClassLoader());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
    getBindings.add(log);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public AndroidAudioManager get() {
    AndroidAudioManager result = new AndroidAudioManager(context.get(), log.get());
    return result;
  }

}
