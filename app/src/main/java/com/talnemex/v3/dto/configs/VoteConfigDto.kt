package com.talnemex.v3.dto.configs

/** The vote prompt's settings in the config; the app reads none of them yet. */
class VoteConfigDto
