/*
 * Exposes selected R.styleable attribute arrays through a nested holder class; neither class can
 * be instantiated, so callers only read the static fields.
 */
package net.lantetix.phone;

import net.lantetix.ETStarCN.R;

/**
 * Resource ids under stable names, for code that must not name the generated R class directly.
 */
public final class ResourceIds {

    /**
     * Private so that the outer class serves only as a namespace.
     */
    private ResourceIds() {
    }

    /**
     * Each field refers to the same array object as its R.styleable namesake, assigned once when
     * Styleables is first loaded.
     */
    public static final class Styleables {
        public static final int[] AudioPlayer = R.styleable.AudioPlayer;
        public static final int[] BaseTextView = R.styleable.BaseTextView;
        public static final int[] BoundedScrollView = R.styleable.BoundedScrollView;
        public static final int[] CircleImageView = R.styleable.CircleImageView;
        public static final int[] CircularPrefixView = R.styleable.CircularPrefixView;
        public static final int[] CodeVerificationView = R.styleable.CodeVerificationView;
        public static final int[] EventVotesText = R.styleable.EventVotesText;
        public static final int[] HorizontalLineBreakLayout = R.styleable.HorizontalLineBreakLayout;
        public static final int[] NEventParticipantView = R.styleable.NEventParticipantView;
        public static final int[] ProgramIntroView = R.styleable.ProgramIntroView;
        public static final int[] ProgramTagLayout = R.styleable.ProgramTagLayout;
        public static final int[] WarningPageView = R.styleable.WarningPageView;

        private Styleables() {
        }
    }
}
