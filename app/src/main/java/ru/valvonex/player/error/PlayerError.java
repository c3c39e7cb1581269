package ru.valvonex.player.error;

import java.util.ArrayList;
import java.util.List;

/**
 * A playback error: its type (a registered kind with a text and an id), whether a new attempt may
 * resolve it, the position where it happened and how many attempts it allows.
 */
public class PlayerError {
    private static final List<ErrorType> TYPES = new ArrayList<>();

    public static final ErrorType TYPE_UNKNOWN = registerErrorType(new ErrorType("UNKNOWN"));
    public static final ErrorType TYPE_UNSUPPORTED_CONTENT = registerErrorType(new ErrorType("UNSUPPORTED_CONTENT"));
    public static final ErrorType TYPE_TIMEOUT = registerErrorType(new ErrorType("TIMEOUT"));
    public static final ErrorType TYPE_HTTP_RESPONSE = registerErrorType(new ErrorType("HTTP_RESPONSE"));
    public static final ErrorType TYPE_STREAM_NOT_FOUND = registerErrorType(new ErrorType("STREAM_NOT_FOUND"));
    public static final ErrorType TYPE_STREAM_FOUND = registerErrorType(new ErrorType("STREAM_FOUND"));
    public static final ErrorType TYPE_REDIRECT = registerErrorType(new ErrorType("REDIRECT"));

    public static final PlayerError TIMEOUT = new PlayerError(TYPE_TIMEOUT);

    private static final int DEFAULT_MAX_ATTEMPT_COUNT = 3;

    public final ErrorType Type;
    public final int Id;
    public final String Message;
    public boolean CanBeResolved = true;
    public int PositionMs;
    public int MaxAttemptCount = DEFAULT_MAX_ATTEMPT_COUNT;

    /** A kind of error, known by its text; its id is given when it is registered. */
    public static class ErrorType {
        public final String Text;
        private int mId;

        protected ErrorType(String text) {
            Text = text;
        }

        public int getId() {
            return mId;
        }
    }

    /** Gives the type the next id. */
    protected static <T extends ErrorType> T registerErrorType(T type) {
        synchronized (TYPES) {
            ((ErrorType) type).mId = TYPES.size() + 1;
            TYPES.add(type);
        }
        return type;
    }

    public PlayerError(ErrorType type) {
        this(type, null);
    }

    public PlayerError(ErrorType type, String message) {
        Type = type;
        Id = type.getId();
        Message = message;
    }

    /** The error of an HTTP answer with this status. */
    public static PlayerError getHttpResponsePlayerError(int httpCode) {
        final PlayerError error = new PlayerError(TYPE_HTTP_RESPONSE, "HTTP " + httpCode);
        // A missing (4xx) stream stays missing on a new attempt; a server error may pass.
        error.CanBeResolved = httpCode >= 500;
        return error;
    }

    public String getMessage() {
        return Message != null ? Message : Type.Text;
    }

    /** The type and the message, as statistics carry it. */
    public String toShortString() {
        return Message != null ? Type.Text + ": " + Message : Type.Text;
    }

    protected void toString(StringBuilder sb) {
        sb.append(Type.Text).append(" (").append(Id).append(')');
        if (Message != null) {
            sb.append(": ").append(Message);
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append('{');
        toString(sb);
        return sb.append('}').toString();
    }
}
