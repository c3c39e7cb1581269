package ru.valvonex.models.screen.state;

import ru.valvonex.processor.Value;

/*
 * Состояние экрана с информацией об удалении аккаунта
 */
public class DeleteAccountPopupScreenState extends ScreenState {

    /**
     * Display strings only; all stay null until assigned.
     */
    @Value
    public String supportEmail;
    @Value
    public String userEmailAndPhone;
    @Value
    public String userId;

}
