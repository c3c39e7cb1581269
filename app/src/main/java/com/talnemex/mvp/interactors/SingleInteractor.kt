package com.talnemex.mvp.interactors

import rx.Single

/** A use case that answers its parameters once. */
interface SingleInteractor<TResult, TParams> {
    fun interact(params: TParams): Single<TResult>
}
