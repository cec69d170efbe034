package app.overlay.ui;

import com.dalsafen.ssr.WidgetService;

/**
 * Suspend lambda reporting 30 percent with "Starting cropping operation". With no suspension
 * points, f completes within one call.
 */
@s4.e_2(c = "com.dalsafen.ssr.WidgetService$initializeFFMPEG$3", f = "WidgetService.kt", l = {}, m = "invokeSuspend")
public final class StartCropCoroutine extends s4.i_2 implements y4.p_2 {
    public final WidgetService service;

    public StartCropCoroutine(WidgetService widgetService, q4.d<? super StartCropCoroutine> continuation) {
        super(continuation);
        this.service = widgetService;
    }

    @Override
    public final q4.d<o4.e_2> a(Object obj, q4.d<?> continuation) {
        return (q4.d<o4.e_2>) (q4.d) new StartCropCoroutine(this.service, (q4.d) continuation);
    }

    @Override
    public final Object c(Object obj, Object obj2) {
        // Makes a new instance for the given continuation and runs its body immediately, returning
        // Unit.
        StartCropCoroutine coroutine = (StartCropCoroutine) (Object) a((h5.x_2) obj, (q4.d) obj2);
        o4.e_2 unit = o4.e_2.a;
        coroutine.f(unit);
        return unit;
    }

    @Override
    public final Object f(Object obj) {
        a1.c0_2.e0(obj);
        this.service.updateProgress(30, "Starting cropping operation");
        return o4.e_2.a;
    }
}
