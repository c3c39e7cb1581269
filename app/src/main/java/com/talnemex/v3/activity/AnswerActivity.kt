/*
 * A toolbar page screen titled by page_answer, with nothing added.
 */
package com.talnemex.v3.activity

import com.talnemex.smartphone.R

class AnswerActivity : ToolbarPageActivity(R.string.page_answer)
