package app.overlay.ui;

import com.dalsafen.ssr.WidgetService;

/**
 * Suspend lambda reporting 15 percent with "Preparing cropping operations". Its body has no
 * suspension point, so it completes within one call.
 */
@s4.e_2(c = "com.dalsafen.ssr.WidgetService$initializeFFMPEG$2", f = "WidgetService.kt", l = {}, m = "invokeSuspend")
public final class PrepareCropCoroutine extends s4.i_2 implements y4.p_2 {
    public final WidgetService service;

    public PrepareCropCoroutine(WidgetService widgetService, q4.d<? super PrepareCropCoroutine> continuation) {
        super(continuation);
        this.service = widgetService;
    }

    @Override
    public final q4.d<o4.e_2> a(Object obj, q4.d<?> continuation) {
        return (q4.d<o4.e_2>) (q4.d) new PrepareCropCoroutine(this.service, (q4.d) continuation);
    }

    @Override
    public final Object c(Object obj, Object obj2) {
        // Creates a new instance bound to the same service and runs it straight away, returning
        // Unit.
        PrepareCropCoroutine coroutine = (PrepareCropCoroutine) (Object) a((h5.x_2) obj, (q4.d) obj2);
        o4.e_2 unit = o4.e_2.a;
        coroutine.f(unit);
        return unit;
    }

    @Override
    public final Object f(Object obj) {
        a1.c0_2.e0(obj);
        this.service.updateProgress(15, "Preparing cropping operations");
        return o4.e_2.a;
    }
}
