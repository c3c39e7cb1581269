package com.talnemex.v3.fragment

/** The table of a competition's single-table stage (its "id" and "stage_id"). */
class SingleTableStageScreenFragment : GroupTablesScreenFragment()
