package com.talnemex.v3.entities

import com.talnemex.api.ApiUser
import com.talnemex.api.TokenAuthenticator
import com.talnemex.utils.UserChangeNotifier
import rx.Completable
import rx.Observable
import rx.subjects.BehaviorSubject
import java.util.concurrent.ConcurrentHashMap

/**
 * The signed-in user's votes on contents of one [type] ("movies" or "series"): true for up, false
 * for down, null for none, followed when the account changes. Voting the same way again takes the
 * vote back.
 */
open class VotesManager(private val type: String) {
    private val votes = ConcurrentHashMap<String, BehaviorSubject<Vote>>()
    /** The access token the kept votes were loaded with; another token's user has other votes. */
    @Volatile
    private var token: String? = null

    /** A vote, or none; a holder because a subject can't hold null. */
    private class Vote(val up: Boolean?)

    fun observeVoteById(id: String): Observable<Boolean?> = UserChangeNotifier.getInstance().observeUserAuthorized().switchMap { authorized ->
        if (!authorized) Observable.just(null) else subjectOf(id).map { it.up }
    }

    fun toggleVoteUp(id: String): Completable = toggle(id, true)

    fun toggleVoteDown(id: String): Completable = toggle(id, false)

    private fun toggle(id: String, up: Boolean): Completable = ApiUser().getVote(type, id)
        .flatMap { current -> if (current.vote == up) ApiUser().deleteVote(type, id) else ApiUser().setVote(type, id, up) }
        .doOnSuccess { subjectOf(id).onNext(Vote(it.vote)) }
        .toCompletable()

    @Synchronized
    private fun subjectOf(id: String): BehaviorSubject<Vote> {
        val current = TokenAuthenticator.getInstance().accessToken?.accessToken
        if (current != token) {
            votes.clear()
            token = current
        }
        return votes.getOrPut(id) {
            BehaviorSubject.create<Vote>().also { subject ->
                // A vote given while the first load goes on is newer than what the load answers.
                ApiUser().getVote(type, id).subscribe(
                    { if (!subject.hasValue()) subject.onNext(Vote(it.vote)) },
                    { if (!subject.hasValue()) subject.onNext(Vote(null)) })
            }
        }
    }
}
