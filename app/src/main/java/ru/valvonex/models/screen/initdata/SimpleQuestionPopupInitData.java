/*
 * Configures a question popup with positive and negative answers. create fixes the popup type,
 * then chained with-methods fill the subtype, page id and title, the texts and an arbitrary data
 * value, each mutating and returning the same instance. The popup type must be chosen at creation,
 * since no with-method changes it.
 */
package ru.valvonex.models.screen.initdata;

import ru.valvonex.constants.PopupSubtypes;
import ru.valvonex.constants.PopupTypes;
import ru.valvonex.processor.Value;

/*
 * Данные для инициализации SimpleQuestionPopup.
 */
public class SimpleQuestionPopupInitData extends PopupScreenInitData {

    /**
     * Positive and negative answers lie on either side of 0, the no-answer value, so the sign of
     * selectedAnswer alone tells the three cases apart.
     */
    public static final int ANSWER_POSITIVE = 1;
    public static final int ANSWER_NEGATIVE = -1;

    /*
     * Определяет сценарий вызова диалога.
     */
    @Value
    public PopupTypes popupType;
    /*
     * Уточняет смысл, заложенный в PopupTypes при вызове.
     */
    @Value
    public PopupSubtypes popupSubtype;
    /*
     * Идентификатор страницы.
     */
    @Value
    public String pageUiId;
    /*
     * Название страницы.
     */
    @Value
    public String pageUiTitle;

    /*
     * Заголовок диалога.
     */
    @Value
    public String title;
    /*
     * Подзаголовок.
     */
    @Value
    public String subtitle;
    /*
     * Дополнительное значение, стоящее в основе диалога.
     */
    @Value(isBaseField = true)
    public Object data;
    /*
     * Ответ пользователя: ANSWER_POSITIVE, ANSWER_NEGATIVE или 0, если ответа нет.
     */
    @Value
    public int selectedAnswer;

    public static SimpleQuestionPopupInitData create(PopupTypes popupType) {
        SimpleQuestionPopupInitData dialogConfig = new SimpleQuestionPopupInitData();
        dialogConfig.popupType = popupType;
        return dialogConfig;
    }

    /**
     * Gives the same result as create(popupType): title and subtitle are not stored by this
     * overload, so the texts have to be set with withTitle and withSubtitle.
     */
    public static SimpleQuestionPopupInitData create(PopupTypes popupType,
                                                     @Deprecated String title,
                                                     @Deprecated String subtitle) {
        SimpleQuestionPopupInitData dialogConfig = new SimpleQuestionPopupInitData();
        dialogConfig.popupType = popupType;
        return dialogConfig;
    }

    public SimpleQuestionPopupInitData withTitle(String title) {
        this.title = title;
        return this;
    }

    public SimpleQuestionPopupInitData withSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    /**
     * data is typed Object, so whoever reads it back must cast it to the type the caller stored;
     * null clears it.
     */
    public SimpleQuestionPopupInitData withData(Object data) {
        this.data = data;
        return this;
    }

    public SimpleQuestionPopupInitData withPopupSubtype(PopupSubtypes popupSubtype) {
        this.popupSubtype = popupSubtype;
        return this;
    }

    /**
     * Sets pageUiId and pageUiTitle together, so one call replaces both and a null argument clears
     * the matching field.
     */
    public SimpleQuestionPopupInitData withRocketPage(String id, String title) {
        this.pageUiId    = id;
        this.pageUiTitle = title;
        return this;
    }

}
