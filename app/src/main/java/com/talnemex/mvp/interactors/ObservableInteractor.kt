package com.talnemex.mvp.interactors

import rx.Observable

/** A use case that answers its parameters with a stream of results. */
interface ObservableInteractor<TResult, TParams> {
    fun interact(params: TParams): Observable<TResult>
}
