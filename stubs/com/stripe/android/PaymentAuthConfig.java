// Stand-in for Stripe Android (com.stripe:stripe-android, cannot be resolved here): settings of the 3-D Secure 2
// challenge screen. This stand-in shows no challenge screen, so the settings are only kept.
package com.stripe.android;

public class PaymentAuthConfig {
    private static PaymentAuthConfig instance;
    private final Stripe3ds2Config config;

    private PaymentAuthConfig(Stripe3ds2Config config) {
        this.config = config;
    }

    public static synchronized void init(PaymentAuthConfig config) {
        instance = config;
    }

    public static class Builder {
        private Stripe3ds2Config config;

        public Builder set3ds2Config(Stripe3ds2Config config) {
            this.config = config;
            return this;
        }

        public PaymentAuthConfig build() {
            return new PaymentAuthConfig(config);
        }
    }

    public static class Stripe3ds2Config {
        final int timeout;
        final Stripe3ds2UiCustomization uiCustomization;

        Stripe3ds2Config(int timeout, Stripe3ds2UiCustomization uiCustomization) {
            this.timeout = timeout;
            this.uiCustomization = uiCustomization;
        }

        public static class Builder {
            private int timeout = 5;
            private Stripe3ds2UiCustomization uiCustomization;

            public Builder setTimeout(int minutes) {
                timeout = minutes;
                return this;
            }

            public Builder setUiCustomization(Stripe3ds2UiCustomization customization) {
                uiCustomization = customization;
                return this;
            }

            public Stripe3ds2Config build() {
                return new Stripe3ds2Config(timeout, uiCustomization);
            }
        }
    }

    public static class Stripe3ds2UiCustomization {
        final Stripe3ds2LabelCustomization labelCustomization;

        Stripe3ds2UiCustomization(Stripe3ds2LabelCustomization labelCustomization) {
            this.labelCustomization = labelCustomization;
        }

        public static class Builder {
            private Stripe3ds2LabelCustomization labelCustomization;

            public Builder setLabelCustomization(Stripe3ds2LabelCustomization customization) {
                labelCustomization = customization;
                return this;
            }

            public Stripe3ds2UiCustomization build() {
                return new Stripe3ds2UiCustomization(labelCustomization);
            }
        }
    }

    public static class Stripe3ds2LabelCustomization {
        final int textFontSize;

        Stripe3ds2LabelCustomization(int textFontSize) {
            this.textFontSize = textFontSize;
        }

        public static class Builder {
            private int textFontSize;

            public Builder setTextFontSize(int size) {
                textFontSize = size;
                return this;
            }

            public Stripe3ds2LabelCustomization build() {
                return new Stripe3ds2LabelCustomization(textFontSize);
            }
        }
    }
}
