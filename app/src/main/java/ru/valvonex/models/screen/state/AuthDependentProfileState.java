package ru.valvonex.models.screen.state;

import androidx.annotation.DimenRes;

import ru.valvonex.processor.Value;

/*
 * Состояние профиля в зависимости от того, авторизован ли пользователь
 */
public class AuthDependentProfileState extends ScreenState {

    /*
     * Отвечает за видимость элементов для авторизированных пользователей
     */
    @Value
    public UserAuthorizedState userAuthorizedState;

    /*
     * Отвечает за состояние кнопки Удалить регистрацию
     */
    @Value
    public RemoveRegisterState removeRegisterState;

    /*
     * Нижний отступ списка плиток
     */
    @Value
    @DimenRes
    public int tileListMarginBottom;

    public AuthDependentProfileState() {
    }

    public AuthDependentProfileState(
            UserAuthorizedState userAuthorizedState, RemoveRegisterState removeRegisterState) {
        this.userAuthorizedState = userAuthorizedState;
        this.removeRegisterState = removeRegisterState;
    }

    /**
     * Reads userAuthorizedState without a null check, so the no-arg constructor needs it assigned
     * first.
     */
    public boolean isViewsVisibleForAuthorized() {
        return userAuthorizedState.isUserAuthorized;
    }

    /**
     * removeRegisterState is read only when the user is authorized, so it may be null for
     * unauthorized users.
     */
    public boolean isRemoveRegisterVisible() {
        return userAuthorizedState.isUserAuthorized && removeRegisterState.needToShowRemoveRegister;
    }
}
