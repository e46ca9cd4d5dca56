/*
 * Immutable value object filled by its Builder: the private constructor copies the builder's three
 * fields once, so setter calls made after build never change a built config.
 */
package magic;

/**
 * What KeepLiveStarter keeps alive: the service class, the process it runs in and the app's name.
 */
public final class KeepLiveConfig {

    private final String appName;
    private final String processName;
    private final String serviceClassName;

    private KeepLiveConfig(Builder builder) {
        this.appName = builder.appName;
        this.processName = builder.processName;
        this.serviceClassName = builder.serviceClassName;
    }

    public String getAppName() {
        return appName;
    }

    public String getProcessName() {
        return processName;
    }

    public String getServiceClassName() {
        return serviceClassName;
    }

    /**
     * Each setter returns the builder for chaining. A field left unset stays null, and a null
     * service class name gives KeepLiveStarter nothing to start.
     */
    public static final class Builder {
        private String appName;
        private String processName;
        private String serviceClassName;

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setProcessName(String processName) {
            this.processName = processName;
            return this;
        }

        public Builder setServiceClassName(String serviceClassName) {
            this.serviceClassName = serviceClassName;
            return this;
        }

        /**
         * Each call makes a new snapshot, so one builder can produce several configs.
         */
        public KeepLiveConfig build() {
            return new KeepLiveConfig(this);
        }
    }
}
