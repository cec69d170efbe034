/*
 * Coroutine body that reports 15 percent progress with the text Preparing cropping operations to
 * WidgetService, running to the end in one invokeSuspend call because it never suspends.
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

@DebugMetadata(c = "com.dalsafen.ssr.WidgetService$initializeFFMPEG$2", f = "WidgetService.kt", l = {}, m = "invokeSuspend")
public final class PrepareCropCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final WidgetService service;

    public PrepareCropCoroutine(WidgetService widgetService, Continuation<? super PrepareCropCoroutine> continuation) {
        super(2, (Continuation) continuation);
        this.service = widgetService;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        // A new instance holding the same service and the given continuation is made for each
        // launch.
        return (Continuation<Unit>) (Continuation) new PrepareCropCoroutine(this.service, (Continuation) continuation);
    }

    @Override
    public final Object invoke(CoroutineScope obj, Continuation<? super Unit> obj2) {
        // invoke creates that instance and runs its body at once, returning Unit.
        PrepareCropCoroutine coroutine = (PrepareCropCoroutine) (Object) create(obj, obj2);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // A failure passed in as the resume value is rethrown before any progress is reported.
        ResultKt.throwOnFailure(obj);
        this.service.updateProgress(15, "Preparing cropping operations");
        return Unit.INSTANCE;
    }
}
