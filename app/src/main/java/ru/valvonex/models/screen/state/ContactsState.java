/*
 * Turns an email, a phone and a permission flag into the values and visibility flags of the
 * contacts tab.
 */
package ru.valvonex.models.screen.state;

import android.text.TextUtils;

import ru.valvonex.processor.Value;

/*
 * Состояние таба 'Контакты' профиля
 *
 * Флаги видимости заполняются только конструктором с параметрами.
 */
public class ContactsState extends ScreenState {
    
    @Value
    public String email;
    
    @Value
    public String phone;
    
    @Value
    public boolean isConfirmed;
    
    @Value
    public boolean isCanShowEmail;
    
    @Value
    public boolean isCanShowPhone;
    
    @Value
    public boolean isCanShowAddEmail;
    
    @Value
    public boolean isCanShowAddPhone;

    public ContactsState() {
    }

    public ContactsState(String email, String phone, boolean isConfirmed, boolean isCanShow) {
        // TextUtils.isEmpty treats null and "" alike, so both become null and the flags below only
        // need null checks.
        this.email = TextUtils.isEmpty(email) ? null : email;
        this.phone = TextUtils.isEmpty(phone) ? null : phone;
        this.isConfirmed = isConfirmed;
        // When isCanShow is true, each contact gets exactly one of its show or add flags; when it
        // is false, all four are false. Example: a non-empty email with an empty phone sets
        // isCanShowEmail and isCanShowAddPhone.
        this.isCanShowEmail = isCanShow && this.email != null;
        this.isCanShowPhone = isCanShow && this.phone != null;
        this.isCanShowAddEmail = isCanShow && this.email == null;
        this.isCanShowAddPhone = isCanShow && this.phone == null;
    }
}
