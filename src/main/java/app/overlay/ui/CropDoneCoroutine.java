package app.overlay.ui;

import com.dalsafen.ssr.WidgetService;

/**
 * Suspend lambda reporting 50 percent with "Done cropping video". The body never suspends, so it
 * returns Unit directly.
 */
@s4.e_2(c = "com.dalsafen.ssr.WidgetService$initializeFFMPEG$4", f = "WidgetService.kt", l = {}, m = "invokeSuspend")
public final class CropDoneCoroutine extends s4.i_2 implements y4.p_2 {
    public final WidgetService service;

    public CropDoneCoroutine(WidgetService widgetService, q4.d<? super CropDoneCoroutine> continuation) {
        super(continuation);
        this.service = widgetService;
    }

    @Override
    public final q4.d<o4.e_2> a(Object obj, q4.d<?> continuation) {
        return (q4.d<o4.e_2>) (q4.d) new CropDoneCoroutine(this.service, (q4.d) continuation);
    }

    @Override
    public final Object c(Object obj, Object obj2) {
        // Creates a fresh instance on the same service and runs it immediately.
        CropDoneCoroutine coroutine = (CropDoneCoroutine) (Object) a((h5.x_2) obj, (q4.d) obj2);
        o4.e_2 unit = o4.e_2.a;
        coroutine.f(unit);
        return unit;
    }

    @Override
    public final Object f(Object obj) {
        a1.c0_2.e0(obj);
        this.service.updateProgress(50, "Done cropping video");
        return o4.e_2.a;
    }
}
