package com.talnemex.viewmodel;

import androidx.databinding.BaseObservable;

/** The base of the data-binding view models: bindings observe it and refresh on notifyChange(). */
public abstract class BaseViewModel extends BaseObservable {
}
