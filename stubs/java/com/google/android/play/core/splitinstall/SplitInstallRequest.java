// Stand-in for Play Core's install request: the module names to install.
package com.google.android.play.core.splitinstall;

import java.util.ArrayList;
import java.util.List;

public final class SplitInstallRequest {
    final List<String> modules;

    private SplitInstallRequest(List<String> modules) {
        this.modules = modules;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final List<String> modules = new ArrayList<>();

        private Builder() {
        }

        public Builder addModule(String moduleName) {
            modules.add(moduleName);
            return this;
        }

        public SplitInstallRequest build() {
            return new SplitInstallRequest(new ArrayList<>(modules));
        }
    }
}
