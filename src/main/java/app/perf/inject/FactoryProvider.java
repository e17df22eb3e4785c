/*
 * Provides several dependencies through one provider class, with each instance fixed to one
 * dependency by the switch number given at construction. Each get call resolves its value again.
 * Numbers 1 to 3 and any other value return entries from the shared ServiceDeps. Numbers 0, 4 and
 * 5 fetch process-wide singletons for performance config, the remote config manager and the
 * session manager. Every branch checks that the value is non-null before returning it.
 */
package app.perf.inject;

import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.SessionManager;

import config.PerfConfig;

import di.Preconditions;

import providers.InstanceProvider;

/**
 * Returns one of the dependencies, selected by {@code switchId}.
 */
public final class FactoryProvider implements InstanceProvider {
    public final int switchId;
    public final ServiceDeps deps;

    @Override
    public final Object get() {
        // Any value outside 0 to 5, including negatives, falls through to the session provider.
        switch (switchId) {
            case 0:
                PerfConfig perfConfig = PerfConfig.getInstance();
                Preconditions.checkNotNull(perfConfig);
                return perfConfig;

            case 1:
                Preconditions.checkNotNull(deps.engine);
                return deps.engine;

            case 2:
                Preconditions.checkNotNull(deps.settings);
                return deps.settings;

            case 3:
                Preconditions.checkNotNull(deps.remoteConfigProvider);
                return deps.remoteConfigProvider;

            case 4:
                RemoteConfigManager remoteConfigManager = RemoteConfigManager.getInstance();
                Preconditions.checkNotNull(remoteConfigManager);
                return remoteConfigManager;

            case 5:
                SessionManager sessionManager = SessionManager.getInstance();
                Preconditions.checkNotNull(sessionManager);
                return sessionManager;

            default:
                Preconditions.checkNotNull(deps.sessionProvider);
                return deps.sessionProvider;
        }
    }

    public FactoryProvider(ServiceDeps deps, int switchId) {
        this.switchId = switchId;
        this.deps = deps;
    }
}
