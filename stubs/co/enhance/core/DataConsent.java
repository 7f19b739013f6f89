// Stand-in for the framework's data consent types.
package co.enhance.core;

public class DataConsent {
    public enum Status {
        UNKNOWN,
        OPTED_IN,
        OPTED_OUT
    }

    public enum Type {
        API
    }
}
