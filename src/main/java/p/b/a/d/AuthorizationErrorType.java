/*
 * Numbers the six tutorial topics 0 to 5; these numbers are array indexes, so they must stay dense
 * and in this order.
 */
package p.b.a.d;

/**
 * Tutorial topic. Its value selects the page ManualTutorialFragment shows.
 */
public enum AuthorizationErrorType {
    BAD_AUTHORIZATION(0),
    ACTIVATION(1),
    RENT(2),
    OT_SERVICE(3),
    FORWARD(4),
    NO_NUMBER_FORWARD(5);

    public final int value;

    AuthorizationErrorType(int value) {
        this.value = value;
    }
}
