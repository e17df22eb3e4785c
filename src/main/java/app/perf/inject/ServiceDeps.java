/*
 * Groups the engine, the settings and the remote-config and session providers in final fields that
 * FactoryProvider reads. The constructor accepts nulls, so a null shows up only when the matching
 * provider case runs its non-null check.
 */
package app.perf.inject;

import components.Provider;

import core.Engine;

import remoteconfig.RemoteConfig;

import session.Session;

import settings.Settings;

public final class ServiceDeps {
    public final Engine engine;

    public final Settings settings;

    public final Provider<RemoteConfig> remoteConfigProvider;

    public final Provider<Session> sessionProvider;

    public ServiceDeps(Engine engine,
                       Settings settings,
                       Provider<RemoteConfig> remoteConfigProvider,
                       Provider<Session> sessionProvider) {
        this.engine = engine;
        this.settings = settings;
        this.remoteConfigProvider = remoteConfigProvider;
        this.sessionProvider = sessionProvider;
    }
}
