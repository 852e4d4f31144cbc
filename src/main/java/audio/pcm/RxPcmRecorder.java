/*
 * Exposes a single lazily created PcmRecorder as an Observable of (sample copy, length) pairs.
 * Each subscription builds a RecorderDisposable that sets buffer, error and completion listeners
 * on that recorder, forwarding them to the observer. Subscribing does not start recording;
 * startRecording, stopRecording, pauseRecording and releaseRecorder drive the same recorder
 * separately. Disposal state comes from the recorder itself.
 */
package audio.pcm;

import errors.RecorderException;

import java.util.Arrays;

import kotlin.Lazy;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;

import logging.Logger;

import org.jetbrains.annotations.NotNull;

import io.reactivex.Observable;
import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import kotlin.LazyKt;

/**
 * 以 (录音数据, 有效长度) 的形式发出PCM录音数据。
 */
public class RxPcmRecorder extends Observable<Pair<short[], Integer>> {
    @NotNull
    public static final String TAG = "RxPcmRecorder";


    @NotNull
    public final Lazy recorder = LazyKt.lazy(() -> new PcmRecorder());


    public final class RecorderDisposable implements Disposable {
        @NotNull
        public final Observer<? super Pair<short[], Integer>> observer;

        public RecorderDisposable(@NotNull Observer<? super Pair<short[], Integer>> observer) {
            this.observer = observer;

            // 录制音频帧回调
            Function2 onBufferCallback =
                    new Function2<short[], Integer, Unit>() {
                        @Override
                        public Unit invoke(short[] array, Integer len) {
                            Logger.verbose("RxPcmRecorder", "onBuffer, len = " + len);

                            // Trims to len so the emitted array's length equals the pair's count;
                            // for example, a 1024-sample buffer with len 300 gives a 300-element
                            // copy independent of the recorder's array.
                            short[] shorts = Arrays.copyOf(array, len);
                            RecorderDisposable.this.observer.onNext(new Pair<>(shorts, len));
                            return Unit.INSTANCE;
                        }
                    };
            recorderOf(RxPcmRecorder.this).setOnBufferListener(onBufferCallback);

            // 出错回调
            Function1 onErrorCallback = new Function1<RecorderException, Unit>() {
                @Override
                public Unit invoke(RecorderException e) {
                    RecorderDisposable.this.observer.onError(e);
                    return Unit.INSTANCE;
                }
            };
            recorderOf(RxPcmRecorder.this).setOnErrorListener(onErrorCallback);

            // 完成
            Function0 onCompleteCallback = new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    RecorderDisposable.this.observer.onComplete();
                    return Unit.INSTANCE;
                }
            };
            recorderOf(RxPcmRecorder.this).setOnCompleteListener(onCompleteCallback);
        }

        @Override
        public boolean isDisposed() {
            // Read from the recorder rather than kept here, so releaseRecorder also makes every
            // subscription report disposed.
            return RxPcmRecorder.recorderOf(RxPcmRecorder.this).isReleased();
        }

        @Override
        public void dispose() {
            // Acts on the shared recorder, so disposing one subscription ends recording for every
            // user of this RxPcmRecorder.
            RxPcmRecorder.recorderOf(RxPcmRecorder.this).release();
            RxPcmRecorder.recorderOf(RxPcmRecorder.this).stop();
        }
    }

    public static final PcmRecorder recorderOf(RxPcmRecorder rxRecorder) {
        return rxRecorder.getRecorder();
    }

    @NotNull
    public final PcmRecorder getRecorder() {
        return (PcmRecorder) this.recorder.getValue();
    }

    @Override
    public void subscribeActual(@NotNull Observer<? super Pair<short[], Integer>> observer) {
        // The constructor sets the listeners before the observer sees the disposable, so a
        // recording already running can reach the observer as soon as it subscribes.
        observer.onSubscribe(new RecorderDisposable(observer));
    }

    public final void startRecording() {
        this.getRecorder().start();
    }

    public final void stopRecording() {
        this.getRecorder().stop();
    }

    public final void pauseRecording() {
        this.getRecorder().pause();
    }

    public final void releaseRecorder() {
        this.getRecorder().release();
    }

    public static final class Companion {
        public Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    @NotNull
    public static final Companion Companion = new Companion(null);
}
