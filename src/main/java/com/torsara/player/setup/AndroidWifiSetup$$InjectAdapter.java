/*
 * Dagger binding that builds an AndroidWifiSetup through its constructor. The linker calls attach
 * first, which looks up one binding per constructor argument by its type-name key. getDependencies
 * then reports those five bindings so the graph can check and link them. get pulls a value from
 * each binding and passes them to the constructor in parameter order. The five binding fields stay
 * null until attach has run, so get depends on that call order.
 */
package com.torsara.player.setup;

import android.content.Context;

import com.torsara.common.util.settings.Settings;
import com.torsara.player.util.network.INetworkProvider;
import com.torsara.sdk.interfaces.ILog;
import com.fasterxml.jackson.databind.ObjectMapper;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link com.torsara.player.setup.AndroidWifiSetup}.
 */
public final class AndroidWifiSetup$$InjectAdapter extends Binding<AndroidWifiSetup> implements Provider<AndroidWifiSetup> {
	private Binding<Context> context;
	private Binding<INetworkProvider> networkProvider;
	private Binding<Settings> settings;
	private Binding<ObjectMapper> mapper;
	private Binding<ILog> log;

	/** Creates a binding for {@link com.torsara.player.setup.AndroidWifiSetup}. */
	public AndroidWifiSetup$$InjectAdapter() {
		// The first key is the one injection sites ask for, the second the key for member
		// injection; NOT_SINGLETON means every get call builds a new instance.
		super("com.torsara.player.setup.AndroidWifiSetup", "members/com.torsara.player.setup.AndroidWifiSetup",
				NOT_SINGLETON, AndroidWifiSetup.class);
	}

	/** {@inheritDoc} */
	@Override
	@SuppressWarnings("unchecked")
	public void attach(Linker linker) {
		// Each request names AndroidWifiSetup as the requesting class and resolves through this
		// adapter's class loader.
		context = (Binding<Context>) linker.requestBinding(
				"android.content.Context",
				AndroidWifiSetup.class,
				getClass().getClassLoader()
		);
		networkProvider = (Binding<INetworkProvider>) linker.requestBinding(
				"com.torsara.player.util.network.INetworkProvider",
				AndroidWifiSetup.class,
				getClass().getClassLoader()
		);
		settings = (Binding<Settings>) linker.requestBinding(
				"com.torsara.common.util.settings.Settings",
				AndroidWifiSetup.class,
				getClass().getClassLoader()
		);
		mapper = (Binding<ObjectMapper>) linker.requestBinding(
				"com.fasterxml.jackson.databind.ObjectMapper",
				AndroidWifiSetup.class,
				getClass().getClassLoader()
		);
		log = (Binding<ILog>) linker.requestBinding(
				"com.torsara.sdk.interfaces.ILog",
				AndroidWifiSetup.class,
				getClass().getClassLoader()
		);
	}

	/** {@inheritDoc} */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		getBindings.add(context);
		getBindings.add(networkProvider);
		getBindings.add(settings);
		getBindings.add(mapper);
		getBindings.add(log);
	}

	/** {@inheritDoc} */
	@Override
	public AndroidWifiSetup get() {
		// Argument order must match the AndroidWifiSetup constructor: context, network provider,
		// settings, mapper, log.
		AndroidWifiSetup result = new AndroidWifiSetup(
				context.get(),
				networkProvider.get(),
				settings.get(),
				mapper.get(),
				log.get()
		);
		return result;
	}

}
