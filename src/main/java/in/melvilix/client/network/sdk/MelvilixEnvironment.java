/*
 * Maps each target backend to its API base URL and its bill-generator transaction URL through
 * per-constant method bodies. In the three real environments the transaction URL is the base URL
 * plus a mobile bill path ending in a question mark, ready for query parameters to be appended.
 */
package in.melvilix.client.network.sdk;

public enum MelvilixEnvironment {
    SANDBOX {
        @Override
        public String getBaseUrl() {
            return "https://ws-sandbox.payments.example/api/";
        }

        @Override
        public String getTransactionURL() {
            return "https://ws-sandbox.payments.example/api/mobile/v1/billGenerator/?";
        }

        @Override
        public String toString() {
            return "SANDBOX";
        }
    },
    DEVELOPMENT {
        @Override
        public String getBaseUrl() {
            return "http://203.0.113.10:8081/api/";
        }

        @Override
        public String getTransactionURL() {
            return "http://203.0.113.10:8081/api/mobile/v1/billGenerator/?";
        }

        @Override
        public String toString() {
            return "DEVELOPMENT";
        }
    },
    PRODUCTION {
        @Override
        public String getBaseUrl() {
            return "https://ws.payments.example/api/";
        }

        @Override
        public String getTransactionURL() {
            return "https://ws.payments.example/api/mobile/v1/billGenerator/?";
        }

        @Override
        public String toString() {
            return "PRODUCTION";
        }
    },
    /**
     * Returns null from all three methods, toString included, so code that passes these values on
     * must check for NONE first.
     */
    NONE {
        @Override
        public String getBaseUrl() {
            return null;
        }

        @Override
        public String getTransactionURL() {
            return null;
        }

        @Override
        public String toString() {
            return null;
        }
    };

    /**
     * Abstract, so every constant must supply its own URL; adding a constant without both methods
     * does not compile.
     */
    abstract public String getBaseUrl();

    abstract public String getTransactionURL();
}
