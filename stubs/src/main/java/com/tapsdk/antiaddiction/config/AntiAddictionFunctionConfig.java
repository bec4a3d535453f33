// Stand-in for the vendor anti-addiction kit's feature switches (outside service/library not served by any registry).
package com.tapsdk.antiaddiction.config;

public class AntiAddictionFunctionConfig {
    public final boolean onLineTimeLimit;
    public final boolean paymentLimit;

    private AntiAddictionFunctionConfig(Builder builder) {
        onLineTimeLimit = builder.onLineTimeLimit;
        paymentLimit = builder.paymentLimit;
    }

    public static class Builder {
        private boolean onLineTimeLimit;
        private boolean paymentLimit;

        public Builder enableOnLineTimeLimit(boolean enable) {
            onLineTimeLimit = enable;
            return this;
        }

        public Builder enablePaymentLimit(boolean enable) {
            paymentLimit = enable;
            return this;
        }

        public AntiAddictionFunctionConfig build() {
            return new AntiAddictionFunctionConfig(this);
        }
    }
}
