/*
 * Coroutine body that reports 50 percent progress with the text Done cropping video to its
 * WidgetService. It has no suspension point, so one invokeSuspend call runs it to the end.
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

@DebugMetadata(c = "com.dalsafen.ssr.WidgetService$initializeFFMPEG$4", f = "WidgetService.kt", l = {}, m = "invokeSuspend")
public final class CropDoneCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final WidgetService service;

    public CropDoneCoroutine(WidgetService widgetService, Continuation<? super CropDoneCoroutine> continuation) {
        super(2, (Continuation) continuation);
        this.service = widgetService;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        // Builds a fresh instance bound to the same service and the given continuation, so each
        // launch has its own coroutine state.
        return (Continuation<Unit>) (Continuation) new CropDoneCoroutine(this.service, (Continuation) continuation);
    }

    @Override
    public final Object invoke(CoroutineScope obj, Continuation<? super Unit> obj2) {
        // The body is run directly on the new instance, and Unit is returned rather than a
        // suspension marker.
        CropDoneCoroutine coroutine = (CropDoneCoroutine) (Object) create(obj, obj2);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the resume value carries a failure, so progress is reported only on a normal
        // resume.
        ResultKt.throwOnFailure(obj);
        this.service.updateProgress(50, "Done cropping video");
        return Unit.INSTANCE;
    }
}
