/*
 * Dagger binding that constructs AndroidUpdateListener. attach() looks up the alert publisher,
 * settings and log bindings by their fully qualified type names. getDependencies() reports all
 * three as constructor dependencies, and get() builds a new instance from their current values.
 * The true constructor argument marks the binding as a singleton, matching the class annotation,
 * and attach must run before get.
 */
package com.torsara.player.util;

import com.torsara.common.util.settings.Settings;
import com.torsara.player.hosting.alerts.AlertPublisher;
import com.torsara.sdk.interfaces.ILog;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Injection binding for {@link AndroidUpdateListener}.
 */
public final class AndroidUpdateListener$$InjectAdapter extends Binding<AndroidUpdateListener>
    implements Provider<AndroidUpdateListener> {
  private Binding<AlertPublisher> alertPublisher;
  private Binding<Settings> settings;
  private Binding<ILog> log;

  public AndroidUpdateListener$$InjectAdapter() {
    super("com.torsara.player.util.AndroidUpdateListener", "members/com.torsara.player.util.AndroidUpdateListener", true, AndroidUpdateListener.class);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void attach(Linker linker) {
    alertPublisher = (Binding<AlertPublisher>)linker.requestBinding("com.torsara.player.hosting.alerts.AlertPublisher", AndroidUpdateListener.class, getClass().getClassLoader());
    settings = (Binding<Settings>)linker.requestBinding("com.torsara.common.util.settings.Settings", AndroidUpdateListener.class, getClass().getClassLoader());
    log = (Binding<ILog>)linker.requestBinding("com.torsara.sdk.interfaces.ILog", AndroidUpdateListener.class, getClass().getClassLoader());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(alertPublisher);
    getBindings.add(settings);
    getBindings.add(log);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public AndroidUpdateListener get() {
    AndroidUpdateListener result = new AndroidUpdateListener(alertPublisher.get(), settings.get(), log.get());
    return result;
  }

}
