/*
 * Supplies SimpleAndroidWifiSetup instances to the Dagger object graph by resolving its three
 * constructor dependencies. The linker first calls attach, which looks up the Context,
 * INetworkProvider and ILog bindings by key. getDependencies then reports them as dependencies
 * needed at get time. Each get call builds a new instance from the current values of those
 * bindings.
 */
package com.torsara.player.setup;

import android.content.Context;

import com.torsara.player.util.network.INetworkProvider;
import com.torsara.sdk.interfaces.ILog;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link com.torsara.player.setup.SimpleAndroidWifiSetup}
 * Note: This class was generated using one or more annotations. Changes may lead to undefined behavior.
 */
public final class SimpleAndroidWifiSetup$$InjectAdapter extends Binding<SimpleAndroidWifiSetup>
    implements Provider<SimpleAndroidWifiSetup>
{
  private Binding<Context> context;
  private Binding<INetworkProvider> networkProvider;
  private Binding<ILog> log;

  public SimpleAndroidWifiSetup$$InjectAdapter()
  {
    // The first key is the one that injection sites request, and the "members/" key serves
    // members-only injection. NOT_SINGLETON means no instance is cached.
    super("com.torsara.player.setup.SimpleAndroidWifiSetup", "members/com.torsara.player.setup.SimpleAndroidWifiSetup", NOT_SINGLETON, SimpleAndroidWifiSetup.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker)
  {
    context = (Binding<Context>) linker.requestBinding("android.content.Context", SimpleAndroidWifiSetup.class, getClass().getClassLoader());
    networkProvider = (Binding<INetworkProvider>) linker.requestBinding("com.torsara.player.util.network.INetworkProvider", SimpleAndroidWifiSetup.class, getClass().getClassLoader());
    log = (Binding<ILog>) linker.requestBinding("com.torsara.sdk.interfaces.ILog", SimpleAndroidWifiSetup.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    getBindings.add(context);
    getBindings.add(networkProvider);
    getBindings.add(log);
  }

  @Override
  public SimpleAndroidWifiSetup get()
  {
    // Because the binding is not a singleton, every call constructs a separate object with its own
    // receiver and connection flag.
    SimpleAndroidWifiSetup result = new SimpleAndroidWifiSetup(context.get(), networkProvider.get(), log.get());
    return result;
  }

}
