/*
 * Coroutine body that reports 30 percent progress with the text Starting cropping operation to
 * WidgetService. Having no suspension point, it runs to completion in a single invokeSuspend call.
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

@DebugMetadata(c = "com.dalsafen.ssr.WidgetService$initializeFFMPEG$3", f = "WidgetService.kt", l = {}, m = "invokeSuspend")
public final class StartCropCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final WidgetService service;

    public StartCropCoroutine(WidgetService widgetService, Continuation<? super StartCropCoroutine> continuation) {
        super(2, (Continuation) continuation);
        this.service = widgetService;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        // Gives each launch its own instance, bound to the same service and the supplied
        // continuation.
        return (Continuation<Unit>) (Continuation) new StartCropCoroutine(this.service, (Continuation) continuation);
    }

    @Override
    public final Object invoke(CoroutineScope obj, Continuation<? super Unit> obj2) {
        // Runs the new instance's body in the same call and returns Unit.
        StartCropCoroutine coroutine = (StartCropCoroutine) (Object) create(obj, obj2);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows a failed resume value, so updateProgress runs only on a normal resume.
        ResultKt.throwOnFailure(obj);
        this.service.updateProgress(30, "Starting cropping operation");
        return Unit.INSTANCE;
    }
}
