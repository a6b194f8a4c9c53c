// Plain stand-in for the maker's SmartHost G2S host engine: the configuration an algorithm is created from.
package com.caldanix.g2s.smarthost.v1.algorithms;

import com.caldanix.g2s.smarthost.v1.egm.AlgorithmDefinition;
import com.caldanix.g2s.smarthost.v1.egm.CoreSmartHostEgm;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.HostId;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Names the algorithm class, its titles and the owning host. {@link #createAlgorithm} builds one
 * algorithm for one EGM through the (config, egm) constructor of that class.
 */
public class HostAlgorithmConfig {
    private final G2SSchemaVersion schemaVersion;
    private final Class<? extends HostAlgorithm> algorithmClass;
    private final String title;
    private final String loggerTitle;
    private final HostId hostId;
    private volatile boolean runInitializer = true;

    public HostAlgorithmConfig(final G2SSchemaVersion schemaVersion, final Class<? extends HostAlgorithm> algorithmClass,
            final String title, final String loggerTitle, final HostId hostId) {
        this.schemaVersion = schemaVersion;
        this.algorithmClass = algorithmClass;
        this.title = title;
        this.loggerTitle = loggerTitle;
        this.hostId = hostId;
    }

    public HostAlgorithmConfig(final HostAlgorithmConfig config) throws HostAlgorithmConfigException {
        this(config.schemaVersion, checkClass(config.algorithmClass), config.title, config.loggerTitle, config.hostId);
        this.runInitializer = config.runInitializer;
    }

    public HostAlgorithmConfig(final HostId hostId, final AlgorithmDefinition definition)
            throws HostAlgorithmConfigException {
        this(definition.getSchemaVersion(), loadClass(definition.getClassName()), definition.getTitle(),
                definition.getLoggerTitle(), hostId);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends HostAlgorithm> loadClass(final String className) throws HostAlgorithmConfigException {
        try {
            return checkClass((Class<? extends HostAlgorithm>) Class.forName(className));
        } catch (final ClassNotFoundException e) {
            throw new HostAlgorithmConfigException("Unknown algorithm class " + className, e);
        }
    }

    private static Class<? extends HostAlgorithm> checkClass(final Class<? extends HostAlgorithm> algorithmClass)
            throws HostAlgorithmConfigException {
        if (algorithmClass == null || !HostAlgorithm.class.isAssignableFrom(algorithmClass)) {
            throw new HostAlgorithmConfigException("Not a host algorithm: " + algorithmClass, null);
        }
        return algorithmClass;
    }

    /** Creates this configuration's algorithm for the given EGM. */
    public HostAlgorithm<?> createAlgorithm(final CoreSmartHostEgm egm) throws HostAlgorithmConfigException {
        for (final Constructor<?> constructor : algorithmClass.getConstructors()) {
            final Class<?>[] types = constructor.getParameterTypes();
            if (types.length == 2 && types[0].isInstance(this) && types[1].isAssignableFrom(egm.getClass())) {
                try {
                    return (HostAlgorithm<?>) constructor.newInstance(this, egm);
                } catch (final InstantiationException | IllegalAccessException | InvocationTargetException e) {
                    throw new HostAlgorithmConfigException("Unable to create " + algorithmClass.getName(), e);
                }
            }
        }
        throw new HostAlgorithmConfigException(algorithmClass.getName() + " has no (" + getClass().getSimpleName()
                + ", CoreSmartHostEgm) constructor", null);
    }

    public G2SSchemaVersion getSchemaVersion() {
        return schemaVersion;
    }

    public Class<? extends HostAlgorithm> getAlgorithmClass() {
        return algorithmClass;
    }

    public String getTitle() {
        return title;
    }

    public String getLoggerTitle() {
        return loggerTitle;
    }

    public HostId getHostId() {
        return hostId;
    }

    public boolean isRunInitializer() {
        return runInitializer;
    }

    public void setRunInitializer(final boolean runInitializer) {
        this.runInitializer = runInitializer;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "( title=" + title + ", algorithm=" + algorithmClass.getName() + " )";
    }

    public static class HostAlgorithmConfigException extends Exception {
        private static final long serialVersionUID = 1L;

        public HostAlgorithmConfigException(final String message, final Throwable cause) {
            super(message, cause);
        }
    }
}
