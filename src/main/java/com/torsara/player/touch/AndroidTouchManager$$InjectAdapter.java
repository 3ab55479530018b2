/*
 * Dagger binding that builds AndroidTouchManager through its constructor. attach() must run first:
 * it looks up the four dependency bindings by key from the linker. getDependencies() then reports
 * those bindings. get() creates a new instance from their current values.
 */
package com.torsara.player.touch;

import com.torsara.common.util.settings.Settings;
import com.torsara.player.hosting.alerts.AlertPublisher;
import com.torsara.sdk.interfaces.ILog;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Injection binding for {@link AndroidTouchManager}.
 */
public final class AndroidTouchManager$$InjectAdapter extends Binding<AndroidTouchManager>
    implements Provider<AndroidTouchManager> {
  private Binding<AlertPublisher> alertPublisher;
  private Binding<Settings> settings;
  private Binding<Bus> bus;
  private Binding<ILog> log;

  public AndroidTouchManager$$InjectAdapter() {
    // The first two arguments are the provide key and the members-injection key; true marks the
    // binding as a singleton, matching @Singleton on the class.
    super("com.torsara.player.touch.AndroidTouchManager", "members/com.torsara.player.touch.AndroidTouchManager", true, AndroidTouchManager.class);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void attach(Linker linker) {
    // The keys are fully qualified type names; until attach runs these fields are null and get()
    // cannot work.
    alertPublisher = (Binding<AlertPublisher>)linker.requestBinding("com.torsara.player.hosting.alerts.AlertPublisher", AndroidTouchManager.class, getClass().getClassLoader());
    settings = (Binding<Settings>)linker.requestBinding("com.torsara.common.util.settings.Settings", AndroidTouchManager.class, getClass().getClassLoader());
    bus = (Binding<Bus>)linker.requestBinding("com.squareup.otto.Bus", AndroidTouchManager.class, getClass().getClassLoader());
    log = (Binding<ILog>)linker.requestBinding("com.torsara.sdk.interfaces.ILog", AndroidTouchManager.class, getClass().getClassLoader());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only getBindings is filled, because AndroidTouchManager receives everything through its
    // constructor and has no injected fields.
    getBindings.add(alertPublisher);
    getBindings.add(settings);
    getBindings.add(bus);
    getBindings.add(log);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public AndroidTouchManager get() {
    // Argument order must match the @Inject constructor: alert publisher, settings, bus, log.
    AndroidTouchManager result = new AndroidTouchManager(alertPublisher.get(), settings.get(), bus.get(), log.get());
    return result;
  }

}
