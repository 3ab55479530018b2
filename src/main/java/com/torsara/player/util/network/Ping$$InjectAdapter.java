/*
 * Supplies Ping instances through a Dagger binding: attach resolves the ILog binding from the
 * linker, getDependencies reports it as a dependency, and get builds a Ping from the resolved log,
 * so attach must run before get.
 */
package com.torsara.player.util.network;

import com.torsara.sdk.interfaces.ILog;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Unique adapter class for {@link com.torsara.player.util.network.Ping}.
 */
public final class Ping$$InjectAdapter extends Binding<Ping> implements Provider<Ping> {

	public Ping$$InjectAdapter() {
		// The two keys name Ping for provision and for member injection, and true marks the
		// binding as a singleton.
		super("com.torsara.player.util.network.Ping", "members/com.torsara.player.util.network.Ping",
				true, Ping.class);
	}

	private Binding<ILog> log;

	@Override
	public void attach(Linker linker) {
		log = (Binding<ILog>) linker.requestBinding("com.torsara.sdk.interfaces.ILog",
				Ping.class, getClass().getClassLoader());
	}

	@Override
	public void getDependencies(
			Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		getBindings.add(log);
	}

	@Override
	public Ping get() {
		// Builds a new Ping on every call; log stays null until attach has run.
		Ping result = new Ping(log.get());
		return result;
	}
}
