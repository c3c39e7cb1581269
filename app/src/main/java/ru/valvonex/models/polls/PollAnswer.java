/*
 * Holds one answer option of a poll: its text, its own id, the id of the question it belongs to
 * and an integer weight, each tagged with its JSON key.
 */
package ru.valvonex.models.polls;

import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;

public class PollAnswer extends BaseValue {
    private static final String ANSWER = "answer";
    private static final String ID = "id";
    private static final String QUESTION_ID = "question_id";
    private static final String WEIGHT = "weight";

    @Value(jsonKey = ANSWER            ) public String answer;
    @Value(jsonKey = ID                ) public int    id;
    @Value(jsonKey = QUESTION_ID       ) public int    question_id;
    @Value(jsonKey = WEIGHT            ) public int    weight;
}
