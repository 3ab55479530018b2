package com.torsara.player.service.download;

import com.torsara.sdk.interfaces.ILog;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding<AndroidDownloader>} implementation which satisfies
 * Dagger's infrastructure requirements by injecting the AndroidDownloader constructor.
 */
public final class AndroidDownloader$$InjectAdapter extends Binding<AndroidDownloader> implements Provider<AndroidDownloader> {
  private Binding<ILog> log;

  public AndroidDownloader$$InjectAdapter() {
    super("com.torsara.player.service.download.AndroidDownloader", "members/com.torsara.player.service.download.AndroidDownloader", true, AndroidDownloader.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Resolves the ILog dependency by key with this class as the requester, so a missing binding
    // is reported against AndroidDownloader.
    log = (Binding<ILog>) linker.requestBinding("com.torsara.sdk.interfaces.ILog", AndroidDownloader.class, getClass().getClassLoader());
  }

  /**
   * Returns the binding's constructor dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // ILog is the only constructor dependency, so it is the only entry; no member injection is
    // done.
    getBindings.add(log);
  }

  /**
   * Returns a new instance built with its constructor dependencies.
   *
   * @return injected instance
   */
  @Override 
  public AndroidDownloader get() {
    // A new instance per call; single-instance reuse comes from the singleton flag passed to the
    // superclass.
    AndroidDownloader result = new AndroidDownloader(log.get());
    return result;
  }

}
