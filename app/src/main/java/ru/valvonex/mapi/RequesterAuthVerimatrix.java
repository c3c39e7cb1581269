/*
 * Handles the verimatrix-id login, token request, merge and the two-step registration, each sent
 * through IviHttpRequester.getWithRxNoCache. Registration uses a single URL: registerVerimatrix
 * fetches a VerimatrixChallenge, computes a collisions string from it with
 * VerimatrixRegistratorPOW.solve, then posts the challenge fields back with that string. Failures
 * travel as RequestResult values, not Rx errors, so a failed fetch becomes a ServerAnswerError of
 * the final result type. The other methods are independent single requests.
 */
package ru.valvonex.mapi;

import io.reactivex.Observable;

import ru.valvonex.mapi.request.MapiPostRequest;
import ru.valvonex.mapi.request.MapiRequest;
import ru.valvonex.mapi.request.MapiSimplePostRequest;
import ru.valvonex.mapi.result.RequestResult;
import ru.valvonex.mapi.result.error.ServerAnswerError;
import ru.valvonex.mapi.verimatrix.VerimatrixRegistratorPOW;
import ru.valvonex.model.api.RequestBuilder;
import ru.valvonex.models.Merge;
import ru.valvonex.models.user.VerimatrixChallenge;
import ru.valvonex.models.user.VerimatrixChallengeResult;
import ru.valvonex.models.user.VerimatrixToken;
import ru.valvonex.models.user.VerimatrixUser;

public class RequesterAuthVerimatrix {

    /**
     * Same shape as RequesterAuth.merge but aimed at MERGE_VERIMATRIX.
     */
    public static Observable<RequestResult<Boolean>> mergeVerimatrix(final int appVersion, final Merge merge) {
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.MERGE_VERIMATRIX, new Requester.AppVersionSetter(appVersion), ParamNames.USER_AB_BUCKET_SETTER);
        requestBuilder.putParam("session", merge.getSession());
        requestBuilder.putParam("rightsession", merge.getRightSession());
        final MapiSimplePostRequest request = new MapiSimplePostRequest(requestBuilder);
        return IviHttpRequester.getWithRxNoCache(request, false);
    }

    public static Observable<RequestResult<VerimatrixUser>> loginVerimatrix(final int appVersion, final String verimatrixClientId, final String deviceId) {
        // Uses AppVersionSetter alone, without the AB-bucket setter, and fetches through
        // MapiRequest with a null second argument.
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.LOGIN_BY_VERIMATRIX, new Requester.AppVersionSetter(appVersion))
                .putParam("verimatrix", verimatrixClientId)
                .putParam("device", deviceId);
        final MapiRequest<VerimatrixUser> request = new MapiRequest<>(requestBuilder, null, VerimatrixUser.class);
        return IviHttpRequester.getWithRxNoCache(request, false);
    }

    public static Observable<RequestResult<VerimatrixToken>> requestVerimatrixToken(final int appVersion) {
        // Posts no parameters beyond those AppVersionSetter adds.
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.USER_REGISTER_DEVID_V5, new Requester.AppVersionSetter(appVersion));
        final MapiPostRequest<VerimatrixToken> request = new MapiPostRequest<>(requestBuilder, VerimatrixToken.class);
        return IviHttpRequester.getWithRxNoCache(request, false);
    }

    public static Observable<RequestResult<VerimatrixChallengeResult>> registerVerimatrix(final int appVersion, final String verimatrixId, final String deviceId) {
        // flatMap lets the challenge result choose what follows: the solve-and-post chain, or one
        // already-failed result.
        return registerVerimatrixChallengeGet(appVersion, verimatrixId).flatMap(result -> {
            final Observable<RequestResult<VerimatrixChallengeResult>> challengeResultObservable;
            if (result.notEmpty()) {
                // solve runs synchronously inside map on the computation scheduler; observeOn then
                // switches to io, so the answer post is built on an io thread.
                challengeResultObservable = Observable.just(result.get())
                        .observeOn(RxUtils.computation())
                        .map(VerimatrixRegistratorPOW::solve)
                        .observeOn(RxUtils.io())
                        .flatMap(collisions -> registerVerimatrixChallengePost(appVersion, result.get(), collisions, deviceId));
            } else {
                // A ServerAnswerError keeps its own container; any other empty result gets a new
                // container holding ERROR_UNKNOWN and the message no challenge.
                final ServerAnswerError<VerimatrixChallenge> error = result instanceof ServerAnswerError<?>
                        ? (ServerAnswerError<VerimatrixChallenge>) result
                        //создаём ServerAnswerError, чтобы вернуть дефолтную ошибку АПИ
                        : new ServerAnswerError<>(new RequestRetrier.MapiErrorContainer("no challenge"));
                // The container is moved into a new ServerAnswerError because the stream must emit
                // RequestResult<VerimatrixChallengeResult>, not the challenge type.
                final ServerAnswerError<VerimatrixChallengeResult> resultError = new ServerAnswerError<>(error.getErrorContainer());
                challengeResultObservable = Observable.just(resultError);
            }
            return challengeResultObservable;
        });
    }

    private static Observable<RequestResult<VerimatrixChallenge>> registerVerimatrixChallengeGet(final int appVersion, final String verimatrixId) {
        final RequestBuilder requestGetChallenge = new RequestBuilder(MapiUrls.REGISTER_VERIMATRIX_CHALLENGE, new Requester.AppVersionSetter(appVersion))
                .putParam("verimatrix_id", verimatrixId);
        final MapiRequest<VerimatrixChallenge> getRequest = new MapiRequest<>(requestGetChallenge, null, VerimatrixChallenge.class);
        return IviHttpRequester.getWithRxNoCache(getRequest, false);
    }

    private static Observable<RequestResult<VerimatrixChallengeResult>> registerVerimatrixChallengePost(final int appVersion, final VerimatrixChallenge challenge,
                                                                                                        final String collisions, final String deviceId) {
        // Each challenge field is echoed back as received, with xored sent as 1 for true and 0 for
        // false, alongside the collisions and device id.
        final RequestBuilder requestPostChallengeAnswer = new RequestBuilder(MapiUrls.REGISTER_VERIMATRIX_CHALLENGE, new Requester.AppVersionSetter(appVersion))
                .putParam("verimatrix_id", challenge.verimatrix_id)
                .putParam("seed", challenge.seed)
                .putParam("size", challenge.size)
                .putParam("count", challenge.count)
                .putParam("valid_thru", challenge.valid_thru)
                .putParam("xored", challenge.xored ? 1 : 0)
                .putParam("sign", challenge.sign)
                .putParam("collisions", collisions)
                .putParam("device", deviceId);
        final MapiPostRequest<VerimatrixChallengeResult> postRequestAnswer = new MapiPostRequest<>(requestPostChallengeAnswer, VerimatrixChallengeResult.class);
        return IviHttpRequester.getWithRxNoCache(postRequestAnswer, false);
    }

}
