/*
 * Holds no fields beyond ScreenInitData. It nests two TokenizedEnum types, each of which keeps the
 * token string given to its constructor and returns a null default.
 */
package ru.valvonex.models.screen.initdata;

import ru.valvonex.mapping.value.TokenizedEnum;

public class MtsOnboardingInitData extends ScreenInitData {

    /**
     * Each constant keeps the token passed to its constructor in Token, and getToken hands back
     * that same string.
     */
    public static enum OnboardingType implements TokenizedEnum<OnboardingType> {
        ;

        public final String Token;

        OnboardingType(String token) {
            Token = token;
        }

        @Override
        public String getToken() {
            return Token;
        }

        @Override
        public OnboardingType getDefault() {
            // Returns null instead of naming a default constant, so callers of getDefault must
            // handle null.
            return null;
        }
    }

    public static enum ScenarioType implements TokenizedEnum<ScenarioType> {
        ;

        public final String Token;

        ScenarioType(String token) {
            Token = token;
        }

        @Override
        public String getToken() {
            return Token;
        }

        @Override
        public ScenarioType getDefault() {
            // Like OnboardingType, this enum offers no default constant and returns null.
            return null;
        }
    }
}
