/*
 * Turns a stream of (sample array, valid count) pairs into a PCM file. As a FlowableOperator,
 * apply wraps each downstream subscriber in a FileWriterSubscriber. That subscriber opens the file
 * when subscribed and appends the first count samples of each pair as 16-bit values in the chosen
 * byte order. On completion it closes the file, emits the File once and completes. Requests and
 * cancellation go straight to upstream, and cancel and onError also close the file; the shared
 * state is the output handle, which openFile creates only while it is null.
 */
package audio.pcm;

import kotlin.collections.ArraysKt;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import kotlin.Pair;
import kotlin.jvm.internal.DefaultConstructorMarker;

import logging.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import io.reactivex.FlowableOperator;

/**
 * Pcm数据到File数据转换器。
 *
 * 录音得到的short[]数据末尾可能没有有效数据，因此只写入前 count 个采样。
 */
public final class Pcm2FileOperator implements FlowableOperator<File, Pair<? extends short[], ? extends Integer>> {

    @NotNull
    public final File file;
    /**
     * Chooses the byte order of every 16-bit sample in the file; for example, sample 0x0102 is
     * written as bytes 02 01 when true and 01 02 when false.
     */
    public final boolean littleEndian;

    public Pcm2FileOperator(@NotNull File file, boolean littleEndian) {
        this.file = file;
        this.littleEndian = littleEndian;
    }

    // mask 第二位置位时 littleEndian 取默认值 true
    public /* synthetic */ Pcm2FileOperator(File file, boolean littleEndian, int mask, DefaultConstructorMarker defaults) {
        this(file, (mask & 2) != 0 ? true : littleEndian);
    }

    @Override
    @NotNull
    public Subscriber<? super Pair<? extends short[], ? extends Integer>> apply(@NotNull Subscriber<? super File> subscriber) {
        // Each subscription gets its own writer over the same path, and each writer deletes and
        // recreates that file when subscribed, so subscribing again starts the file from empty.
        return new FileWriterSubscriber(file, subscriber);
    }

    public final class FileWriterSubscriber implements Subscriber<Pair<? extends short[], ? extends Integer>>, Subscription {
        @NotNull
        public final File file;
        @Nullable
        public Subscription upstream;
        @Nullable
        public RandomAccessFile output;
        @NotNull
        public final Subscriber<? super File> downstream;

        public FileWriterSubscriber(@NotNull File file, @NotNull Subscriber<? super File> downstream) {
            this.file = file;
            this.downstream = downstream;
        }

        // 首次打开时删除旧文件并创建所需目录
        public final void openFile() {
            try {
                // The null check makes repeated calls do nothing, so the old file is deleted only
                // on the first open.
                if (output == null) {
                    if (file.exists()) {
                        file.delete();
                    }
                    File parentFile = file.getParentFile();
                    if (parentFile != null) {
                        parentFile.mkdirs();
                    }
                    // Because the old file was deleted first, "rw" creates an empty file and
                    // writes start at position zero, leaving no stale bytes past the new data.
                    output = new RandomAccessFile(file, "rw");
                }
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }

        @Override
        public void onNext(@NotNull Pair<? extends short[], ? extends Integer> t) {
            try {
                short[] ss = t.getFirst();
                int count = t.getSecond();
                String TAG = Pcm2FileOperator.getTag();
                Iterable<Short> samples = ArraysKt.take(ss, count);
                // zeroCount is only logged; it counts zero samples among the first count, so
                // [0,5,0,7] with count 3 gives 2.
                int zeroCount = 0;
                for (Short sample : samples) {
                    // 计数溢出时抛出异常
                    if (sample == 0 && ++zeroCount < 0) {
                        kotlin.collections.CollectionsKt.throwCountOverflow();
                    }
                }

                Logger.debug(TAG, "zeroCount = " + zeroCount + ", count = " + count);

                // Two bytes per sample, so count 3 allocates 6 bytes, which the loop fills exactly
                // before array() hands over the whole backing array; count 0 writes nothing.
                ByteBuffer buffer = ByteBuffer.allocate(2 * count)
                        .order(littleEndian ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);

                for (int i = 0; i < count; i++) buffer.putShort(ss[i]);

                //write
                if (output != null)
                    output.write(buffer.array());
            } catch (Throwable e) {
                // Rethrows an IOException from write unchanged, so it leaves onNext toward the
                // upstream caller rather than being passed to downstream.onError.
                throw sneakyThrow(e);
            }
        }

        @Override
        public void onSubscribe(@Nullable Subscription upstream) {
            this.upstream = upstream;
            // The file opens before downstream receives the subscription, so samples that upstream
            // emits at once on downstream's first request are written too.
            this.openFile();
            this.downstream.onSubscribe(this);
        }

        @Override
        public void request(long n) {
            // Downstream demand is passed upstream as a number of pairs, though downstream
            // receives only the single File at completion.
            if (upstream != null)
                upstream.request(n);
        }

        // A cancelled stream reaches neither onComplete nor onError, so the file is closed here;
        // a sample still on its way after the cancel is not written.
        @Override
        public void cancel() {
            try {
                if (upstream != null)
                    upstream.cancel();
                if (output != null)
                    output.close();
                // Clearing the handle also makes the close calls in onError and onComplete skip
                // it.
                output = null;
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }

        @Override
        public void onError(@Nullable Throwable e) {
            try {
                String TAG = Pcm2FileOperator.getTag();
                Logger.debug(TAG, "upstream onError");

                // The file keeps the bytes written so far, but downstream gets the error instead
                // of the File.
                if (output != null)
                    output.close();

                this.downstream.onError(e);
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        @Override
        public void onComplete() {
            try {
                String TAG = Pcm2FileOperator.getTag();
                Logger.debug(TAG, "upstream onComplete");

                // Closing before emitting means every write is finished and the handle released by
                // the time downstream reads the file.
                if (output != null)
                    output.close();

                this.downstream.onNext(this.file);
                this.downstream.onComplete();
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }

        // 不声明受检异常而原样重新抛出
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast to T is erased, so the original Throwable is thrown as is; the
            // RuntimeException return type lets callers write throw sneakyThrow(e).
            throw (T) thrown;
        }
    }

    public static final class Companion {

        public Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
    @NotNull public static final Companion Companion = new Companion(null);

    public static final String tag = Pcm2FileOperator.class.getSimpleName();

    public static final boolean isLittleEndian(Pcm2FileOperator operator) {
        return operator.littleEndian;
    }

    public static final String getTag() {
        return tag;
    }
}
