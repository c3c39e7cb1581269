/*
 * Lists download error kinds, each serialised by its own lowercase token, which EnumTokensMap
 * matches back to the constant.
 */
package ru.valvonex.models;

import ru.valvonex.mapping.value.TokenizedEnum;

public enum DownloadErrorType implements TokenizedEnum<DownloadErrorType> {
    NONE("none"),
    NETWORK_ERROR("network_error"),
    OUT_OF_FREE_SPACE_ERROR("out_of_free_space_error"),
    WIFI_ONLY_ERROR("wifi_only_error"),
    GIVE_UP_RETRY_ERROR("give_up_retry_error"),
    DESTINATION_FILE_NOT_FOUND("destination_file_not_found"),
    MANIFEST_PARSING_ERROR("manifest_parsing_error"),
    RESUME_TASK_ERROR("resume_task_error"),
    /**
     * getDefault returns UNKNOWN for every constant, including UNKNOWN itself.
     */
    UNKNOWN("unknown"),
    ;

    /**
     * Tokens must stay distinct: addEnumTokens keys a map by them, so with a duplicate only the
     * later constant would be kept.
     */
    public final String Token;

    DownloadErrorType(String token) {
        Token = token;
    }

    @Override
    public String getToken() {
        return Token;
    }

    @Override
    public DownloadErrorType getDefault() {
        return UNKNOWN;
    }
}
