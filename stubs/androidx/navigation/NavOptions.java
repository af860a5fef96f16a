/* Stand-in for navigation 1.0.0 (not served): how a navigation pops the back stack first. */
package androidx.navigation;

/**
 * Only popUpTo is kept, while the library's NavOptions also holds launchSingleTop and animations.
 */
public final class NavOptions {
    private final int popUpTo;
    private final boolean popUpToInclusive;

    NavOptions(int popUpTo, boolean popUpToInclusive) {
        this.popUpTo = popUpTo;
        this.popUpToInclusive = popUpToInclusive;
    }

    public int getPopUpTo() {
        return popUpTo;
    }

    public boolean isPopUpToInclusive() {
        return popUpToInclusive;
    }

    public static final class Builder {
        private int popUpTo;
        private boolean inclusive;

        public Builder setPopUpTo(int destinationId, boolean inclusive) {
            this.popUpTo = destinationId;
            this.inclusive = inclusive;
            return this;
        }

        public NavOptions build() {
            return new NavOptions(popUpTo, inclusive);
        }
    }
}
