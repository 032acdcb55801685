// Stand-in for the Singular SDK's SingularConfig (not served); only the members ProviderSingular uses.
package com.singular.sdk;

public class SingularConfig {
    final String apiKey;

    public SingularConfig(String apiKey, String secret) {
        this.apiKey = apiKey;
    }
}
