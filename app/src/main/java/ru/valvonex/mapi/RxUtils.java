/*
 * RxJava helpers for the API layer: passing error results through a chain, transformers that add
 * the call site's stack trace to errors, throttling, schedulers built on the app's worker pools, a
 * keyed subject registry, and a reusable disposable container. Each stack-trace transformer
 * creates a RuntimeException when it is built and, on error, appends that exception's frames to
 * the real error through combineStackTracesWithRemoveFirst. MultiSubject lazily creates one
 * subject per (class, id) pair from a factory and hands the same subject out both as an Observer
 * to producers and as an Observable to readers. Its clearAll sends an internal marker item that
 * every reader view filters out. ReusableDisposable creates its CompositeDisposable on demand and
 * drops it after clearing, so later adds go into a new one.
 */
package ru.valvonex.mapi;

import androidx.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import ru.valvonex.mapi.exception.ApiException;
import ru.valvonex.mapi.result.RequestResult;
import ru.valvonex.mapi.result.error.ServerAnswerError;
import ru.valvonex.utils.ArrayUtils;
import ru.valvonex.utils.Assert;
import ru.valvonex.utils.CollectionUtils;
import ru.valvonex.utils.ExceptionsUtils;
import ru.valvonex.utils.Factory;
import ru.valvonex.utils.ReflectUtils;
import ru.valvonex.utils.ThreadUtils;
import ru.valvonex.utils.Tracer;

@SuppressWarnings("Convert2MethodRef")
public final class RxUtils {
    /**
     * Shared placeholder value; toString gives it a readable label when it shows up in logs.
     */
    public static final Object IGNORED = new Object() {
        @NonNull
        @Override
        public String toString() {
            return "ignored rx result object";
        }
    };


    public static Object now() {
        return now("now obj");
    }

    /**
     * Always returns IGNORED; the label does not affect the result.
     */
    public static Object now(final String log) {
        return IGNORED;
    }

    /**
     * A non-empty first result returns the continuation unchanged. Otherwise the continuation is
     * never subscribed, and a single ServerAnswerError retyped to O is emitted instead, so the
     * error travels down a chain whose item type has changed.
     */
    @NonNull
    public static <T, O> Observable<RequestResult<O>> doOrPassError(@NonNull final RequestResult<T> errorRequestResult,
                                                                    @NonNull final Observable<RequestResult<O>> result) {
        if (errorRequestResult.notEmpty()) {
            return result;
        } else {
            if (errorRequestResult instanceof ServerAnswerError) {
                final ServerAnswerError<T> serverAnswerError = (ServerAnswerError<T>) errorRequestResult;
                // A new instance is needed because a ServerAnswerError<T> cannot be emitted as a
                // RequestResult<O>; only the error container is carried over.
                final ServerAnswerError<O> errorResult = new ServerAnswerError<>(serverAnswerError.getErrorContainer());
                return Observable.just(errorResult);

            } else {
                // A non-server error carries no container to copy, so an empty ServerAnswerError
                // is emitted.
                return Observable.just(new ServerAnswerError<O>());
            }
        }
    }

    /**
     * A null disposable is tolerated, so callers can pass a field that was never assigned.
     */
    public static void disposeSubscription(final Disposable disposable) {
        if (disposable != null) {
            disposable.dispose();
        }
    }

    public static <T> Observable<T> getEmptyResult() {
        return Observable.empty();
    }

    /**
     * Per item t, two branches race and take(1) keeps the first output. RxJava's takeUntil
     * subscribes to the trigger before the source. So if the trigger emits synchronously on
     * subscription, for example a subject already holding a value, t is cut off. It then arrives
     * only when the trigger and the request have each emitted once. Otherwise t passes through at
     * once.
     */
    public static <T> Function<T, ObservableSource<? extends T>> skipFirstIfTriggerAndContinue(final Observable<?> trigger, final ObservableSource<?> request) {
        return t -> Observable.merge(
                Observable.just(t).takeUntil(trigger.take(1)),
                trigger.take(1).zipWith(request, (u, o) -> t)
        ).take(1);
    }

    /**
     * Every output item comes from a thenSecond subscription made after whenFirst has emitted. The
     * first branch does this on each whenFirst item. The second does it after thenSecond emits and
     * whenFirst then emits. whenFirst's own items are never forwarded, and each trigger opens a
     * new thenSecond subscription, so outputs can repeat.
     */
    public static <T> ObservableSource<? extends T> waitOrSkipForCondition(final Observable<? extends T> whenFirst, final Observable<? extends T> thenSecond) {
        return Observable.merge(
                whenFirst.flatMap(o1 -> thenSecond),
                thenSecond.flatMap(o -> whenFirst.flatMap(o2 -> (ObservableSource<? extends T>) thenSecond))
        );
    }

    /**
     * Raw no-op consumer; withLog, log, log1 and printStackTrace all return it, so events passed
     * to their results are discarded.
     */
    public static final Consumer EMPTY_CONSUMER = o -> {
    };

    /**
     * Logs the event against the captured trace and the current thread, then forwards it to the
     * wrapped consumer.
     */
    private static void traceAndAccept(final StackTraceElement[] trace, final Consumer consumer, final Object o) throws Exception {
        Tracer.logCall1(trace, Thread.currentThread(), " ev: ", o);
        consumer.accept(o);
    }

    @NonNull
    public static <T> Consumer<T> withLog(final Consumer<T> oldConsumer) {
        return EMPTY_CONSUMER;
    }

    /**
     * The current thread is read before the hop to the slow worker, so the log names the thread
     * that saw the event, not the worker.
     */
    private static void traceOnSlowWorker(final StackTraceElement[] trace, final long objId, final Object o) throws Exception {
        final Thread thread = Thread.currentThread();
        ThreadUtils.runOnSlowWorker(() -> Tracer.logCall1(trace, thread, objId, " ev: ", o));
    }

    public static <T> Consumer<T> log() {
        return EMPTY_CONSUMER;
    }

    /**
     * Same as traceOnSlowWorker, with a tag added to the log line.
     */
    private static void traceWithTagOnSlowWorker(final StackTraceElement[] trace, final String tag, final long objId, final Object o) throws Exception {
        final Thread thread = Thread.currentThread();
        ThreadUtils.runOnSlowWorker(() -> Tracer.logCall1(trace, thread, tag, objId, " ev: ", o));
    }

    public static <T> Consumer<T> log(final String tag) {
        return EMPTY_CONSUMER;
    }

    private static void traceCallOnSlowWorker(final StackTraceElement[] trace, final Object o) throws Exception {
        final Thread thread = Thread.currentThread();
        ThreadUtils.runOnSlowWorker(() -> Tracer.logCall1(trace, thread, " ev: ", o));

    }

    public static <T> Consumer<T> log1() {
        return EMPTY_CONSUMER;
    }



    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> ObservableTransformer<T, T> betterErrorStackTrace() {

        // Created when the transformer is built, so its stack trace records where compose was
        // called, not the scheduler thread where the error later arises.
        final Throwable throwableRx = new RuntimeException();

        // The error object is changed in place and then passed downstream unchanged otherwise.
        return o -> o.doOnError(t -> combineStackTracesWithRemoveFirst(throwableRx, t));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> ObservableTransformer<T, T> throwApiExceptionIfServerError() {
        final Throwable throwableRx = new RuntimeException();

        // Anything thrown by ApiException.throwIfAnswerError inside doOnNext becomes the stream's
        // onError, and then gets the build-time frames appended.
        return o -> o.doOnNext(event -> ApiException.throwIfAnswerError(event))
                .doOnError(t -> combineStackTracesWithRemoveFirst(throwableRx, t));
    }

    /**
     * Schedulers.from wraps each executor once; every caller of io() and computation() shares
     * these two instances.
     */
    private final static Scheduler IO_SCHEDULER = Schedulers.from(ThreadUtils.getSlowUnboundWorkerPool());

    private final static Scheduler COMPUTATION_SCHEDULER = Schedulers.from(ThreadUtils.getUnboundWorkerPool());

    @NonNull
    public static Scheduler io() {
        return IO_SCHEDULER;
    }

    @NonNull
    public static Scheduler computation() {
        return COMPUTATION_SCHEDULER;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> ObservableTransformer<RequestResult<T>, RequestResult<T>> throwApiExceptionIfNoResult() {
        final Throwable throwableRx = new RuntimeException();
        // scan emits the first item unchanged. Each later call returns current, so previous is
        // always the item emitted just before. The stream fails only when two consecutive items
        // are both Error instances; a single Error followed by completion passes through.
        return o -> o.scan((previous, current) -> {
            if (previous instanceof ru.valvonex.mapi.result.error.Error && current instanceof ru.valvonex.mapi.result.error.Error) {
                final ApiException apiException;
                // The container is taken from previous if it is a ServerAnswerError, else from
                // current if it is one; otherwise the message joins both items' toString values.
                // Example: a plain Error followed by a ServerAnswerError B yields an exception
                // built from B's container.
                if (!(previous instanceof ServerAnswerError)) {
                    if (current instanceof ServerAnswerError) {
                        final ServerAnswerError<T> serverAnswerError =
                                (ServerAnswerError<T>) current;
                        apiException = new ApiException(serverAnswerError.getErrorContainer());
                    } else {
                        apiException = new ApiException(previous + " " + current);
                    }
                } else {
                    final ServerAnswerError<T> serverAnswerError =
                            (ServerAnswerError<T>) previous;
                    apiException = new ApiException(serverAnswerError.getErrorContainer());
                }

                // The real error's trace is replaced, not extended: it gets the build-time frames
                // after removeRx and after ArrayUtils.subArray from index 1.
                ExceptionsUtils.removeRx(throwableRx);
                apiException.setStackTrace(ArrayUtils.subArray(throwableRx.getStackTrace(), 1));
                // Throwing inside the scan accumulator makes RxJava end the stream with this
                // exception as onError.
                throw apiException;
            }
            return current;
        });
    }

    /**
     * Both traces pass through ExceptionsUtils.removeRx, then the build-time frames from index 1
     * on are appended after the error's own frames. If several of these transformers are stacked,
     * each one appends its frames again to the same throwable.
     */
    private static void combineStackTracesWithRemoveFirst(final Throwable throwableRx, final Throwable throwable) {
        ExceptionsUtils.removeRx(throwableRx);
        ExceptionsUtils.removeRx(throwable);
        throwable.setStackTrace(ArrayUtils.concat(throwable.getStackTrace(), ArrayUtils.subArray(throwableRx.getStackTrace(), 1)));
    }

    public static <T> ObservableTransformer<T, T> retryOnApiException() {
        // retry with a predicate has no count limit. An upstream that keeps failing with
        // ApiException is resubscribed without end; other errors pass through.
        return o -> o.retry(throwable -> throwable instanceof ApiException);
    }

    /**
     * Delivers at most one item per window and keeps only the newest item while waiting. Example
     * with a 1000 ms window: an item at 5000 passes at once and sets lastRequest to 5000. An item
     * at 5300 waits 700 ms. If another item arrives at 5500, lastTime becomes 5500, so at 6000 the
     * 5300 item is dropped and the 5500 item, timed for 6000 as well, is delivered. Passing the
     * same AtomicLongs shares this state across transformers.
     */
    public static <T> ObservableTransformer<T, T> throttleByWindowWithDelivery(final long windowDuration, final TimeUnit timeUnit, final Scheduler scheduler,
                                                                               final AtomicLong lastRequest, final AtomicLong lastTime) {
        final long windowDurationMs = timeUnit.toMillis(windowDuration);

        // Zero is read as never requested and mapped to -1, so the first item passes at once. This
        // check runs when the transformer is built, not on each subscription.
        if (lastRequest.get() == 0) {
            lastRequest.set(-1);
        }
        return o -> o.flatMap(item -> {

            // Time comes from the given scheduler, so a test scheduler controls both this clock
            // and the timer below.
            final long currentRequest = scheduler.now(TimeUnit.MILLISECONDS);
            lastTime.set(currentRequest);
            final long lastRequestTime = lastRequest.get();
            final long sinceLastRequest = currentRequest - lastRequestTime;
            final long sleep = windowDurationMs - sinceLastRequest;
            // The lastRequestTime of -1 covers the first item, whatever sinceLastRequest works out
            // to.
            if (lastRequestTime == -1 || sleep <= 0) {
                //пропускаем, т.к. сейчас самое время
                lastRequest.set(currentRequest);
                return Observable.just(item);
            } else {
                return Observable.timer(sleep, TimeUnit.MILLISECONDS, scheduler)
                        .flatMap(aLong -> {
                            // deliver only if no newer item arrived while waiting
                            if (lastTime.get() == currentRequest) {
                                // The delivery time starts the next window, not the time the item
                                // arrived.
                                lastRequest.set(scheduler.now(TimeUnit.MILLISECONDS));
                                return Observable.just(item);
                            } else {
                                // The item has been superseded; the newer item has its own timer
                                // and may be delivered instead.
                                return Observable.empty();
                            }
                        });
            }
        });
    }

    public static <T> ObservableTransformer<T, T> throttleByWindowWithDelivery(final long windowDuration, final TimeUnit timeUnit, final Scheduler scheduler) {
        // Fresh counters per call, but the returned transformer captures them, so every stream it
        // is applied to shares one throttle window.
        return throttleByWindowWithDelivery(windowDuration, timeUnit, scheduler, new AtomicLong(), new AtomicLong());
    }

    @NonNull
    public static <T> Consumer<T> printStackTrace() {
        return EMPTY_CONSUMER;
    }

    /**
     * Casts without a check; any non-Throwable argument fails with ClassCastException.
     */
    private static void printStackTraceOf(final Object throwable) throws Exception {
        ((Throwable) throwable).printStackTrace();
    }

    public static Consumer<? super Throwable> assertOnError() {
        // The holder is created when assertOnError is called, so a failure report includes that
        // call site's frames after the error's own.
        final Throwable stackTraceHolder = new RuntimeException();

        return throwable -> {
            combineStackTracesWithRemoveFirst(stackTraceHolder, throwable);
            Assert.fail(throwable);
        };
    }

    /**
     * Subjects are keyed first by the exact Class object and then by id. Each one is created by
     * the factory the first time either a producer or a reader asks for it, so the order of
     * subscribing and publishing does not matter.
     */
    public static final class MultiSubject<T> {
        /**
         * Stands in for a null id, since ConcurrentHashMap rejects null keys. ofType(type) and
         * ofType(type, null) therefore reach the same subject.
         */
        private final static Object NULL_ID_OBJ = new Object();
        /**
         * Subjects receive this marker as an ordinary item, so a subject that replays its latest
         * item would replay the marker, which reader views drop.
         */
        private final static Object EMPTY_OBJ = new Object();

        /**
         * IdentityHashMap compares classes by identity. Inner maps are ConcurrentHashMaps; the
         * outer map is written in subject() under the instance lock and by the clear methods.
         */
        private final Map<Class<? extends T>, Map<Object, Subject<? extends T>>> mSubjects = new IdentityHashMap<>();
        private final Factory<Subject<T>> mFactory;

        public MultiSubject(final Factory<Subject<T>> factory) {
            this.mFactory = factory;
        }

        public MultiObservable<T> observables() {
            return observables(null);
        }

        @SuppressWarnings({"rawtypes", "unchecked"})
        public MultiObservable<T> observables(final Scheduler scheduler) {
            return new MultiObservable<T>() {
                @Override
                public <G extends T> Observable<G> ofType(final Class<G> type) {
                    return ofType(type, MultiSubject.NULL_ID_OBJ);
                }

                @Override
                @SuppressWarnings("unchecked")
                public <G extends T> Observable<G> ofType(final Class<G> type, final Object id) {
                    final Observable<G> observable = observable(type, id);

                    // The EMPTY_OBJ marker sent by clearAll is filtered out, with or without a
                    // scheduler.
                    return (scheduler != null ? observable.observeOn(scheduler) : observable)
                            .filter(o -> o != EMPTY_OBJ);
                }

                @Override
                public MultiObservableSession<T> newSession() {
                    // A session records the class of each ofType call in call order, with
                    // duplicates appended again. getTypeByIndex(i) then returns the class of the
                    // i-th call.
                    final MultiObservable<T> proxy = this;
                    return new MultiObservableSession<T>() {
                        private final List<Class<? extends T>> mSessionTypes = new ArrayList<>();

                        @Override
                        public Class<? extends T> getTypeByIndex(final int index) {
                            return CollectionUtils.get(mSessionTypes, index);
                        }

                        @Override
                        public <G extends T> Observable<G> ofType(final Class<G> tClass) {
                            mSessionTypes.add(tClass);

                            return proxy.ofType(tClass);
                        }

                        @Override
                        public <G extends T> Observable<G> ofType(final Class<G> tClass, final Object id) {
                            mSessionTypes.add(tClass);

                            return proxy.ofType(tClass, id);
                        }

                        @Override
                        public MultiObservableSession<T> newSession() {
                            // Delegates to the outer view, so the new session starts with an empty
                            // type list of its own.
                            return proxy.newSession();
                        }

                        @Override
                        public void clearAll(final Class<? extends T> type) {
                            proxy.clearAll(type);
                        }
                    };
                }

                @Override
                public void clearAll(final Class<? extends T> type) {
                    clearSubjectsOfType(type);
                }
            };
        }

        /**
         * completeAll completes and removes subjects of every registered type that
         * ReflectUtils.allChildClasses matches against parentType.
         */
        public MultiObserver<T> observers(final Class<T> parentType) {
            return new MultiObserver<T>() {
                @NonNull
                @Override
                public Observer<T> ofType(final Class<? extends T> type) {
                    return ofType(type, MultiSubject.NULL_ID_OBJ);
                }

                @NonNull
                @Override
                public Observer<T> ofType(final Class<? extends T> type, final Object id) {
                    // Calling onNext on the returned observer reaches every reader of the same
                    // (type, id) pair from any observables() view.
                    return MultiSubject.this.subject(type, id);
                }

                @Override
                public void completeAll() {
                    clear(parentType);
                }
            };
        }

        @SuppressWarnings("unchecked")
        private <F extends T> Observable<F> observable(final Class<F> type, final Object id) {
            return (Observable<F>) subject(type, id);
        }

        /**
         * The instance lock makes the lazy creation atomic, so concurrent callers asking for the
         * same pair get one shared subject.
         */
        private synchronized Observer<T> subject(final Class<? extends T> type, final Object id) {
            Map<Object, Subject<? extends T>> idMap = mSubjects.get(type);
            if (idMap == null) {
                //потокобезопасность
                idMap = new ConcurrentHashMap<>();
                mSubjects.put(type, idMap);
            }
            Subject<? extends T> subject = idMap.get(id != null ? id : NULL_ID_OBJ);
            if (subject == null) {
                subject = mFactory.create();
                idMap.put(id != null ? id : NULL_ID_OBJ, subject);
            }
            return (Observer<T>) subject;
        }

        /**
         * Completes every subject, then empties the registry; later ofType calls create new
         * subjects, which earlier subscribers never see.
         */
        public void clearAndComplete() {
            for (Map<Object, Subject<? extends T>> subjectMap : mSubjects.values()) {
                for (Subject<? extends T> subject : subjectMap.values()) {
                    subject.onComplete();
                }
            }
            mSubjects.clear();
        }

        private void clear(final Class<T> parentType) {
            final Collection<Class<? extends T>> types = ReflectUtils.allChildClasses(mSubjects.keySet(), parentType);
            for (final Class<? extends T> type : types) {
                // Removed before completion, so producers asking again afterwards get a new
                // subject rather than the completed one.
                final Map<Object, Subject<? extends T>> subjectMap = mSubjects.remove(type);
                for (final Subject<? extends T> subject : subjectMap.values()) {
                    subject.onComplete();
                }
            }
        }

        private void clearSubjectsOfType(final Class<? extends T> parentType) {
            // A null result from allChildClasses falls back to every registered type. Subjects
            // stay registered and are not completed; they only receive the marker.
            final Collection<Class<? extends T>> typesOfInstance = ReflectUtils.allChildClasses(mSubjects.keySet(), parentType);
            final Collection<Class<? extends T>> classes = typesOfInstance != null ? typesOfInstance : mSubjects.keySet();
            for (final Class<? extends T> type : classes) {
                // Types come from the key set itself, so this lookup finds a map for each one.
                final Map<Object, Subject<? extends T>> subjectMap = mSubjects.get(type);
                for (final Subject<? extends T> subject : subjectMap.values()) {
                    subject.onNext(getEmptyObj());
                }
            }
        }

        @NonNull
        @SuppressWarnings({"unchecked"})
        private static <T> T getEmptyObj() {
            return (T) EMPTY_OBJ;
        }

        /**
         * Adds index-based lookup of the types that were requested through the session.
         */
        public interface MultiObservableSession<O> extends MultiObservable<O> {
            Class<? extends O> getTypeByIndex(final int index);
        }

        public interface MultiObservable<O> {

            @SuppressWarnings("UnusedDeclaration")
            void clearAll(final Class<? extends O> tClass);

            MultiObservableSession<O> newSession();

            <G extends O> Observable<G> ofType(final Class<G> tClass);

            <G extends O> Observable<G> ofType(final Class<G> tClass, final Object id);

        }

        public interface MultiObserver<O> {
            @NonNull
            Observer<O> ofType(final Class<? extends O> tClass);

            @NonNull
            Observer<O> ofType(final Class<? extends O> tClass, final Object id);

            @SuppressWarnings("UnusedDeclaration")
            void completeAll();

        }
    }

    /**
     * Holds a CompositeDisposable that is created on first use and detached on clearAndDispose, so
     * the holder keeps accepting disposables after being cleared.
     */
    public static class ReusableDisposable {
        private CompositeDisposable mComposite = null;

        public void add(final Disposable disposable) {
            obtain().add(disposable);
        }

        public void addAll(final Disposable... disposables) {
            obtain().addAll(disposables);
        }

        @NonNull
        private CompositeDisposable obtain() {
            CompositeDisposable composite = mComposite;
            if (composite == null) {
                composite = new CompositeDisposable();
                mComposite = composite;
            }
            return composite;
        }

        public void remove(final Disposable disposable) {
            // Returning early avoids creating a composite only to remove from it. RxJava's
            // CompositeDisposable.remove also disposes the removed item.
            if (mComposite == null) return;

            obtain().remove(disposable);
        }

        public void clearAndDispose() {
            // obtain() may create an empty composite here. The field is nulled before clear, so
            // the next add goes into a new composite while the old one disposes its contents.
            final CompositeDisposable copy = obtain();
            mComposite = null;
            copy.clear();
        }
    }
}
