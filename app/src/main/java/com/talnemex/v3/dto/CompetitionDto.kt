package com.talnemex.v3.dto

/**
 * A competition: its dates (ms since the epoch), the channels that air it and its stages with
 * their tables. Property names are the JSON keys.
 */
class CompetitionDto(
    val id: String,
    val name: String?,
    val start_at: Long,
    val end_at: Long,
    val channels: List<String>?,
    val stages: List<StageDto>?
) {
    /** [type] is "group" or "single_table". */
    class StageDto(val id: String, val name: String?, val type: String?, val tables: List<TableDto>?)

    class TableDto(val id: String, val name: String?, val rows: List<RowDto>?)

    class RowDto(val team: String?, val played: Int?, val points: Int?)
}
