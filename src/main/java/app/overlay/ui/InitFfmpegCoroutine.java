/*
 * Coroutine step that pushes the first progress update into WidgetService. It has no suspension
 * point, so invoke builds a fresh copy with create and runs its body at once.
 */
package app.overlay.ui;

import com.dalsafen.ssr.WidgetService;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Kotlin suspend lambda whose body reports 0 percent with the text "Init FFMPEG"; the sibling
 * coroutines report 15, 30 and 50.
 */
@DebugMetadata(c = "com.dalsafen.ssr.WidgetService$initializeFFMPEG$1", f = "WidgetService.kt", l = {}, m = "invokeSuspend")
public final class InitFfmpegCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final WidgetService service;

    public InitFfmpegCoroutine(WidgetService widgetService, Continuation<? super InitFfmpegCoroutine> continuation) {
        super(2, (Continuation) continuation);
        this.service = widgetService;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        // Each call gives a new instance that holds the same service and the supplied
        // continuation, so separate launches share no coroutine state.
        return (Continuation<Unit>) (Continuation) new InitFfmpegCoroutine(this.service, (Continuation) continuation);
    }

    @Override
    public final Object invoke(CoroutineScope obj, Continuation<? super Unit> obj2) {
        // Runs the body in the same call and returns Unit, never a suspension marker, because
        // nothing in it suspends.
        InitFfmpegCoroutine coroutine = (InitFfmpegCoroutine) (Object) create(obj, obj2);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // throwOnFailure rethrows a failure passed in as the resume value, so updateProgress runs
        // only after a normal resume.
        ResultKt.throwOnFailure(obj);
        this.service.updateProgress(0, "Init FFMPEG");
        return Unit.INSTANCE;
    }
}
