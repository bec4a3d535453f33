// Stand-in for the vendor network library's RxJava call adapter (outside library not served by any registry).
package retrofit2.adapter.rxjava;

import com.taptap.skynet.error.ErrorHandler;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import rx.Observable;
import rx.Subscriber;
import rx.exceptions.Exceptions;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

/**
 * Adapts service methods returning Observable&lt;T&gt;: the call runs when subscribed, emits the
 * converted body and completes. Failures (I/O, non-2xx, converter) go to onError and the ErrorHandler.
 */
public final class RxJavaCallAdapterFactory extends CallAdapter.Factory {

    private final ErrorHandler errorHandler;

    private RxJavaCallAdapterFactory(ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    public static RxJavaCallAdapterFactory create(ErrorHandler errorHandler) {
        return new RxJavaCallAdapterFactory(errorHandler);
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // This stub adapts only return types whose raw type is Observable and returns null for all
        // others, whereas Retrofit's public RxJava adapter also adapts Single and Completable. It
        // also always treats the type argument as the body type, while the public adapter unwraps
        // Observable<Response<T>> and Observable<Result<T>> to deliver the response or result
        // itself.
        if (getRawType(returnType) != Observable.class) {
            return null;
        }
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalStateException("Observable return type must be parameterized as Observable<Foo>");
        }
        final Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);
        return new CallAdapter<Object, Observable<Object>>() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public Observable<Object> adapt(final Call<Object> call) {
                return Observable.unsafeCreate(new Observable.OnSubscribe<Object>() {
                    @Override
                    public void call(Subscriber<? super Object> subscriber) {
                        subscribe(call.clone(), subscriber);
                    }
                });
            }
        };
    }

    private void subscribe(final Call<Object> call, Subscriber<? super Object> subscriber) {
        subscriber.add(Subscriptions.create(new Action0() {
            @Override
            public void call() {
                call.cancel();
            }
        }));
        Object body;
        try {
            Response<Object> response = call.execute();
            if (!response.isSuccessful()) {
                throw new HttpException(response);
            }
            body = response.body();
        } catch (Throwable t) {
            Exceptions.throwIfFatal(t);
            if (errorHandler != null) {
                errorHandler.error(t);
            }
            if (!subscriber.isUnsubscribed()) {
                subscriber.onError(t);
            }
            return;
        }
        if (!subscriber.isUnsubscribed()) {
            subscriber.onNext(body);
            subscriber.onCompleted();
        }
    }
}
